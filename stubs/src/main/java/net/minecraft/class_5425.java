// Stand-in of Minecraft 1.20.1 world.ServerWorldAccess (class_5425).
package net.minecraft;

public interface class_5425 extends class_1936 {
}
