// Stand-in of Minecraft 1.20.1 resource.LifecycledResourceManager (class_6860).
package net.minecraft;

public interface class_6860 extends class_3300, AutoCloseable {
    @Override
    void close();
}
