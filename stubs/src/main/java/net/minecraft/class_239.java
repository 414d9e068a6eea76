// Stand-in of Minecraft 1.20.1 util.hit.HitResult (class_239).
package net.minecraft;

public abstract class class_239 {
    protected final class_243 field_1329; // pos

    protected class_239(class_243 pos) {
        this.field_1329 = pos;
    }

    public class_243 method_17784() { // getPos
        return field_1329;
    }

    public abstract class_240 method_17783(); // getType

    // HitResult$Type
    public enum class_240 {
        field_1333, // MISS
        field_1332, // BLOCK
        field_1331; // ENTITY
    }
}
