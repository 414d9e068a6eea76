// Stand-in of Minecraft 1.20.1 recipe.RecipeType (class_3956).
package net.minecraft;

public interface class_3956<T extends class_1860<?>> {
    class_3956<class_1860<class_1263>> field_17545 = register("crafting"); // CRAFTING
    class_3956<class_1860<class_1263>> field_17546 = register("smelting"); // SMELTING
    class_3956<class_1860<class_1263>> field_17548 = register("smoking"); // SMOKING
    class_3956<class_1860<class_1263>> field_17549 = register("campfire_cooking"); // CAMPFIRE_COOKING

    static <T extends class_1860<?>> class_3956<T> register(String id) {
        return class_2378.method_10230(class_7923.field_41188, new class_2960(id), new class_3956<T>() {
            @Override
            public String toString() {
                return id;
            }
        });
    }
}
