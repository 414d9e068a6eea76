/*
 * Marks stacks taken from class_1719 slots as freshly prepared through HotFoodHelper, using the
 * world of the acting player. Two hooks cover the two paths a take can use: the stack returned by
 * takeStack, checked against the slot's shadowed player, and the stack passed to onTakeItem. A
 * take that goes through both paths is marked by each. Players for whom method_7337 is true are
 * skipped on both.
 */
package com.evneza.mixin;

import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1657;
import net.minecraft.class_1719;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1719.class)
public class FurnaceOutputSlotMixin {

    @Shadow
    @Final
    private class_1657 field_7818;

    @Inject(method = "takeStack", at = @At("RETURN"))
    private void evneza$markSmeltedTakenStackHot(int amount, CallbackInfoReturnable<class_1799> cir) {
        class_1799 taken = cir.getReturnValue();
        // takeStack can hand back an empty stack when nothing moved; marking is skipped then, and
        // also when the slot has no player.
        if (taken == null || taken.method_7960() || field_7818 == null || field_7818.method_7337()) {
            return;
        }
        HotFoodHelper.markFreshlyPrepared(taken, field_7818.method_37908());
    }

    @Inject(method = "onTakeItem", at = @At("HEAD"))
    private void evneza$markSmeltedFoodHot(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (player == null || player.method_7337()) {
            return;
        }
        // Unlike the takeStack hook, this path does not check the stack for null or emptiness and
        // leaves that to markFreshlyPrepared.
        HotFoodHelper.markFreshlyPrepared(stack, player.method_37908());
    }
}
