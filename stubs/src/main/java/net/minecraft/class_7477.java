// Stand-in of Minecraft 1.20.1 world.poi.PointOfInterestTypes (class_7477): beds, the bell and two job sites.
package net.minecraft;

import java.util.Optional;

public class class_7477 {
    static final class_2370<class_4158> REGISTRY = new class_2370<>(class_5321.method_29180(new class_2960("point_of_interest_type")), null);
    public static final class_5321<class_4158> field_39291 = register("home", // HOME
        state -> state.method_26204() instanceof class_2244 && state.method_11654(class_2244.field_9967) == class_2742.field_12560);
    public static final class_5321<class_4158> field_39292 = register("meeting", state -> state.method_26204() == class_2246.field_16332); // MEETING
    public static final class_5321<class_4158> field_39283 = register("fisherman", state -> state.method_26204() == class_2246.field_16328); // FISHERMAN
    public static final class_5321<class_4158> field_39285 = register("leatherworker", state -> state.method_26204() == class_2246.field_10593 // LEATHERWORKER
        || state.method_26204() == class_2246.field_27097 || state.method_26204() == class_2246.field_27098 || state.method_26204() == class_2246.field_27878);

    private class_7477() {
    }

    private static class_5321<class_4158> register(String id, java.util.function.Predicate<class_2680> states) {
        class_5321<class_4158> key = class_5321.method_29179(REGISTRY.getKey(), new class_2960(id));
        class_2378.method_39197(REGISTRY, key, new class_4158(states));
        return key;
    }

    /**
     * A state matching none of these four predicates gives an empty Optional, even where Minecraft
     * registers a type for it.
     */
    public static Optional<class_6880<class_4158>> method_43989(class_2680 state) { // getTypeForState
        return REGISTRY.method_10220().filter(type -> type.contains(state)).findFirst().map(REGISTRY::method_47983);
    }
}
