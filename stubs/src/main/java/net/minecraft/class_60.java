// Stand-in of Minecraft 1.20.1 loot.LootManager (class_60): loot tables read from data/<namespace>/loot_tables/ on the classpath.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_60 {
    private final Map<class_2960, class_52> tables = new HashMap<>();

    public class_52 getLootTable(class_2960 id) {
        // Reads each table from the classpath on first lookup, where Minecraft loads all at
        // reload.
        return tables.computeIfAbsent(id, key -> {
            String path = "data/" + key.method_12836() + "/loot_tables/" + key.method_12832() + ".json";
            try (InputStream in = class_60.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? class_52.field_948
                    : new class_52(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException e) {
                throw new IllegalStateException("Couldn't read loot table " + path, e);
            }
        });
    }
}
