// Stand-in of Minecraft 1.20.1 state.StateManager (class_2689): every combination of a block's property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689 {
    private final List<class_2680> states;

    private class_2689(class_2248 block, List<class_2769<?>> properties) {
        List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        // Combinations follow the order properties were added; Minecraft sorts properties by name
        // first.
        for (class_2769<?> property : properties) {
            List<Map<class_2769<?>, Comparable<?>>> extended = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(combination);
                    next.put(property, value);
                    extended.add(next);
                }
            }
            combinations = extended;
        }
        Map<Map<class_2769<?>, Comparable<?>>, class_2680> byEntries = new HashMap<>();
        states = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
            class_2680 state = new class_2680(block, combination);
            byEntries.put(combination, state);
            states.add(state);
        }
        for (class_2680 state : states) {
            state.setSiblings(byEntries);
        }
    }

    public class_2680 method_11664() { // getDefaultState
        return states.get(0);
    }

    // StateManager$Builder
    public static class class_2690 {
        private final class_2248 owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(class_2248 owner) {
            this.owner = owner;
        }

        public class_2690 method_11667(class_2769<?>... properties) { // add
            // No checks; Minecraft's builder rejects invalid or duplicate property names and
            // properties with fewer than two values.
            this.properties.addAll(List.of(properties));
            return this;
        }

        public class_2689 build() {
            return new class_2689(owner, properties);
        }
    }
}
