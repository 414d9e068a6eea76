// Stand-in of Minecraft 1.20.1 block.entity.BarrelBlockEntity (class_3719): 27 slots.
package net.minecraft;

public class class_3719 extends class_2586 implements class_1263 {
    private final class_2371<class_1799> inventory = class_2371.method_10213(27, class_1799.field_8037);

    public class_3719(class_2338 pos, class_2680 state) {
        super(class_2591.field_16411, pos, state);
    }

    @Override
    public int method_5439() {
        return inventory.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return inventory.get(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        inventory.set(slot, stack);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 removed = inventory.get(slot).method_7971(amount);
        method_5431();
        return removed;
    }

    /**
     * Empty here; Minecraft's markDirty marks the chunk for saving.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public void method_11014(class_2487 nbt) {
        class_2499 items = nbt.method_10554("Items", class_2520.TYPE_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            // Unlike Minecraft, slots absent from the tag are not cleared before loading.
            inventory.set(items.method_10602(i).method_10550("Slot"), class_1799.method_7915(items.method_10602(i)));
        }
    }

    @Override
    protected void method_11007(class_2487 nbt) {
        class_2499 items = new class_2499();
        for (int slot = 0; slot < inventory.size(); slot++) {
            if (!inventory.get(slot).method_7960()) {
                class_2487 item = inventory.get(slot).method_7953(new class_2487());
                item.method_10569("Slot", slot);
                items.add(item);
            }
        }
        nbt.method_10566("Items", items);
    }
}
