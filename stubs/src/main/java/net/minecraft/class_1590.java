// Stand-in of Minecraft 1.20.1 entity.mob.ZombifiedPiglinEntity (class_1590): angry at what it targets.
package net.minecraft;

import java.util.UUID;

public class class_1590 extends class_1642 implements class_5354 {
    private UUID angryAt;

    public class_1590(class_1299<? extends class_1590> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
    }

    @Override
    public void method_5980(class_1309 target) {
        super.method_5980(target);
        if (target != null) {
            angryAt = target.method_5667();
        }
    }

    @Override
    public UUID method_29508() {
        return angryAt;
    }

    @Override
    public void method_29513(UUID uuid) {
        this.angryAt = uuid;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean damaged = super.method_5643(source, amount);
        if (damaged && source.method_5529() instanceof class_1309 attacker) {
            // Only this piglin turns on the attacker; in Minecraft the anger spreads to zombified
            // piglins nearby.
            method_5980(attacker);
        }
        return damaged;
    }
}
