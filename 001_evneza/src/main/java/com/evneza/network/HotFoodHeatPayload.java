/*
 * Encodes a hot-food heat update under the evneza:hot_food_heat id as two ints, the slot and then
 * the remaining ticks, in the order a reader must decode them.
 */
package com.evneza.network;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class HotFoodHeatPayload {

    /**
     * create writes the slot unchanged, so this offset is not applied by this class.
     */
    public static final int SCREEN_SLOT_OFFSET = 1000;

    public static final class_2960 ID =
        new class_2960("evneza", "hot_food_heat");

    private HotFoodHeatPayload() {}

    public static class_2540 create(int slot, int remainingTicks) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(slot);
        buf.writeInt(remainingTicks);
        return buf;
    }
}
