/*
 * Hooks the head of quickMove so a shift-click on slot 2 is checked before anything moves. Only
 * server players for whom method_7337 is false are handled. When the output is a hot-food
 * candidate and HotFoodInventoryTracker reports no room, the move is refused by returning an empty
 * stack. Otherwise a check is scheduled for that player.
 */
package com.evneza.mixin;

import com.evneza.event.HotFoodInventoryTracker;
import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1720;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1720.class)
public class AbstractFurnaceScreenHandlerMixin {
    private static final int FURNACE_OUTPUT_SLOT = 2;

    @Inject(method = "quickMove", at = @At("HEAD"), cancellable = true)
    private void evneza$snapshotBeforeFurnaceQuickMove(class_1657 player, int slotIndex, CallbackInfoReturnable<class_1799> cir) {
        // Any other slot, a non-server player, or a player passing method_7337 falls through to
        // the unmodified quickMove.
        if (slotIndex != FURNACE_OUTPUT_SLOT || !(player instanceof class_3222 serverPlayer) || serverPlayer.method_7337()) {
            return;
        }
        class_1703 handler = (class_1703) (Object) this;
        class_1799 output = handler.method_7611(FURNACE_OUTPUT_SLOT).method_7677();
        // Refuse the shift-click when fresh hot food would not fit in the inventory
        if (!output.method_7960()
                && HotFoodHelper.isHotFoodCandidate(output)
                && !HotFoodInventoryTracker.hasInventorySpaceForFreshHotFood(serverPlayer, output)) {
            // Setting the return value at HEAD cancels quickMove, so the output slot keeps its
            // stack.
            cir.setReturnValue(class_1799.field_8037);
            return;
        }
        // Reached only when the move is allowed, and before it has happened, since this runs at
        // HEAD.
        HotFoodInventoryTracker.scheduleQuickMoveCheck(serverPlayer);
    }
}
