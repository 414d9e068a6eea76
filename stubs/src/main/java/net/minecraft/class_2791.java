// Stand-in of Minecraft 1.20.1 world.chunk.Chunk (class_2791).
package net.minecraft;

public abstract class class_2791 {
    protected final class_1923 pos;
    protected final class_5539 heightLimitView;

    protected class_2791(class_1923 pos, class_5539 heightLimitView) {
        this.pos = pos;
        this.heightLimitView = heightLimitView;
    }

    public class_1923 method_12004() { // getPos
        return pos;
    }

    public abstract class_2680 method_8320(class_2338 pos); // getBlockState

    public class_2826 method_38259(int index) { // getSection
        // A new view per call; Minecraft returns a stored section.
        return new class_2826(this, pos.method_8326(), (heightLimitView.method_32891() + index) << 4, pos.method_8328());
    }
}
