package com.evneza.event;

import com.evneza.manager.ShopManager;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3966;

/**
 * A player using an animal customer that holds a gift in its mouth takes the gift. It is
 * registered first, so the claim wins over the other entity handlers.
 */
public final class AnimalRewardHandler implements UseEntityCallback {
    @Override
    public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult) {
        // Other hands fall through with field_5811, so one use claims at most one gift.
        if (hand != class_1268.field_5808 || !(entity instanceof class_1308 animal)
                || !(world instanceof class_3218 serverWorld)
                || !ShopManager.INSTANCE.isAnimalWaitingForRewardPickup(animal.method_5667())) {
            return class_1269.field_5811;
        }
        return ShopManager.INSTANCE.tryClaimAnimalReward(serverWorld, player, animal) ? class_1269.field_5812 : class_1269.field_5811;
    }
}
