// Stand-in of Minecraft 1.20.1 util.Formatting (class_124).
package net.minecraft;

public enum class_124 {
    field_1074("black", false), // BLACK
    field_1058("dark_blue", false), // DARK_BLUE
    field_1077("dark_green", false), // DARK_GREEN
    field_1062("dark_aqua", false), // DARK_AQUA
    field_1079("dark_red", false), // DARK_RED
    field_1064("dark_purple", false), // DARK_PURPLE
    field_1065("gold", false), // GOLD
    field_1080("gray", false), // GRAY
    field_1063("dark_gray", false), // DARK_GRAY
    field_1078("blue", false), // BLUE
    field_1060("green", false), // GREEN
    field_1075("aqua", false), // AQUA
    field_1061("red", false), // RED
    field_1076("light_purple", false), // LIGHT_PURPLE
    field_1054("yellow", false), // YELLOW
    field_1068("white", false), // WHITE
    field_1051("obfuscated", true), // OBFUSCATED
    field_1067("bold", true), // BOLD
    field_1055("strikethrough", true), // STRIKETHROUGH
    field_1073("underline", true), // UNDERLINE
    field_1056("italic", true), // ITALIC
    field_1070("reset", false); // RESET

    private final String name;
    private final boolean modifier;

    class_124(String name, boolean modifier) {
        this.name = name;
        this.modifier = modifier;
    }

    public String method_537() { // getName
        return name;
    }

    public boolean method_542() { // isModifier
        return modifier;
    }

    /**
     * Matches only the exact lowercase name; Minecraft lowercases the input and drops characters
     * other than letters first, so "DARK_RED" also finds dark_red there.
     */
    public static class_124 method_533(String name) { // byName
        for (class_124 formatting : values()) {
            if (formatting.name.equals(name)) {
                return formatting;
            }
        }
        return null;
    }
}
