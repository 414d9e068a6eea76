// Stand-in of Minecraft 1.20.1 screen.PlayerScreenHandler (class_1723): the 2x2 crafting grid, armor, inventory and off hand.
package net.minecraft;

public class class_1723 extends class_1703 {
    private final class_1715 craftingInput = new class_1715(this, 2, 2);
    private final class_1731 craftingResult = new class_1731();
    private final class_1657 owner;

    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        super(null, 0);
        this.owner = owner;
        method_7621(new class_1734(owner, craftingInput, craftingResult, 0, 154, 28));
        for (int slot = 0; slot < 4; slot++) {
            method_7621(new class_1735(craftingInput, slot, 98 + (slot % 2) * 18, 18 + (slot / 2) * 18));
        }
        for (int slot = 0; slot < 4; slot++) {
            // Armor slots accept any item here, while Minecraft limits each to its equipment slot.
            method_7621(new class_1735(inventory, 39 - slot, 8, 8 + slot * 18));
        }
        addPlayerSlots(inventory);
        method_7621(new class_1735(inventory, 40, 77, 62));
    }

    /** Shows the result of the first crafting recipe that matches the grid. */
    void updateResult() {
        class_1937 world = owner.method_37908();
        class_1799 result = world.field_9236 || world.method_8503() == null ? class_1799.field_8037
            : world.method_8503().method_3772().method_8132(class_3956.field_17545, craftingInput, world)
                .map(recipe -> recipe.method_8116(craftingInput, world.method_30349())).orElse(class_1799.field_8037);
        craftingResult.method_5447(0, result);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Only the crafting result shift-clicks here, while Minecraft also moves armor, grid and
        // inventory stacks.
        return slot == 0 ? moveStack(player, slot, 9, 45, true) : class_1799.field_8037;
    }
}
