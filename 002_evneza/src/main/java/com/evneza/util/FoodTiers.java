/*
 * Assigns food items a tier from 1 to 5. A static table maps item identifiers, written as
 * "namespace:path" strings, to tiers and is filled once in the static initializer through put.
 * getTier looks up the item's registry identifier in that table. For items absent from it, getTier
 * falls back to estimateTierFromNutrition, which scores the item's food values. Entries naming
 * items that are not registered never match, because every lookup starts from a real item.
 */
package com.evneza.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_4174;
import net.minecraft.class_7923;

public class FoodTiers {

    /**
     * Keyed by identifier rather than by item object, so the table can name items from namespaces
     * that may not be loaded. put is its only writer and runs only from the static block; after
     * class initialization the map is only read.
     */
    private static final Map<class_2960, Integer> TIER_MAP = new HashMap<>();

    /**
     * Gives every listed id the same tier. Because this is a HashMap put, an id listed twice keeps
     * the tier from whichever call runs last in the static block.
     */
    private static void put(int tier, String... ids) {
        for (String id : ids) {
            // The tier is boxed into an Integer so getTier can tell a missing entry, which comes
            // back as null, from a stored tier.
            TIER_MAP.put(new class_2960(id), tier);
        }
    }

    static {
        // ── Tier 1: Crude foods ──
        put(1,
            "minecraft:cooked_beef",
            "minecraft:cooked_porkchop",
            "minecraft:cooked_chicken",
            "minecraft:cooked_mutton",
            "minecraft:cooked_rabbit",
            "minecraft:cooked_cod",
            "minecraft:cooked_salmon",
            "minecraft:baked_potato",
            "minecraft:bread",
            "minecraft:cookie",
            "minecraft:pumpkin_pie",
            "minecraft:mushroom_stew",
            "minecraft:beetroot_soup",
            "minecraft:dried_kelp"
        );
        // Splitting tier 1 over several calls changes nothing at lookup, since every call fills
        // the same map; order matters only if an id repeats.
        put(1,
            "farmersdelight:fried_egg",
            "farmersdelight:cooked_bacon",
            "farmersdelight:smoked_ham",
            "farmersdelight:cooked_cod_slice",
            "farmersdelight:cooked_salmon_slice",
            "farmersdelight:cooked_mutton_chops",
            "farmersdelight:cooked_chicken_cuts"
        );
        // Identifiers include their namespace, so "kaleidoscope_cookery:fried_egg" here and
        // "farmersdelight:fried_egg" above are separate entries, and both hold tier 1.
        put(1,
            "kaleidoscope_cookery:cooked_rice",
            "kaleidoscope_cookery:fried_egg",
            "kaleidoscope_cookery:cooked_cow_offal",
            "kaleidoscope_cookery:cooked_pork_belly",
            "kaleidoscope_cookery:sashimi"
        );

        // ── Tier 2: Simple foods ──
        put(2,
            "minecraft:cake",
            "minecraft:rabbit_stew",
            "minecraft:honey_bottle",
            "minecraft:golden_carrot"
        );
        // A listed tier overrides the estimate: an item found here gets tier 2 even if its food
        // values would score it lower or higher.
        put(2,
            "farmersdelight:mixed_salad",
            "farmersdelight:barbecue_stick",
            "farmersdelight:egg_sandwich",
            "farmersdelight:chicken_sandwich",
            "farmersdelight:bacon_sandwich",
            "farmersdelight:hamburger",
            "farmersdelight:dumplings",
            "farmersdelight:stuffed_potato",
            "farmersdelight:stuffed_pumpkin",
            "farmersdelight:cabbage_rolls",
            "farmersdelight:mutton_wrap",
            "farmersdelight:salmon_roll",
            "farmersdelight:cod_roll",
            "farmersdelight:kelp_roll_slice",
            "farmersdelight:hot_cocoa",
            "farmersdelight:apple_cider",
            "farmersdelight:melon_juice"
        );
        // These ids are plain registry names, so an entry only has effect when an item with
        // exactly this namespace and path is registered.
        put(2,
            "kaleidoscope_cookery:egg_fried_rice",
            "kaleidoscope_cookery:country_style_mixed_vegetables",
            "kaleidoscope_cookery:beef_meatball_soup",
            "kaleidoscope_cookery:chili_ristra",
            "kaleidoscope_cookery:yakitori",
            "kaleidoscope_cookery:baozi"
        );

        // ── Tier 3: Common foods ──
        put(3,
            "farmersdelight:bone_broth",
            "farmersdelight:beef_stew",
            "farmersdelight:fish_stew",
            "farmersdelight:fried_rice",
            "farmersdelight:pumpkin_soup",
            "farmersdelight:baked_cod_stew",
            "farmersdelight:noodle_soup",
            "farmersdelight:bacon_and_eggs",
            "farmersdelight:mushroom_rice",
            "farmersdelight:pasta_with_mutton_chop",
            "farmersdelight:pasta_with_meatballs",
            "farmersdelight:vegetable_noodles",
            "farmersdelight:steak_and_potatoes",
            "farmersdelight:ratatouille",
            "farmersdelight:grilled_salmon",
            "farmersdelight:squid_ink_pasta",
            "farmersdelight:apple_pie",
            "farmersdelight:sweet_berry_cheesecake",
            "farmersdelight:chocolate_pie",
            "farmersdelight:chicken_soup"
        );
        // Tier 3 is the highest tier below the cutoff that TableUtil uses for its high-tier pool,
        // so items listed here never enter that pool.
        put(3,
            "kaleidoscope_cookery:delicious_egg_fried_rice",
            "kaleidoscope_cookery:scramble_egg_with_tomatoes_rice_bowl",
            "kaleidoscope_cookery:stir_fried_beef_offal",
            "kaleidoscope_cookery:stir_fried_beef_offal_rice_bowl",
            "kaleidoscope_cookery:stir_fried_pork_with_peppers",
            "kaleidoscope_cookery:stir_fried_pork_with_peppers_rice_bowl",
            "kaleidoscope_cookery:sweet_and_sour_pork",
            "kaleidoscope_cookery:sweet_and_sour_pork_rice_bowl",
            "kaleidoscope_cookery:fish_flavored_shredded_pork",
            "kaleidoscope_cookery:fish_flavored_shredded_pork_rice_bowl",
            "kaleidoscope_cookery:pork_bone_soup",
            "kaleidoscope_cookery:lamb_and_radish_soup",
            "kaleidoscope_cookery:braised_beef_with_potatoes",
            "kaleidoscope_cookery:tomato_beef_brisket_soup",
            "kaleidoscope_cookery:chicken_and_mushroom_stew",
            "kaleidoscope_cookery:borscht",
            "kaleidoscope_cookery:dongpo_pork",
            "kaleidoscope_cookery:fondant_pie"
        );

        // ── Tier 4: Refined foods ──
        put(4,
            "minecraft:golden_apple",
            "minecraft:suspicious_stew",
            "minecraft:enchanted_golden_apple",
            "farmersdelight:dog_food",
            "farmersdelight:shepherds_pie"
        );
        // TableUtil.getHighTierFoodItems keeps items whose tier is 4 or more, so every registered
        // food listed at tier 4 or 5 joins that pool, as does any unlisted food whose estimate
        // reaches 4.
        put(4,
            "kaleidoscope_cookery:braised_beef",
            "kaleidoscope_cookery:braised_beef_rice_bowl",
            "kaleidoscope_cookery:braised_fish_rice_bowl",
            "kaleidoscope_cookery:spicy_chicken_rice_bowl",
            "kaleidoscope_cookery:seafood_miso_soup",
            "kaleidoscope_cookery:wild_mushroom_rabbit_soup",
            "kaleidoscope_cookery:pufferfish_soup",
            "kaleidoscope_cookery:fearsome_thick_soup",
            "kaleidoscope_cookery:pan_seared_knight_steak",
            "kaleidoscope_cookery:stargazy_pie",
            "kaleidoscope_cookery:sweet_and_sour_ender_pearls",
            "kaleidoscope_cookery:golden_salad",
            "kaleidoscope_cookery:crystal_lamb_chop",
            "kaleidoscope_cookery:blaze_lamb_chop",
            "kaleidoscope_cookery:frost_lamb_chop",
            "kaleidoscope_cookery:slime_ball_meal",
            "kaleidoscope_cookery:chorus_fried_egg",
            "kaleidoscope_cookery:fondant_spider_eye"
        );

        // ── Tier 5: Divine & cursed ──
        put(5,
            "kaleidoscope_cookery:dark_cuisine",
            "kaleidoscope_cookery:suspicious_stir_fry_rice_bowl"
        );

        // ══════════════════════════════════════════════════
        // MyNethersDelight — Nether-themed cuisine
        // ══════════════════════════════════════════════════

        // Tier 1: Crude nether foods
        put(1,
            "mynethersdelight:boiled_egg",
            "mynethersdelight:cooked_loin",
            "mynethersdelight:roast_ear",
            "mynethersdelight:roasted_sausage"
        );

        // Tier 2: Simple nether foods
        put(2,
            "mynethersdelight:deviled_egg",
            "mynethersdelight:burnt_roll",
            "mynethersdelight:hot_cream",
            "mynethersdelight:hot_cream_cone",
            "mynethersdelight:hotdog",
            "mynethersdelight:magma_cake_slice",
            "mynethersdelight:spicy_cotton",
            "mynethersdelight:spicy_skewer"
        );

        // Tier 3: Common nether foods
        put(3,
            "mynethersdelight:breakfast_sampler",
            "mynethersdelight:chilidog",
            "mynethersdelight:fried_hoglin_chop",
            "mynethersdelight:ghast_salad",
            "mynethersdelight:hot_wings",
            "mynethersdelight:hot_wings_bucket",
            "mynethersdelight:rock_soup",
            "mynethersdelight:sausage_and_potatoes",
            "mynethersdelight:spicy_curry",
            "mynethersdelight:spicy_noodle_soup",
            "mynethersdelight:plate_of_cold_striderloaf",
            "mynethersdelight:plate_of_striderloaf"
        );

        // Tier 4: Refined nether dishes
        put(4,
            "mynethersdelight:bleeding_tartar",
            "mynethersdelight:blue_tenderloin_steak",
            "mynethersdelight:crimson_stroganoff",
            "mynethersdelight:ghasta",
            "mynethersdelight:spicy_hoglin_stew",
            "mynethersdelight:strider_stew",
            "mynethersdelight:strider_with_grilled_fungus",
            "mynethersdelight:plate_of_stuffed_hoglin",
            "mynethersdelight:plate_of_stuffed_hoglin_ham",
            "mynethersdelight:plate_of_stuffed_hoglin_snout"
        );

        // Tier 5: Cursed nether cuisine
        put(5,
            "mynethersdelight:plate_of_ghasta_with_cream"
        );

        // ══════════════════════════════════════════════════
        // Brewin' And Chewin' — Farming & alcohol
        // ══════════════════════════════════════════════════

        // Tier 1: Basic provisions & soft drinks
        put(1,
            "brewinandchewin:jerky",
            "brewinandchewin:kippers",
            "brewinandchewin:pickled_pickles",
            "brewinandchewin:kimchi",
            "brewinandchewin:cocoa_fudge",
            "brewinandchewin:apple_jelly",
            "brewinandchewin:sweet_berry_jam",
            "brewinandchewin:glow_berry_marmalade",
            "brewinandchewin:kombucha"
        );

        // Tier 2: Simple meals & light drinks
        put(2,
            "brewinandchewin:vegetable_omelet",
            "brewinandchewin:flaxen_cheese_wedge",
            "brewinandchewin:scarlet_cheese_wedge",
            "brewinandchewin:pizza_slice",
            "brewinandchewin:ham_and_cheese_sandwich",
            "brewinandchewin:beer",
            "brewinandchewin:rice_wine",
            "brewinandchewin:mead"
        );

        // Tier 3: Common dishes & moderate alcohol
        put(3,
            "brewinandchewin:cheesy_pasta",
            "brewinandchewin:creamy_onion_soup",
            "brewinandchewin:scarlet_pierogi",
            "brewinandchewin:quiche_slice",
            "brewinandchewin:vodka",
            "brewinandchewin:strongroot_ale",
            "brewinandchewin:egg_grog",
            "brewinandchewin:saccharine_rum",
            "brewinandchewin:steel_toe_stout"
        );

        // Tier 4: Refined dishes & strong spirits
        put(4,
            "brewinandchewin:horror_lasagna",
            "brewinandchewin:fiery_fondue",
            "brewinandchewin:pale_jane",
            "brewinandchewin:salty_folly",
            "brewinandchewin:glittering_grenadine",
            "brewinandchewin:bloody_mary",
            "brewinandchewin:red_rum"
        );

        // Tier 5: Extreme alcohol & cursed concoctions
        put(5,
            "brewinandchewin:dread_nog",
            "brewinandchewin:withering_dross"
        );
    }

