// Stand-in of Minecraft 1.20.1 enchantment.Enchantments (class_1893).
package net.minecraft;

public class class_1893 {
    public static final class_1887 field_9118 = register("sharpness", 5); // SHARPNESS
    public static final class_1887 field_9119 = register("unbreaking", 3); // UNBREAKING
    public static final class_1887 field_9101 = register("mending", 1); // MENDING
    public static final class_1887 field_9103 = register("power", 5); // POWER
    public static final class_1887 field_9125 = register("infinity", 1); // INFINITY

    private class_1893() {
    }

    private static class_1887 register(String id, int maxLevel) {
        return class_2378.method_10230(class_7923.ENCHANTMENT, new class_2960(id), new class_1887(maxLevel));
    }
}
