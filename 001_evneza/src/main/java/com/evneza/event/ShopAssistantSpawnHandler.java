/*
 * Turns a right-click on a block while holding one of the shop-assistant eggs into a spawned
 * helper mob: a cat, dog or fox for those egg kinds, and a villager for the regular and mini eggs.
 * interact classifies the held stack once and returns early for other items and on the client
 * side. It then picks one branch by egg kind. Each branch creates the entity, places it on the
 * clicked face, initializes it and tags it through ShopAssistantHelper. It then adds the mob to
 * the server world, registers it with the shared ShopManager, plays a sound, may grant an
 * advancement and takes one egg outside creative mode.
 */
package com.evneza.event;

import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ShopManager;
import com.evneza.util.AdvancementHelper;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_4019;

public class ShopAssistantSpawnHandler implements UseBlockCallback {
    
    @Override
    public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
        // The seven flags are computed once because the branches below test them in pairs. The
        // isShopAssistantEgg test stays inside the condition, since it only leads to the villager
        // fallback. Any other item returns field_5811, the same result later returned when entity
        // creation fails.
        class_1799 stack = player.method_5998(hand);
        boolean isMiniEgg = ShopAssistantHelper.isMiniShopAssistantEgg(stack);
        boolean isCatEgg = ShopAssistantHelper.isCatShopAssistantEgg(stack);
        boolean isDogEgg = ShopAssistantHelper.isDogShopAssistantEgg(stack);
        boolean isFoxEgg = ShopAssistantHelper.isFoxShopAssistantEgg(stack);
        boolean isBabyCatEgg = ShopAssistantHelper.isBabyCatShopAssistantEgg(stack);
        boolean isBabyDogEgg = ShopAssistantHelper.isBabyDogShopAssistantEgg(stack);
        boolean isBabyFoxEgg = ShopAssistantHelper.isBabyFoxShopAssistantEgg(stack);
        if (!isMiniEgg && !isCatEgg && !isDogEgg && !isFoxEgg && !isBabyCatEgg && !isBabyDogEgg && !isBabyFoxEgg && !ShopAssistantHelper.isShopAssistantEgg(stack)) {
            return class_1269.field_5811;
        }
        
        // Spawning happens only on the server copy of the world. The client side returns the
        // success-path result without creating anything.
        if (world.field_9236) {
            return class_1269.field_5812;
        }
        
        // The pattern binding gives the class_3218-typed reference that the entity calls below
        // need. A world that is not one gets the success result without a spawn.
        if (!(world instanceof class_3218 serverWorld)) {
            return class_1269.field_5812;
        }
        
        // Spawn on the face of the clicked block
        class_2338 pos = hitResult.method_17777().method_10093(hitResult.method_17780());
        
