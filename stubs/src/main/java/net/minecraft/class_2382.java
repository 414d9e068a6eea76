// Stand-in of Minecraft 1.20.1 util.math.Vec3i (class_2382).
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
    protected int x;
    protected int y;
    protected int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { // getX
        return x;
    }

    public int method_10264() { // getY
        return y;
    }

    public int method_10260() { // getZ
        return z;
    }

    public double method_10262(class_2382 other) { // getSquaredDistance
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public int compareTo(class_2382 other) {
        if (y != other.y) {
            return Integer.compare(y, other.y);
        }
        return z != other.z ? Integer.compare(z, other.z) : Integer.compare(x, other.x);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 other && other.x == x && other.y == y && other.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /**
     * Prints [1, 2, 3] here; Minecraft prints through Guava's toStringHelper, as in BlockPos{x=1,
     * y=2, z=3}.
     */
    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
