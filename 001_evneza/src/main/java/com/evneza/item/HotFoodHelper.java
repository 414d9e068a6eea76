/*
 * Tracks short-lived heat on food and drink stacks. markFreshlyPrepared stamps an expiry 600 ticks
 * ahead together with a hot item count, and the split, merge and rebalance helpers move that count
 * between stacks so heat follows individual items. Heat is judged against world time when read,
 * and expired data is stripped lazily by clearExpiredHeat, which splitOneForServing and
 * tryMergeHotFoodStackInto call first. Heat keys are written only by writeHeatData, which clamps
 * the count to the stack size, and they are removed only by removeHeatData.
 */
package com.evneza.item;

import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Heat lives in the stack's "evneza" compound: an absolute world-time expiry, how many items in
 * the stack are hot, and a prepared-once flag.
 */
public final class HotFoodHelper {
    /**
     * 600 ticks, which is 30 seconds at the game's 20 ticks per second.
     */
    public static final int HOT_FOOD_DURATION_TICKS = 30 * 20;

    private static final String ROOT_KEY = "evneza";
    private static final String HOT_UNTIL_KEY = "hot_food_until";
    private static final String HOT_COUNT_KEY = "hot_food_count";
    private static final String PREPARED_ONCE_KEY = "hot_food_prepared_once";

    private HotFoodHelper() {
    }

    public static void markFreshlyPrepared(class_1799 stack, class_1937 world) {
        // Treats the whole current stack as fresh; a null stack passes 0, which the overload
        // rejects.
        markFreshlyPrepared(stack, world, stack == null ? 0 : stack.method_7947());
    }

    public static void markFreshlyPrepared(class_1799 stack, class_1937 world, int freshCount) {
        // Non-food stacks and non-positive counts are ignored, so they never get a heat tag.
        if (stack == null || stack.method_7960() || world == null || freshCount <= 0 || !isHotFoodCandidate(stack)) {
            return;
        }

        long hotUntil = world.method_8510() + HOT_FOOD_DURATION_TICKS;
        // Earlier hot items join the new batch only while their heat is still live, and the whole
        // hot group gets the new expiry. Example: at world time 1000, a stack of 5 with 2 still
        // hot and freshCount 2 gives hotUntil 1600 and hotCount min(5, 2+2) = 4.
        int existingHotCount = getRemainingHeatTicks(stack, world) > 0 ? getStoredHotFoodCount(stack) : 0;
        int hotCount = Math.max(1, Math.min(stack.method_7947(), existingHotCount + freshCount));
        writeHeatData(stack, hotUntil, hotCount);
    }

    public static class_1799 splitOneForServing(class_1799 source, class_1937 world) {
        if (source == null || source.method_7960()) {
            return class_1799.field_8037;
        }

        // Expired tags are stripped first, so stale heat is never copied onto the served item.
        clearExpiredHeat(source, world);

        int remaining = getRemainingHeatTicks(source, world);
        int hotCount = remaining > 0 ? getStoredHotFoodCount(source) : 0;
        if (remaining > 0 && hotCount > 0) {
            long hotUntil = getStoredHotUntil(source);
            // Hot items are served first, and the copy keeps the source expiry with a count of 1.
            // Example: 4 items with 3 hot yield one hot item and leave 3 items with 2 hot; with
            // only 1 hot, the source loses all heat data, including the prepared-once flag.
            class_1799 hot = source.method_7972();
            hot.method_7939(1);
            writeHeatData(hot, hotUntil, 1);

            source.method_7934(1);
            int remainingHotCount = hotCount - 1;
            if (source.method_7960() || remainingHotCount <= 0) {
                removeHeatData(source);
            } else {
                writeHeatData(source, hotUntil, Math.min(remainingHotCount, source.method_7947()));
            }
            return hot;
        }

        // Reached when no live hot item is left; only the split-off item is stripped, so the
        // returned item is always cold.
        class_1799 cold = source.method_7971(1);
        removeHeatData(cold);
        return cold;
    }

