/*
 * Registers the mod's blocks under the "evneza" namespace while this class initialises. The fixed
 * shop banners, menu barrel and shop bell are registered as static fields first. The static block
 * then registers an attraction banner, a wall banner and a fluffy assistant bed for each color,
 * recording them in color-keyed maps. It then adds every new block to the supported-block set of
 * an existing block entity type. The public getters read those maps. The predicates compare by
 * identity, except the bed check, which tests the block's class.
 */
package com.evneza.block;

import com.evneza.mixin.BlockEntityTypeAccessor;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1767;
import net.minecraft.class_2215;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2546;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3708;
import net.minecraft.class_3709;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Registers every block under the "evneza" namespace when this class loads. Static initialisers
 * run in textual order, so the three maps must stay declared above the static block that fills
 * them.
 */
public final class ModBlocks {
    /**
     * Filled once for every color value in the static block, so get returns null only for a null
     * key; EnumMap.get(null) returns null rather than throwing.
     */
    private static final Map<class_1767, class_2248> FLUFFY_ASSISTANT_BEDS = new EnumMap<>(class_1767.class);
    private static final Map<class_1767, class_2215> ATTRACTION_BANNERS = new EnumMap<>(class_1767.class);
    private static final Map<class_1767, class_2546> ATTRACTION_WALL_BANNERS = new EnumMap<>(class_1767.class);

    /**
     * Each block copies the settings of an existing vanilla block; these fields register before
     * the color loop because static initialisers run in textual order.
     */
    public static final class_2215 SHOP_BANNER = register(
        "shop_banner",
        new class_2215(class_1767.field_7942, class_4970.class_2251.method_9630(class_2246.field_10198))
    );
    public static final class_2546 SHOP_WALL_BANNER = register(
        "shop_wall_banner",
        new class_2546(class_1767.field_7942, class_4970.class_2251.method_9630(class_2246.field_10594))
    );
    public static final class_2215 CLOSED_SHOP_BANNER = register(
        "closed_shop_banner",
        new class_2215(class_1767.field_7947, class_4970.class_2251.method_9630(class_2246.field_10547))
    );
    public static final class_2546 CLOSED_SHOP_WALL_BANNER = register(
        "closed_shop_wall_banner",
        new class_2546(class_1767.field_7947, class_4970.class_2251.method_9630(class_2246.field_10139))
    );
    public static final class_3708 MENU_BARREL = register(
        "menu_barrel",
        new MenuBarrelBlock(class_4970.class_2251.method_9630(class_2246.field_16328))
    );
    public static final class_3709 SHOP_BELL = register(
        "shop_bell",
        new ShopBellBlock(class_4970.class_2251.method_9630(class_2246.field_16332))
    );

    static {
        // For a color whose method_7792 returns "red", this registers
        // "evneza:red_attraction_banner", "evneza:red_attraction_wall_banner" and
        // "evneza:red_fluffy_assistant_bed".
        for (class_1767 color : class_1767.values()) {
            class_2215 attractionBanner = register(
                color.method_7792() + "_attraction_banner",
                new class_2215(color, class_4970.class_2251.method_9630(class_2246.field_10154))
            );
            class_2546 attractionWallBanner = register(
                color.method_7792() + "_attraction_wall_banner",
                new class_2546(color, class_4970.class_2251.method_9630(class_2246.field_10202))
            );
            ATTRACTION_BANNERS.put(color, attractionBanner);
            ATTRACTION_WALL_BANNERS.put(color, attractionWallBanner);

            // Goes through the public id helper so registration and any other caller agree on the
            // one color that gets an unprefixed id.
            String id = getFluffyAssistantBedId(color);
            class_2248 block = register(
                id,
                new FluffyAssistantBedBlock(color, class_4970.class_2251.method_9630(class_2246.field_10120))
            );
            FLUFFY_ASSISTANT_BEDS.put(color, block);
        }

        // Runs after the loop so the map already holds a bed for every color.
        addSupportedBlocks(class_2591.field_11910, FLUFFY_ASSISTANT_BEDS.values().toArray(class_2248[]::new));
        // Standing and wall banners, open, closed and attraction alike, all join the same block
        // entity type.
        addSupportedBlocks(class_2591.field_11905, SHOP_BANNER, SHOP_WALL_BANNER,
            CLOSED_SHOP_BANNER, CLOSED_SHOP_WALL_BANNER);
        addSupportedBlocks(class_2591.field_11905, ATTRACTION_BANNERS.values().toArray(class_2248[]::new));
        addSupportedBlocks(class_2591.field_11905, ATTRACTION_WALL_BANNERS.values().toArray(class_2248[]::new));
        addSupportedBlocks(class_2591.field_16411, MENU_BARREL);
        addSupportedBlocks(class_2591.field_16413, SHOP_BELL);
    }

