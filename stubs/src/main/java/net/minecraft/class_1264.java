// Stand-in of Minecraft 1.20.1 util.ItemScatterer (class_1264).
package net.minecraft;

public class class_1264 {
    private class_1264() {
    }

    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack) { // spawn
        while (!stack.method_7960()) {
            // Full stacks, centred, still; Minecraft scatters randomly.
            class_1542 item = new class_1542(world, x + 0.5, y + 0.5, z + 0.5, stack.method_7971(stack.method_7914()));
            world.method_8649(item);
        }
    }
}
