// Stand-in of Minecraft 1.20.1 entity.effect.StatusEffects (class_1294): the vanilla effects the mod gives.
package net.minecraft;

public class class_1294 {
    /**
     * Registered without Minecraft's attribute modifiers, so speed and slowness leave movement
     * speed unchanged here.
     */
    public static final class_1291 field_5904 = register("speed", class_4081.field_18271, 0x33EBFF); // SPEED
    public static final class_1291 field_5909 = register("slowness", class_4081.field_18272, 0x8BAFE0); // SLOWNESS
    public static final class_1291 field_5903 = register("hunger", class_4081.field_18272, 0x587653); // HUNGER
    public static final class_1291 field_5899 = register("poison", class_4081.field_18272, 0x87A363); // POISON
    public static final class_1291 field_5919 = register("blindness", class_4081.field_18272, 0x1F1F23); // BLINDNESS
    public static final class_1291 field_5920 = register("wither", class_4081.field_18272, 0x736156); // WITHER

    private class_1294() {
    }

    private static class_1291 register(String id, class_4081 category, int color) {
        return class_2378.method_10230(class_7923.field_41174, new class_2960(id), new class_1291(category, color) {
        });
    }
}
