// Stand-in of Minecraft 1.20.1 entity.decoration.ItemFrameEntity (class_1533): holds one item at one of eight rotations.
package net.minecraft;

public class class_1533 extends class_1530 {
    private class_1799 heldStack = class_1799.field_8037;
    private int rotation;

    public class_1533(class_1299<? extends class_1533> type, class_1937 world) {
        super(type, world);
    }

    public class_1533(class_1937 world, class_2338 pos, class_2350 facing) {
        super(class_1299.field_6043, world, pos);
        this.field_7099 = facing;
    }

    public class_1799 method_6940() { // getHeldItemStack
        return heldStack;
    }

    /**
     * The update flag is ignored here; in Minecraft it updates comparators next to the frame.
     */
    public void method_6933(class_1799 stack, boolean update) { // setHeldItemStack
        heldStack = stack.method_7972();
        if (!heldStack.method_7960()) {
            heldStack.method_7939(1);
        }
    }

    public int method_6934() { // getRotation
        return rotation;
    }

    public void method_6939(int rotation) { // setRotation
        this.rotation = rotation % 8;
    }

    /** A hit drops the held item and empties the frame. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // An empty frame here ignores hits and never breaks; in Minecraft a hit on an empty frame
        // breaks it and drops the frame.
        if (heldStack.method_7960() || method_37908().field_9236) {
            return false;
        }
        class_2248.method_9577(method_37908(), method_6896(), heldStack);
        heldStack = class_1799.field_8037;
        return true;
    }

    /** A use puts the player's item in an empty frame, or turns the held item by an eighth. */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (method_37908().field_9236) {
            return class_1269.field_5812;
        }
        if (heldStack.method_7960()) {
            if (!stack.method_7960()) {
                method_6933(stack, true);
                if (!player.method_7337()) {
                    stack.method_7934(1);
                }
            }
        } else {
            method_6939(rotation + 1);
        }
        return class_1269.field_21466;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    protected void method_5693() {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        field_7100 = new class_2338(nbt.method_10550("TileX"), nbt.method_10550("TileY"), nbt.method_10550("TileZ"));
        field_7099 = class_2350.values()[nbt.method_10550("Facing")];
        heldStack = class_1799.method_7915(nbt.method_10562("Item"));
        rotation = nbt.method_10550("ItemRotation");
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("TileX", field_7100.method_10263());
        nbt.method_10569("TileY", field_7100.method_10264());
        nbt.method_10569("TileZ", field_7100.method_10260());
        nbt.method_10569("Facing", field_7099.ordinal());
        nbt.method_10566("Item", heldStack.method_7953(new class_2487()));
        nbt.method_10569("ItemRotation", rotation);
    }
}
