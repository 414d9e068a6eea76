// Stand-in of Minecraft 1.20.1 registry.entry.RegistryEntry (class_6880).
package net.minecraft;

public interface class_6880<T> {
    T comp_349(); // value

    boolean method_40225(class_5321<T> key); // matchesKey

    /** An entry of a registry, known by its key. */
    final class Reference<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        Reference(class_5321<T> key, T value) {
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
    }
}
