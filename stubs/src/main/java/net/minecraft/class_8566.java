// Stand-in of Minecraft 1.20.1 inventory.RecipeInputInventory (class_8566).
package net.minecraft;

public interface class_8566 extends class_1263 {
    int method_17398(); // getWidth

    int method_17397(); // getHeight
}
