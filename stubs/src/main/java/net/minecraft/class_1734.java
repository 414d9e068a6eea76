// Stand-in of Minecraft 1.20.1 screen.slot.CraftingResultSlot (class_1734): taking the result uses up one of each input.
package net.minecraft;

public class class_1734 extends class_1735 {
    private final class_8566 input;

    public class_1734(class_1657 player, class_8566 input, class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.input = input;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return false;
    }

    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        stack.method_7982(player.method_37908(), player, stack.method_7947());
        // Unlike Minecraft, no recipe remainders such as empty buckets are left in the grid.
        for (int slot = 0; slot < input.method_5439(); slot++) {
            if (!input.method_5438(slot).method_7960()) {
                input.method_5434(slot, 1);
            }
        }
        input.method_5431();
        super.method_7667(player, stack);
    }
}
