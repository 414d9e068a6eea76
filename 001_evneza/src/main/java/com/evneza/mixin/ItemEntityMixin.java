/*
 * Adjusts the heat data of an item entity's stack when a player touches it on the server. For
 * players with method_7337 true, heat data is cleared outright. Otherwise, an item for which
 * method_5799 holds gets marked freshly prepared if it is a hot-food candidate never marked
 * before, so this path marks a stack at most once.
 */
package com.evneza.mixin;

import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public class ItemEntityMixin {

    @Inject(method = "onPlayerCollision", at = @At("HEAD"))
    private void evneza$markWaterFreshFoodOnPickup(class_1657 player, CallbackInfo ci) {
        class_1542 self = (class_1542) (Object) this;
        if (player == null || player.method_37908().method_8608()) {
            return;
        }
        class_1799 stack = self.method_6983();
        // This runs before the method_5799 check, so clearing applies wherever the item lies.
        if (player.method_7337()) {
            HotFoodHelper.clearHeatData(stack);
            return;
        }
        if (!self.method_5799()) {
            return;
        }
        // wasEverFreshlyPrepared keeps this a one-time mark; a stack that was already marked
        // earlier is not marked again.
        if (stack.method_7960() || !HotFoodHelper.isHotFoodCandidate(stack) || HotFoodHelper.wasEverFreshlyPrepared(stack)) {
            return;
        }
        HotFoodHelper.markFreshlyPrepared(stack, player.method_37908());
    }
}
