// Stand-in of Minecraft 1.20.1 util.shape.VoxelShape (class_265): one box inside the block's cube, or nothing.
package net.minecraft;

public class class_265 {
    public static final class_265 EMPTY = new class_265(null);
    public static final class_265 FULL_CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));
    private final class_238 box;

    public class_265(class_238 box) {
        this.box = box;
    }

    public boolean method_1110() { // isEmpty
        return box == null;
    }

    /** The height of the shape's top within its block; 0 for an empty shape. */
    public double top() {
        return box == null ? 0.0 : box.field_1325;
    }

    public boolean isFullCube() {
        return box != null && box.field_1323 <= 0 && box.field_1322 <= 0 && box.field_1321 <= 0
            && box.field_1320 >= 1 && box.field_1325 >= 1 && box.field_1324 >= 1;
    }
}
