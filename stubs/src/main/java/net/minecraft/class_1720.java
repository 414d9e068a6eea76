// Stand-in of Minecraft 1.20.1 screen.AbstractFurnaceScreenHandler (class_1720): input, fuel and output slots and the player's inventory.
package net.minecraft;

public class class_1720 extends class_1703 {

    public class_1720(int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(null, syncId);
        method_7621(new class_1735(inventory, 0, 56, 17));
        method_7621(new class_1735(inventory, 1, 56, 53));
        method_7621(new class_1719(playerInventory.field_7546, inventory, 2, 116, 35));
        addPlayerSlots(playerInventory);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return slot < 3 ? moveStack(player, slot, 3, 39, true) : moveStack(player, slot, 0, 1, false);
    }
}
