/*
 * Makes client-side item entities marked as order previews report false from method_5863, leaving
 * every other entity to vanilla.
 */
package com.evneza.mixin.client;

import com.evneza.client.OrderPreviewClientUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class OrderPreviewEntityTargetMixin {
    /**
     * remap = false uses the name method_5863 as written. require = 0 lets loading continue if it
     * is absent.
     */
    @Inject(method = "method_5863", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void evneza$hideOrderPreviewFromCrosshair(CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof class_1542 item && OrderPreviewClientUtil.isOrderPreview(item)) {
            cir.setReturnValue(false);
        }
    }
}
