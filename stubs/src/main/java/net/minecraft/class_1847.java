// Stand-in of Minecraft 1.20.1 potion.Potions (class_1847).
package net.minecraft;

/**
 * Only three of Minecraft's potions are registered here.
 */
public class class_1847 {
    static final class_2370<class_1842> REGISTRY = new class_2370<>(class_5321.method_29180(new class_2960("potion")), new class_2960("empty"));
    public static final class_1842 field_8984 = register("empty"); // EMPTY
    public static final class_1842 field_8991 = register("water"); // WATER
    public static final class_1842 field_8963 = register("healing"); // HEALING

    private class_1847() {
    }

    private static class_1842 register(String id) {
        return class_2378.method_10230(REGISTRY, new class_2960(id), new class_1842());
    }
}
