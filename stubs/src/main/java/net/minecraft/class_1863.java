// Stand-in of Minecraft 1.20.1 recipe.RecipeManager (class_1863): the recipes of data/<namespace>/recipes/ on the classpath.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_1863 {
    private final Map<class_2960, class_1860<?>> recipes = new LinkedHashMap<>();

    public class_1863() {
        class_3300 resources = class_3300.classpath(class_3264.field_14190);
        resources.method_14488("recipes", id -> id.method_12832().endsWith(".json")).forEach((file, content) -> {
            String path = file.method_12832();
            class_2960 id = new class_2960(file.method_12836(), path.substring("recipes/".length(), path.length() - ".json".length()));
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            class_1865<?> serializer = class_7923.field_41189.method_10223(new class_2960(json.get("type").getAsString()));
            if (serializer == null) {
                // A bad recipe file aborts the whole constructor here, whereas Minecraft logs a
                // parse error, such as this unknown type, and skips only that recipe.
                throw new IllegalStateException("Invalid or unsupported recipe type '" + json.get("type") + "' in " + id);
            }
            class_1860<?> recipe = serializer.method_8121(id, json);
            if (recipe != null) {
                recipes.put(id, recipe);
            }
        });
    }

    public Collection<class_1860<?>> method_8126() { // values
        return recipes.values();
    }

    /** The first recipe of the type that matches the inventory. */
    @SuppressWarnings("unchecked")
    public <C extends class_1263, T extends class_1860<C>> Optional<T> method_8132(class_3956<T> type, C inventory, class_1937 world) { // getFirstMatch
        for (class_1860<?> recipe : recipes.values()) {
            if (recipe.method_17716() == type && ((T) recipe).method_8115(inventory, world)) {
                return Optional.of((T) recipe);
            }
        }
        return Optional.empty();
    }

    /** The cooking time a cooking recipe's data gives, in ticks. */
    static int cookingTime(class_1860<?> recipe) {
        return recipe instanceof DataRecipe data ? data.cookingTime : 200;
    }

    /** A serializer for the data recipes (shapeless and cooking) of one recipe type. */
    static class_1865<class_1860<class_1263>> dataRecipes(class_3956<?> type) {
        return new class_1865<>() {
            @Override
            public class_1860<class_1263> method_8121(class_2960 id, JsonObject json) {
                List<class_1856> ingredients = new ArrayList<>();
                if (json.has("ingredient")) {
                    ingredients.add(ingredient(json.get("ingredient")));
                } else if (json.has("ingredients")) {
                    for (JsonElement element : json.getAsJsonArray("ingredients")) {
                        ingredients.add(ingredient(element));
                    }
                }
                JsonElement resultJson = json.get("result");
                class_1799 result = resultJson.isJsonPrimitive()
                    ? new class_1799(item(resultJson.getAsString()))
                    : new class_1799(item(resultJson.getAsJsonObject().get("item").getAsString()),
                        resultJson.getAsJsonObject().has("count") ? resultJson.getAsJsonObject().get("count").getAsInt() : 1);
                // A missing cookingtime defaults to 200 for every type here, whereas Minecraft
                // defaults blasting, smoking and campfire cooking to 100; experience is not read
                // here.
                return new DataRecipe(id, type, this, ingredients, result, json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200);
            }
        };
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(new class_2960(id));
    }

    /**
     * Only item entries are read here, so an entry naming a tag, which Minecraft accepts, has no
     * item member and fails.
     */
    private static class_1856 ingredient(JsonElement json) {
        if (json.isJsonArray()) {
            JsonArray options = json.getAsJsonArray();
            class_1935[] items = new class_1935[options.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = item(options.get(i).getAsJsonObject().get("item").getAsString());
            }
            return class_1856.method_8091(items);
        }
        return class_1856.method_8091(item(json.getAsJsonObject().get("item").getAsString()));
    }

    /** A recipe read from data: its ingredients, matched regardless of their places, and its result. */
    private static final class DataRecipe implements class_1860<class_1263> {
        private final class_2960 id;
        private final class_3956<?> type;
        private final class_1865<?> serializer;
        private final class_2371<class_1856> ingredients;
        private final class_1799 result;
        private final int cookingTime;

        private DataRecipe(class_2960 id, class_3956<?> type, class_1865<?> serializer, List<class_1856> ingredients, class_1799 result,
                int cookingTime) {
            this.cookingTime = cookingTime;
            this.id = id;
            this.type = type;
            this.serializer = serializer;
            this.ingredients = class_2371.method_10213(ingredients.size(), class_1856.field_9017);
            for (int i = 0; i < ingredients.size(); i++) {
                this.ingredients.set(i, ingredients.get(i));
            }
            this.result = result;
        }

        @Override
        public boolean method_8115(class_1263 inventory, class_1937 world) {
            List<class_1856> wanted = new ArrayList<>();
            for (class_1856 ingredient : ingredients) {
                if (!ingredient.method_8103()) {
                    wanted.add(ingredient);
                }
            }
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                class_1799 stack = inventory.method_5438(slot);
                // Ingredients are claimed greedily in slot order, so a match Minecraft finds by
                // reassigning can fail here: with A accepting x or y, B only x, and slots x then
                // y, A takes x and y is rejected. Every non-empty slot must match, whereas
                // Minecraft's cooking recipes test only slot 0.
                if (!stack.method_7960() && !wanted.removeIf(new java.util.function.Predicate<>() {
                    private boolean removed;

                    @Override
                    public boolean test(class_1856 ingredient) {
                        if (!removed && ingredient.test(stack)) {
                            removed = true;
                            return true;
                        }
                        return false;
                    }
                })) {
                    return false;
                }
            }
            return wanted.isEmpty();
        }

        @Override
        public class_1799 method_8116(class_1263 inventory, class_5455 registryManager) {
            return result.method_7972();
        }

        @Override
        public boolean method_8113(int width, int height) {
            return width * height >= ingredients.size();
        }

        @Override
        public class_1799 method_8110(class_5455 registryManager) {
            return result;
        }

        @Override
        public class_2960 method_8114() {
            return id;
        }

        @Override
        public class_1865<?> method_8119() {
            return serializer;
        }

        @Override
        public class_3956<?> method_17716() {
            return type;
        }

        @Override
        public class_2371<class_1856> method_8117() {
            return ingredients;
        }
    }
}
