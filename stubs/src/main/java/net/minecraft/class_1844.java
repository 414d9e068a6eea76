// Stand-in of Minecraft 1.20.1 potion.PotionUtil (class_1844): the potion id kept in a stack's NBT.
package net.minecraft;

public class class_1844 {
    private class_1844() {
    }

    public static class_1842 method_8063(class_1799 stack) { // getPotion
        class_2487 nbt = stack.method_7969();
        String id = nbt == null ? "" : nbt.method_10558("Potion");
        return id.isEmpty() ? class_1847.field_8984 : class_1847.REGISTRY.method_10223(new class_2960(id));
    }

    public static class_1799 method_8061(class_1799 stack, class_1842 potion) { // setPotion
        if (potion == class_1847.field_8984) {
            if (stack.method_7969() != null) {
                stack.method_7969().method_10551("Potion");
            }
        } else {
            stack.method_7948().method_10582("Potion", class_1847.REGISTRY.method_10221(potion).toString());
        }
        return stack;
    }
}
