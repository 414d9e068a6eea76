// Stand-in of Minecraft 1.20.1 loot.context.LootContextParameters (class_181).
package net.minecraft;

/**
 * Only four of Minecraft's loot context parameters are defined here.
 */
public class class_181 {
    public static final class_169<class_1297> field_1226 = new class_169<>(new class_2960("this_entity")); // THIS_ENTITY
    public static final class_169<class_243> field_24424 = new class_169<>(new class_2960("origin")); // ORIGIN
    public static final class_169<class_1282> field_1231 = new class_169<>(new class_2960("damage_source")); // DAMAGE_SOURCE
    public static final class_169<class_2680> field_1224 = new class_169<>(new class_2960("block_state")); // BLOCK_STATE

    private class_181() {
    }
}
