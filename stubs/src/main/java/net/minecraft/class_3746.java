// Stand-in of Minecraft 1.20.1 world.TestableWorld (class_3746).
package net.minecraft;

public interface class_3746 {
    class_2338 method_8598(class_2902.class_2903 heightmap, class_2338 pos); // getTopPosition
}
