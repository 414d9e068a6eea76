// Stand-in of Minecraft 1.20.1 entity.ItemEntity (class_1542): a dropped stack that players pick up when they touch it.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int itemAge;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        method_6979(stack);
    }

    public class_1799 method_6983() { // getStack
        return stack;
    }

    public void method_6979(class_1799 stack) { // setStack
        this.stack = stack;
    }

    public void method_6982(int pickupDelay) { // setPickupDelay
        this.pickupDelay = pickupDelay;
    }

    public int method_6985() { // getItemAge
        return itemAge;
    }

    /** Ages the stack and removes it after five minutes, as dropped items despawn. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
        if (itemAge != -32768) {
            itemAge++;
        }
        if (!method_37908().field_9236 && (stack.method_7960() || itemAge >= 6000)) {
            method_31472();
        }
    }

    /** Called each tick a player touches it: the stack goes into the player's inventory as far as it fits. */
    public void method_5694(class_1657 player) { // onPlayerCollision
        if (method_37908().field_9236 || pickupDelay > 0) {
            return;
        }
        if (player.method_31548().method_7394(stack) || stack.method_7960()) {
            method_31472();
            stack = class_1799.field_8037;
        }
    }

    @Override
    protected void method_5693() {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        itemAge = nbt.method_10550("Age");
        pickupDelay = nbt.method_10550("PickupDelay");
        method_6979(class_1799.method_7915(nbt.method_10562("Item")));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("Age", itemAge);
        nbt.method_10569("PickupDelay", pickupDelay);
        nbt.method_10566("Item", stack.method_7953(new class_2487()));
    }
}
