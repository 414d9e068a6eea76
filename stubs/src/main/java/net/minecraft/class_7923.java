// Stand-in of Minecraft 1.20.1 registry.Registries (class_7923).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_7923 {
    static final Map<class_5321<?>, class_2370<?>> BY_KEY = new HashMap<>();
    public static final class_2378<class_3414> field_41172 = create("sound_event", null); // SOUND_EVENT
    public static final class_2378<class_1291> field_41174 = create("mob_effect", null); // STATUS_EFFECT
    public static final class_7922<class_2248> field_41175 = create("block", "air"); // BLOCK
    public static final class_7922<class_1299<?>> field_41177 = create("entity_type", "pig"); // ENTITY_TYPE
    public static final class_7922<class_1792> field_41178 = create("item", "air"); // ITEM
    public static final class_2378<class_2396<?>> field_41180 = create("particle_type", null); // PARTICLE_TYPE
    public static final class_2378<class_3956<?>> field_41188 = create("recipe_type", null); // RECIPE_TYPE
    public static final class_2378<class_1865<?>> field_41189 = create("recipe_serializer", null); // RECIPE_SERIALIZER
    public static final class_2378<class_1761> field_44687 = create("creative_mode_tab", null); // ITEM_GROUP
    /**
     * Package-private here, unlike Minecraft's public Registries.ENCHANTMENT.
     */
    static final class_2378<class_1887> ENCHANTMENT = create("enchantment", null);

    /**
     * Each registry starts empty here; Minecraft fills its vanilla registries at bootstrap.
     */
    private static <T> class_2370<T> create(String id, String defaultId) {
        class_5321<class_2378<T>> key = class_5321.method_29180(new class_2960("minecraft", id));
        class_2370<T> registry = new class_2370<>(key, defaultId == null ? null : new class_2960("minecraft", defaultId));
        BY_KEY.put(key, registry);
        return registry;
    }
}
