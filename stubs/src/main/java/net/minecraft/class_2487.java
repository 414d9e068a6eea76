// Stand-in of Minecraft 1.20.1 nbt.NbtCompound (class_2487).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Entries keep insertion order, so getKeys, write and toString follow it, while the game's
     * NbtCompound holds a hash map with no set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 element) { // put
        return entries.put(key, element);
    }

    public void method_10569(String key, int value) { // putInt
        entries.put(key, new Primitive(TYPE_INT, value));
    }

    public void method_10544(String key, long value) { // putLong
        entries.put(key, new Primitive(TYPE_LONG, value));
    }



    public void method_10549(String key, double value) { // putDouble
        entries.put(key, new Primitive(TYPE_DOUBLE, value));
    }

    public void method_10556(String key, boolean value) { // putBoolean
        entries.put(key, new Primitive(TYPE_BYTE, (byte) (value ? 1 : 0)));
    }

    public void method_10582(String key, String value) { // putString
        entries.put(key, class_2519.method_23256(value));
    }

    public void method_25927(String key, UUID value) { // putUuid
        // The UUID is stored as one value under type 11 and written as two longs with no count in
        // front, while the game stores an int array of four ints and writes its count first.
        entries.put(key, new Primitive(TYPE_INT_ARRAY, value));
    }


    public byte method_10540(String key) { // getType
        class_2520 element = entries.get(key);
        return element == null ? 0 : element.method_10711();
    }

    public boolean method_10545(String key) { // contains
        return entries.containsKey(key);
    }

    public boolean method_10573(String key, int type) { // contains
        byte actual = method_10540(key);
        if (actual == type) {
            return true;
        }
        // 99 stands for any number type.
        return type == 99 && actual >= TYPE_BYTE && actual <= TYPE_DOUBLE;
    }

    public boolean method_25928(String key) { // containsUuid
        return entries.get(key) instanceof Primitive p && p.value instanceof UUID;
    }

    private Number number(String key) {
        if (entries.get(key) instanceof Primitive p && p.value instanceof Number n) {
            return n;
        }
        if (entries.get(key) instanceof class_2494 f) {
            return f.method_10700();
        }
        return 0;
    }

    public int method_10550(String key) { // getInt
        return number(key).intValue();
    }

    public long method_10537(String key) { // getLong
        return number(key).longValue();
    }



    public double method_10574(String key) { // getDouble
        return number(key).doubleValue();
    }

    public boolean method_10577(String key) { // getBoolean
        return number(key).byteValue() != 0;
    }

    public String method_10558(String key) { // getString
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    public UUID method_25926(String key) { // getUuid
        if (entries.get(key) instanceof Primitive p && p.value instanceof UUID uuid) {
            return uuid;
        }
        throw new IllegalArgumentException("Expected UUID-Tag to be of type 11, but found " + method_10540(key) + ".");
    }

    public class_2487 method_10562(String key) { // getCompound
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2499 method_10554(String key, int type) { // getList
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.getHeldType() == type)) {
            return list;
        }
        return new class_2499();
    }

    public void method_10551(String key) { // remove
        entries.remove(key);
    }

    public Set<String> method_10541() { // getKeys
        return entries.keySet();
    }

    public boolean method_33133() { // isEmpty
        return entries.isEmpty();
    }


    public class_2487 method_10553() { // copy
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.method_10707()));
        return copy;
    }


    @Override
    public byte method_10711() {
        return TYPE_COMPOUND;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            output.writeByte(entry.getValue().method_10711());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    static class_2487 readCompound(DataInput input) throws IOException {
        class_2487 compound = new class_2487();
        byte type;
        // There is no depth or size limit here, unlike the game, which throws past a nesting depth
        // of 512 or when it runs over its byte budget.
        while ((type = input.readByte()) != 0) {
            String key = input.readUTF();
            compound.entries.put(key, class_2520.read(type, input));
        }
        return compound;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && other.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        // This gives map form such as {key=value}, not the game's SNBT form {key:value}.
        return entries.toString();
    }

    /** The number, boolean and UUID tags, kept as one value with its tag type. */
    static final class Primitive implements class_2520 {
        private final byte type;
        private final Object value;

        Primitive(byte type, Object value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public byte method_10711() {
            return type;
        }

        @Override
        public class_2520 method_10707() {
            return this;
        }

        @Override
        public void write(DataOutput output) throws IOException {
            switch (type) {
                case TYPE_BYTE -> output.writeByte((Byte) value);
                case TYPE_INT -> output.writeInt((Integer) value);
                case TYPE_LONG -> output.writeLong((Long) value);
                case TYPE_DOUBLE -> output.writeDouble((Double) value);
                default -> {
                    UUID uuid = (UUID) value;
                    output.writeLong(uuid.getMostSignificantBits());
                    output.writeLong(uuid.getLeastSignificantBits());
                }
            }
        }

        static Primitive read(byte type, DataInput input) throws IOException {
            return switch (type) {
                case TYPE_BYTE -> new Primitive(type, input.readByte());
                case TYPE_INT -> new Primitive(type, input.readInt());
                case TYPE_LONG -> new Primitive(type, input.readLong());
                case TYPE_DOUBLE -> new Primitive(type, input.readDouble());
                case TYPE_INT_ARRAY -> new Primitive(type, new UUID(input.readLong(), input.readLong()));
                default -> throw new IOException("Unknown tag type " + type);
            };
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Primitive other && other.type == type && Objects.equals(other.value, value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            // This prints the bare value, without the b, L and d suffixes that the game's SNBT
            // gives bytes, longs and doubles.
            return String.valueOf(value);
        }
    }
}
