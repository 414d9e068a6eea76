// Stand-in of Minecraft 1.20.1 nbt.NbtElement (class_2520).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /**
     * Short, byte array and long array are absent, so reading types 2, 7 or 12 throws.
     */
    byte TYPE_BYTE = 1, TYPE_INT = 3, TYPE_LONG = 4, TYPE_FLOAT = 5, TYPE_DOUBLE = 6,
        TYPE_STRING = 8, TYPE_LIST = 9, TYPE_COMPOUND = 10, TYPE_INT_ARRAY = 11;

    byte method_10711(); // getType

    class_2520 method_10707(); // copy

    void write(DataOutput output) throws IOException;

    static class_2520 read(byte type, DataInput input) throws IOException {
        switch (type) {
            case TYPE_STRING: return class_2519.method_23256(input.readUTF());
            case TYPE_FLOAT: return class_2494.method_23244(input.readFloat());
            case TYPE_LIST: return class_2499.readList(input);
            case TYPE_COMPOUND: return class_2487.readCompound(input);
            default: return class_2487.Primitive.read(type, input);
        }
    }
}
