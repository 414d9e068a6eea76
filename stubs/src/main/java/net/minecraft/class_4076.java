// Stand-in of Minecraft 1.20.1 util.math.ChunkSectionPos (class_4076).
package net.minecraft;

public class class_4076 {
    private class_4076() {
    }

    public static int method_18675(int coord) { // getSectionCoord
        return coord >> 4;
    }

    public static long method_18685(int x, int y, int z) { // asLong
        return ((long) x & 0x3FFFFFL) << 42 | (long) y & 0xFFFFFL | ((long) z & 0x3FFFFFL) << 20;
    }

    public static int method_18686(long packed) { // unpackX
        return (int) (packed << 0 >> 42);
    }

    public static int method_18689(long packed) { // unpackY
        return (int) (packed << 44 >> 44);
    }

    public static int method_18690(long packed) { // unpackZ
        return (int) (packed << 22 >> 42);
    }

    public static long method_33706(class_2338 pos) { // toLong
        return method_18685(method_18675(pos.method_10263()), method_18675(pos.method_10264()), method_18675(pos.method_10260()));
    }
}
