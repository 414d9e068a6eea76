// Stand-in of Minecraft 1.20.1 particle.ItemStackParticleEffect (class_2392).
package net.minecraft;

public class class_2392 implements class_2394 {
    public class_2392(class_2396<class_2392> type, class_1799 stack) {
    }
}
