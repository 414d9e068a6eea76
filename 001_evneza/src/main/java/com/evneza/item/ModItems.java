/*
 * Registers the evneza items when the class initializes and offers lookups and tests over them.
 * Static fields and the static block run in text order. The shop banners, menu barrel and shop
 * bell register first. Then each class_1767 constant gets one attraction banner and one fluffy
 * assistant bed, each kept in an EnumMap keyed by that constant. register() later adds the
 * food_vendor creative group, whose entries mix these items with stacks built by RewardBookHelper
 * and ShopAssistantHelper.
 */
package com.evneza.item;

import com.evneza.block.ModBlocks;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModItems {
    /**
     * Declared above the registering fields and the static block because static initializers run
     * in text order; placed later, it would still be null when registerFluffyBed fills it.
     */
    private static final Map<class_1767, class_1792> FLUFFY_ASSISTANT_BEDS = new EnumMap<>(class_1767.class);
    /**
     * isAttractionBanner scans this map's values, so only items put here count as attraction
     * banners.
     */
    private static final Map<class_1767, class_1792> ATTRACTION_BANNERS = new EnumMap<>(class_1767.class);

    public static final class_1792 SHOP_BANNER = register(
        "shop_banner",
        new ShopBannerItem(
            ModBlocks.SHOP_BANNER,
            ModBlocks.SHOP_WALL_BANNER,
            new class_1792.class_1793().method_7889(16)
        )
    );

    public static final class_1792 CLOSED_SHOP_BANNER = register(
        "closed_shop_banner",
        new ShopBannerItem(
            ModBlocks.CLOSED_SHOP_BANNER,
            ModBlocks.CLOSED_SHOP_WALL_BANNER,
            new class_1792.class_1793().method_7889(16)
        )
    );

    public static final class_1792 MENU_BARREL = register(
        "menu_barrel",
        new DescribedBlockItem(
            ModBlocks.MENU_BARREL,
            new class_1792.class_1793(),
            "item.evneza.menu_barrel",
            4
        )
    );

    public static final class_1792 SHOP_BELL = register(
        "shop_bell",
        new DescribedBlockItem(
            ModBlocks.SHOP_BELL,
            new class_1792.class_1793(),
            "item.evneza.shop_bell",
            1
        )
    );

    /**
     * Assigned at the end of the static block, once the bed map holds the entry for
     * class_1767.field_7952.
     */
    public static final class_1792 FLUFFY_ASSISTANT_BED;

    public static final class_5321<class_1761> FOOD_VENDOR_GROUP_KEY =
        class_5321.method_29179(class_7924.field_44688, new class_2960("evneza", "food_vendor"));

    /**
     * Set on the first call to register(), before the group is built, so later calls return at
     * once; if building or registering throws, the flag stays set and no retry happens.
     */
    private static boolean groupRegistered;

    static {
        // Order follows values(): for each color its banner registers, then its bed, so the two
        // kinds interleave.
        for (class_1767 color : class_1767.values()) {
            class_1792 banner = register(
                color.method_7792() + "_attraction_banner",
                new AttractionBannerItem(
                    ModBlocks.getAttractionBanner(color),
                    ModBlocks.getAttractionWallBanner(color),
                    new class_1792.class_1793().method_7889(16)
                )
            );
            ATTRACTION_BANNERS.put(color, banner);
            registerFluffyBed(color);
        }

        FLUFFY_ASSISTANT_BED = FLUFFY_ASSISTANT_BEDS.get(class_1767.field_7952);
    }

    private ModItems() {
    }

    /**
     * Registers item under the evneza namespace with id as the path, and returns the result of
     * method_10230, which the fields and maps store.
     */
    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("evneza", id), item);
    }

    /**
     * The item takes its path from ModBlocks for the same color, so item and block share one path.
     */
    private static void registerFluffyBed(class_1767 color) {
        String id = ModBlocks.getFluffyAssistantBedId(color);
        class_2248 bed = ModBlocks.getFluffyAssistantBed(color);
        class_1792 item = register(id, new FluffyAssistantBedItem(bed, new class_1792.class_1793().method_7889(1)));
        FLUFFY_ASSISTANT_BEDS.put(color, item);
    }

    public static class_1792 getFluffyAssistantBed(class_1767 color) {
        return FLUFFY_ASSISTANT_BEDS.get(color);
    }

    public static class_1792 getAttractionBanner(class_1767 color) {
        return ATTRACTION_BANNERS.get(color);
    }

    /**
     * Compares the stack's item against the map values, a scan over at most one entry per color.
     */
    public static boolean isAttractionBanner(class_1799 stack) {
        return ATTRACTION_BANNERS.containsValue(stack.method_7909());
    }

    /**
     * True for both the open and the closed shop banner; isOpenShopBanner accepts only the open
     * one.
     */
    public static boolean isShopBanner(class_1799 stack) {
        return stack.method_31574(SHOP_BANNER) || stack.method_31574(CLOSED_SHOP_BANNER);
    }

    public static boolean isOpenShopBanner(class_1799 stack) {
        return stack.method_31574(SHOP_BANNER);
    }

    /**
     * Writes a BlockEntityTag holding a one-entry Patterns list (pattern "flo", color id of
     * class_1767.field_7952) into the stack's root compound, replacing any BlockEntityTag already
     * there.
     */
    private static void addDefaultAttractionPattern(class_1799 stack) {
        class_2487 root = stack.method_7948();
        class_2487 tag = new class_2487();
        class_2499 patterns = new class_2499();
        class_2487 pattern = new class_2487();
        pattern.method_10582("Pattern", "flo");
        pattern.method_10569("Color", class_1767.field_7952.method_7789());
        patterns.add(pattern);
        tag.method_10566("Patterns", patterns);
        root.method_10566("BlockEntityTag", tag);
    }

    public static void register() {
        if (groupRegistered) {
            return;
        }

        groupRegistered = true;

        class_2378.method_39197(
            class_7923.field_44687,
            FOOD_VENDOR_GROUP_KEY,
            FabricItemGroup.builder()
                .method_47320(() -> new class_1799(SHOP_BANNER))
                .method_47321(class_2561.method_43471("itemGroup.evneza.food_vendor"))
                .method_47317((context, entries) -> {
                    // Entries appear in call order. Plain items go in through method_45421, and
                    // prebuilt stacks carrying extra data go in through method_45420; those stacks
                    // are rebuilt each time this lambda runs.
                    entries.method_45421(SHOP_BANNER);
                    // Only the class_1767.field_7946 banner is listed, with the default pattern
                    // added; the other colors stay out of the group.
                    class_1799 attractionBanner = new class_1799(getAttractionBanner(class_1767.field_7946));
                    addDefaultAttractionPattern(attractionBanner);
                    entries.method_45420(attractionBanner);
                    entries.method_45421(MENU_BARREL);
                    entries.method_45421(SHOP_BELL);
                    entries.method_45420(RewardBookHelper.createScratchBook());
                    entries.method_45420(RewardBookHelper.createBleedingBook());
                    entries.method_45420(RewardBookHelper.createWatchfulShieldBook());
                    for (class_1767 color : class_1767.values()) {
                        entries.method_45421(getFluffyAssistantBed(color));
                    }
                    entries.method_45420(ShopAssistantHelper.createSpawnEgg());
                    entries.method_45420(ShopAssistantHelper.createMiniSpawnEgg());
                    entries.method_45420(ShopAssistantHelper.createCatSpawnEgg());
                    entries.method_45420(ShopAssistantHelper.createDogSpawnEgg());
                    entries.method_45420(ShopAssistantHelper.createFoxSpawnEgg());
                    entries.method_45420(ShopAssistantHelper.createBabyCatSpawnEgg());
                    entries.method_45420(ShopAssistantHelper.createBabyDogSpawnEgg());
                    entries.method_45420(ShopAssistantHelper.createBabyFoxSpawnEgg());
                })
                .method_47324()
        );
    }
}
