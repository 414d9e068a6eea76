// Stand-in of Minecraft 1.20.1 client.gui.screen.ingame.HandledScreen (class_465): a screen over a screen handler; clicks go to its slots.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    protected final T field_2797; // handler

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    public T method_17577() {
        return field_2797;
    }

    /** A click on a slot, handed to the interaction manager as the game sends it to the server. */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) { // onMouseClick
        if (slot != null) {
            slotId = slot.field_7874;
        }
        field_22787.field_1761.method_2906(field_2797.field_7763, slotId, button, actionType, field_22787.field_1724);
    }

    /** Clicks the handler's slot by its id, as a mouse click on it would. */
    public void clickSlot(int slotId, int button, class_1713 actionType) {
        method_2383(field_2797.method_7611(slotId), slotId, button, actionType);
    }
}
