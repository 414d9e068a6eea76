/*
 * Marks a stack as freshly prepared when a player takes it from any class_1735 slot that behaves
 * like a production output rather than storage. Skipped cases are the player's own inventory, five
 * listed screen handler types, and slots that accept the stack back through method_7680. Only what
 * passes all of these filters reaches HotFoodHelper.markFreshlyPrepared.
 */
package com.evneza.mixin;

import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1708;
import net.minecraft.class_1722;
import net.minecraft.class_1728;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1735.class)
public class GeneralOutputSlotMixin {

    @Shadow
    @Final
    public class_1263 field_7871;

    @Inject(method = "onTakeItem", at = @At("HEAD"))
    private void evneza$markModdedPreparedFoodHot(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (player == null || player.method_7337() || stack == null || stack.method_7960()) {
            return;
        }
        // Slots backed by class_1661 are skipped, so moving food around within that inventory
        // never marks it.
        if (field_7871 instanceof class_1661) {
            return;
        }
        class_1703 handler = player.field_7512;
        // These handler types are excluded outright: taking from any of their slots never marks
        // heat here.
        if (handler instanceof class_1707
            || handler instanceof class_1733
            || handler instanceof class_1722
            || handler instanceof class_1728
            || handler instanceof class_1708) {
            return;
        }
        class_1735 self = (class_1735) (Object) this;
        // A slot that accepts the stack via method_7680 is treated as storage, so taking from it
        // does nothing; slots that refuse insertion pass through and mark the stack.
        if (self.method_7680(stack)) {
            return;
        }
        HotFoodHelper.markFreshlyPrepared(stack, player.method_37908());
    }
}
