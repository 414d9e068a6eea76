// Stand-in of Minecraft 1.20.1 util.DyeColor (class_1767).
package net.minecraft;

public enum class_1767 {
    field_7952("white"), // WHITE
    field_7946("orange"), // ORANGE
    field_7958("magenta"), // MAGENTA
    field_7951("light_blue"), // LIGHT_BLUE
    field_7947("yellow"), // YELLOW
    field_7961("lime"), // LIME
    field_7954("pink"), // PINK
    field_7944("gray"), // GRAY
    field_7967("light_gray"), // LIGHT_GRAY
    field_7955("cyan"), // CYAN
    field_7945("purple"), // PURPLE
    field_7966("blue"), // BLUE
    field_7957("brown"), // BROWN
    field_7942("green"), // GREEN
    field_7964("red"), // RED
    field_7963("black"); // BLACK

    private final String name;

    class_1767(String name) {
        this.name = name;
    }

    public int method_7789() { // getId
        return ordinal();
    }

    public String method_7792() { // getName
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
