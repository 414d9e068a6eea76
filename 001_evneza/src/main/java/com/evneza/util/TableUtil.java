/*
 * Decides whether blocks form a table and where food sits on it. A table is either a wooden
 * pressure plate on a fence, or an upside-down stair with solid support, air above and a free seat
 * beside it. Slot layout, capacity and heights all branch on whether the table block is an
 * upside-down stair, so callers should confirm validity first. A second group classifies stacks as
 * food or drinks and builds order stacks and empty containers. Orderable and high-tier food lists
 * are built lazily from the item registry, cached in static fields and sampled with one shared
 * random generator.
 */
package com.evneza.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2760;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

public class TableUtil {

    /**
     * Filled on the first getFoodItems call and never rebuilt, so it reflects the item registry as
     * it stood then.
     */
    private static List<class_1792> FOOD_ITEMS = null;
    private static final Random RANDOM = new Random();
    /**
     * Subset of the food list with tier 4 or higher, cached the same way; building it also builds
     * the food list.
     */
    private static List<class_1792> HIGH_TIER_FOODS = null;

    /**
     * A pressure plate counts only with a fence directly below; any other block falls through to
     * the full stair-table checks.
     */
    public static boolean isValidTable(class_1937 world, class_2338 tablePos) {
        class_2680 state = world.method_8320(tablePos);
        if (!isWoodenPressurePlate(state)) {
            return isUpsideDownStairTable(world, tablePos);
        }
        class_2680 belowState = world.method_8320(tablePos.method_10074());
        return belowState.method_26204() instanceof class_2354;
    }

    /**
     * Returns an immutable copy of the hit position, so a mutable position passed in is not held
     * on to; null means no table.
     */
    public static class_2338 getCanonicalTablePos(class_1937 world, class_2338 hitPos) {
        if (isValidTable(world, hitPos)) {
            return hitPos.method_10062();
        }
        return null;
    }

    /**
     * The block-state check runs first, and short-circuiting skips the neighbour reads when it
     * fails.
     */
    public static boolean isUpsideDownStairTable(class_1937 world, class_2338 tablePos) {
        return isUpsideDownStairBlock(world.method_8320(tablePos))
                && hasStairTableSupport(world, tablePos)
                && hasStairTableHeadroom(world, tablePos)
                && hasNearbyStairTableSeat(world, tablePos);
    }

    /**
     * Checks only the block state, not support, headroom or seat.
     */
    public static boolean isUpsideDownStairTable(class_2680 state) {
        return isUpsideDownStairBlock(state);
    }

    /**
     * The half property must exist and be the top half, which makes the stair upside down.
     */
    private static boolean isUpsideDownStairBlock(class_2680 state) {
        return state.method_26204() instanceof class_2510
                && state.method_28498(class_2510.field_11572)
                && state.method_11654(class_2510.field_11572) == class_2760.field_12619;
    }

    /**
     * Both the block under the stair and the block one step forward and one down must have
     * full-cube collision. Example: a stair at (0,64,0) facing north needs full cubes at (0,63,0)
     * and (0,63,-1).
     */
    private static boolean hasStairTableSupport(class_1937 world, class_2338 tablePos) {
        class_2680 stair = world.method_8320(tablePos);
        class_2338 belowBase = tablePos.method_10074();
        class_2680 belowBase_state = world.method_8320(belowBase);
        if (!class_2248.method_9614(belowBase_state.method_26220(world, belowBase))) {
            return false;
        }
        if (!stair.method_28498(class_2510.field_11571)) {
            return false;
        }
        class_2338 frontDownSupport = tablePos.method_10093(stair.method_11654(class_2510.field_11571)).method_10074();
        class_2680 frontDownSupport_state = world.method_8320(frontDownSupport);
        return class_2248.method_9614(frontDownSupport_state.method_26220(world, frontDownSupport));
    }

    /**
     * Only the block directly above must be air, since stair-table food is drawn just above the
     * stair's top.
     */
    private static boolean hasStairTableHeadroom(class_1937 world, class_2338 tablePos) {
        return world.method_22347(tablePos.method_10084());
    }

