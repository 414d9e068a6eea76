// Stand-in of Minecraft 1.20.1 recipe.SpecialRecipeSerializer (class_1866): builds its recipe from the id and category alone.
package net.minecraft;

import com.google.gson.JsonObject;

public class class_1866<T extends class_1860<?>> implements class_1865<T> {
    private final class_7709<T> factory;

    public class_1866(class_7709<T> factory) {
        this.factory = factory;
    }

    @Override
    public T method_8121(class_2960 id, JsonObject json) {
        // An unknown category name makes valueOf throw here, whereas Minecraft falls back to MISC.
        class_7710 category = json.has("category") ? class_7710.valueOf(json.get("category").getAsString().toUpperCase(java.util.Locale.ROOT))
            : class_7710.MISC;
        return factory.create(id, category);
    }

    // SpecialRecipeSerializer$Factory
    @FunctionalInterface
    public interface class_7709<T extends class_1860<?>> {
        T create(class_2960 id, class_7710 category);
    }
}
