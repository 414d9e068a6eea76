/*
 * Encodes the player meal HUD state under the evneza:player_meal_hud id as three ints in a fixed
 * order: current bonus food points, maximum bonus food points, then remaining ticks. A reader must
 * decode them in this same order.
 */
package com.evneza.network;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class PlayerMealHudPayload {

    public static final class_2960 ID = new class_2960("evneza", "player_meal_hud");

    private PlayerMealHudPayload() {}

    public static class_2540 create(int currentBonusFoodPoints, int maxBonusFoodPoints, int remainingTicks) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(currentBonusFoodPoints);
        buf.writeInt(maxBonusFoodPoints);
        buf.writeInt(remainingTicks);
        return buf;
    }
}
