// Stand-in of Minecraft 1.20.1 block.enums.BlockHalf (class_2760).
package net.minecraft;

public enum class_2760 {
    field_12619("top"), // TOP
    field_12617("bottom"); // BOTTOM

    private final String name;

    class_2760(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
