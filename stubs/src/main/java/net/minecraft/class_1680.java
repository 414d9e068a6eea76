// Stand-in of Minecraft 1.20.1 entity.projectile.thrown.SnowballEntity (class_1680): a hit knocks and deals no damage.
package net.minecraft;

public class class_1680 extends class_1676 {
    public class_1680(class_1299<? extends class_1680> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_7454(class_1297 target) {
        target.method_5643(method_37908().method_48963().method_48817(this, method_24921()), 0.0F);
        method_31472();
    }
}
