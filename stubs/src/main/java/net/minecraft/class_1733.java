// Stand-in of Minecraft 1.20.1 screen.ShulkerBoxScreenHandler (class_1733).
package net.minecraft;

public class class_1733 extends class_1703 {
    public class_1733(int syncId, class_1661 playerInventory) {
        super(null, syncId);
        // Only player slots exist here, while Minecraft's shulker box screen also has the box's 27
        // slots.
        addPlayerSlots(playerInventory);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }
}
