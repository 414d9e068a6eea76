/*
 * Marks the stack as freshly prepared in the player's world through HotFoodHelper before it is
 * taken from the result slot. A null player is skipped, as is any player for whom method_7337 is
 * true.
 */
package com.evneza.mixin;

import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1734.class)
public class CraftingResultSlotMixin {
    @Inject(method = "onTakeItem", at = @At("HEAD"))
    private void evneza$markCraftedFoodHot(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (player != null && !player.method_7337()) {
            HotFoodHelper.markFreshlyPrepared(stack, player.method_37908());
        }
    }
}
