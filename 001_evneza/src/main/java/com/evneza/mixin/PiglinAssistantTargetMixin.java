/*
 * Also hooks class_1308.setTarget, but acts only when the mob is a class_4836. If
 * ShopManager.shouldPiglinIgnoreAssistant agrees for that target, the call is cancelled and the
 * mob keeps its earlier target. No aggro is cleared here, only the assignment is blocked.
 */
package com.evneza.mixin;

import com.evneza.manager.ShopManager;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_4836;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class PiglinAssistantTargetMixin {

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void evneza$applyPiglinAssistantNeutrality(class_1309 target, CallbackInfo ci) {
        class_1308 mob = (class_1308) (Object) this;
        // The instanceof check is needed because the mixin applies to the base type class_1308 and
        // so runs for every mob.
        if (!(mob instanceof class_4836)) {
            return;
        }

        if (!ShopManager.INSTANCE.shouldPiglinIgnoreAssistant(mob, target)) {
            return;
        }

        ci.cancel();
    }
}
