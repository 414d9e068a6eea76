// Stand-in of Minecraft 1.20.1 item.Items (class_1802): the vanilla items the mod names, and the items of the stand-in's blocks.
package net.minecraft;

/**
 * Only the listed vanilla items are registered here, in this order, followed by block items for
 * the remaining minecraft blocks, while Minecraft registers every item explicitly in its own
 * order, so raw ids and registry iteration order differ.
 */
public class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(settings())); // AIR
    /**
     * None of these foods passes any status effect, unlike Minecraft, where pufferfish, poisonous
     * potato, spider eye, rotten flesh, raw chicken and the golden apples apply effects when
     * eaten.
     */
    public static final class_1792 field_8279 = register("apple", new class_1792(settings().method_19265(new class_4174(4, 0.3F, false)))); // APPLE
    public static final class_1792 field_8229 = register("bread", new class_1792(settings().method_19265(new class_4174(5, 0.6F, false)))); // BREAD
    public static final class_1792 field_8046 = register("beef", new class_1792(settings().method_19265(new class_4174(3, 0.3F, false)))); // BEEF
    public static final class_1792 field_8176 = register("cooked_beef", new class_1792(settings().method_19265(new class_4174(8, 0.8F, false)))); // COOKED_BEEF
    public static final class_1792 field_8389 = register("porkchop", new class_1792(settings().method_19265(new class_4174(3, 0.3F, false)))); // PORKCHOP
    public static final class_1792 field_8261 = register("cooked_porkchop", new class_1792(settings().method_19265(new class_4174(8, 0.8F, false)))); // COOKED_PORKCHOP
    public static final class_1792 field_8748 = register("mutton", new class_1792(settings().method_19265(new class_4174(2, 0.3F, false)))); // MUTTON
    public static final class_1792 field_8347 = register("cooked_mutton", new class_1792(settings().method_19265(new class_4174(6, 0.8F, false)))); // COOKED_MUTTON
    public static final class_1792 field_8726 = register("chicken", new class_1792(settings().method_19265(new class_4174(2, 0.3F, false)))); // CHICKEN
    public static final class_1792 field_8544 = register("cooked_chicken", new class_1792(settings().method_19265(new class_4174(6, 0.6F, false)))); // COOKED_CHICKEN
    public static final class_1792 field_8504 = register("rabbit", new class_1792(settings().method_19265(new class_4174(3, 0.3F, false)))); // RABBIT
    public static final class_1792 field_8752 = register("cooked_rabbit", new class_1792(settings().method_19265(new class_4174(5, 0.6F, false)))); // COOKED_RABBIT
    public static final class_1792 field_8373 = register("cooked_cod", new class_1792(settings().method_19265(new class_4174(5, 0.6F, false)))); // COOKED_COD
    public static final class_1792 field_8509 = register("cooked_salmon", new class_1792(settings().method_19265(new class_4174(6, 0.8F, false)))); // COOKED_SALMON
    public static final class_1792 field_8512 = register("baked_potato", new class_1792(settings().method_19265(new class_4174(5, 0.6F, false)))); // BAKED_POTATO
    public static final class_1792 field_8429 = register("cod", new class_1792(settings().method_19265(new class_4174(2, 0.1F, false)))); // COD
    public static final class_1792 field_8209 = register("salmon", new class_1792(settings().method_19265(new class_4174(2, 0.1F, false)))); // SALMON
    public static final class_1792 field_8846 = register("tropical_fish", new class_1792(settings().method_19265(new class_4174(1, 0.1F, false)))); // TROPICAL_FISH
    public static final class_1792 field_8323 = register("pufferfish", new class_1792(settings().method_19265(new class_4174(1, 0.1F, false)))); // PUFFERFISH
    public static final class_1792 field_8179 = register("carrot", new class_1792(settings().method_19265(new class_4174(3, 0.6F, false)))); // CARROT
    public static final class_1792 field_8567 = register("potato", new class_1792(settings().method_19265(new class_4174(1, 0.3F, false)))); // POTATO
    public static final class_1792 field_8635 = register("poisonous_potato", new class_1792(settings().method_19265(new class_4174(2, 0.3F, false)))); // POISONOUS_POTATO
    public static final class_1792 field_8186 = register("beetroot", new class_1792(settings().method_19265(new class_4174(1, 0.6F, false)))); // BEETROOT
    public static final class_1792 field_8515 = register("beetroot_soup", new class_1792(settings().method_7889(1).method_19265(new class_4174(6, 0.6F, false)))); // BEETROOT_SOUP
    public static final class_1792 field_8497 = register("melon_slice", new class_1792(settings().method_19265(new class_4174(2, 0.3F, false)))); // MELON_SLICE
    public static final class_1792 field_16998 = register("sweet_berries", new class_1792(settings().method_19265(new class_4174(2, 0.1F, false)))); // SWEET_BERRIES
    public static final class_1792 field_28659 = register("glow_berries", new class_1792(settings().method_19265(new class_4174(2, 0.1F, false)))); // GLOW_BERRIES
    public static final class_1792 field_8463 = register("golden_apple", new class_1792(settings().method_19265(new class_4174(4, 1.2F, true)))); // GOLDEN_APPLE
    public static final class_1792 field_8367 = register("enchanted_golden_apple", new class_1792(settings().method_19265(new class_4174(4, 1.2F, true)))); // ENCHANTED_GOLDEN_APPLE
    public static final class_1792 field_8233 = register("chorus_fruit", new class_1792(settings().method_19265(new class_4174(4, 0.3F, true)))); // CHORUS_FRUIT
    public static final class_1792 field_8511 = register("rotten_flesh", new class_1792(settings().method_19265(new class_4174(4, 0.1F, false)))); // ROTTEN_FLESH
    public static final class_1792 field_8680 = register("spider_eye", new class_1792(settings().method_19265(new class_4174(2, 0.8F, false)))); // SPIDER_EYE
    public static final class_1792 field_8766 = register("suspicious_stew", new class_1792(settings().method_7889(1).method_19265(new class_4174(6, 0.6F, true)))); // SUSPICIOUS_STEW
    public static final class_1792 field_20417 = register("honey_bottle", new DrinkItem(settings().method_7889(16).method_19265(new class_4174(6, 0.1F, true)))); // HONEY_BOTTLE
    public static final class_1792 field_8103 = register("milk_bucket", new DrinkItem(settings().method_7889(1))); // MILK_BUCKET
    public static final class_1792 field_8574 = register("potion", new DrinkItem(settings().method_7889(1))); // POTION
    /**
     * This is a plain item here, whereas Minecraft's splash potion is thrown on use.
     */
    public static final class_1792 field_8436 = register("splash_potion", new class_1792(settings().method_7889(1))); // SPLASH_POTION
    /**
     * Honey block, crafting table, furnace, smoker, emerald block, wool, flowers, mushrooms and
     * kelp are plain items here rather than block items as in Minecraft, so using them places no
     * block; only cauldron and campfire are block items.
     */
    public static final class_1792 field_21086 = register("honey_block", new class_1792(settings())); // HONEY_BLOCK
    public static final class_1792 field_8469 = register("glass_bottle", new class_1792(settings())); // GLASS_BOTTLE
    public static final class_1792 field_8550 = register("bucket", new class_1792(settings().method_7889(16))); // BUCKET
    public static final class_1792 field_8529 = register("book", new class_1792(settings())); // BOOK
    public static final class_1792 field_8598 = register("enchanted_book", new class_1772(settings().method_7889(1))); // ENCHANTED_BOOK
    public static final class_1792 field_8361 = register("knowledge_book", new class_1792(settings().method_7889(1))); // KNOWLEDGE_BOOK
    public static final class_1792 field_8407 = register("paper", new class_1792(settings())); // PAPER
    public static final class_1792 field_8687 = register("emerald", new class_1792(settings())); // EMERALD
    public static final class_1792 field_8477 = register("diamond", new class_1792(settings())); // DIAMOND
    public static final class_1792 field_8620 = register("iron_ingot", new class_1792(settings())); // IRON_INGOT
    public static final class_1792 field_8695 = register("gold_ingot", new class_1792(settings())); // GOLD_INGOT
    public static final class_1792 field_8713 = register("coal", new class_1792(settings())); // COAL
    public static final class_1792 field_8054 = register("gunpowder", new class_1792(settings())); // GUNPOWDER
    public static final class_1792 field_8153 = register("feather", new class_1792(settings())); // FEATHER
    public static final class_1792 field_8606 = register("bone", new class_1792(settings())); // BONE
    public static final class_1792 field_8073 = register("rabbit_foot", new class_1792(settings())); // RABBIT_FOOT
    public static final class_1792 field_22021 = register("netherite_scrap", new class_1792(settings())); // NETHERITE_SCRAP
    public static final class_1792 field_8317 = register("wheat_seeds", new class_1792(settings())); // WHEAT_SEEDS
    /**
     * The swords, bow and netherite helmet carry only durability here, whereas Minecraft's deal
     * attack damage, draw and shoot arrows, and equip as armour.
     */
    public static final class_1792 field_8091 = register("wooden_sword", new class_1792(settings().method_7895(59))); // WOODEN_SWORD
    public static final class_1792 field_8528 = register("stone_sword", new class_1792(settings().method_7895(131))); // STONE_SWORD
    public static final class_1792 field_8371 = register("iron_sword", new class_1792(settings().method_7895(250))); // IRON_SWORD
    public static final class_1792 field_8802 = register("diamond_sword", new class_1792(settings().method_7895(1561))); // DIAMOND_SWORD
    public static final class_1792 field_8102 = register("bow", new class_1792(settings().method_7895(384))); // BOW
    public static final class_1792 field_8255 = register("shield", new class_1819(settings().method_7895(336))); // SHIELD
    public static final class_1792 field_22027 = register("netherite_helmet", new class_1792(settings().method_7895(407))); // NETHERITE_HELMET
    public static final class_1792 field_8288 = register("totem_of_undying", new class_1792(settings().method_7889(1))); // TOTEM_OF_UNDYING
    public static final class_1792 field_8448 = register("name_tag", new class_1792(settings())); // NAME_TAG
    /**
     * Ender pearl and snowball are plain items here, whereas Minecraft's are thrown on use.
     */
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792(settings().method_7889(16))); // ENDER_PEARL
    public static final class_1792 field_8543 = register("snowball", new class_1792(settings().method_7889(16))); // SNOWBALL
    /**
     * Spawn eggs are plain items here, so using one spawns nothing, unlike in Minecraft.
     */
    public static final class_1792 field_16314 = register("cat_spawn_egg", new class_1792(settings())); // CAT_SPAWN_EGG
    public static final class_1792 field_18005 = register("fox_spawn_egg", new class_1792(settings())); // FOX_SPAWN_EGG
    public static final class_1792 field_8086 = register("villager_spawn_egg", new class_1792(settings())); // VILLAGER_SPAWN_EGG
    public static final class_1792 field_8485 = register("wolf_spawn_egg", new class_1792(settings())); // WOLF_SPAWN_EGG
    public static final class_1792 field_8465 = register("crafting_table", new class_1792(settings())); // CRAFTING_TABLE
    public static final class_1792 field_8732 = register("furnace", new class_1792(settings())); // FURNACE
    public static final class_1792 field_16309 = register("smoker", new class_1792(settings())); // SMOKER
    public static final class_1792 field_8733 = register("emerald_block", new class_1792(settings())); // EMERALD_BLOCK
    public static final class_1792 field_8638 = register("cauldron", new class_1747(class_2246.field_10593, settings())); // CAULDRON
    public static final class_1792 field_17346 = register("campfire", new class_1747(class_2246.field_17350, settings())); // CAMPFIRE
    public static final class_1792 field_19044 = register("white_wool", new class_1792(settings())); // WHITE_WOOL
    public static final class_1792 field_8491 = register("dandelion", new class_1792(settings())); // DANDELION
    public static final class_1792 field_8880 = register("poppy", new class_1792(settings())); // POPPY
    public static final class_1792 field_17499 = register("blue_orchid", new class_1792(settings())); // BLUE_ORCHID
    public static final class_1792 field_17500 = register("allium", new class_1792(settings())); // ALLIUM
    public static final class_1792 field_17501 = register("azure_bluet", new class_1792(settings())); // AZURE_BLUET
    public static final class_1792 field_17502 = register("red_tulip", new class_1792(settings())); // RED_TULIP
    public static final class_1792 field_17509 = register("orange_tulip", new class_1792(settings())); // ORANGE_TULIP
    public static final class_1792 field_17510 = register("white_tulip", new class_1792(settings())); // WHITE_TULIP
    public static final class_1792 field_17511 = register("pink_tulip", new class_1792(settings())); // PINK_TULIP
    public static final class_1792 field_17512 = register("oxeye_daisy", new class_1792(settings())); // OXEYE_DAISY
    public static final class_1792 field_17513 = register("cornflower", new class_1792(settings())); // CORNFLOWER
    public static final class_1792 field_17514 = register("lily_of_the_valley", new class_1792(settings())); // LILY_OF_THE_VALLEY
    public static final class_1792 field_17515 = register("wither_rose", new class_1792(settings())); // WITHER_ROSE
    public static final class_1792 field_42695 = register("torchflower", new class_1792(settings())); // TORCHFLOWER
    public static final class_1792 field_17525 = register("sunflower", new class_1792(settings())); // SUNFLOWER
    public static final class_1792 field_17526 = register("lilac", new class_1792(settings())); // LILAC
    public static final class_1792 field_17527 = register("rose_bush", new class_1792(settings())); // ROSE_BUSH
    public static final class_1792 field_17529 = register("peony", new class_1792(settings())); // PEONY
    public static final class_1792 field_17516 = register("brown_mushroom", new class_1792(settings())); // BROWN_MUSHROOM
    public static final class_1792 field_17517 = register("red_mushroom", new class_1792(settings())); // RED_MUSHROOM
    public static final class_1792 field_17532 = register("kelp", new class_1792(settings())); // KELP

    static {
        for (class_2248 block : class_7923.field_41175) {
            if (block != class_2246.field_10124 && !class_2248.BLOCK_ITEMS.containsKey(block) && !(block instanceof class_2546)
                    && class_7923.field_41175.method_10221(block).method_12836().equals("minecraft")) {
                register(class_7923.field_41175.method_10221(block).method_12832(), block instanceof class_2215 banner
                    ? new class_1746(banner, wallBannerOf(banner), settings().method_7889(16))
                    : block instanceof class_2244 ? new class_1748(block, settings().method_7889(1)) : new class_1747(block, settings()));
            }
        }
    }

    private class_1802() {
    }

    private static class_1792.class_1793 settings() {
        return new class_1792.class_1793();
    }

    private static class_2248 wallBannerOf(class_2215 banner) {
        class_2960 id = class_7923.field_41175.method_10221(banner);
        return class_7923.field_41175.method_10223(new class_2960(id.method_12836(), id.method_12832().replace("_banner", "_wall_banner")));
    }

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(id), item);
    }

    /** Drinks: finishing one empties it rather than eating it. */
    private static final class DrinkItem extends class_1792 {
        DrinkItem(class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1839 method_7853(class_1799 stack) {
            return class_1839.field_8946;
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            user.method_6019(hand);
            return class_1271.method_29237(user.method_5998(hand), false);
        }
    }
}
