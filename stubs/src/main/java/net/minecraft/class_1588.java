// Stand-in of Minecraft 1.20.1 entity.mob.HostileEntity (class_1588): walks to its target and hits it when close.
package net.minecraft;

public abstract class class_1588 extends class_1314 {
    private int attackCooldown;

    protected class_1588(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Minecraft's HostileEntity has no such built-in chase and hit; its subclasses get attacks
     * from goals.
     */
    @Override
    protected void method_5958() {
        super.method_5958();
        class_1309 target = method_5968();
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (target != null && target.method_5805()) {
            if (method_5858(target) <= 4.0) {
                if (attackCooldown == 0) {
                    method_6121(target);
                    attackCooldown = 20;
                }
            } else if (method_5942().method_6357()) {
                method_5942().method_6337(target.method_23317(), target.method_23318(), target.method_23321(), 1.0);
            }
        }
    }
}
