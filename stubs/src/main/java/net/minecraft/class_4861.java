// Stand-in of Minecraft 1.20.1 screen.ForgingScreenHandler (class_4861): two inputs, one output and the player's inventory.
package net.minecraft;

public abstract class class_4861 extends class_1703 {
    protected final class_1731 field_22479 = new class_1731(); // output
    protected final class_1263 field_22480; // input
    protected final class_3914 field_22481; // context
    protected final class_1657 field_22482; // player

    protected class_4861(class_3917<?> type, int syncId, class_1661 playerInventory, class_3914 context) {
        super(type, syncId);
        this.field_22481 = context;
        this.field_22482 = playerInventory.field_7546;
        // Always two inputs at fixed places; the game's handler takes their count and places from
        // its forging slots manager, so smithing gets three.
        this.field_22480 = new class_1277(2) {
            @Override
            public void method_5431() {
                method_24928();
            }
        };
        method_7621(new class_1735(field_22480, 0, 27, 47));
        method_7621(new class_1735(field_22480, 1, 76, 47));
        method_7621(new class_1735(field_22479, 0, 134, 47) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return false;
            }

            @Override
            public boolean method_7674(class_1657 player) {
                return method_24927(player, method_7681());
            }

            @Override
            public void method_7667(class_1657 player, class_1799 stack) {
                method_24923(player, stack);
            }
        });
        addPlayerSlots(playerInventory);
    }

    protected abstract boolean method_24927(class_1657 player, boolean present); // canTakeOutput

    protected abstract void method_24923(class_1657 player, class_1799 stack); // onTakeOutput

    public abstract void method_24928(); // updateResult

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return slot < 3 ? moveStack(player, slot, 3, 39, true) : moveStack(player, slot, 0, 2, false);
    }
}
