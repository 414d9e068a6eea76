// Stand-in of Minecraft 1.20.1 screen.GenericContainerScreenHandler (class_1707): a chest-like container of rows of nine.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;

    /**
     * Skips Minecraft's check that the inventory holds rows times nine slots, and its onOpen call.
     */
    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        for (int slot = 0; slot < rows * 9; slot++) {
            method_7621(new class_1735(inventory, slot, 8 + (slot % 9) * 18, 18 + (slot / 9) * 18));
        }
        addPlayerSlots(playerInventory);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        int size = inventory.method_5439();
        return slot < size ? moveStack(player, slot, size, field_7761.size(), true) : moveStack(player, slot, 0, size, false);
    }
}
