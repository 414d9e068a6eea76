// Stand-in of Minecraft 1.20.1 screen.slot.Slot (class_1735).
package net.minecraft;

public class class_1735 {
    public final class_1263 field_7871; // inventory
    private final int field_7875; // index
    public int field_7874; // id
    public final int field_7873; // x
    public final int field_7872; // y

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.field_7875 = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() { // getStack
        return field_7871.method_5438(field_7875);
    }

    public boolean method_7681() { // hasStack
        return !method_7677().method_7960();
    }

    public void method_7673(class_1799 stack) { // setStack
        field_7871.method_5447(field_7875, stack);
        method_7668();
    }

    public boolean method_7680(class_1799 stack) { // canInsert
        return true;
    }

    public boolean method_7674(class_1657 player) { // canTakeItems
        return true;
    }

    public class_1799 method_7671(int amount) { // takeStack
        return field_7871.method_5434(field_7875, amount);
    }

    public void method_7667(class_1657 player, class_1799 stack) { // onTakeItem
        method_7668();
    }

    public void method_7668() { // markDirty
        field_7871.method_5431();
    }
}
