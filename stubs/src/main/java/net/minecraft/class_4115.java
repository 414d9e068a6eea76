// Stand-in of Minecraft 1.20.1 entity.ai.brain.LookTarget (class_4115).
package net.minecraft;

public interface class_4115 {
    class_2338 method_18989(); // getBlockPos
}
