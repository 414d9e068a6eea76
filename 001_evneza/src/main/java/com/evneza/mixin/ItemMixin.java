/*
 * Marks the stack as freshly prepared through HotFoodHelper each time vanilla onCraft finishes,
 * using the world passed to onCraft.
 */
package com.evneza.mixin;

import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1792.class)
public class ItemMixin {
    @Inject(method = "onCraft", at = @At("TAIL"))
    private void evneza$markFreshlyPreparedFood(class_1799 stack, class_1937 world, class_1657 player, CallbackInfo ci) {
        // No mark is made when no player is given or when method_7337 is true for the player.
        if (player == null || player.method_7337()) {
            return;
        }
        HotFoodHelper.markFreshlyPrepared(stack, world);
    }
}
