/*
 * Intercepts setTarget on every class_1308 mob. When ShopManager says the mob should ignore the
 * given target as a retreating assistant, the hook clears the mob's aggro toward it and cancels
 * the call, so the target is never set.
 */
package com.evneza.mixin;

import com.evneza.manager.ShopManager;

import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobEntityAssistantTargetMixin {

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void evneza$ignoreRetreatingAssistant(class_1309 target, CallbackInfo ci) {
        class_1308 mob = (class_1308) (Object) this;
        if (!ShopManager.INSTANCE.shouldMobIgnoreRetreatingAssistant(mob, target)) {
            return;
        }

        ShopManager.INSTANCE.clearMobAggroFromAssistant(mob, target);
        // Cancelling at HEAD skips the vanilla assignment, so the mob keeps whatever target it had
        // before this call.
        ci.cancel();
    }
}
