// Stand-in of Minecraft 1.20.1 nbt.NbtFloat (class_2494).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2494 implements class_2520 {
    private final float value;

    private class_2494(float value) {
        this.value = value;
    }

    public static class_2494 method_23244(float value) { // of
        return new class_2494(value);
    }

    public float method_10700() { // floatValue
        return value;
    }

    @Override
    public byte method_10711() {
        return TYPE_FLOAT;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2494 other && other.value == value;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
