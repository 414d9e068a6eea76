// Stand-in of Minecraft 1.20.1 screen.slot.FurnaceOutputSlot (class_1719): takes only, for its player.
package net.minecraft;

public class class_1719 extends class_1735 {
    private final class_1657 field_7818; // player

    public class_1719(class_1657 player, class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.field_7818 = player;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return false;
    }

    @Override
    public class_1799 method_7671(int amount) {
        // Unlike Minecraft, the taken amount is not counted here, so no furnace experience
        // follows.
        return super.method_7671(amount);
    }

    @Override
    public void method_7667(class_1657 player, class_1799 stack) {
        stack.method_7982(player.method_37908(), player, stack.method_7947());
        super.method_7667(player, stack);
    }
}
