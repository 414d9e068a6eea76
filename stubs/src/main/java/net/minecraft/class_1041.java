// Stand-in of Minecraft 1.20.1 client.util.Window (class_1041): a GUI of fixed scaled size.
package net.minecraft;

public final class class_1041 implements AutoCloseable {
    public int method_4486() { // getScaledWidth
        return 427;
    }

    public int method_4502() { // getScaledHeight
        return 240;
    }

    @Override
    public void close() {
    }
}
