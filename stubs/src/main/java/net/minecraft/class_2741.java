// Stand-in of Minecraft 1.20.1 state.property.Properties (class_2741).
package net.minecraft;

public class class_2741 {
    public static final class_2753 field_12481 = class_2753.method_11845("facing", // HORIZONTAL_FACING
        class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039);
    /**
     * The values here follow Direction.values() order (down, up, north, south, west, east), unlike
     * the game, which lists north, east, south, west, up, down.
     */
    public static final class_2753 field_12525 = class_2753.method_11845("facing", class_2350.values()); // FACING
    public static final class_2758 field_12532 = class_2758.method_11867("rotation", 0, 15); // ROTATION
    public static final class_2754<class_2742> field_12483 = class_2754.method_11850("part", class_2742.class); // BED_PART
    public static final class_2746 field_12528 = class_2746.method_11825("occupied"); // OCCUPIED
    public static final class_2746 field_12537 = class_2746.method_11825("open"); // OPEN
    public static final class_2746 field_12548 = class_2746.method_11825("lit"); // LIT
    public static final class_2754<class_2760> field_12518 = class_2754.method_11850("half", class_2760.class); // BLOCK_HALF
    public static final class_2758 field_12536 = class_2758.method_11867("layers", 1, 8); // LAYERS

    private class_2741() {
    }
}
