// Stand-in of Minecraft 1.20.1 item.EnchantedBookItem (class_1772): stored enchantments.
package net.minecraft;

public class class_1772 extends class_1792 {
    public class_1772(class_1793 settings) {
        super(settings);
    }

    public static class_2499 method_7806(class_1799 stack) { // getEnchantmentNbt
        class_2487 nbt = stack.method_7969();
        return nbt != null ? nbt.method_10554("StoredEnchantments", class_2520.TYPE_COMPOUND) : new class_2499();
    }

    public static void method_7807(class_1799 stack, class_1889 entry) { // addEnchantment
        class_2499 list = method_7806(stack);
        class_2487 tag = new class_2487();
        tag.method_10582("id", String.valueOf(class_1890.method_37423(entry.field_9093)));
        tag.method_10569("lvl", entry.field_9094);
        // This always appends, while Minecraft instead raises the level of an enchantment already
        // stored.
        list.add(tag);
        stack.method_7948().method_10566("StoredEnchantments", list);
    }
}
