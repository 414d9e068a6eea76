// Stand-in of Minecraft 1.20.1 entity.ai.pathing.PathNode (class_9).
package net.minecraft;

public class class_9 {
    public final int field_40; // x
    public final int field_39; // y
    public final int field_38; // z

    public class_9(int x, int y, int z) {
        this.field_40 = x;
        this.field_39 = y;
        this.field_38 = z;
    }
}
