/*
 * Returns false from canStart of the follow-parent goal when its animal is a baby-animal shop
 * assistant, so such an animal never starts following a parent. shouldContinue is not hooked and
 * stays with vanilla.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1353;
import net.minecraft.class_1429;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1353.class)
public abstract class FollowParentGoalMixin {
    @Shadow
    @Final
    private class_1429 field_6455;

    @Inject(method = "canStart", at = @At("HEAD"), cancellable = true)
    private void evneza$babyAnimalAssistantDoesNotFollowParent(CallbackInfoReturnable<Boolean> cir) {
        if (ShopAssistantHelper.isBabyAnimalShopAssistant(field_6455)) {
            cir.setReturnValue(false);
        }
    }
}
