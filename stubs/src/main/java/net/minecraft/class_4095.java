// Stand-in of Minecraft 1.20.1 entity.ai.brain.Brain (class_4095): memories and the current activities; it runs no tasks.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_4095<E extends class_1309> {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();
    private final Set<class_4168> activities = new HashSet<>(Set.of(class_4168.field_18594, class_4168.field_18595));

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) { // getOptionalRegisteredMemory
        // Gives empty for any memory not stored, where Minecraft throws for a memory type the
        // brain never registered.
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void method_18878(class_4140<U> type, U value) { // remember
        if (value == null) {
            memories.remove(type);
        } else {
            memories.put(type, value);
        }
    }

    public <U> void method_18875(class_4140<U> type) { // forget
        memories.remove(type);
    }

    public boolean method_18906(class_4168 activity) { // hasActivity
        return activities.contains(activity);
    }

    public void method_24526(class_4168 activity) { // doExclusively
        activities.clear();
        activities.add(class_4168.field_18594);
        activities.add(activity);
    }
}
