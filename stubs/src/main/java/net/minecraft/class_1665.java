// Stand-in of Minecraft 1.20.1 entity.projectile.PersistentProjectileEntity (class_1665): damage by speed.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    public class_1666 field_7572 = class_1666.field_7592; // pickupType
    private double damage = 2.0;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world, class_1309 owner) {
        this(type, world);
        method_7432(owner);
        method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
    }

    public void method_7438(double damage) { // setDamage
        this.damage = damage;
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        return super.method_26958(entity);
    }

    @Override
    protected void method_7454(class_1297 target) {
        float amount = (float) Math.ceil(Math.max(method_18798().method_1033() * damage, 0.0));
        class_1297 owner = method_24921();
        class_1282 source = method_37908().method_48963().method_48811(this, owner);
        // A hit deals only this damage; Minecraft's arrow can also crit, knock back or set the
        // target on fire.
        if (target.method_5643(source, amount)) {
            method_31472();
        } else {
            method_18799(method_18798().method_1021(-0.1));
        }
    }

    // PersistentProjectileEntity$PickupPermission
    public enum class_1666 {
        field_7592, // DISALLOWED
        field_7593, // ALLOWED
        field_7594; // CREATIVE_ONLY
    }
}
