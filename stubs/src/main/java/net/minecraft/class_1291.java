// Stand-in of Minecraft 1.20.1 entity.effect.StatusEffect (class_1291).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1291 {
    private final Map<class_1320, class_1322> attributeModifiers = new LinkedHashMap<>();

    protected class_1291(class_4081 category, int color) {
    }

    /**
     * Always false, so no effect acts per tick here; in Minecraft hunger acts every tick, and
     * poison and wither at intervals that shorten as the amplifier grows.
     */
    public boolean method_5552(int duration, int amplifier) { // canApplyUpdateEffect
        return false;
    }

    public void method_5572(class_1309 entity, int amplifier) { // applyUpdateEffect
    }

    public class_1291 method_5566(class_1320 attribute, String uuid, double amount, class_1322.class_1323 operation) { // addAttributeModifier
        attributeModifiers.put(attribute, new class_1322(UUID.fromString(uuid), "effect", amount, operation));
        return this;
    }

    /** Adds this effect's modifiers, scaled by the level, as the effect starts. */
    public void method_5555(class_1309 entity, int amplifier) { // onApplied
        attributeModifiers.forEach((attribute, modifier) -> {
            class_1324 instance = entity.method_5996(attribute);
            instance.method_6200(modifier.method_6189());
            instance.method_26835(new class_1322(modifier.method_6189(), modifier.method_6185(),
                modifier.method_6186() * (amplifier + 1), modifier.method_6182()));
        });
    }

    public void method_5562(class_1309 entity, int amplifier) { // onRemoved
        attributeModifiers.forEach((attribute, modifier) -> entity.method_5996(attribute).method_6200(modifier.method_6189()));
    }
}
