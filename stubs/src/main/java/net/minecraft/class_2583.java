// Stand-in of Minecraft 1.20.1 text.Style (class_2583): a colour, the bold and italic flags and an insertion.
package net.minecraft;

import java.util.Objects;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, false, false, null); // EMPTY
    private final class_124 color;
    /**
     * Bold and italic are plain booleans, so unset and false are one state, unlike the game's
     * nullable flags.
     */
    private final boolean bold;
    private final boolean italic;
    private final String insertion;

    private class_2583(class_124 color, boolean bold, boolean italic, String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.insertion = insertion;
    }

    public class_124 getColor() {
        return color;
    }

    public boolean method_10984() { // isBold
        return bold;
    }

    public boolean method_10966() { // isItalic
        return italic;
    }

    public String method_10955() { // getInsertion
        return insertion;
    }

    public class_2583 method_10975(String insertion) { // withInsertion
        return new class_2583(color, bold, italic, insertion);
    }

    /**
     * A null Boolean fails on unboxing here, while the game's Style takes null to clear the flag.
     */
    public class_2583 method_10982(Boolean bold) { // withBold
        return new class_2583(color, bold, italic, insertion);
    }

    public class_2583 method_10978(Boolean italic) { // withItalic
        return new class_2583(color, bold, italic, insertion);
    }

    public class_2583 method_27706(class_124 formatting) { // withFormatting
        return switch (formatting) {
            case field_1067 -> method_10982(true);
            case field_1056 -> method_10978(true);
            case field_1070 -> field_24360;
            default -> formatting.method_542() ? this : new class_2583(formatting, bold, italic, insertion);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 other && other.color == color && other.bold == bold && other.italic == italic
            && Objects.equals(other.insertion, insertion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, insertion);
    }
}
