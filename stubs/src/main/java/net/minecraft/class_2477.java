// Stand-in of Minecraft 1.20.1 util.Language (class_2477): the en_us translations of every assets/*/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> translations = new HashMap<>();

    public static synchronized class_2477 method_10517() { // getInstance
        if (instance == null) {
            instance = new class_2477();
            instance.load();
        }
        return instance;
    }

    /** Reads the lang file of every namespace that has registered items, and minecraft's. */
    private void load() {
        java.util.Set<String> namespaces = new java.util.TreeSet<>();
        namespaces.add("minecraft");
        class_7923.field_41178.method_10220().forEach(item -> namespaces.add(class_7923.field_41178.method_10221(item).method_12836()));
        for (String namespace : namespaces) {
            String path = "assets/" + namespace + "/lang/en_us.json";
            try (InputStream in = class_2477.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().entrySet()) {
                        // Values are stored as written, while the game's Language first rewrites
                        // %d and %f style specifiers to %s.
                        translations.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Couldn't read " + path, e);
            }
        }
    }

    public String method_4679(String key) { // get
        return translations.getOrDefault(key, key);
    }
}
