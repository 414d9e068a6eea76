// Stand-in of Minecraft 1.20.1 item.ItemStack (class_1799): an item, a count and NBT.
package net.minecraft;

import java.util.Objects;

/**
 * Any runtime exception while reading an item stack's NBT propagates here, whereas Minecraft's
 * fromNbt catches it and returns the empty stack.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null); // EMPTY
    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public static class_1799 method_7915(class_2487 nbt) { // fromNbt
        class_1792 item = class_7923.field_41178.method_10223(new class_2960(nbt.method_10545("id") ? nbt.method_10558("id") : "air"));
        class_1799 stack = new class_1799(item, nbt.method_10550("Count"));
        if (nbt.method_10573("tag", class_2520.TYPE_COMPOUND)) {
            stack.nbt = nbt.method_10562("tag").method_10553();
        }
        return stack.method_7960() ? field_8037 : stack;
    }

    public class_2487 method_7953(class_2487 nbt) { // writeNbt
        nbt.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        // The count is written as an int tag here, where Minecraft writes a byte.
        nbt.method_10569("Count", count);
        if (this.nbt != null) {
            nbt.method_10566("tag", this.nbt.method_10553());
        }
        return nbt;
    }

    public boolean method_7960() { // isEmpty
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() { // getItem
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 item) { // isOf
        return method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) { // isIn
        return ((class_2370<class_1792>) class_7923.field_41178).isIn(method_7909(), tag);
    }

    public int method_7947() { // getCount
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) { // setCount
        this.count = count;
    }

    public void method_7933(int amount) { // increment
        method_7939(count + amount);
    }

    public void method_7934(int amount) { // decrement
        method_7933(-amount);
    }

    public int method_7914() { // getMaxCount
        return method_7909().method_7882();
    }

    public boolean method_19267() { // isFood
        return method_7909().method_19263();
    }

    public boolean method_7963() { // isDamageable
        // Minecraft also returns false when the stack's NBT sets Unbreakable, but that tag is not
        // checked here.
        return !method_7960() && method_7909().method_7841() > 0;
    }

    public int method_7919() { // getDamage
        return nbt == null ? 0 : nbt.method_10550("Damage");
    }

    public boolean method_7986() { // isDamaged
        return method_7963() && method_7919() > 0;
    }

    public class_1839 method_7976() { // getUseAction
        return method_7909().method_7853(this);
    }

    public class_1799 method_7910(class_1937 world, class_1309 user) { // finishUsing
        return method_7909().method_7861(this, world, user);
    }

    public void method_7982(class_1937 world, class_1657 player, int amount) { // onCraft
        // The amount is ignored here, while Minecraft first adds it to the player's crafted-item
        // statistic and then calls the item's hook.
        method_7909().method_7843(this, world, player);
    }

    public class_1799 method_7971(int amount) { // split
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_7972();
        split.method_7939(taken);
        method_7934(taken);
        return split;
    }

    public class_1799 method_7972() { // copy
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.nbt = nbt == null ? null : nbt.method_10553();
        return copy;
    }

    // NBT.
    public boolean method_7985() { // hasNbt
        return !method_7960() && nbt != null && !nbt.method_33133();
    }

    public class_2487 method_7969() { // getNbt
        return nbt;
    }

    public void method_7980(class_2487 nbt) { // setNbt
        this.nbt = nbt;
    }

    public class_2487 method_7948() { // getOrCreateNbt
        if (nbt == null) {
            nbt = new class_2487();
        }
        return nbt;
    }

    public class_2487 method_7941(String key) { // getSubNbt
        return nbt != null && nbt.method_10573(key, class_2520.TYPE_COMPOUND) ? nbt.method_10562(key) : null;
    }

    public class_2487 method_7911(String key) { // getOrCreateSubNbt
        if (nbt == null || !nbt.method_10573(key, class_2520.TYPE_COMPOUND)) {
            method_7948().method_10566(key, new class_2487());
        }
        return nbt.method_10562(key);
    }

    // Name.
    public class_2561 method_7964() { // getName
        class_2487 display = method_7941("display");
        if (display != null && display.method_10573("Name", class_2520.TYPE_STRING)) {
            class_2561 name = class_2561.class_2562.method_10877(display.method_10558("Name"));
            if (name != null) {
                return name;
            }
        }
        return method_7909().method_7864(this);
    }

    public boolean method_7938() { // hasCustomName
        class_2487 display = method_7941("display");
        return display != null && display.method_10573("Name", class_2520.TYPE_STRING);
    }

    public class_1799 method_7977(class_2561 name) { // setCustomName
        if (name == null) {
            class_2487 display = method_7941("display");
            if (display != null) {
                display.method_10551("Name");
            }
        } else {
            method_7911("display").method_10582("Name", class_2561.class_2562.method_10867(name));
        }
        return this;
    }

    public void method_7978(class_1887 enchantment, int level) { // addEnchantment
        method_7948();
        if (!nbt.method_10573("Enchantments", class_2520.TYPE_LIST)) {
            nbt.method_10566("Enchantments", new class_2499());
        }
        class_2487 entry = new class_2487();
        entry.method_10582("id", String.valueOf(class_1890.method_37423(enchantment)));
        // The level is stored as an int tag here, where Minecraft stores lvl as a short.
        entry.method_10569("lvl", level);
        nbt.method_10554("Enchantments", class_2520.TYPE_COMPOUND).add(entry);
    }

    // Comparisons.
    public static boolean method_7984(class_1799 left, class_1799 right) { // areItemsEqual
        return left.method_7909() == right.method_7909();
    }

    public static boolean method_31577(class_1799 left, class_1799 right) { // canCombine
        if (!left.method_31574(right.method_7909())) {
            return false;
        }
        return left.method_7960() && right.method_7960() || Objects.equals(left.nbt, right.nbt);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