    /**
     * Manual entries always win; the estimate is used only when the lookup misses.
     */
    public static int getTier(class_1792 item) {
        // The identifier comes from the item registry in the same "namespace:path" form that put
        // parses, which is what lets the two meet in TIER_MAP.
        class_2960 id = class_7923.field_41178.method_10221(item);
        Integer manual = TIER_MAP.get(id);
        if (manual != null) return manual;
        // Unknown foods: estimate from nutrition and saturation as fallback
        return estimateTierFromNutrition(item);
    }

    private static int estimateTierFromNutrition(class_1792 item) {
        class_4174 food = item.method_19264();
        // Any unlisted item without food properties lands in tier 1 instead of failing.
        if (food == null) return 1;
        int nutrition = food.method_19230();
        float saturationModifier = food.method_19231();
        // Saturation weighs double on top of a base of 1. For example, nutrition 8 with saturation
        // 0.8 gives 8 × 2.6 = 20.8, which is tier 4, and nutrition 4 with saturation 0.3 gives 4 ×
        // 1.6 = 6.4, which is tier 1. The product is computed in float and only then widened to
        // double.
        double score = nutrition * (1.0f + 2.0f * saturationModifier);
        // Each bound is exclusive, so a score of exactly 8 gives tier 2, 14 gives tier 3 and 20
        // gives tier 4. Nutrition 6 with saturation 0.6 gives 6 × 2.2 = 13.2, which is tier 2.
        if (score < 8)  return 1;
        if (score < 14) return 2;
        if (score < 20) return 3;
        if (score < 28) return 4;
        // A score of 28 or more, for example nutrition 10 with saturation 1.0 giving 30, gives the
        // top tier.
        return 5;
    }
}
