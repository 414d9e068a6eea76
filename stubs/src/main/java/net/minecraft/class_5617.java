// Stand-in of Minecraft 1.20.1 client.render.entity.EntityRendererFactory (class_5617).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    // EntityRendererFactory$Context
    class class_5618 {
    }
}
