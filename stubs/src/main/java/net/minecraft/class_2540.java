// Stand-in of Minecraft 1.20.1 network.PacketByteBuf (class_2540): a Netty buffer with the game's own encodings.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public ByteBuf copy() {
        return parent.copy();
    }

    public boolean readBoolean() {
        return parent.readBoolean();
    }

    public class_2540 writeBoolean(boolean value) {
        parent.writeBoolean(value);
        return this;
    }

    public int readInt() {
        return parent.readInt();
    }

    public class_2540 writeInt(int value) {
        parent.writeInt(value);
        return this;
    }

    public long readLong() {
        return parent.readLong();
    }

    public class_2540 writeLong(long value) {
        parent.writeLong(value);
        return this;
    }

    /** The position packed into one long: 26 bits of x, 26 of z and 12 of y. */
    public class_2540 method_10807(class_2338 pos) { // writeBlockPos
        return writeLong(((long) pos.method_10263() & 0x3FFFFFFL) << 38 | ((long) pos.method_10260() & 0x3FFFFFFL) << 12
            | (long) pos.method_10264() & 0xFFFL);
    }

    public class_2338 method_10811() { // readBlockPos
        long packed = readLong();
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
