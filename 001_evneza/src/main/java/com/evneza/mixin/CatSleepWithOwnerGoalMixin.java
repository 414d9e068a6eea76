/*
 * Lets ShopManager veto a cat shop assistant's sleep-with-owner goal and records when that goal is
 * running. canStart and shouldContinue both return false whenever
 * shouldBlockCatAssistantOwnerSleep says so. start sets the active flag after it finishes, and
 * stop clears it at its head.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ShopManager;

import net.minecraft.class_1451;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.entity.passive.CatEntity$SleepWithOwnerGoal")
public abstract class CatSleepWithOwnerGoalMixin {
    @Shadow
    @Final
    private class_1451 field_16297;

    @Inject(method = "canStart", at = @At("HEAD"), cancellable = true)
    private void evneza$coordinateAssistantOwnerBedStart(CallbackInfoReturnable<Boolean> cir) {
        if (ShopAssistantHelper.isCatShopAssistant(field_16297)
                && ShopManager.INSTANCE.shouldBlockCatAssistantOwnerSleep(field_16297)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "shouldContinue", at = @At("HEAD"), cancellable = true)
    private void evneza$coordinateAssistantOwnerBedContinue(CallbackInfoReturnable<Boolean> cir) {
        // Same test as canStart, so a goal that is already running ends once ShopManager begins
        // blocking.
        if (ShopAssistantHelper.isCatShopAssistant(field_16297)
                && ShopManager.INSTANCE.shouldBlockCatAssistantOwnerSleep(field_16297)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "start", at = @At("TAIL"))
    private void evneza$trackAssistantOwnerBedStart(CallbackInfo ci) {
        if (ShopAssistantHelper.isCatShopAssistant(field_16297)) {
            // Injected at TAIL, so the flag is raised only after vanilla start has run.
            ShopManager.INSTANCE.setCatAssistantOwnerSleepActive(field_16297, true);
        }
    }

    @Inject(method = "stop", at = @At("HEAD"))
    private void evneza$trackAssistantOwnerBedStop(CallbackInfo ci) {
        // No assistant check here, so the flag is cleared for any cat whose goal stops, including
        // one that stopped being an assistant while the goal ran.
        ShopManager.INSTANCE.setCatAssistantOwnerSleepActive(field_16297, false);
    }
}