    public static int getRemainingHeatTicks(class_1799 stack, class_1937 world) {
        if (stack == null || stack.method_7960() || world == null || !isHotFoodCandidate(stack)) {
            return 0;
        }

        class_2487 evneza = getEvnezaData(stack);
        if (evneza == null || !evneza.method_10545(HOT_UNTIL_KEY)) {
            return 0;
        }

        long remaining = evneza.method_10537(HOT_UNTIL_KEY) - world.method_8510();
        if (remaining <= 0L) {
            return 0;
        }

        // A missing count means the whole stack is hot, a stored count of 0 or less means none is,
        // and the tick result is capped at Integer.MAX_VALUE.
        int hotCount = evneza.method_10545(HOT_COUNT_KEY) ? evneza.method_10550(HOT_COUNT_KEY) : stack.method_7947();
        return hotCount > 0 ? (int) Math.min(Integer.MAX_VALUE, remaining) : 0;
    }

    public static boolean clearExpiredHeat(class_1799 stack, class_1937 world) {
        // Proceeds only when getRemainingHeatTicks reports 0, which also covers non-food stacks
        // that carry heat keys; it returns true only if something was removed.
        if (stack == null || stack.method_7960() || world == null || getRemainingHeatTicks(stack, world) > 0) {
            return false;
        }

        class_2487 evneza = getEvnezaData(stack);
        if (evneza == null || !(evneza.method_10545(HOT_UNTIL_KEY) || evneza.method_10545(HOT_COUNT_KEY))) {
            return false;
        }

        return removeHeatData(stack);
    }

    public static boolean wasEverFreshlyPrepared(class_1799 stack) {
        class_2487 evneza = getEvnezaData(stack);
        // Because removeHeatData also drops the prepared-once flag, this turns false again once
        // heat data has been cleared.
        return evneza != null && (evneza.method_10577(PREPARED_ONCE_KEY)
                || evneza.method_10545(HOT_UNTIL_KEY)
                || evneza.method_10545(HOT_COUNT_KEY));
    }

    public static boolean areSameItemForHeatTracking(class_1799 first, class_1799 second) {
        return first != null && second != null && !first.method_7960() && !second.method_7960()
                && first.method_31574(second.method_7909());
    }

    public static boolean areStacksEqualIgnoringHeat(class_1799 first, class_1799 second) {
        if (first == null || second == null || first.method_7960() || second.method_7960() || !first.method_31574(second.method_7909())) {
            return false;
        }

        // Copies are stripped, so the originals keep their heat while the comparison ignores it.
        class_1799 coldA = first.method_7972();
        class_1799 coldB = second.method_7972();
        removeHeatData(coldA);
        removeHeatData(coldB);
        return class_1799.method_31577(coldA, coldB);
    }

    public static int getActiveHotFoodCount(class_1799 stack, class_1937 world) {
        // Caps the stored count at the current stack size, because the stored value does not
        // shrink when the stack does.
        return getRemainingHeatTicks(stack, world) > 0 ? Math.min(stack.method_7947(), getStoredHotFoodCount(stack)) : 0;
    }

