// Stand-in of Minecraft 1.20.1 entity.projectile.ProjectileEntity (class_1676): flies by its velocity and hits what it touches.
package net.minecraft;

import java.util.UUID;

public abstract class class_1676 extends class_1297 implements class_8046 {
    private UUID ownerUuid;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    public void method_7432(class_1297 owner) { // setOwner
        ownerUuid = owner == null ? null : owner.method_5667();
    }

    @Override
    public class_1297 method_24921() {
        return ownerUuid != null && method_37908() instanceof class_3218 world ? world.method_14190(ownerUuid) : null;
    }

    /**
     * The divergence is ignored, so shots fly exactly along the vector; Minecraft adds a random
     * spread scaled by it.
     */
    public void method_7485(double x, double y, double z, float speed, float divergence) { // setVelocity
        method_18799(new class_243(x, y, z).method_1029().method_1021(speed));
    }

    protected boolean method_26958(class_1297 entity) { // canHit
        return !entity.method_7325() && entity.method_5805() && entity.method_5863() && entity != method_24921();
    }

    /** Moves by the velocity with gravity; the first entity it can hit along the way is hit, a solid block stops it. */
    @Override
    public void method_5773() {
        field_6012++;
        class_243 start = method_19538();
        class_243 motion = method_18798();
        class_243 end = start.method_1019(motion);
        if (!method_37908().field_9236) {
            class_238 sweep = new class_238(start, end).method_1014(0.3);
            for (class_1297 entity : method_37908().method_8333(this, sweep, this::method_26958)) {
                method_7454(entity);
                if (method_31481()) {
                    return;
                }
            }
            if (!method_37908().method_8320(class_2338.method_49638(end)).method_26215()) {
                method_31472();
                return;
            }
        }
        method_33574(end);
        // Every projectile here falls by 0.05 per tick; in Minecraft snowballs and other thrown
        // items fall by 0.03.
        method_18799(motion.method_1021(0.99).method_1031(0.0, -0.05, 0.0));
        if (field_6012 > 1200) {
            method_31472();
        }
    }

    protected abstract void method_7454(class_1297 target); // onEntityHit

    @Override
    protected void method_5693() {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }
}
