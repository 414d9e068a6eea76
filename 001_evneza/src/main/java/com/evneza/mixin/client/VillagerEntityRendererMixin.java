/*
 * Gives shop-assistant villagers a texture from AssistantSkinManager in place of the vanilla one.
 */
package com.evneza.mixin.client;

import com.evneza.client.AssistantSkinManager;
import com.evneza.item.ShopAssistantHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1646;
import net.minecraft.class_2960;
import net.minecraft.class_963;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_963.class)
public abstract class VillagerEntityRendererMixin {
    @Inject(method = "method_4151", at = @At("HEAD"), cancellable = true, remap = false)
    private void evneza$useShopAssistantTexture(class_1646 villager, CallbackInfoReturnable<class_2960> cir) {
        if (!ShopAssistantHelper.isShopAssistant(villager)) {
            return;
        }

        // The mini flag picks which assistant texture is returned; non-assistants keep the vanilla
        // texture from the early return.
        cir.setReturnValue(AssistantSkinManager.getTexture(ShopAssistantHelper.isMiniShopAssistant(villager)));
    }
}
