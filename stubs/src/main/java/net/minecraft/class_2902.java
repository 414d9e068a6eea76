// Stand-in of Minecraft 1.20.1 world.Heightmap (class_2902).
package net.minecraft;

public class class_2902 {
    private class_2902() {
    }

    // Heightmap$Type
    public enum class_2903 {
        field_13203; // MOTION_BLOCKING_NO_LEAVES
    }
}
