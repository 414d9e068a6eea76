// Stand-in of Minecraft 1.20.1 world.BlockView (class_1922).
package net.minecraft;

public interface class_1922 extends class_5539 {
    class_2680 method_8320(class_2338 pos); // getBlockState

    class_3610 method_8316(class_2338 pos); // getFluidState

    class_2586 method_8321(class_2338 pos); // getBlockEntity
}
