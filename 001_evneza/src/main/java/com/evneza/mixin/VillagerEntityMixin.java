/*
 * Keeps shop-assistant villagers in their assigned role, driven from each mob tick. Every tick
 * calls the assistant-role and bell-suppression helpers, and a per-villager counter calls the
 * protected-bed check once every 20 ticks. A second hook rejects any villager-data change for an
 * assistant unless the new data's method_16924 is class_3852.field_17062.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ShopManager;

import net.minecraft.class_1646;
import net.minecraft.class_3850;
import net.minecraft.class_3852;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1646.class)
public abstract class VillagerEntityMixin {
    /**
     * Added to every villager instance, starting at 0; counts ticks since the last protected-bed
     * check.
     */
    @Unique
    private int evneza$protectedBedCheckTicks;

    @Inject(method = "mobTick", at = @At("HEAD"))
    private void evneza$enforceShopAssistantRole(CallbackInfo ci) {
        class_1646 villager = (class_1646) (Object) this;
        ShopAssistantHelper.enforceAssistantRole(villager);
        ShopAssistantHelper.suppressBellBehavior(villager);

        // Calls 1 to 19 only count up; the 20th resets to 0 and runs the check, so a villager runs
        // it once per 20 calls.
        evneza$protectedBedCheckTicks++;
        if (evneza$protectedBedCheckTicks >= 20) {
            evneza$protectedBedCheckTicks = 0;
            ShopManager.INSTANCE.enforceProtectedBedMemory(villager);
        }
    }

    @Inject(method = "setVillagerData", at = @At("HEAD"), cancellable = true)
    private void evneza$preventShopAssistantProfession(class_3850 data, CallbackInfo ci) {
        class_1646 villager = (class_1646) (Object) this;
        // Cancelling at the head keeps the villager's previous data.
        if (ShopAssistantHelper.isShopAssistant(villager) && data.method_16924() != class_3852.field_17062) {
            ci.cancel();
        }
    }
}
