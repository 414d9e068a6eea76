/*
 * Keeps heat data consistent when a stack is split. The HEAD hook records the count and the stored
 * hot count before split runs. The RETURN hook passes both values, with the remaining and
 * split-off stacks, to rebalanceHeatAfterSplit. Two per-stack fields carry this state between the
 * hooks and are zeroed afterwards.
 */
package com.evneza.mixin;

import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public class ItemStackMixin {

    /**
     * Count before the split; by RETURN the original stack is already reduced. Example: a split of
     * 3 from 10 leaves 7 in self, returns 3, and this holds 10.
     */
    @Unique
    private int evneza$originalSplitCount;

    @Unique
    private int evneza$originalSplitHotCount;

    @Inject(method = "split", at = @At("HEAD"))
    private void evneza$captureHeatBeforeSplit(int amount, CallbackInfoReturnable<class_1799> cir) {
        class_1799 self = (class_1799) (Object) this;
        evneza$originalSplitCount = self.method_7947();
        evneza$originalSplitHotCount = HotFoodHelper.getStoredHotFoodCountForSplit(self);
    }

    @Inject(method = "split", at = @At("RETURN"))
    private void evneza$rebalanceHeatAfterSplit(int amount, CallbackInfoReturnable<class_1799> cir) {
        class_1799 self = (class_1799) (Object) this;
        class_1799 split = cir.getReturnValue();
        HotFoodHelper.rebalanceHeatAfterSplit(self, split, evneza$originalSplitCount, evneza$originalSplitHotCount);
        // Reset so no later read sees stale values; the HEAD hook overwrites both on every call in
        // any case.
        evneza$originalSplitCount = 0;
        evneza$originalSplitHotCount = 0;
    }
}