    /**
     * Scans the eight horizontal neighbours at the table's height, skipping the table itself, and
     * stops at the first usable seat.
     */
    private static boolean hasNearbyStairTableSeat(class_1937 world, class_2338 tablePos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                class_2338 candidate = tablePos.method_10069(dx, 0, dz);
                if (isUsableStairTableSeat(world, candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The spot and the block above must both have no collision and no fluid, so two blocks of
     * clear space; the block below must have some collision to stand on.
     */
    private static boolean isUsableStairTableSeat(class_1937 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        class_2680 above = world.method_8320(pos.method_10084());
        class_2338 below = pos.method_10074();
        class_2680 belowState = world.method_8320(below);
        return state.method_26220(world, pos).method_1110()
                && above.method_26220(world, pos.method_10084()).method_1110()
                && world.method_8316(pos).method_15769()
                && world.method_8316(pos.method_10084()).method_15769()
                && !belowState.method_26220(world, below).method_1110();
    }

    /**
     * Upside-down stair tables hold two foods; pressure-plate tables hold three.
     */
    public static int getFoodSlotCapacity(class_1937 world, class_2338 tablePos) {
        return isUpsideDownStairBlock(world.method_8320(tablePos)) ? 2 : 3;
    }

    /**
     * Stair tables rest on their own block, pressure-plate tables on the fence below.
     */
    public static class_2338 getStandBasePos(class_1937 world, class_2338 tablePos) {
        return isUpsideDownStairBlock(world.method_8320(tablePos)) ? tablePos : tablePos.method_10074();
    }

    /**
     * On a stair, slots spread along the facing rotated clockwise. Example: facing north rotates
     * to east (x offset 1), so slot 0 is at -0.2 and slot 1 at +0.2. On a plate, slot 2 and
     * unknown slots stay centred on x.
     */
    public static double getFoodSlotOffsetX(class_1937 world, class_2338 tablePos, int slot) {
        class_2680 tableState = world.method_8320(tablePos);
        if (isUpsideDownStairBlock(tableState)) {
            class_2350 side = tableState.method_11654(class_2510.field_11571).method_10170();
            return side.method_10148() * getStairFoodSlotLateralOffset(slot);
        }

        return switch (slot) {
            case 0 -> -0.2;
            case 1 -> 0.2;
            default -> 0.0;
        };
    }

    /**
     * On a plate only slot 2 moves, 0.25 along z, making a triangle with the two x-offset slots.
     * On a stair, the same rotated side gives the z component.
     */
    public static double getFoodSlotOffsetZ(class_1937 world, class_2338 tablePos, int slot) {
        class_2680 tableState = world.method_8320(tablePos);
        if (isUpsideDownStairBlock(tableState)) {
            class_2350 side = tableState.method_11654(class_2510.field_11571).method_10170();
            return side.method_10165() * getStairFoodSlotLateralOffset(slot);
        }

        return switch (slot) {
            case 2 -> 0.25;
            default -> 0.0;
        };
    }

    /**
     * Any slot other than 0 takes the positive side, so slots 1 and above land on the same spot.
     */
    private static double getStairFoodSlotLateralOffset(int slot) {
        return slot == 0 ? -0.2 : 0.2;
    }

    /**
     * Example at y = 64: a stair table shows food at 65.05, just above its top face, and a plate
     * table at 64.15.
     */
    public static double getFoodDisplayY(class_1937 world, class_2338 tablePos) {
        if (isUpsideDownStairBlock(world.method_8320(tablePos))) {
            return tablePos.method_10264() + 1.05;
        }
        return tablePos.method_10264() + 0.15;
    }

    /**
     * Sits 0.03 above the display height, e.g. 64.18 for a plate table at y = 64.
     */
    public static double getFoodPickupY(class_1937 world, class_2338 tablePos) {
        return getFoodDisplayY(world, tablePos) + 0.03;
    }

    public static boolean isFood(class_1799 stack) {
        return !stack.method_7960() && stack.method_7909().method_19264() != null;
    }

    /**
     * A water bottle is the potion item carrying the water potion; other potions fail this check.
     */
    public static boolean isVanillaWaterBottle(class_1799 stack) {
        return stack != null
                && !stack.method_7960()
                && stack.method_31574(class_1802.field_8574)
                && class_1844.method_8063(stack) == class_1847.field_8991;
    }

    public static boolean isSellableDrink(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1792 item = stack.method_7909();
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null || !"minecraft".equals(id.method_12836())) {
            // Non-vanilla items count as drinks when their use action is drinking.
            return stack.method_7976() == class_1839.field_8946;
        }
        // Among vanilla items, only milk buckets, honey bottles and water bottles count.
        return item == class_1802.field_8103
                || item == class_1802.field_20417
                || isVanillaWaterBottle(stack);
    }

    public static boolean isTablePlaceableFoodOrDrink(class_1799 stack) {
        return isFood(stack) || isSellableDrink(stack);
    }

    public static boolean isOrderableFood(class_1799 stack) {
        return isTablePlaceableFoodOrDrink(stack) && !isExcludedOrderItem(stack.method_7909());
    }

    /**
     * A plain potion stack would not pass isVanillaWaterBottle, so the water potion is set to keep
     * water bottles orderable when the food list is built. A null item yields the empty stack.
     */
    public static class_1799 createOrderStack(class_1792 item) {
        if (item == null) {
            return class_1799.field_8037;
        }
        if (item == class_1802.field_8574) {
            class_1799 water = new class_1799(class_1802.field_8574);
            class_1844.method_8061(water, class_1847.field_8991);
            return water;
        }
        return new class_1799(item);
    }

    /**
     * Milk leaves a bucket, and honey or water leaves a glass bottle; anything else leaves the
     * empty stack.
     */
    public static class_1799 getVanillaDrinkContainer(class_1799 consumed) {
        if (consumed == null || consumed.method_7960()) {
            return class_1799.field_8037;
        }
        if (consumed.method_31574(class_1802.field_8103)) {
            return new class_1799(class_1802.field_8550);
        }
        if (consumed.method_31574(class_1802.field_20417) || isVanillaWaterBottle(consumed)) {
            return new class_1799(class_1802.field_8469);
        }
        return class_1799.field_8037;
    }

    /**
     * These two items are never offered as orders, even though they pass the food check.
     */
    public static boolean isExcludedOrderItem(class_1792 item) {
        return item == class_1802.field_8463 || item == class_1802.field_8367;
    }

    public static boolean isWoodenPressurePlate(class_2680 state) {
        return state.method_26164(class_3481.field_15477);
    }

    /**
     * Builds the list from every registered item by turning each into an order stack and keeping
     * those that are orderable.
     */
    private static List<class_1792> getFoodItems() {
        if (FOOD_ITEMS == null) {
            List<class_1792> list = new ArrayList<>();
            for (class_1792 item : class_7923.field_41178) {
                class_1799 stack = createOrderStack(item);
                if (isOrderableFood(stack)) {
                    list.add(item);
                }
            }
            FOOD_ITEMS = list;
        }
        return FOOD_ITEMS;
    }

    public static class_1792 pickRandomFood() {
        List<class_1792> foods = getFoodItems();
        // Falls back to a fixed item when no food exists, unlike the other pickers, which return
        // null.
        if (foods.isEmpty()) return class_1802.field_8229;
        return foods.get(RANDOM.nextInt(foods.size()));
    }

    public static class_1792 pickRandomFood(Set<String> namespaces) {
        return pickFromNamespaces(getFoodItems(), namespaces);
    }

    private static List<class_1792> getHighTierFoodItems() {
        if (HIGH_TIER_FOODS == null) {
            List<class_1792> list = new ArrayList<>();
            for (class_1792 item : getFoodItems()) {
                if (FoodTiers.getTier(item) >= 4) {
                    list.add(item);
                }
            }
            HIGH_TIER_FOODS = list;
        }
        return HIGH_TIER_FOODS;
    }

    public static class_1792 pickHighTierFood() {
        List<class_1792> foods = getHighTierFoodItems();
        // Returns null when no food reaches tier 4.
        if (foods.isEmpty()) return null;
        return foods.get(RANDOM.nextInt(foods.size()));
    }

    public static class_1792 pickHighTierFood(Set<String> namespaces) {
        return pickFromNamespaces(getHighTierFoodItems(), namespaces);
    }

    /**
     * Returns null for an empty namespace set or when no item's registry namespace is in the set;
     * otherwise picks uniformly among the matches.
     */
    private static class_1792 pickFromNamespaces(List<class_1792> foods, Set<String> namespaces) {
        if (namespaces.isEmpty()) return null;
        List<class_1792> matches = new ArrayList<>();
        for (class_1792 item : foods) {
            if (namespaces.contains(class_7923.field_41178.method_10221(item).method_12836())) {
                matches.add(item);
            }
        }
        if (matches.isEmpty()) return null;
        return matches.get(RANDOM.nextInt(matches.size()));
    }
}
