// Stand-in of Minecraft 1.20.1 client.gui.screen.ingame.CreativeInventoryScreen (class_481): the inventory tab, whose slots wrap the player's.
package net.minecraft;

public class class_481 extends class_465<class_481.class_483> {
    public class_481(class_746 player) {
        super(new class_483(player), player.method_31548(), class_2561.method_43473());
        // Opening it collects every tab's entries, as the game does.
        for (class_1761 group : class_7923.field_44687) {
            group.method_47306(new class_1761.class_8128());
        }
    }

    /** Creative clicks change the stack on the client and send the slot's new stack to the server. */
    @Override
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (!(slot instanceof class_484 creativeSlot)) {
            return;
        }
        field_2797.method_7593(creativeSlot.field_2898.field_7874, button, actionType, field_22787.field_1724);
        if (creativeSlot.field_7871 instanceof class_1661) {
            field_22787.field_1761.method_2909(slot.method_7677(), creativeSlot.field_2898.field_7874);
        }
    }

    // CreativeInventoryScreen$CreativeScreenHandler
    public static class class_483 extends class_1703 {
        public class_483(class_1657 player) {
            super(null, 0);
            // Added without addSlot, as the game does, so the creative slots keep id 0.
            for (class_1735 slot : player.field_7498.field_7761) {
                field_7761.add(new class_484(slot, slot.field_7874, slot.field_7873, slot.field_7872));
            }
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }
    }

    // CreativeInventoryScreen$CreativeSlot
    static class class_484 extends class_1735 {
        final class_1735 field_2898; // slot

        class_484(class_1735 slot, int invSlot, int x, int y) {
            super(slot.field_7871, invSlot, x, y);
            this.field_2898 = slot;
        }

        @Override
        public class_1799 method_7677() {
            return field_2898.method_7677();
        }

        @Override
        public void method_7673(class_1799 stack) {
            field_2898.method_7673(stack);
        }

        @Override
        public class_1799 method_7671(int amount) {
            return field_2898.method_7671(amount);
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            return field_2898.method_7680(stack);
        }
    }
}
