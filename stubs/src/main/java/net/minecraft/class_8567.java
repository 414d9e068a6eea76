// Stand-in of Minecraft 1.20.1 loot.context.LootContextParameterSet (class_8567).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_8567 {
    private final Map<class_169<?>, Object> parameters;

    private class_8567(Map<class_169<?>, Object> parameters) {
        this.parameters = parameters;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_169<T> parameter) {
        return (T) parameters.get(parameter);
    }

    // LootContextParameterSet$Builder
    public static class class_8568 {
        private final Map<class_169<?>, Object> parameters = new HashMap<>();

        public class_8568(class_3218 world) {
        }

        public <T> class_8568 method_51874(class_169<T> parameter, T value) { // add
            parameters.put(parameter, value);
            return this;
        }

        /**
         * Ignores the type, where Minecraft checks it and throws on missing or disallowed
         * parameters.
         */
        public class_8567 method_51875(class_176 type) { // build
            return new class_8567(parameters);
        }
    }
}
