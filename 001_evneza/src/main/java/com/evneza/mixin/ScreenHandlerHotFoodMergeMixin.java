/*
 * Lets hot food stacks in class_1703 screen handlers merge when they are equal apart from heat
 * data. A quick-move click on an output-like slot marks the stack fresh and tells
 * HotFoodInventoryTracker about the player. The insertItem HEAD hook merges hot stacks into
 * matching player-inventory slots, and a flag carries the outcome to the RETURN hook so the result
 * stays true. A plain left or right click with hot food on the cursor merges all of it or one item
 * into the clicked slot and cancels vanilla handling.
 */
package com.evneza.mixin;

import com.evneza.event.HotFoodInventoryTracker;
import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1708;
import net.minecraft.class_1713;
import net.minecraft.class_1722;
import net.minecraft.class_1728;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1703.class)
public abstract class ScreenHandlerHotFoodMergeMixin {

    /**
     * Set by the insertItem HEAD hook when at least one merge happened and read by the RETURN
     * hook; every HEAD call resets it, so it never carries over into the next insert.
     */
    @Unique
    private boolean evneza$mergedHotFoodDuringInsert;

    @Shadow
    public abstract class_1799 method_34255();

    @Shadow
    public abstract void method_34254(class_1799 stack);

    @Shadow
    public abstract class_1735 method_7611(int index);

    @Shadow
    public abstract void method_7623();

