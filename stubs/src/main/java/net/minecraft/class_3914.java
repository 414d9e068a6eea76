// Stand-in of Minecraft 1.20.1 screen.ScreenHandlerContext (class_3914): the world and block a screen was opened at.
package net.minecraft;

import java.util.function.BiConsumer;

public interface class_3914 {
    void method_17393(BiConsumer<class_1937, class_2338> consumer); // run

    static class_3914 method_17392(class_1937 world, class_2338 pos) { // create
        return consumer -> consumer.accept(world, pos);
    }
}
