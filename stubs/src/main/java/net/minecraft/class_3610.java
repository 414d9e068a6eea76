// Stand-in of Minecraft 1.20.1 fluid.FluidState (class_3610): empty, or the still water of a water block.
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610();
    public static final class_3610 WATER = new class_3610();

    private class_3610() {
    }

    public boolean method_15769() { // isEmpty
        return this == EMPTY;
    }
}