    @Inject(method = "onSlotClick", at = @At("HEAD"))
    private void evneza$trackHotFoodQuickMove(int slotIndex, int button, class_1713 actionType, class_1657 player,
            CallbackInfo ci) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (serverPlayer.method_7337()) {
            return;
        }
        // Only the quick-move action (field_7794) from a server player with method_7337 false is
        // handled here.
        if (actionType != class_1713.field_7794 || slotIndex < 0) {
            return;
        }
        class_1735 slot;
        // method_7611 can throw for an index outside the slot list; such clicks are ignored.
        try {
            slot = method_7611(slotIndex);
        } catch (IndexOutOfBoundsException ignored) {
            return;
        }
        // A null slot is treated as an empty stack, which the next check rejects.
        class_1799 output = slot == null ? class_1799.field_8037 : slot.method_7677();
        if (output.method_7960() || !HotFoodHelper.isHotFoodCandidate(output)) {
            return;
        }
        // The same output test as the slot hook: player-inventory slots and slots that accept the
        // stack back are not outputs.
        if (slot.field_7871 instanceof class_1661 || slot.method_7680(output)) {
            return;
        }
        class_1703 handler = (class_1703) (Object) this;
        if (handler instanceof class_1707 || handler instanceof class_1733 || handler instanceof class_1722
                || handler instanceof class_1728 || handler instanceof class_1708) {
            return;
        }
        // The stack is marked before vanilla moves it, so the moved items carry the mark; the
        // tracker gets the player because the move itself only happens after this HEAD hook.
        HotFoodHelper.markFreshlyPrepared(output, serverPlayer.method_37908());
        HotFoodInventoryTracker.scheduleQuickMoveCheck(serverPlayer);
    }

    @Inject(method = "insertItem", at = @At("HEAD"), cancellable = true)
    private void evneza$mergeHotFoodDuringQuickMove(class_1799 source, int startIndex, int endIndex, boolean fromLast,
            CallbackInfoReturnable<Boolean> cir) {
        evneza$mergedHotFoodDuringInsert = false;
        if (source == null || source.method_7960() || !HotFoodHelper.isHotFoodCandidate(source)) {
            return;
        }

        // Slots are walked from endIndex - 1 down when fromLast is set, otherwise upward from
        // startIndex, stopping once source is empty. Example: start 9, end 45, fromLast true
        // visits 44, 43 and so on down to 9.
        int step = fromLast ? -1 : 1;
        for (int index = fromLast ? endIndex - 1 : startIndex; !source.method_7960()
                && index >= startIndex
                && index < endIndex; index += step) {
            class_1735 targetSlot;
            try {
                targetSlot = method_7611(index);
            } catch (IndexOutOfBoundsException ignored) {
                break;
            }
            class_1799 target = targetSlot.method_7677();
            // Only slots backed by a player inventory give an owner whose world is used for the
            // heat checks; all other slots are skipped, leaving them to vanilla.
            class_1657 owner = targetSlot.field_7871 instanceof class_1661 inventory ? inventory.field_7546 : null;
            if (owner == null || owner.method_7337()) {
                continue;
            }
            // Both stacks must have active heat, the slot must accept the source, and the stacks
            // must match apart from heat; otherwise this slot is skipped.
            if (!HotFoodHelper.hasActiveHeat(source, owner.method_37908())
                    || !targetSlot.method_7680(source)
                    || !HotFoodHelper.hasActiveHeat(target, owner.method_37908())
                    || !HotFoodHelper.areStacksEqualIgnoringHeat(source, target)) {
                continue;
            }
            if (!HotFoodHelper.tryMergeHotFoodStackInto(source, target, owner.method_37908())) {
                continue;
            }
            // method_7668 is called only after a successful merge, and the flag records that
            // something moved.
            targetSlot.method_7668();
            evneza$mergedHotFoodDuringInsert = true;
        }

        // Only a fully used-up source ends insertItem early with true; leftover items go on to the
        // vanilla insert.
        if (source.method_7960() && evneza$mergedHotFoodDuringInsert) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "insertItem", at = @At("RETURN"), cancellable = true)
    private void evneza$preserveHotFoodInsertResult(class_1799 source, int startIndex, int endIndex, boolean fromLast,
            CallbackInfoReturnable<Boolean> cir) {
        // When vanilla placed nothing but a hot merge already moved items, the result is forced to
        // true so the caller sees the move.
        if (evneza$mergedHotFoodDuringInsert && !cir.getReturnValue()) {
            cir.setReturnValue(true);
        }
        evneza$mergedHotFoodDuringInsert = false;
    }

    @Inject(method = "onSlotClick", at = @At("HEAD"), cancellable = true)
    private void evneza$mergeHotFoodByManualClick(int slotIndex, int button, class_1713 actionType,
            class_1657 player, CallbackInfo ci) {
        // Runs only on the server side (method_8608 false) and skips players with method_7337
        // true.
        if (player == null || player.method_7337() || player.method_37908().method_8608()) {
            return;
        }
        // Only field_7790 clicks with button 0 or 1 are handled; other actions and buttons reach
        // vanilla unchanged.
        if (actionType != class_1713.field_7790 || (button != 0 && button != 1) || slotIndex < 0) {
            return;
        }

        class_1735 slot;
        try {
            slot = method_7611(slotIndex);
        } catch (IndexOutOfBoundsException ignored) {
            return;
        }
        if (slot == null || !slot.method_7681()) {
            return;
        }

        class_1799 cursor = method_34255();
        class_1799 target = slot.method_7677();
        // Skips when either stack is empty, when the target is already at its method_7914 limit,
        // or when the slot refuses the cursor stack.
        if (cursor.method_7960() || target.method_7960() || target.method_7947() >= target.method_7914()
                || !slot.method_7680(cursor)) {
            return;
        }
        if (!HotFoodHelper.hasActiveHeat(cursor, player.method_37908())
                || !HotFoodHelper.hasActiveHeat(target, player.method_37908())) {
            return;
        }
        if (!HotFoodHelper.areStacksEqualIgnoringHeat(cursor, target)) {
            return;
        }

        boolean changed;
        // Button 0 merges the cursor stack into the target; button 1 splits one item off with
        // splitOneForServing and counts as a change only if that item was merged completely.
        if (button == 0) {
            changed = HotFoodHelper.tryMergeHotFoodStackInto(cursor, target, player.method_37908());
        } else {
            class_1799 one = HotFoodHelper.splitOneForServing(cursor, player.method_37908());
            changed = !one.method_7960()
                    && HotFoodHelper.tryMergeHotFoodStackInto(one, target, player.method_37908())
                    && one.method_7960();
        }
        if (!changed) {
            return;
        }

        // An emptied cursor is replaced by field_8037, the same value used above for a null slot.
        if (cursor.method_7960()) {
            method_34254(class_1799.field_8037);
        }
        slot.method_7668();
        // Called after the slot update and before cancelling, so it runs with the final cursor and
        // slot contents.
        method_7623();
        ci.cancel();
    }
}