    private ModBlocks() {
    }

    /**
     * Returns the block it was given, typed as T, so fields keep their subclass type; the
     * identifier is "evneza:" plus id.
     */
    private static <T extends class_2248> T register(String id, T block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960("evneza", id), block);
    }

    /**
     * Merges into a fresh set and stores an immutable copy through the accessor. Set.of throws if
     * the same block is passed twice or a block is null, so each call's arguments must be
     * distinct.
     */
    private static void addSupportedBlocks(class_2591<?> type, class_2248... blocks) {
        BlockEntityTypeAccessor accessor = (BlockEntityTypeAccessor) type;
        Set<class_2248> supported = new HashSet<>(accessor.evneza$getSupportedBlocks());
        supported.addAll(Set.of(blocks));
        accessor.evneza$setSupportedBlocks(Set.copyOf(supported));
    }

    public static class_2248 getFluffyAssistantBed(class_1767 color) {
        return FLUFFY_ASSISTANT_BEDS.get(color);
    }

    /**
     * Matches any FluffyAssistantBedBlock instance, not just the ones held in the map.
     */
    public static boolean isFluffyAssistantBed(class_2248 block) {
        return block instanceof FluffyAssistantBedBlock;
    }

    public static String getFluffyAssistantBedId(class_1767 color) {
        // field_7952 maps to plain "fluffy_assistant_bed"; every other color is prefixed, e.g.
        // "red_fluffy_assistant_bed" for a name of "red".
        return color == class_1767.field_7952 ? "fluffy_assistant_bed" : color.method_7792() + "_fluffy_assistant_bed";
    }

    /**
     * True for both the open and closed banners, standing or wall-mounted.
     */
    public static boolean isShopBanner(class_2248 block) {
        return block == SHOP_BANNER || block == SHOP_WALL_BANNER
            || block == CLOSED_SHOP_BANNER || block == CLOSED_SHOP_WALL_BANNER;
    }

    public static class_2215 getAttractionBanner(class_1767 color) {
        return ATTRACTION_BANNERS.get(color);
    }

    public static class_2546 getAttractionWallBanner(class_1767 color) {
        return ATTRACTION_WALL_BANNERS.get(color);
    }

    public static boolean isAttractionBanner(class_2248 block) {
        // Linear scan over both color maps' values, so standing and wall attraction banners of any
        // color count.
        return ATTRACTION_BANNERS.containsValue(block) || ATTRACTION_WALL_BANNERS.containsValue(block);
    }

    public static boolean isOpenShopBanner(class_2248 block) {
        return block == SHOP_BANNER || block == SHOP_WALL_BANNER;
    }

    public static boolean isClosedShopBanner(class_2248 block) {
        return block == CLOSED_SHOP_BANNER || block == CLOSED_SHOP_WALL_BANNER;
    }

    public static boolean isMenuBarrel(class_2248 block) {
        return block == MENU_BARREL;
    }

    public static boolean isShopBell(class_2248 block) {
        return block == SHOP_BELL;
    }
}
