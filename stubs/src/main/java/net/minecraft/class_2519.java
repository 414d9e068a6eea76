// Stand-in of Minecraft 1.20.1 nbt.NbtString (class_2519).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) { // of
        return new class_2519(value);
    }

    public String method_10714() { // asString
        return value;
    }

    @Override
    public byte method_10711() {
        return TYPE_STRING;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeUTF(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Quotes and backslashes inside are not escaped, unlike the game's NbtString SNBT form.
        return '"' + value + '"';
    }
}
