// Stand-in of Minecraft 1.20.1 world.chunk.ChunkSection (class_2826): a view of 16x16x16 blocks of its chunk.
package net.minecraft;

import java.util.function.Predicate;

public class class_2826 {
    private final class_2791 chunk;
    private final int originX;
    private final int originY;
    private final int originZ;

    class_2826(class_2791 chunk, int originX, int originY, int originZ) {
        this.chunk = chunk;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    public class_2680 method_12254(int x, int y, int z) { // getBlockState
        return chunk.method_8320(new class_2338(originX + x, originY + y, originZ + z));
    }

    public boolean method_19523(Predicate<class_2680> predicate) { // hasAny
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (predicate.test(method_12254(x, y, z))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans all 4096 blocks on each call; Minecraft checks a kept count of non-air blocks.
     */
    public boolean method_38292() { // isEmpty
        return !method_19523(state -> !state.method_26215());
    }
}
