// Stand-in of Minecraft 1.20.1 util.math.BlockPos (class_2338).
package net.minecraft;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0); // ORIGIN

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338(class_2382 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public static class_2338 method_49637(double x, double y, double z) { // ofFloored
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_2374 pos) { // ofFloored
        return method_49637(pos.method_10216(), pos.method_10214(), pos.method_10215());
    }

    public class_2338 method_10062() { // toImmutable
        return this;
    }

    /**
     * Always builds a new position, even for a zero offset, where the game returns this same
     * position.
     */
    public class_2338 method_10069(int dx, int dy, int dz) { // add
        return new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10074() { // down
        return method_10069(0, -1, 0);
    }

    public class_2338 method_10084() { // up
        return method_10069(0, 1, 0);
    }

    public class_2338 method_10086(int distance) { // up
        return method_10069(0, distance, 0);
    }

    public class_2338 method_10093(class_2350 direction) { // offset
        return method_10079(direction, 1);
    }

    public class_2338 method_10079(class_2350 direction, int distance) { // offset
        return method_10069(direction.method_10148() * distance, direction.method_10164() * distance,
            direction.method_10165() * distance);
    }

    // BlockPos$Mutable
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2338.class_2339 method_10103(int x, int y, int z) { // set
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(this);
        }
    }
}
