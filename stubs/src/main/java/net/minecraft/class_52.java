// Stand-in of Minecraft 1.20.1 loot.LootTable (class_52): pools of weighted item entries with set_count, read from JSON.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class class_52 {
    public static final class_52 field_948 = new class_52(new JsonObject()); // EMPTY
    private final JsonObject json;

    public class_52(JsonObject json) {
        this.json = json;
    }

    /**
     * Reads only integer rolls, weights, item names and constant set_count, drawing from
     * java.util.Random seeded with the seed; bonus rolls, quality, entry conditions and other
     * entry types are ignored, unlike the game's LootTable.
     */
    public ObjectArrayList<class_1799> method_51879(class_8567 parameters, long seed) { // generateLoot
        ObjectArrayList<class_1799> drops = new ObjectArrayList<>();
        Random random = new Random(seed);
        if (!json.has("pools")) {
            return drops;
        }
        for (JsonElement poolElement : json.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!conditionsHold(pool, parameters)) {
                continue;
            }
            int rolls = pool.has("rolls") ? pool.get("rolls").getAsInt() : 1;
            List<JsonObject> entries = new ArrayList<>();
            int totalWeight = 0;
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                entries.add(entry.getAsJsonObject());
                totalWeight += weight(entry.getAsJsonObject());
            }
            for (int roll = 0; roll < rolls && totalWeight > 0; roll++) {
                int pick = random.nextInt(totalWeight);
                for (JsonObject entry : entries) {
                    pick -= weight(entry);
                    if (pick < 0) {
                        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(new class_2960(entry.get("name").getAsString())), count(entry));
                        if (!stack.method_7960()) {
                            drops.add(stack);
                        }
                        break;
                    }
                }
            }
        }
        return drops;
    }

    /** Pools may require properties of the broken block's state; other conditions hold without an explosion. */
    private static boolean conditionsHold(JsonObject pool, class_8567 parameters) {
        if (!pool.has("conditions")) {
            return true;
        }
        for (JsonElement element : pool.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            // Only block_state_property is tested; any other condition, such as random chance or a
            // tool match, passes here, while the game tests it.
            if (condition.get("condition").getAsString().endsWith("block_state_property")) {
                class_2680 state = parameters.get(class_181.field_1224);
                if (state == null) {
                    return false;
                }
                for (var property : condition.getAsJsonObject("properties").entrySet()) {
                    if (state.method_11656().entrySet().stream().noneMatch(entry -> entry.getKey().method_11899().equals(property.getKey())
                            && entry.getValue().toString().equals(property.getValue().getAsString()))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static int count(JsonObject entry) {
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject object = function.getAsJsonObject();
                if (object.get("function").getAsString().endsWith("set_count") && object.get("count").isJsonPrimitive()) {
                    return object.get("count").getAsInt();
                }
            }
        }
        return 1;
    }
}
