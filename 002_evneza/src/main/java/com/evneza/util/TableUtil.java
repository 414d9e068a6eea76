/*
 * Checks for a table made of a block and the block beneath it, and picks random food items. Two
 * lists are built on first use and then reused: every registry item passing the food test, and
 * from that list the items FoodTiers rates at tier 4 or higher.
 */
package com.evneza.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2354;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

public class TableUtil {

    private static List<class_1792> FOOD_ITEMS;
    private static final Random RANDOM = new Random();

    /**
     * True only when the block at the position passes isWoodenPressurePlate and the block directly
     * below is a class_2354.
     */
    public static boolean isValidTable(class_1937 world, class_2338 plateOrAirPos) {
        class_2680 state = world.method_8320(plateOrAirPos);
        if (!isWoodenPressurePlate(state)) return false;
        class_2680 below = world.method_8320(plateOrAirPos.method_10074());
        return below.method_26204() instanceof class_2354;
    }

    public static boolean isFood(class_1799 stack) {
        return !stack.method_7960() && stack.method_19267();
    }

    public static boolean isWoodenPressurePlate(class_2680 state) {
        return state.method_26164(class_3481.field_15477);
    }

    private static List<class_1792> getFoodItems() {
        // The registry scan runs only once, so items registered after the first call are never
        // added; the high-tier list is built from this same list.
        if (FOOD_ITEMS == null) {
            List<class_1792> list = new ArrayList<>();
            for (class_1792 item : class_7923.field_41178) {
                if (item.method_19263()) list.add(item);
            }
            FOOD_ITEMS = list;
        }
        return FOOD_ITEMS;
    }

    public static class_1792 pickRandomFood() {
        List<class_1792> foods = getFoodItems();
        // Falls back to a fixed item, so this method never returns null.
        if (foods.isEmpty()) return class_1802.field_8229;
        return foods.get(RANDOM.nextInt(foods.size()));
    }

    private static List<class_1792> HIGH_TIER_FOODS;

    private static List<class_1792> getHighTierFoodItems() {
        if (HIGH_TIER_FOODS == null) {
            List<class_1792> list = new ArrayList<>();
            for (class_1792 item : getFoodItems()) {
                if (FoodTiers.getTier(item) >= 4) list.add(item);
            }
            HIGH_TIER_FOODS = list;
        }
        return HIGH_TIER_FOODS;
    }

    public static class_1792 pickHighTierFood() {
        List<class_1792> foods = getHighTierFoodItems();
        // Unlike pickRandomFood, this returns null when no food reaches tier 4, so callers must
        // check for null.
        if (foods.isEmpty()) return null;
        return foods.get(RANDOM.nextInt(foods.size()));
    }
}
