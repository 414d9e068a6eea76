// Stand-in of Minecraft 1.20.1 recipe.book.CraftingRecipeCategory (class_7710).
package net.minecraft;

public enum class_7710 {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC;
}
