// Stand-in of Minecraft 1.20.1 screen.ScreenHandler (class_1703): the slots of an open screen, the cursor stack and clicks.
package net.minecraft;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211(); // slots
    public final int field_7763; // syncId
    private class_1799 cursorStack = class_1799.field_8037;

    /**
     * The screen handler type is dropped here, while Minecraft's ScreenHandler keeps it and
     * getType returns it.
     */
    protected class_1703(class_3917<?> type, int syncId) {
        this.field_7763 = syncId;
    }

    protected class_1735 method_7621(class_1735 slot) { // addSlot
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** The 27 main and 9 hotbar slots of the player's inventory. */
    protected void addPlayerSlots(class_1661 inventory) {
        for (int slot = 9; slot < 36; slot++) {
            method_7621(new class_1735(inventory, slot, 8 + (slot % 9) * 18, 84 + (slot / 9 - 1) * 18));
        }
        for (int slot = 0; slot < 9; slot++) {
            method_7621(new class_1735(inventory, slot, 8 + slot * 18, 142));
        }
    }

    public class_1735 method_7611(int index) { // getSlot
        return field_7761.get(index);
    }

    public class_1799 method_34255() { // getCursorStack
        return cursorStack;
    }

    public void method_34254(class_1799 stack) { // setCursorStack
        this.cursorStack = stack;
    }

    /**
     * This does nothing in this stub, while Minecraft's sendContentUpdates syncs changed slots and
     * properties to the screen's listeners.
     */
    public void method_7623() { // sendContentUpdates
    }

    public abstract class_1799 method_7601(class_1657 player, int slot); // quickMove

    /** A left or right click picks up, puts down or swaps; a shift-click quick-moves the slot's stack. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) { // onSlotClick
        // Only pickup and quick-move clicks on a real slot are handled here, while Minecraft also
        // treats index -999 as a click outside the screen that drops the cursor stack.
        if (slotIndex < 0 || slotIndex >= field_7761.size()) {
            return;
        }
        class_1735 slot = method_7611(slotIndex);
        if (actionType == class_1713.field_7794) {
            class_1799 moved = method_7601(player, slotIndex);
            while (!moved.method_7960() && class_1799.method_7984(slot.method_7677(), moved)) {
                moved = method_7601(player, slotIndex);
            }
            return;
        }
        class_1799 inSlot = slot.method_7677();
        if (cursorStack.method_7960()) {
            if (!inSlot.method_7960() && slot.method_7674(player)) {
                int amount = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
                class_1799 taken = slot.method_7671(amount);
                cursorStack = taken;
                slot.method_7667(player, taken);
            }
        } else if (slot.method_7680(cursorStack)) {
            if (inSlot.method_7960()) {
                slot.method_7673(button == 0 ? cursorStack : cursorStack.method_7971(1));
                if (button == 0) {
                    cursorStack = class_1799.field_8037;
                }
            } else if (class_1799.method_31577(inSlot, cursorStack)) {
                int moved = Math.min(button == 0 ? cursorStack.method_7947() : 1, inSlot.method_7914() - inSlot.method_7947());
                inSlot.method_7933(moved);
                cursorStack.method_7934(moved);
                slot.method_7668();
            } else {
                slot.method_7673(cursorStack);
                cursorStack = inSlot;
            }
        }
    }

    /** Merges the stack into matching slots of the range, then fills empty ones; true when anything moved. */
    protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast) { // insertItem
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < endIndex - startIndex && !stack.method_7960(); i++) {
                class_1735 slot = method_7611(fromLast ? endIndex - 1 - i : startIndex + i);
                class_1799 target = slot.method_7677();
                if (pass == 0 && !target.method_7960() && class_1799.method_31577(stack, target)) {
                    int amount = Math.min(stack.method_7947(), target.method_7914() - target.method_7947());
                    if (amount > 0) {
                        target.method_7933(amount);
                        stack.method_7934(amount);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (pass == 1 && target.method_7960() && slot.method_7680(stack)) {
                    // Here an empty slot takes the whole remaining stack, while Minecraft caps it
                    // at the slot's max item count.
                    slot.method_7673(stack.method_7971(stack.method_7947()));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Shift-click helper: moves a slot's whole stack into the given range, as the furnace and containers do. */
    protected class_1799 moveStack(class_1657 player, int index, int startIndex, int endIndex, boolean fromLast) {
        class_1735 slot = method_7611(index);
        if (!slot.method_7681()) {
            return class_1799.field_8037;
        }
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        if (!method_7616(stack, startIndex, endIndex, fromLast)) {
            return class_1799.field_8037;
        }
        if (stack.method_7960()) {
            slot.method_7673(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        slot.method_7667(player, original);
        return original;
    }
}
