// Stand-in of Minecraft 1.20.1 util.math.Vec3d (class_243).
package net.minecraft;

public class class_243 implements class_2374 {
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0); // ZERO
    public final double field_1352; // x
    public final double field_1351; // y
    public final double field_1350; // z

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public static class_243 method_24954(class_2382 vec) { // of
        return new class_243(vec.method_10263(), vec.method_10264(), vec.method_10260());
    }

    public static class_243 method_24953(class_2382 vec) { // ofCenter
        return new class_243(vec.method_10263() + 0.5, vec.method_10264() + 0.5, vec.method_10260() + 0.5);
    }

    public static class_243 method_24955(class_2382 vec) { // ofBottomCenter
        return new class_243(vec.method_10263() + 0.5, vec.method_10264(), vec.method_10260() + 0.5);
    }

    /**
     * This stub computes in double precision with Math.sin and Math.cos; Minecraft uses floats and
     * MathHelper's table-based sine, so the low digits of each component can differ.
     */
    public static class_243 method_1030(float pitch, float yaw) { // fromPolar
        double yawRad = Math.toRadians(-yaw) - Math.PI;
        double pitchRad = Math.toRadians(-pitch);
        double horizontal = -Math.cos(pitchRad);
        return new class_243(Math.sin(yawRad) * horizontal, Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    public class_243 method_1019(class_243 vec) { // add
        return method_1031(vec.field_1352, vec.field_1351, vec.field_1350);
    }

    public class_243 method_1031(double x, double y, double z) { // add
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public class_243 method_1020(class_243 vec) { // subtract
        return method_1031(-vec.field_1352, -vec.field_1351, -vec.field_1350);
    }

    public class_243 method_1021(double factor) { // multiply
        return method_18805(factor, factor, factor);
    }

    public class_243 method_18805(double x, double y, double z) { // multiply
        return new class_243(field_1352 * x, field_1351 * y, field_1350 * z);
    }

    public double method_1027() { // lengthSquared
        return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350;
    }

    public double method_37268() { // horizontalLengthSquared
        return field_1352 * field_1352 + field_1350 * field_1350;
    }

    public double method_1033() { // length
        return Math.sqrt(method_1027());
    }

    public double method_1025(class_243 vec) { // squaredDistanceTo
        return vec.method_1020(this).method_1027();
    }

    public class_243 method_1029() { // normalize
        double length = method_1033();
        return length < 1.0E-4 ? field_1353 : new class_243(field_1352 / length, field_1351 / length, field_1350 / length);
    }

    public class_243 method_35590(class_243 to, double delta) { // lerp
        return new class_243(field_1352 + (to.field_1352 - field_1352) * delta, field_1351 + (to.field_1351 - field_1351) * delta,
            field_1350 + (to.field_1350 - field_1350) * delta);
    }

    @Override
    public double method_10216() {
        return field_1352;
    }

    @Override
    public double method_10214() {
        return field_1351;
    }

    @Override
    public double method_10215() {
        return field_1350;
    }

    /**
     * Uses == on each component, so 0.0 equals -0.0 and NaN never equals itself; Minecraft
     * compares with Double.compare, which gives the opposite result in both cases.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 v && v.field_1352 == field_1352 && v.field_1351 == field_1351 && v.field_1350 == field_1350;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1352, field_1351, field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