    public static boolean tryMergeHotFoodStackInto(class_1799 source, class_1799 target, class_1937 world) {
        if (source == null || target == null || source == target || source.method_7960() || target.method_7960()
                || world == null) {
            return false;
        }

        clearExpiredHeat(source, world);
        clearExpiredHeat(target, world);

        int sourceHotCount = getActiveHotFoodCount(source, world);
        // Both stacks need live heat, the target needs room, and the stacks must match apart from
        // heat; a target with no live heat is refused at the next check.
        if (sourceHotCount <= 0 || target.method_7947() >= target.method_7914() || !areStacksEqualIgnoringHeat(source, target)) {
            return false;
        }

        // Example: a source of 10 with 4 hot until tick 2000 and a target of 60 (max 64) with 5
        // hot until 1800. Four items move, all counted as hot, so the target becomes 64 with 9 hot
        // until 2000 and the source keeps 6 items with no heat data.
        int moveCount = Math.min(source.method_7947(), target.method_7914() - target.method_7947());
        int targetHotCount = getActiveHotFoodCount(target, world);
        if (moveCount <= 0 || targetHotCount <= 0) {
            return false;
        }

        int movedHotCount = Math.min(sourceHotCount, moveCount);
        long sourceHotUntil = getStoredHotUntil(source);
        // The later expiry wins, so the target's older hot items take the newer deadline.
        long hotUntil = Math.max(sourceHotUntil, getStoredHotUntil(target));

        target.method_7933(moveCount);
        source.method_7934(moveCount);
        writeHeatData(target, hotUntil, targetHotCount + movedHotCount);

        int sourceHotLeft = sourceHotCount - movedHotCount;
        if (source.method_7960() || sourceHotLeft <= 0) {
            removeHeatData(source);
        } else {
            writeHeatData(source, sourceHotUntil, Math.min(source.method_7947(), sourceHotLeft));
        }
        return true;
    }

    public static int getStoredHotFoodCountForSplit(class_1799 stack) {
        // Checks only that an expiry is stored, not world time, so expired heat still counts here.
        long hotUntil = getStoredHotUntil(stack);
        return hotUntil <= 0L ? 0 : Math.min(stack.method_7947(), getStoredHotFoodCount(stack));
    }

    public static boolean isEntireStackHot(class_1799 stack, class_1937 world) {
        int hotCount = getActiveHotFoodCount(stack, world);
        return hotCount > 0 && hotCount >= stack.method_7947();
    }

    public static boolean hasActiveHeat(class_1799 stack, class_1937 world) {
        return getActiveHotFoodCount(stack, world) > 0;
    }

    /**
     * Splits heat between the remaining source and a split-off part, using the counts from before
     * the split, and the source keeps its hot items first. Example: 10 items with 4 hot, split 3
     * leaves a source of 7 with 4 hot and a cold split; split 8 leaves a source of 2 with 2 hot
     * and a split with 2 hot.
     */
    public static void rebalanceHeatAfterSplit(class_1799 source, class_1799 split, int originalCount, int originalHotCount) {
        if (source == null || split == null || split.method_7960()) {
            return;
        }

        if (!isHotFoodCandidate(source) && !isHotFoodCandidate(split)) {
            return;
        }

        if (originalCount <= 0 || originalHotCount <= 0) {
            removeHeatData(split);
            return;
        }

        long hotUntil = getStoredHotUntil(source);
        // Falls back to the split's expiry when only the split still carries the tag; if neither
        // side has one, both are cleared.
        if (hotUntil <= 0L) {
            hotUntil = getStoredHotUntil(split);
        }
        if (hotUntil <= 0L) {
            removeHeatData(source);
            removeHeatData(split);
            return;
        }

        int sourceHotCount = source.method_7960() ? 0 : Math.min(originalHotCount, source.method_7947());
        int splitHotCount = Math.min(split.method_7947(), Math.max(0, originalHotCount - sourceHotCount));

        if (source.method_7960() || sourceHotCount <= 0) {
            removeHeatData(source);
        } else {
            writeHeatData(source, hotUntil, sourceHotCount);
        }

        if (splitHotCount <= 0) {
            removeHeatData(split);
        } else {
            writeHeatData(split, hotUntil, splitHotCount);
        }
    }


    public static boolean isColdPlatedFood(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        // Looks for a keyword in the registry path, the translation key or the shown name, each
        // lower-cased with the root locale so the match does not depend on the system locale; a
        // missing id counts as an empty path.
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        String path = id == null ? "" : id.method_12832().toLowerCase(java.util.Locale.ROOT);
        String translationKey = stack.method_7909().method_7876().toLowerCase(java.util.Locale.ROOT);
        String displayName = stack.method_7964().getString().toLowerCase(java.util.Locale.ROOT);
        return containsColdPlatedKeyword(path)
                || containsColdPlatedKeyword(translationKey)
                || containsColdPlatedKeyword(displayName);
    }

