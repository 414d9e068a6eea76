// Stand-in of Minecraft 1.20.1 inventory.CraftingResultInventory (class_1731): the one result slot.
package net.minecraft;

public class class_1731 extends class_1277 {
    public class_1731() {
        super(1);
    }
}
