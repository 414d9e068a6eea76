/*
 * Handles creative-screen clicks that merge a hot food stack on the cursor into a slot holding the
 * same food. Both stacks must have active heat and match apart from heat. A left click merges the
 * whole cursor stack; a right click moves one item. The merged slot stack is then sent to the
 * server, and vanilla click handling is cancelled. Any failed check returns early and leaves the
 * click to vanilla.
 */
package com.evneza.mixin.client;

import com.evneza.item.HotFoodHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_481.class)
public abstract class CreativeInventoryScreenHotFoodMergeMixin {
    @Inject(method = "onMouseClick(Lnet/minecraft/screen/slot/Slot;IILnet/minecraft/screen/slot/SlotActionType;)V", at = @At("HEAD"), cancellable = true)
    private void evneza$mergeHotFoodInCreativeInventory(class_1735 slot, int slotId, int button, class_1713 actionType, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // The mixin targets class_481's own override, which does not call class_465's. Only
        // class_481 goes further.
        if (!((Object) this instanceof class_481)) {
            return;
        }

        if (client == null || client.field_1687 == null || client.field_1761 == null) {
            return;
        }
        // Only the field_7790 action type with button 0 or 1 is handled; every other click falls
        // through to vanilla.
        if (actionType != class_1713.field_7790 || (button != 0 && button != 1)) {
            return;
        }
        if (slot == null || !slot.method_7681()) {
            return;
        }

        class_1703 handler = ((class_481) (Object) this).method_17577();
        class_1799 cursorStack = handler.method_34255();
        class_1799 slotStack = slot.method_7677();
        // Also bails out when the slot stack's method_7947 has already reached its method_7914,
        // because there is no room to merge into.
        if (cursorStack.method_7960() || slotStack.method_7960() || slotStack.method_7947() >= slotStack.method_7914()) {
            return;
        }

        boolean cursorHot = HotFoodHelper.hasActiveHeat(cursorStack, client.field_1687);
        // The slot stack is only tested when the cursor stack is hot, saving a second lookup.
        boolean slotHot = cursorHot && HotFoodHelper.hasActiveHeat(slotStack, client.field_1687);
        if (!cursorHot || !slotHot) {
            return;
        }

        if (!HotFoodHelper.areStacksEqualIgnoringHeat(cursorStack, slotStack)) {
            return;
        }

        boolean changed;
        if (button == 0) {
            changed = HotFoodHelper.tryMergeHotFoodStackInto(cursorStack, slotStack, client.field_1687);
        } else {
            // A right click splits one item off the cursor stack. It counts as changed only when
            // that item was split, merged, and left nothing behind.
            class_1799 movingOne = HotFoodHelper.splitOneForServing(cursorStack, client.field_1687);
            changed = !movingOne.method_7960()
                    && HotFoodHelper.tryMergeHotFoodStackInto(movingOne, slotStack, client.field_1687)
                    && movingOne.method_7960();
        }

        if (!changed) {
            return;
        }

        // When the merge used up the cursor stack, the cursor is cleared to class_1799.field_8037.
        if (cursorStack.method_7960()) {
            handler.method_34254(class_1799.field_8037);
        }

        slot.method_7668();

        // Creative slots wrap the real inventory slot; send the wrapped index to the server
        int realSlotId = slot.field_7874;
        // The wrapped slot's index is used when there is one. Otherwise the last nine slots of the
        // handler are shifted. For example, with 54 slots, indices 45 to 53 become 36 to 44.
        if (slot instanceof CreativeSlotAccessor accessor && accessor.evneza$getWrappedSlot() != null) {
            realSlotId = accessor.evneza$getWrappedSlot().field_7874;
        } else if (slot.field_7874 >= handler.field_7761.size() - 9) {
            // Hotbar slots of the other tabs sit after the item grid; map them to the player hotbar
            realSlotId = slot.field_7874 - handler.field_7761.size() + 9 + 36;
        }
        // A copy of the merged slot stack is sent, so later changes to the local stack do not
        // alter what is sent.
        client.field_1761.method_2909(slotStack.method_7972(), realSlotId);
        // Cancelling prevents vanilla from applying the same click a second time.
        ci.cancel();
    }
}
