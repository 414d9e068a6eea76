// Stand-in of Minecraft 1.20.1 registry.tag.TagKey (class_6862).
package net.minecraft;

import java.util.Objects;

public final class class_6862<T> {
    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) { // of
        return new class_6862<>(registry, id);
    }

    public class_2960 id() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Compares registries by identity, where Minecraft's record compares them with equals.
        return o instanceof class_6862<?> other && other.registry == registry && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, id);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.method_29177() + " / " + id + "]";
    }
}
