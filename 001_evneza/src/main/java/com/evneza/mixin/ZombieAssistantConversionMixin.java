package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1642.class)
public abstract class ZombieAssistantConversionMixin {
    /**
     * Skips the vanilla kill handling for shop assistants killed by a zombie,
     * reporting {@code true} instead, so they are never converted.
     */
    @Inject(method = "onKilledOther", at = @At("HEAD"), cancellable = true)
    private void evneza$preventAssistantZombification(class_3218 world, class_1309 victim,
                                                       CallbackInfoReturnable<Boolean> cir) {
        // Villagers that are not assistants, and other victims, go through vanilla handling.
        // Setting the return value also cancels the rest of the method.
        if (victim instanceof class_1646 && ShopAssistantHelper.isShopAssistant(victim)) {
            cir.setReturnValue(true);
        }
    }
}
