/*
 * Tilts fox shop assistants by their pitch after vanilla transforms, so their dives show visibly.
 * Other foxes, and assistants pitched less than one degree, render unchanged.
 */
package com.evneza.mixin.client;

import com.evneza.item.ShopAssistantHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4019;
import net.minecraft.class_4042;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4042.class)
public abstract class FoxEntityRendererMixin {
    /**
     * With require = 0, the mod still loads if this target is missing; the tilt is simply skipped.
     */
    @Inject(method = "setupTransforms(Lnet/minecraft/entity/passive/FoxEntity;Lnet/minecraft/client/util/math/MatrixStack;FFF)V", at = @At("TAIL"), require = 0)
    private void evneza$tiltFoxAssistantSnowDive(class_4019 fox, class_4587 matrices, float animationProgress,
                                                  float bodyYaw, float tickDelta, CallbackInfo ci) {
        if (!ShopAssistantHelper.isFoxShopAssistant(fox)) {
            return;
        }

        // Pitch is interpolated with tickDelta so the tilt stays smooth between ticks.
        float pitch = fox.method_5695(tickDelta);
        if (Math.abs(pitch) < 1.0F) {
            return;
        }

        // Shifting up 0.35, rotating, and shifting back turns the model about a point 0.35 above
        // its origin rather than about the origin itself.
        matrices.method_46416(0.0F, 0.35F, 0.0F);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        matrices.method_46416(0.0F, -0.35F, 0.0F);
    }
}
