// Stand-in of Minecraft 1.20.1 world.WorldView (class_4538).
package net.minecraft;

public interface class_4538 extends class_1922, class_1924, class_5539 {
    class_2338 method_8598(class_2902.class_2903 heightmap, class_2338 pos); // getTopPosition

    boolean method_8608(); // isClient

    boolean method_22340(class_2338 pos); // isChunkLoaded

    default boolean method_22347(class_2338 pos) { // isAir
        return method_8320(pos).method_26215();
    }

    class_5455 method_30349(); // getRegistryManager
}
