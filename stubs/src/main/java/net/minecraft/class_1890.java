// Stand-in of Minecraft 1.20.1 enchantment.EnchantmentHelper (class_1890): enchantments as they are kept in a stack's NBT.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1890 {
    private class_1890() {
    }

    public static class_2960 method_37423(class_1887 enchantment) { // getEnchantmentId
        return class_7923.ENCHANTMENT.method_10221(enchantment);
    }

    public static Map<class_1887, Integer> method_8222(class_1799 stack) { // get
        class_2499 list = stack.method_31574(class_1802.field_8598) ? class_1772.method_7806(stack)
            : stack.method_7985() ? stack.method_7969().method_10554("Enchantments", class_2520.TYPE_COMPOUND) : new class_2499();
        Map<class_1887, Integer> enchantments = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            class_7923.ENCHANTMENT.method_17966(new class_2960(entry.method_10558("id")))
                .ifPresent(enchantment -> enchantments.put(enchantment, entry.method_10550("lvl")));
        }
        return enchantments;
    }

    public static int method_8225(class_1887 enchantment, class_1799 stack) { // getLevel
        // Built on the full map, this counts an enchanted book's stored enchantments, which
        // Minecraft's getLevel does not read.
        return method_8222(stack).getOrDefault(enchantment, 0);
    }
}
