// Stand-in of Minecraft 1.20.1 registry.DynamicRegistryManager (class_5455): the game's registries by key.
package net.minecraft;

public interface class_5455 {
    @SuppressWarnings("unchecked")
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) { // get
        class_2378<E> registry = (class_2378<E>) class_7923.BY_KEY.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return registry;
    }

    // DynamicRegistryManager$Immutable
    public interface class_6890 extends class_5455 {
    }
}
