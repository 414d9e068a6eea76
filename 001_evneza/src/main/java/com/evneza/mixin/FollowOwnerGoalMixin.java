/*
 * Returns false from both canStart and shouldContinue of the follow-owner goal when its mob is a
 * cat or dog shop assistant. The goal therefore neither begins nor keeps running for them, while
 * every other tameable mob follows as usual.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1321;
import net.minecraft.class_1350;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1350.class)
public abstract class FollowOwnerGoalMixin {
    @Shadow
    private class_1321 field_6448;

    @Inject(method = "canStart", at = @At("HEAD"), cancellable = true)
    private void evneza$disableAssistantOwnerFollowStart(CallbackInfoReturnable<Boolean> cir) {
        if (ShopAssistantHelper.isCatShopAssistant(field_6448)
                || ShopAssistantHelper.isDogShopAssistant(field_6448)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "shouldContinue", at = @At("HEAD"), cancellable = true)
    private void evneza$disableAssistantOwnerFollowContinue(CallbackInfoReturnable<Boolean> cir) {
        // Checking here as well as in canStart ends a follow already in progress once the mob
        // counts as an assistant.
        if (ShopAssistantHelper.isCatShopAssistant(field_6448)
                || ShopAssistantHelper.isDogShopAssistant(field_6448)) {
            cir.setReturnValue(false);
        }
    }
}
