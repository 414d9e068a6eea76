/*
 * A seat entity for a single rider. Each tick it is held still, and on the server it removes
 * itself once it has gone more than two ticks in a row without a passenger. It saves and loads no
 * data, so it has no state beyond its position and yaw. The dismount point is worked out from that
 * yaw, and the damage override returns false for every damage source.
 */
package com.evneza.entity;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3619;

public final class ChairSeatEntity extends class_1297 {
    /**
     * Consecutive server ticks without a passenger; set back to 0 whenever someone is seated.
     */
    private int emptyTicks;

    public ChairSeatEntity(class_1299<? extends ChairSeatEntity> type, class_1937 world) {
        super(type, world);
        this.method_5875(true);
        this.method_5648(true);
        this.method_5684(true);
    }

    @Override
    protected void method_5693() {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Velocity is zeroed every tick so the seat does not drift from where it was spawned.
        this.method_18799(class_243.field_1353);

        if (!this.method_37908().field_9236) {
            if (this.method_5782()) {
                this.emptyTicks = 0;
            } else if (++this.emptyTicks > 2) {
                this.method_31472();
            }
        }
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        // Refuses a second rider while one is already seated.
        return !this.method_5782();
    }

    @Override
    public class_243 method_24829(class_1309 passenger) {
        // The yaw is turned into a direction. The dismount point is 0.9 blocks along that
        // direction and 0.5 below the seat; for example, a direction with z offset +1 gives z +
        // 0.9 and leaves x unchanged.
        class_2350 front = class_2350.method_10150(this.method_36454());
        return new class_243(
                this.method_23317() + front.method_10148() * 0.9,
                this.method_23318() - 0.5,
                this.method_23321() + front.method_10165() * 0.9
        );
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_30948() {
        return false;
    }

    @Override
    public class_3619 method_5657() {
        return class_3619.field_15975;
    }
}
