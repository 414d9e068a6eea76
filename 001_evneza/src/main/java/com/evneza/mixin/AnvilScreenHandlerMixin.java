/*
 * Takes over three anvil-handler steps whenever input slot 1 holds a custom reward book and leaves
 * all other inputs to vanilla. updateResult either empties the output at cost 0 or fills it from
 * RewardBookHelper.applyBook at cost 5. canTakeOutput repeats the canApplyBook test. onTakeOutput
 * charges 5 through method_7316, clears the base, shrinks the book stack, empties the output and
 * resets the cost. All three read and write the same input, output and cost state through
 * ForgingScreenHandlerAccessor and field_7770.
 */
package com.evneza.mixin;

import com.evneza.item.RewardBookHelper;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_3915;
import net.minecraft.class_3917;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1706.class)
public abstract class AnvilScreenHandlerMixin extends class_1703 {
    @Shadow
    @Final
    private class_3915 field_7770;

    protected AnvilScreenHandlerMixin(class_3917<?> type, int syncId) {
        super(type, syncId);
    }

    @Inject(method = "updateResult", at = @At("HEAD"), cancellable = true)
    private void evneza$updateCustomRewardBookResult(CallbackInfo ci) {
        ForgingScreenHandlerAccessor forging = (ForgingScreenHandlerAccessor) this;
        // Slot 0 is the item being changed and slot 1 the book; only slot 1 decides whether the
        // custom path runs.
        class_1799 base = forging.evneza$getInput().method_5438(0);
        class_1799 book = forging.evneza$getInput().method_5438(1);
        if (!RewardBookHelper.isCustomRewardBook(book)) {
            return;
        }
        if (!RewardBookHelper.canApplyBook(base, book, forging.evneza$getPlayer().method_37908().method_30349())) {
            // An inapplicable book gives an empty output and zero cost, and cancelling keeps
            // vanilla from building its own result from the same inputs.
            forging.evneza$getOutput().method_5447(0, class_1799.field_8037);
            field_7770.method_17404(0);
            // Runs on both paths, after the output and the cost have both been written.
            method_7623();
            ci.cancel();
            return;
        }

        class_1799 result = RewardBookHelper.applyBook(base, book, forging.evneza$getPlayer().method_37908().method_30349());
        forging.evneza$getOutput().method_5447(0, result);
        // Reward books always cost five levels
        field_7770.method_17404(5);
        method_7623();
        ci.cancel();
    }

    @Inject(method = "canTakeOutput", at = @At("HEAD"), cancellable = true)
    private void evneza$canTakeCustomRewardBookOutput(class_1657 player, boolean present, CallbackInfoReturnable<Boolean> cir) {
        // When no output is present, vanilla's own answer stands.
        if (!present) {
            return;
        }
        ForgingScreenHandlerAccessor forging = (ForgingScreenHandlerAccessor) this;
        class_1799 base = forging.evneza$getInput().method_5438(0);
        class_1799 book = forging.evneza$getInput().method_5438(1);
        if (!RewardBookHelper.isCustomRewardBook(book)) {
            return;
        }
        if (!RewardBookHelper.canApplyBook(base, book, forging.evneza$getPlayer().method_37908().method_30349())) {
            cir.setReturnValue(false);
            return;
        }
        // Either field_7477 is set or field_7520 must be at least 5, matching the 5 charged in
        // onTakeOutput; for example 4 fails and 5 passes.
        cir.setReturnValue(player.method_31549().field_7477 || player.field_7520 >= 5);
    }

    @Inject(method = "onTakeOutput", at = @At("HEAD"), cancellable = true)
    private void evneza$takeCustomRewardBookOutput(class_1657 player, class_1799 stack, CallbackInfo ci) {
        ForgingScreenHandlerAccessor forging = (ForgingScreenHandlerAccessor) this;
        class_1799 book = forging.evneza$getInput().method_5438(1);
        if (!RewardBookHelper.isCustomRewardBook(book)) {
            return;
        }
        // The same field_7477 flag that waives the level check in canTakeOutput also waives the
        // charge here.
        if (!player.method_31549().field_7477) {
            player.method_7316(-5);
        }
        // The whole base slot is emptied because the output now holds the changed item.
        forging.evneza$getInput().method_5447(0, class_1799.field_8037);
        // Slot 1 is replaced by a method_7972 result reduced with method_7934(1), rather than
        // edited where it sits.
        class_1799 right = book.method_7972();
        right.method_7934(1);
        forging.evneza$getInput().method_5447(1, right);
        forging.evneza$getOutput().method_5447(0, class_1799.field_8037);
        field_7770.method_17404(0);
        // Play the anvil use sound
        forging.evneza$getContext().method_17393((world, pos) -> world.method_20290(1030, pos, 0));
        // Cancelling at HEAD means vanilla onTakeOutput never runs for reward books, so the slot
        // and cost changes above are the only ones applied.
        ci.cancel();
    }
}
