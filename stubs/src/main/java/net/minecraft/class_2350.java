// Stand-in of Minecraft 1.20.1 util.math.Direction (class_2350).
package net.minecraft;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;

public enum class_2350 {
    field_11033("down", 0, -1, 0), // DOWN
    field_11036("up", 0, 1, 0), // UP
    field_11043("north", 0, 0, -1), // NORTH
    field_11035("south", 0, 0, 1), // SOUTH
    field_11039("west", -1, 0, 0), // WEST
    field_11034("east", 1, 0, 0); // EAST

    private static final class_2350[] HORIZONTAL = {field_11035, field_11039, field_11043, field_11034};
    private final String name;
    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;

    class_2350(String name, int offsetX, int offsetY, int offsetZ) {
        this.name = name;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    public int method_10148() { // getOffsetX
        return offsetX;
    }

    public int method_10164() { // getOffsetY
        return offsetY;
    }

    public int method_10165() { // getOffsetZ
        return offsetZ;
    }

    public class_2350.class_2351 method_10166() { // getAxis
        return offsetX != 0 ? class_2351.field_11048 : offsetY != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    public class_2350 method_10153() { // getOpposite
        for (class_2350 direction : values()) {
            if (direction.offsetX == -offsetX && direction.offsetY == -offsetY && direction.offsetZ == -offsetZ) {
                return direction;
            }
        }
        throw new IllegalStateException();
    }

    private int horizontalIndex() {
        return Arrays.asList(HORIZONTAL).indexOf(this);
    }

    public class_2350 method_10170() { // rotateYClockwise
        int index = horizontalIndex();
        if (index < 0) {
            throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
        return HORIZONTAL[(index + 1) % 4];
    }

    public class_2350 method_10160() { // rotateYCounterclockwise
        int index = horizontalIndex();
        if (index < 0) {
            throw new IllegalStateException("Unable to get CCW facing of " + this);
        }
        return HORIZONTAL[(index + 3) % 4];
    }

    public float method_10144() { // asRotation
        return (horizontalIndex() & 3) * 90;
    }

    public static class_2350 method_10150(double rotation) { // fromRotation
        return HORIZONTAL[Math.floorMod((int) Math.floor(rotation / 90.0 + 0.5), 4)];
    }

    @Override
    public String toString() {
        return name;
    }

    // Direction$Axis
    public enum class_2351 implements Predicate<class_2350> {
        field_11048, // X
        field_11052, // Y
        field_11051; // Z

        public boolean method_10179() { // isHorizontal
            return this != field_11052;
        }

        @Override
        public boolean test(class_2350 direction) {
            return direction != null && direction.method_10166() == this;
        }
    }

    // Direction$Type
    public enum class_2353 implements Iterable<class_2350>, Predicate<class_2350> {
        field_11062, // HORIZONTAL
        field_11064; // VERTICAL

        /**
         * Iterates south, west, north, east for the horizontal type and down then up for the
         * vertical, where the game goes north, east, south, west and up then down.
         */
        @Override
        public Iterator<class_2350> iterator() {
            return Arrays.stream(this == field_11062 ? HORIZONTAL : class_2350.values()).filter(this).iterator();
        }

        @Override
        public boolean test(class_2350 direction) {
            return direction != null && (direction.method_10166() == class_2351.field_11052) == (this == field_11064);
        }
    }
}
