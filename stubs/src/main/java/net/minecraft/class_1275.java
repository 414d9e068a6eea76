// Stand-in of Minecraft 1.20.1 util.Nameable (class_1275).
package net.minecraft;

public interface class_1275 {
    class_2561 method_5477(); // getName

    class_2561 method_5797(); // getCustomName

    boolean method_16914(); // hasCustomName
}
