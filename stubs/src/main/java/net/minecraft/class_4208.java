// Stand-in of Minecraft 1.20.1 util.math.GlobalPos (class_4208).
package net.minecraft;

/**
 * Has no toString, so it prints the default object text; the game's GlobalPos prints the dimension
 * and position.
 */
public final class class_4208 {
    private final class_5321<class_1937> dimension;
    private final class_2338 pos;

    private class_4208(class_5321<class_1937> dimension, class_2338 pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public static class_4208 method_19443(class_5321<class_1937> dimension, class_2338 pos) { // create
        return new class_4208(dimension, pos);
    }

    public class_5321<class_1937> method_19442() { // getDimension
        return dimension;
    }

    public class_2338 method_19446() { // getPos
        return pos;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_4208 other && other.dimension.equals(dimension) && other.pos.equals(pos);
    }

    @Override
    public int hashCode() {
        return dimension.hashCode() * 31 + pos.hashCode();
    }
}
