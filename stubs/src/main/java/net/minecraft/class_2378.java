// Stand-in of Minecraft 1.20.1 registry.Registry (class_2378).
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

public interface class_2378<T> extends Iterable<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) { // register
        return method_39197(registry, class_5321.method_29179(((class_2370<V>) registry).getKey(), id), entry);
    }

    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) { // register
        ((class_2370<V>) registry).add(key, entry);
        return entry;
    }

    class_2960 method_10221(T entry); // getId

    T method_10223(class_2960 id); // get

    boolean method_10250(class_2960 id); // containsId

    Optional<T> method_17966(class_2960 id); // getOrEmpty

    Stream<T> method_10220(); // stream

    class_6880<T> method_47983(T entry); // getEntry
}
