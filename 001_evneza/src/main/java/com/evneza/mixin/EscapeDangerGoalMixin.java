/*
 * Makes canStart of the escape-danger goal return false whenever its mob is a fox shop assistant,
 * so the goal never begins for such a fox. Other mobs keep the vanilla check.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1314;
import net.minecraft.class_1374;
import net.minecraft.class_4019;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1374.class)
public abstract class EscapeDangerGoalMixin {
    @Shadow
    @Final
    protected class_1314 field_6549;

    @Inject(method = "canStart", at = @At("HEAD"), cancellable = true)
    private void evneza$foxAssistantDoesNotUseVanillaDangerEscape(CallbackInfoReturnable<Boolean> cir) {
        if (field_6549 instanceof class_4019 fox && ShopAssistantHelper.isFoxShopAssistant(fox)) {
            cir.setReturnValue(false);
        }
    }
}
