// Stand-in of Minecraft 1.20.1 particle.ParticleTypes (class_2398): the vanilla particles the mod spawns.
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11241 = register("bubble_pop", new class_2400()); // BUBBLE_POP
    public static final class_2400 field_17430 = register("campfire_cosy_smoke", new class_2400()); // CAMPFIRE_COSY_SMOKE
    public static final class_2400 field_43379 = register("cherry_leaves", new class_2400()); // CHERRY_LEAVES
    public static final class_2400 field_11204 = register("cloud", new class_2400()); // CLOUD
    public static final class_2400 field_11205 = register("crit", new class_2400()); // CRIT
    public static final class_2400 field_11209 = register("damage_indicator", new class_2400()); // DAMAGE_INDICATOR
    public static final class_2400 field_11248 = register("firework", new class_2400()); // FIREWORK
    public static final class_2400 field_17909 = register("flash", new class_2400()); // FLASH
    public static final class_2400 field_28479 = register("glow", new class_2400()); // GLOW
    public static final class_2400 field_11211 = register("happy_villager", new class_2400()); // HAPPY_VILLAGER
    public static final class_2400 field_11201 = register("heart", new class_2400()); // HEART
    public static final class_2396<class_2392> field_11218 = register("item", new class_2396<>()); // ITEM
    public static final class_2400 field_11203 = register("poof", new class_2400()); // POOF
    public static final class_2400 field_11214 = register("portal", new class_2400()); // PORTAL
    public static final class_2400 field_29645 = register("scrape", new class_2400()); // SCRAPE
    public static final class_2400 field_11251 = register("smoke", new class_2400()); // SMOKE
    public static final class_2400 field_28013 = register("snowflake", new class_2400()); // SNOWFLAKE
    public static final class_2400 field_11202 = register("splash", new class_2400()); // SPLASH
    public static final class_2400 field_11227 = register("sweep_attack", new class_2400()); // SWEEP_ATTACK
    public static final class_2400 field_11220 = register("totem_of_undying", new class_2400()); // TOTEM_OF_UNDYING
    public static final class_2400 field_29643 = register("wax_off", new class_2400()); // WAX_OFF
    public static final class_2400 field_29642 = register("wax_on", new class_2400()); // WAX_ON

    private class_2398() {
    }

    /**
     * The types made here carry no always-show flag or codec, unlike Minecraft, whose register
     * call sets that flag for each particle.
     */
    private static <T extends class_2396<?>> T register(String id, T type) {
        return class_2378.method_10230(class_7923.field_41180, new class_2960(id), type);
    }
}
