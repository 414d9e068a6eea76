/*
 * Keeps a fox shop assistant's flee goal from starting when the class it flees from is exactly
 * class_1657. Flee goals for other classes, and for other mobs, use vanilla canStart.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1338;
import net.minecraft.class_1657;
import net.minecraft.class_4019;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1338.class)
public abstract class FleeEntityGoalMixin {
    @Shadow
    @Final
    protected class_1314 field_6391;

    @Shadow
    @Final
    protected Class<? extends class_1309> field_6392;

    @Inject(method = "canStart", at = @At("HEAD"), cancellable = true)
    private void evneza$foxAssistantDoesNotFleeFromPlayers(CallbackInfoReturnable<Boolean> cir) {
        if (!(field_6391 instanceof class_4019 fox)) {
            return;
        }
        if (ShopAssistantHelper.isFoxShopAssistant(fox) && field_6392 == class_1657.class) {
            cir.setReturnValue(false);
        }
    }
}
