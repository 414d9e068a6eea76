// Stand-in of Minecraft 1.20.1 nbt.NbtList (class_2499).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();
    private byte elementType;

    public class_2487 method_10602(int index) { // getCompound
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2487 compound
            ? compound : new class_2487();
    }

    public String method_10608(int index) { // getString
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2519 string
            ? string.method_10714() : "";
    }

    public class_2499 method_10612() { // copy
        class_2499 copy = new class_2499();
        for (class_2520 element : elements) {
            copy.add(element.method_10707());
        }
        return copy;
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // There is no element type check here, while the game's list throws on a mismatched tag
        // here just as add does.
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        if (elementType == 0) {
            elementType = element.method_10711();
        } else if (elementType != element.method_10711()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711()
                + " to list of " + elementType);
        }
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        // The held type stays after the last element is gone, while the game's list resets it to 0
        // once empty, so an emptied list here still refuses other types.
        return elements.remove(index);
    }

    public byte getHeldType() {
        return elementType;
    }

    @Override
    public byte method_10711() {
        return TYPE_LIST;
    }

    @Override
    public class_2520 method_10707() {
        return method_10612();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(elementType);
        output.writeInt(elements.size());
        for (class_2520 element : elements) {
            element.write(output);
        }
    }

    static class_2499 readList(DataInput input) throws IOException {
        byte type = input.readByte();
        int size = input.readInt();
        class_2499 list = new class_2499();
        for (int i = 0; i < size; i++) {
            list.add(class_2520.read(type, input));
        }
        return list;
    }
}
