/*
 * Makes canHit return false when the projectile's method_24921 entity is a shop assistant and the
 * target is a class_1657 or another shop assistant, so those targets cannot be hit. Every other
 * shooter and target pairing keeps the vanilla result.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1665;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1665.class)
public abstract class AssistantProjectileMixin {
    @Inject(method = "canHit", at = @At("HEAD"), cancellable = true)
    private void evneza$preventAssistantProjectileFriendlyFire(class_1297 target, CallbackInfoReturnable<Boolean> cir) {
        class_1665 projectile = (class_1665) (Object) this;
        if (ShopAssistantHelper.isShopAssistant(projectile.method_24921())
                && (target instanceof class_1657 || ShopAssistantHelper.isShopAssistant(target))) {
            cir.setReturnValue(false);
        }
    }
}
