// Stand-in of Minecraft 1.20.1 loot.context.LootContextType (class_176).
package net.minecraft;

public class class_176 {
}
