/*
 * Handles block use. A main-hand use of a block that ModBlocks reports as a shop bell is consumed:
 * on the server it notifies ShopManager and then plays a sound at the bell. Any other hand or
 * block returns pass, so later handlers and the normal block behaviour still run.
 */
package com.evneza.event;

import com.evneza.block.ModBlocks;
import com.evneza.manager.ShopManager;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;

public final class BellRingHandler implements UseBlockCallback {
    @Override
    public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
        if (hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }

        class_2338 pos = hitResult.method_17777();
        if (!ModBlocks.isShopBell(world.method_8320(pos).method_26204())) {
            return class_1269.field_5811;
        }

        if (world.field_9236) {
            // The client also reports success, so both sides treat the click as consumed, while
            // only the server reaches ShopManager.
            return class_1269.field_5812;
        }

        class_3218 serverWorld = (class_3218) world;
        ShopManager.INSTANCE.onBellRung(serverWorld, pos, player);
        // A null player here means the sound is not held back from anyone nearby, the ringer
        // included; volume is 2.0 and pitch 1.0.
        serverWorld.method_8396(null, pos, class_3417.field_17265, class_3419.field_15245, 2.0F, 1.0F);
        return class_1269.field_5812;
    }
}
