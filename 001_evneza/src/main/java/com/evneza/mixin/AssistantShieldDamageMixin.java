/*
 * Cancels damage on the living entity, returning false, when the amount is positive and
 * ShopManager decides an assistant should block this source.
 */
package com.evneza.mixin;

import com.evneza.manager.ShopManager;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class AssistantShieldDamageMixin {
    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private void evneza$blockAssistantShieldDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 entity = (class_1309) (Object) this;
        // Zero or negative amounts skip the ShopManager query and go straight to vanilla damage.
        if (amount > 0.0F && ShopManager.INSTANCE.shouldAssistantBlockDamage(entity, source)) {
            cir.setReturnValue(false);
        }
    }
}
