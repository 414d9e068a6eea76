// Stand-in of Minecraft 1.20.1 server.world.EntityTrackingListener (class_5629).
package net.minecraft;

public interface class_5629 {
    class_3222 method_32311(); // getPlayer
}
