// Stand-in of Minecraft 1.20.1 world.chunk.ChunkManager (class_2802).
package net.minecraft;

public abstract class class_2802 {
    public abstract class_2818 method_21730(int chunkX, int chunkZ); // getWorldChunk
}
