/*
 * Replaces the item durability bar with a heat bar for hot food on the client. All three hooks ask
 * the same helper for the remaining heat ticks. When it is above zero, they force the bar visible
 * and set its length and colour; otherwise vanilla behaviour stays.
 */
package com.evneza.mixin.client;

import com.evneza.item.HotFoodHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1792.class)
public abstract class HotFoodItemBarMixin {
    @Inject(method = "isItemBarVisible", at = @At("HEAD"), cancellable = true)
    private void evneza$showHotFoodItemBar(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        int remaining = evneza$getHotFoodRemaining(stack);
        if (remaining > 0) {
            cir.setReturnValue(true);
        }
    }

    /**
     * The ratio is remaining heat over HOT_FOOD_DURATION_TICKS, clamped to 0..1 and scaled to 13
     * steps. For example, half the duration gives 6.5, which rounds to 7. At least one step shows
     * while any heat remains.
     */
    @Inject(method = "getItemBarStep", at = @At("HEAD"), cancellable = true)
    private void evneza$getHotFoodItemBarStep(class_1799 stack, CallbackInfoReturnable<Integer> cir) {
        int remaining = evneza$getHotFoodRemaining(stack);
        if (remaining > 0) {
            float ratio = Math.max(0.0F, Math.min(1.0F, remaining / (float) HotFoodHelper.HOT_FOOD_DURATION_TICKS));
            cir.setReturnValue(Math.max(1, Math.round(13.0F * ratio)));
        }
    }

    @Inject(method = "getItemBarColor", at = @At("HEAD"), cancellable = true)
    private void evneza$getHotFoodItemBarColor(class_1799 stack, CallbackInfoReturnable<Integer> cir) {
        int remaining = evneza$getHotFoodRemaining(stack);
        if (remaining > 0) {
            float ratio = Math.max(0.0F, Math.min(1.0F, remaining / (float) HotFoodHelper.HOT_FOOD_DURATION_TICKS));
            // Three fixed colours mark ratio bands: above 0.66, above 0.33, and the rest.
            if (ratio > 0.66F) {
                cir.setReturnValue(0xFFD166);
            } else if (ratio > 0.33F) {
                cir.setReturnValue(0xFF8C2A);
            } else {
                cir.setReturnValue(0xE0522D);
            }
        }
    }

    /**
     * Returns 0, leaving vanilla behaviour, when there is no client, player, or world, when
     * method_7337 is true for the player, or when the stack is null or empty.
     */
    private static int evneza$getHotFoodRemaining(class_1799 stack) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1724.method_7337()) {
            return 0;
        }

        if (client.field_1687 == null || stack == null || stack.method_7960()) {
            return 0;
        }

        return HotFoodHelper.getRemainingHeatTicks(stack, client.field_1687);
    }
}
