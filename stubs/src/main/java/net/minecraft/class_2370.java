// Stand-in of Minecraft 1.20.1 registry.SimpleRegistry (class_2370): entries by id, the tags read from data/.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class class_2370<T> implements class_7922<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, class_6880.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.Reference<T>> byValue = new HashMap<>();
    private final Map<class_2960, Set<class_2960>> tags = new HashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public class_5321<? extends class_2378<T>> getKey() {
        return key;
    }

    /**
     * Only the id is checked here, so adding one object under a second id repoints byValue and
     * method_10221 then gives the later id; Minecraft also throws on a duplicate value.
     */
    void add(class_5321<T> entryKey, T entry) {
        if (byId.containsKey(entryKey.method_29177())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey.method_29177() + "' to registry " + key.method_29177());
        }
        class_6880.Reference<T> reference = new class_6880.Reference<>(entryKey, entry);
        byId.put(entryKey.method_29177(), reference);
        byValue.put(entry, reference);
    }

    @Override
    public class_2960 method_10221(T entry) {
        class_6880.Reference<T> reference = byValue.get(entry);
        return reference != null ? reference.key().method_29177() : defaultId;
    }

    @Override
    public T method_10223(class_2960 id) {
        class_6880.Reference<T> reference = id == null ? null : byId.get(id);
        if (reference == null && defaultId != null) {
            reference = byId.get(defaultId);
        }
        return reference == null ? null : reference.comp_349();
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(id)).map(class_6880.Reference::comp_349);
    }

    @Override
    public Stream<T> method_10220() {
        return byId.values().stream().map(class_6880.Reference::comp_349);
    }

    @Override
    public class_6880<T> method_47983(T entry) {
        return byValue.get(entry);
    }

    @Override
    public Iterator<T> iterator() {
        return method_10220().iterator();
    }

    /** Whether the entry is listed in the tag's data/<namespace>/tags/<registry>/<path>.json on the classpath. */
    boolean isIn(class_6880.Reference<T> entry, class_6862<T> tag) {
        return tagIds(tag.id()).contains(entry.key().method_29177());
    }

    public boolean isIn(T entry, class_6862<T> tag) {
        class_6880.Reference<T> reference = byValue.get(entry);
        return reference != null && isIn(reference, tag);
    }

    private synchronized Set<class_2960> tagIds(class_2960 tagId) {
        Set<class_2960> cached = tags.get(tagId);
        if (cached != null) {
            return cached;
        }
        Set<class_2960> ids = new HashSet<>();
        tags.put(tagId, ids);
        String folder = key.method_29177().method_12832();
        // Only item and block gain an s; Minecraft also uses plural tag folders for entity_type,
        // fluid and game_event.
        folder = folder.equals("item") || folder.equals("block") ? folder + "s" : folder;
        String path = "data/" + tagId.method_12836() + "/tags/" + folder + "/" + tagId.method_12832() + ".json";
        // Only the first matching classpath resource is read, unlike Minecraft, which merges
        // same-named tag files across packs and honours replace.
        try (InputStream in = class_2370.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement value : json.getAsJsonArray("values")) {
                    String name = value.getAsString();
                    if (name.startsWith("#")) {
                        ids.addAll(tagIds(new class_2960(name.substring(1))));
                    } else {
                        ids.add(new class_2960(name));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Couldn't read tag " + path, e);
        }
        return ids;
    }
}
