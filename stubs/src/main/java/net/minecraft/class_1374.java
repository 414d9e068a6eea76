// Stand-in of Minecraft 1.20.1 entity.ai.goal.EscapeDangerGoal (class_1374): a hurt or burning mob runs off.
package net.minecraft;

import java.util.EnumSet;

public class class_1374 extends class_1352 {
    protected final class_1314 field_6549; // mob
    protected final double field_6548; // speed

    public class_1374(class_1314 mob, double speed) {
        this.field_6549 = mob;
        this.field_6548 = speed;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        return field_6549.method_6065() != null || field_6549.method_5809();
    }

    @Override
    public void method_6269() {
        class_5819 random = field_6549.method_6051();
        field_6549.method_5942().method_6337(field_6549.method_23317() + random.method_43048(11) - 5, field_6549.method_23318(),
            field_6549.method_23321() + random.method_43048(11) - 5, field_6548);
    }

    @Override
    public boolean method_6266() {
        return !field_6549.method_5942().method_6357();
    }

    @Override
    public void method_6270() {
        // Clears the mob's attacker, which Minecraft's goal does not do when it stops.
        field_6549.method_6015(null);
    }
}
