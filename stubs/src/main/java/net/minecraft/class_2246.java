// Stand-in of Minecraft 1.20.1 block.Blocks (class_2246): the vanilla blocks the mod and its jobs use.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().method_9634())); // AIR
    public static final class_2248 field_10340 = register("stone", new class_2248(settings())); // STONE
    public static final class_2248 field_10161 = register("oak_planks", new class_2248(settings())); // OAK_PLANKS
    public static final class_2248 field_10620 = register("oak_fence", new class_2354(settings())); // OAK_FENCE
    /**
     * A plain block rather than Minecraft's pressure plate block, without its powered state.
     */
    public static final class_2248 field_10484 = register("oak_pressure_plate", new class_2248(settings().method_9634())); // OAK_PRESSURE_PLATE
    public static final class_2248 field_10563 = register("oak_stairs", new class_2510(field_10161.method_9564(), settings())); // OAK_STAIRS
    public static final class_2248 field_10137 = register("oak_trapdoor", new class_2533(settings())); // OAK_TRAPDOOR
    public static final class_2248 field_10609 = register("carrots", new class_2261(settings().method_9634())); // CARROTS
    public static final class_2248 field_10069 = register("red_bed", new class_2244(class_1767.field_7964, settings())); // RED_BED
    public static final class_2248 field_10154 = register("white_banner", new class_2215(class_1767.field_7952, settings().method_9634())); // WHITE_BANNER
    public static final class_2248 field_10547 = register("yellow_banner", new class_2215(class_1767.field_7947, settings().method_9634())); // YELLOW_BANNER
    public static final class_2248 field_10198 = register("green_banner", new class_2215(class_1767.field_7942, settings().method_9634())); // GREEN_BANNER
    public static final class_2248 field_10202 = register("white_wall_banner", new class_2546(class_1767.field_7952, settings().method_9634())); // WHITE_WALL_BANNER
    public static final class_2248 field_10139 = register("yellow_wall_banner", new class_2546(class_1767.field_7947, settings().method_9634())); // YELLOW_WALL_BANNER
    public static final class_2248 field_10594 = register("green_wall_banner", new class_2546(class_1767.field_7942, settings().method_9634())); // GREEN_WALL_BANNER
    public static final class_2248 field_10120 = register("white_bed", new class_2244(class_1767.field_7952, settings())); // WHITE_BED
    public static final class_2248 field_16328 = register("barrel", new class_3708(settings())); // BARREL
    public static final class_2248 field_16332 = register("bell", new class_3709(settings())); // BELL
    public static final class_2248 field_10477 = register("snow", new class_2488(settings())); // SNOW
    public static final class_2248 field_10491 = register("snow_block", new class_2248(settings())); // SNOW_BLOCK
    public static final class_2248 field_27879 = register("powder_snow", new class_2248(settings().method_9634())); // POWDER_SNOW
    /**
     * The four cauldrons are plain blocks without Minecraft's cauldron behaviour of filling,
     * emptying and fluid levels.
     */
    public static final class_2248 field_10593 = register("cauldron", new class_2248(settings())); // CAULDRON
    public static final class_2248 field_27097 = register("water_cauldron", new class_2248(settings())); // WATER_CAULDRON
    public static final class_2248 field_27098 = register("lava_cauldron", new class_2248(settings())); // LAVA_CAULDRON
    public static final class_2248 field_27878 = register("powder_snow_cauldron", new class_2248(settings())); // POWDER_SNOW_CAULDRON
    public static final class_2248 field_17350 = register("campfire", new class_3922(settings())); // CAMPFIRE
    public static final class_2248 field_23860 = register("soul_campfire", new class_3922(settings())); // SOUL_CAMPFIRE
    /**
     * Water is a plain block here rather than Minecraft's fluid block.
     */
    public static final class_2248 field_10382 = register("water", new class_2248(settings().method_9634())); // WATER

    private class_2246() {
    }

    /**
     * Every block gets default settings, without Minecraft's per-block hardness, sounds and map
     * colours.
     */
    private static class_4970.class_2251 settings() {
        return class_4970.class_2251.method_9637();
    }

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960(id), block);
    }
}
