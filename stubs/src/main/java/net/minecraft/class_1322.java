// Stand-in of Minecraft 1.20.1 entity.attribute.EntityAttributeModifier (class_1322).
package net.minecraft;

import java.util.UUID;

/**
 * Two modifiers are equal here only when they are the same object, while Minecraft's modifiers
 * compare equal when their ids match.
 */
public class class_1322 {
    private final UUID id;
    private final String name;
    private final double value;
    private final class_1323 operation;

    public class_1322(UUID id, String name, double value, class_1323 operation) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.operation = operation;
    }

    public UUID method_6189() { // getId
        return id;
    }

    public String method_6185() { // getName
        return name;
    }

    public double method_6186() { // getValue
        return value;
    }

    public class_1323 method_6182() { // getOperation
        return operation;
    }

    // EntityAttributeModifier$Operation
    public enum class_1323 {
        field_6328, // ADDITION
        field_6330, // MULTIPLY_BASE
        field_6331; // MULTIPLY_TOTAL
    }
}
