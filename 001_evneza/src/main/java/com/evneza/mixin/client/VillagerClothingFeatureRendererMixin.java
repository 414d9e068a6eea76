/*
 * Skips the villager clothing layer for shop assistants so nothing from it is drawn over them.
 */
package com.evneza.mixin.client;

import com.evneza.item.ShopAssistantHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_3885;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_3885.class)
public abstract class VillagerClothingFeatureRendererMixin {
    /**
     * remap = false means the target is looked up as method_17151 exactly. Cancelling at the head
     * skips the whole layer for assistants only; every other entity renders as before.
     */
    @Inject(method = "method_17151", at = @At("HEAD"), cancellable = true, remap = false)
    private void evneza$hideVillagerClothingForShopAssistant(class_4587 matrices, class_4597 vertexConsumers,
                                                              int light, class_1309 entity, float limbAngle, float limbDistance,
                                                              float tickDelta, float animationProgress, float headYaw,
                                                              float headPitch, CallbackInfo ci) {
        if (ShopAssistantHelper.isShopAssistant(entity)) {
            ci.cancel();
        }
    }
}
