// Stand-in of Minecraft 1.20.1 entity.decoration.AbstractDecorationEntity (class_1530): hangs on a block face.
package net.minecraft;

public abstract class class_1530 extends class_1297 {
    protected class_2338 field_7100; // attachmentPos
    protected class_2350 field_7099 = class_2350.field_11035; // facing

    protected class_1530(class_1299<? extends class_1530> type, class_1937 world) {
        super(type, world);
    }

    protected class_1530(class_1299<? extends class_1530> type, class_1937 world, class_2338 pos) {
        this(type, world);
        this.field_7100 = pos;
        // The entity always sits at the block's centre; Minecraft moves it toward the face it
        // hangs on.
        method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }

    public class_2338 method_6896() { // getDecorationBlockPos
        return field_7100;
    }

    @Override
    public class_2350 method_5735() {
        return field_7099;
    }
}