    private static boolean containsColdPlatedKeyword(String value) {
        return value.contains("寿司")
                || value.contains("刺身")
                || value.contains("すし")
                || value.contains("寿司")
                || value.contains("刺身")
                || value.contains("sushi")
                || value.contains("sashimi");
    }

    public static boolean isDrink(class_1799 stack) {
        return stack != null
                && !stack.method_7960()
                && stack.method_7976() == class_1839.field_8946;
    }

    public static boolean isHotFoodCandidate(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        // A food component on the item, or an eating or drinking use action, makes a stack
        // eligible for heat.
        class_1839 action = stack.method_7976();
        return stack.method_7909().method_19264() != null
                || action == class_1839.field_8950
                || action == class_1839.field_8946;
    }

    private static int getStoredHotFoodCount(class_1799 stack) {
        class_2487 evneza = getEvnezaData(stack);
        return evneza == null
                ? 0
                : Math.max(0, evneza.method_10545(HOT_COUNT_KEY) ? evneza.method_10550(HOT_COUNT_KEY) : stack.method_7947());
    }

    private static long getStoredHotUntil(class_1799 stack) {
        class_2487 evneza = getEvnezaData(stack);
        // An absent expiry reads as 0, which callers treat as no heat.
        return evneza == null ? 0L : evneza.method_10537(HOT_UNTIL_KEY);
    }

    private static class_2487 getEvnezaData(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }

        class_2487 root = stack.method_7969();
        // Type id 10 is a compound, so a root entry of any other type is treated as absent.
        if (root == null || !root.method_10573(ROOT_KEY, 10)) {
            return null;
        }

        return root.method_10562(ROOT_KEY);
    }

    private static void writeHeatData(class_1799 stack, long hotUntil, int hotCount) {
        if (stack == null || stack.method_7960() || hotCount <= 0) {
            return;
        }

        // The count is clamped to between 1 and the stack size, and every write sets the
        // prepared-once flag; a non-positive count returns earlier and leaves any existing data
        // untouched.
        int clampedHotCount = Math.max(1, Math.min(stack.method_7947(), hotCount));
        class_2487 root = stack.method_7948();
        class_2487 evneza = root.method_10573(ROOT_KEY, 10) ? root.method_10562(ROOT_KEY) : new class_2487();
        evneza.method_10544(HOT_UNTIL_KEY, hotUntil);
        evneza.method_10569(HOT_COUNT_KEY, clampedHotCount);
        evneza.method_10556(PREPARED_ONCE_KEY, true);
        // The compound is put back after editing, so a newly created one gets attached to the
        // stack.
        root.method_10566(ROOT_KEY, evneza);
    }

    public static boolean clearHeatData(class_1799 stack) {
        return removeHeatData(stack);
    }

    private static boolean removeHeatData(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        class_2487 root = stack.method_7969();
        if (root == null || !root.method_10573(ROOT_KEY, 10)) {
            return false;
        }

        class_2487 evneza = root.method_10562(ROOT_KEY);
        // Returns false without touching the stack when none of the three keys is present.
        boolean changed = evneza.method_10545(HOT_UNTIL_KEY)
                || evneza.method_10545(HOT_COUNT_KEY)
                || evneza.method_10545(PREPARED_ONCE_KEY);
        if (!changed) {
            return false;
        }

        evneza.method_10551(HOT_UNTIL_KEY);
        evneza.method_10551(HOT_COUNT_KEY);
        evneza.method_10551(PREPARED_ONCE_KEY);
        // Empty containers are dropped in turn, so a stack whose only data was heat ends up with
        // no tag at all.
        if (evneza.method_33133()) {
            root.method_10551(ROOT_KEY);
        } else {
            root.method_10566(ROOT_KEY, evneza);
        }
        if (root.method_33133()) {
            stack.method_7980(null);
        }
        return true;
    }
}
