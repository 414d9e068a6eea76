// Stand-in of Minecraft 1.20.1 entity.attribute.EntityAttributeInstance (class_1324).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1324 {
    private final Map<UUID, class_1322> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public class_1324(class_1320 attribute) {
        this.baseValue = attribute.method_6169();
    }

    public void method_6192(double baseValue) { // setBaseValue
        this.baseValue = baseValue;
    }

    public class_1322 method_6199(UUID id) { // getModifier
        return modifiers.get(id);
    }

    public void method_26835(class_1322 modifier) { // addTemporaryModifier
        if (modifiers.putIfAbsent(modifier.method_6189(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void method_6200(UUID id) { // removeModifier
        modifiers.remove(id);
    }

    public double method_6194() { // getValue
        double value = baseValue;
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.method_6182() == class_1322.class_1323.field_6328) {
                value += modifier.method_6186();
            }
        }
        double result = value;
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.method_6182() == class_1322.class_1323.field_6330) {
                result += value * modifier.method_6186();
            }
        }
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.method_6182() == class_1322.class_1323.field_6331) {
                result *= 1.0 + modifier.method_6186();
            }
        }
        // The total is returned unclamped, while Minecraft clamps it to the attribute's allowed
        // range, so a value beyond that range comes back as is in this stub.
        return result;
    }
}
