// Stand-in of Minecraft 1.20.1 recipe.RecipeSerializer (class_1865): reads a recipe of its type from its JSON.
package net.minecraft;

import com.google.gson.JsonObject;

public interface class_1865<T extends class_1860<?>> {
    class_1865<class_1860<class_1263>> SHAPELESS = register("crafting_shapeless", class_1863.dataRecipes(class_3956.field_17545));
    class_1865<class_1860<class_1263>> SMELTING = register("smelting", class_1863.dataRecipes(class_3956.field_17546));
    class_1865<class_1860<class_1263>> SMOKING = register("smoking", class_1863.dataRecipes(class_3956.field_17548));
    class_1865<class_1860<class_1263>> CAMPFIRE_COOKING = register("campfire_cooking", class_1863.dataRecipes(class_3956.field_17549));
    /**
     * The factory returns null, so this serializer reads no recipe; Minecraft's builds a
     * suspicious stew recipe.
     */
    class_1865<class_1852> field_9030 = register("crafting_special_suspiciousstew", new class_1866<>((id, category) -> null)); // SUSPICIOUS_STEW

    T method_8121(class_2960 id, JsonObject json); // read

    static <S extends class_1865<T>, T extends class_1860<?>> S register(String id, S serializer) {
        return class_2378.method_10230(class_7923.field_41189, new class_2960(id), serializer);
    }
}
