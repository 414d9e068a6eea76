// Stand-in of Minecraft 1.20.1 registry.entry.RegistryEntry (class_6880).
package net.minecraft;

public interface class_6880<T> {
    T comp_349(); // value

    boolean method_40225(class_5321<T> key); // matchesKey

    boolean method_40220(class_6862<T> tag); // isIn

    /** An entry of a registry, known by its key. */
    final class Reference<T> implements class_6880<T> {
        private final class_2370<T> registry;
        private final class_5321<T> key;
        private final T value;

        Reference(class_2370<T> registry, class_5321<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        public class_5321<T> key() {
            return key;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public boolean method_40225(class_5321<T> key) {
            return this.key == key;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return registry.isIn(this, tag);
        }
    }
}
