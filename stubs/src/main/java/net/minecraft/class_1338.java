// Stand-in of Minecraft 1.20.1 entity.ai.goal.FleeEntityGoal (class_1338): runs straight away from the nearest entity of a class.
package net.minecraft;

import java.util.EnumSet;

public class class_1338<T extends class_1309> extends class_1352 {
    protected final class_1314 field_6391; // mob
    protected final Class<T> field_6392; // classToFleeFrom
    private final float fleeDistance;
    private final double fleeSpeed;
    protected T field_6390; // targetEntity

    public class_1338(class_1314 mob, Class<T> fleeFromType, float distance, double slowSpeed, double fastSpeed) {
        this.field_6391 = mob;
        this.field_6392 = fleeFromType;
        this.fleeDistance = distance;
        // The slow speed is ignored here, while Minecraft flees at the slow speed and switches to
        // the fast one once within 7 blocks of the threat.
        this.fleeSpeed = fastSpeed;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        field_6390 = null;
        for (T candidate : field_6391.method_37908().method_8390(field_6392, field_6391.method_5829().method_1009(fleeDistance, 3.0, fleeDistance),
                entity -> entity != field_6391 && entity.method_5805() && !entity.method_7325())) {
            if (field_6390 == null || field_6391.method_5858(candidate) < field_6391.method_5858(field_6390)) {
                field_6390 = candidate;
            }
        }
        return field_6390 != null;
    }

    @Override
    public boolean method_6266() {
        return !field_6391.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        class_243 away = field_6391.method_19538().method_1020(field_6390.method_19538());
        // Minecraft instead picks a random reachable point farther from the threat.
        class_243 target = field_6391.method_19538().method_1019(away.method_1029().method_1021(fleeDistance));
        field_6391.method_5942().method_6337(target.field_1352, target.field_1351, target.field_1350, fleeSpeed);
    }

    @Override
    public void method_6270() {
        field_6390 = null;
    }
}
