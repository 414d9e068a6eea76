// Stand-in of Minecraft 1.20.1 entity.attribute.EntityAttribute (class_1320).
package net.minecraft;

public class class_1320 {
    private final double fallback;

    /**
     * The translation key is dropped here; Minecraft keeps it.
     */
    public class_1320(String translationKey, double fallback) {
        this.fallback = fallback;
    }

    public double method_6169() { // getDefaultValue
        return fallback;
    }
}
