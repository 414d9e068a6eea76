// Stand-in of Minecraft 1.20.1 entity.player.PlayerInventory (class_1661): 36 main slots, 4 armor slots and the off hand.
package net.minecraft;

public class class_1661 implements class_1263, class_1275 {
    public static final int OFF_HAND_SLOT = 40;
    private final class_1799[] stacks = new class_1799[41];
    public final class_1657 field_7546; // player
    public int field_7545; // selectedSlot

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        java.util.Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 removed = stacks[slot].method_7971(amount);
        if (stacks[slot].method_7960()) {
            stacks[slot] = class_1799.field_8037;
        }
        return removed;
    }

    /**
     * The body is empty; Minecraft's player inventory counts a change here.
     */
    @Override
    public void method_5431() {
    }

    public class_1799 method_7391() { // getMainHandStack
        return stacks[field_7545];
    }

    /** Merges the stack into matching stacks of the main slots, then into empty ones; true when all of it fitted. */
    public boolean method_7394(class_1799 stack) { // insertStack
        if (stack.method_7960()) {
            return false;
        }
        for (int slot = 0; slot < 36 && !stack.method_7960(); slot++) {
            class_1799 existing = stacks[slot];
            if (!existing.method_7960() && class_1799.method_31577(existing, stack)) {
                int moved = Math.min(stack.method_7947(), existing.method_7914() - existing.method_7947());
                existing.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        for (int slot = 0; slot < 36 && !stack.method_7960(); slot++) {
            if (stacks[slot].method_7960()) {
                stacks[slot] = stack.method_7972();
                stack.method_7939(0);
            }
        }
        return stack.method_7960();
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43471("container.inventory");
    }

    @Override
    public class_2561 method_5797() {
        return null;
    }

    @Override
    public boolean method_16914() {
        return false;
    }
}
