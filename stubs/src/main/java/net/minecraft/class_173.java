// Stand-in of Minecraft 1.20.1 loot.context.LootContextTypes (class_173).
package net.minecraft;

public class class_173 {
    public static final class_176 field_1173 = new class_176(); // ENTITY
    public static final class_176 field_1172 = new class_176(); // BLOCK

    private class_173() {
    }
}
