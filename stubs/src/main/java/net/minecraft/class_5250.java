// Stand-in of Minecraft 1.20.1 text.MutableText (class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(class_7417 content) {
        this.content = content;
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    public class_5250 method_10862(class_2583 style) { // setStyle
        this.style = style;
        return this;
    }

    public class_5250 method_10852(class_2561 text) { // append
        siblings.add(text);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) { // formatted
        return method_10862(style.method_27706(formatting));
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other && other.content.equals(content) && other.style.equals(style) && other.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return content.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        // Gives the plain string; the game's MutableText prints content, siblings and style
        // instead.
        return getString();
    }

    /** Plain text content. */
    record Literal(String text) implements class_7417 {
        @Override
        public String asString() {
            return text;
        }
    }
}
