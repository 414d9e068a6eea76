// Stand-in of Minecraft 1.20.1 block.entity.BlockEntity (class_2586).
package net.minecraft;

public class class_2586 {
    protected final class_2338 field_11867; // pos
    private class_2680 cachedState;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        if (!type.method_20526(state)) {
            throw new IllegalStateException("Invalid block entity " + getClass().getSimpleName() + " state at " + pos + ", got " + state);
        }
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_2680 method_11010() { // getCachedState
        return cachedState;
    }

    public void method_31664(class_2680 state) { // setCachedState
        this.cachedState = state;
    }

    public void method_5431() { // markDirty
    }

    public void method_11014(class_2487 nbt) { // readNbt
    }

    protected void method_11007(class_2487 nbt) { // writeNbt
    }

    public class_2487 method_38244() { // createNbt
        class_2487 nbt = new class_2487();
        method_11007(nbt);
        return nbt;
    }

    /** Called by its world each server tick; only block entities that tick do anything here. */
    void serverTick(class_3218 world) {
    }
}