        // Branch order settles overlaps: a stack that matched several helper kinds would become a
        // cat before a dog or fox.
        if (isCatEgg || isBabyCatEgg) {
            class_1451 cat = class_1299.field_16281.method_5883(serverWorld);
            if (cat == null) return class_1269.field_5811;
            // Adding 0.5 to x and z centres the mob in the block, so a face position of (10, 64,
            // -3) gives (10.5, 64, -2.5). The mob takes the player's yaw with zero pitch.
            cat.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, player.method_36454(), 0);
            cat.method_5943(serverWorld, serverWorld.method_8404(pos), 
                class_3730.field_16465, null, null);
            // Tagging comes before method_8649 adds the cat to the world, so the cat already
            // carries its marker when added. Registration with ShopManager only follows the add.
            if (isBabyCatEgg) ShopAssistantHelper.markAsBabyCatShopAssistant(cat); else ShopAssistantHelper.markAsCatShopAssistant(cat);
            cat.method_6174(player.method_5667());
            serverWorld.method_8649(cat);
            ShopManager.INSTANCE.registerCatShopAssistant(cat, serverWorld);
            serverWorld.method_8396(null, pos, class_3417.field_15051, 
                class_3419.field_15254, 0.9f, 1.1f);
            if (player instanceof class_3222 sp) {
                AdvancementHelper.grant(sp, "fluffy_helper");
            }
            // Players in creative mode keep the egg; everyone else loses one from the held stack.
            if (!player.method_7337()) {
                stack.method_7934(1);
            }
            return class_1269.field_5812;
        }
        if (isDogEgg || isBabyDogEgg) {
            class_1493 dog = class_1299.field_6055.method_5883(serverWorld);
            if (dog == null) return class_1269.field_5811;
            dog.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, player.method_36454(), 0);
            dog.method_5943(serverWorld, serverWorld.method_8404(pos),
                class_3730.field_16465, null, null);
            if (isBabyDogEgg) ShopAssistantHelper.markAsBabyDogShopAssistant(dog); else ShopAssistantHelper.markAsDogShopAssistant(dog);
            dog.method_6174(player.method_5667());
            serverWorld.method_8649(dog);
            ShopManager.INSTANCE.registerDogShopAssistant(dog, serverWorld);
            // These two calls run only after the dog has been added and registered.
            dog.method_6179(false);
            dog.method_24346(false);
            serverWorld.method_8396(null, pos, class_3417.field_14724, 
                class_3419.field_15254, 0.9f, 1.0f);
            if (player instanceof class_3222 sp) {
                AdvancementHelper.grant(sp, "fluffy_helper");
            }
            if (!player.method_7337()) {
                stack.method_7934(1);
            }
            return class_1269.field_5812;
        }
        if (isFoxEgg || isBabyFoxEgg) {
            class_4019 fox = class_1299.field_17943.method_5883(serverWorld);
            if (fox == null) return class_1269.field_5811;
            // The fox is lifted 0.05 above the block position, the only branch that offsets y.
            fox.method_5808(pos.method_10263() + 0.5, pos.method_10264() + 0.05, pos.method_10260() + 0.5, player.method_36454(), 0);
            fox.method_5943(serverWorld, serverWorld.method_8404(pos),
                class_3730.field_16465, null, null);
            // Unlike the cat and dog branches, this branch makes no method_6174 call with the
            // player's id before adding the fox.
            if (isBabyFoxEgg) {
                ShopAssistantHelper.markAsBabyFoxShopAssistant(fox);
            } else {
                ShopAssistantHelper.markAsFoxShopAssistant(fox);
            }
            serverWorld.method_8649(fox);
            ShopManager.INSTANCE.registerFoxShopAssistant(fox, serverWorld);
            serverWorld.method_8396(null, pos, class_3417.field_18056,
                class_3419.field_15254, 0.9f, 1.0f);

            if (player instanceof class_3222 sp) {
                AdvancementHelper.grant(sp, "fluffy_helper");
            }
            if (!player.method_7337()) {
                stack.method_7934(1);
            }
            return class_1269.field_5812;
        }
        // Reached only by the regular and mini eggs, because every other egg kind returned in a
        // branch above.
        class_1646 villager = class_1299.field_6077.method_5883(serverWorld);
        if (villager == null) return class_1269.field_5811;
        
        villager.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 
            player.method_36454(), 0);
        
        villager.method_5943(serverWorld, serverWorld.method_8404(pos), 
            class_3730.field_16465, null, null);

        if (isMiniEgg) {
            ShopAssistantHelper.markAsMiniShopAssistant(villager);
        } else {
            ShopAssistantHelper.markAsShopAssistant(villager);
        }

        serverWorld.method_8649(villager);

        ShopManager.INSTANCE.registerShopAssistant(villager, serverWorld);

        serverWorld.method_8396(null, pos,
            class_3417.field_19152,
            class_3419.field_15254,
            0.8f, 1.1f);

        // Mini eggs spawn without granting new_helper, while the cat, dog and fox branches all
        // grant fluffy_helper.
        if (!isMiniEgg && player instanceof class_3222 serverPlayer) {
            AdvancementHelper.grant(serverPlayer, "new_helper");
        }
        
        if (!player.method_7337()) {
            stack.method_7934(1);
        }
        
        return class_1269.field_5812;
    }

}
