/*
 * Stops zombified piglins from taking a shop assistant as their target.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1309;
import net.minecraft.class_1590;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1590.class)
public abstract class ZombifiedPiglinEntityMixin {
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void evneza$ignoreShopAssistantTarget(class_1309 target, CallbackInfo ci) {
        // Cancelling at the head leaves the piglin's current target unchanged, so an assistant is
        // never stored as its target.
        if (ShopAssistantHelper.isShopAssistant(target)) {
            ci.cancel();
        }
    }
}
