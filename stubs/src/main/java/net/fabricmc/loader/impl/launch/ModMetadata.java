// Stand-in of Fabric Loader's mod metadata: the fabric.mod.json files of the classpath, their entrypoints and mixin configs.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

final class ModMetadata {
    private ModMetadata() {
    }

    static List<JsonObject> readAll() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> files = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** The mixin configs every mod lists, written as names or as objects with a "config". */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : readAll()) {
            if (mod.has("mixins")) {
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        }
        return configs;
    }

    /** The class names every mod gives for the entrypoint, in the order the mods are found. */
    static List<String> entrypoints(String name) {
        List<String> classes = new ArrayList<>();
        for (JsonObject mod : readAll()) {
            if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(name)) {
                for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(name)) {
                    classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                }
            }
        }
        return classes;
    }
}
