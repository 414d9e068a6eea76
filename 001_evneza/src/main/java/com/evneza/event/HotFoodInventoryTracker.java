/*
 * Marks food as freshly prepared when it newly appears in a player's inventory. A server-side
 * main-hand block or item use stores a snapshot of the player's hot-food candidate stacks in a
 * pending check. serverTick later compares the live inventory with that snapshot and marks any
 * count beyond it through HotFoodHelper, splitting a stack when only part of it is new. Every few
 * ticks, and for creative players, stacks are normalised: expired heat is cleared, or all heat
 * data in creative mode. The pending list is static, so resetForServerStart has to clear it
 * between server runs.
 */
package com.evneza.event;

import com.evneza.item.HotFoodHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class HotFoodInventoryTracker {
    /**
     * With 0 a check is due as soon as serverTick sees a world time at or past the time it was
     * scheduled.
     */
    private static final int CHECK_DELAY_TICKS = 0;
    /**
     * Checks for the same player and dimension are merged in scheduleCheck, so this cap only
     * limits checks that are still queued in other dimensions.
     */
    private static final int MAX_PENDING_PER_PLAYER = 4;
    /**
     * Normalisation runs when the time read from server.method_30002() is a multiple of 5.
     */
    private static final int HOT_STACK_NORMALIZE_INTERVAL_TICKS = 5;
    private static final List<PendingInventoryCheck> PENDING_CHECKS = new ArrayList<>();

    private HotFoodInventoryTracker() {
    }

    public static void register() {
        // Both callbacks only queue a check and then return pass (with the held stack for item
        // use), so they never cancel or alter the interaction.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Client-side, off-hand and creative uses are ignored; creative inventories are
            // handled by normalisation instead.
            if (!world.method_8608()
                    && hand == class_1268.field_5808
                    && player instanceof class_3222 serverPlayer
                    && !serverPlayer.method_7337()) {
                scheduleCheck(serverPlayer);
            }

            return class_1269.field_5811;
        });

        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!world.method_8608()
                    && hand == class_1268.field_5808
                    && player instanceof class_3222 serverPlayer
                    && !serverPlayer.method_7337()) {
                scheduleCheck(serverPlayer);
            }

            return class_1271.method_22430(player.method_5998(hand));
        });
    }

    public static void serverTick(MinecraftServer server) {
        // Normalisation runs before the pending checks in the same call.
        if (server.method_30002().method_8510() % HOT_STACK_NORMALIZE_INTERVAL_TICKS == 0L) {
            for (class_3222 player : server.method_3760().method_14571()) {
                normalizeHotFoodStacks(player);
            }
        }

        if (PENDING_CHECKS.isEmpty()) {
            return;
        }

        Iterator<PendingInventoryCheck> iterator = PENDING_CHECKS.iterator();
        while (iterator.hasNext()) {
            PendingInventoryCheck pending = iterator.next();
            class_3222 player = server.method_3760().method_14602(pending.playerUuid);

            // Drops the check when the player is gone or now in another dimension, because the
            // snapshot no longer describes the current inventory.
            if (player == null || !(player.method_37908() instanceof class_3218 world)
                    || !world.method_27983().equals(pending.dimension)) {
                iterator.remove();
                continue;
            }

            if (player.method_7337()) {
                normalizeHotFoodStacks(player);
                iterator.remove();
                continue;
            }

            // Not yet due: the entry stays in the list for a later tick.
            if (world.method_8510() < pending.checkAtTick) {
                continue;
            }

            markNewlyGainedPreparedFood(player, pending.beforeStacks, pending.mergeIntoExistingHotStack);
            iterator.remove();
        }
    }

    /**
     * Drops checks left over from a previous server run.
     */
    public static void resetForServerStart() {
        PENDING_CHECKS.clear();
    }

    public static void scheduleCheck(class_3222 player) {
        scheduleCheck(player, false);
    }

    /**
     * Like scheduleCheck, but gained food is also merged into an existing hot stack in slots 0 to
     * 35 where one has room.
     */
    public static void scheduleQuickMoveCheck(class_3222 player) {
        scheduleCheck(player, true);
    }

    private static void scheduleCheck(class_3222 player, boolean mergeIntoExistingHotStack) {
        if (player == null || player.method_7337()) {
            if (player != null) {
                normalizeHotFoodStacks(player);
            }

            return;
        }

        // A queued check for the same player and dimension is replaced by this one, keeping its older
        // snapshot. Its merge flag is ORed in, so a quick-move request survives a later ordinary use.
        boolean shouldMerge = mergeIntoExistingHotStack;
        // Only the first matching entry's snapshot is kept. It was taken before this call, so food
        // gained between the two uses still counts as new.
        List<TrackedStack> earlierSnapshot = null;
        Iterator<PendingInventoryCheck> existingChecks = PENDING_CHECKS.iterator();
        while (existingChecks.hasNext()) {
            PendingInventoryCheck pending = existingChecks.next();
            if (pending.playerUuid.equals(player.method_5667())
                    && pending.dimension.equals(player.method_37908().method_27983())) {
                shouldMerge |= pending.mergeIntoExistingHotStack;
                if (earlierSnapshot == null) {
                    earlierSnapshot = pending.beforeStacks;
                }
                existingChecks.remove();
            }
        }

        // After the loop above, the only entries left for this player are ones in other
        // dimensions.
        int countForPlayer = 0;
        for (PendingInventoryCheck pending : PENDING_CHECKS) {
            if (pending.playerUuid.equals(player.method_5667())) {
                countForPlayer++;
            }
        }

        if (countForPlayer >= MAX_PENDING_PER_PLAYER) {
            return;
        }

        // A reused snapshot means several uses in a row are compared against the inventory as it
        // was before the first of them.
        PENDING_CHECKS.add(new PendingInventoryCheck(
                player.method_5667(),
                player.method_37908().method_27983(),
                player.method_37908().method_8510() + CHECK_DELAY_TICKS,
                earlierSnapshot != null ? earlierSnapshot : snapshotHotFoodCandidates(player.method_31548()),
                shouldMerge
        ));
    }

    /**
     * Stores a copy of each non-empty candidate stack with its count, so later changes to the live
     * stacks do not change the snapshot. Each slot gives its own entry, even when two slots hold
     * the same food.
     */
    private static List<TrackedStack> snapshotHotFoodCandidates(class_1661 inventory) {
        List<TrackedStack> snapshot = new ArrayList<>();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960() && HotFoodHelper.isHotFoodCandidate(stack)) {
                snapshot.add(new TrackedStack(stack.method_7972(), stack.method_7947()));
            }
        }

        return snapshot;
    }

    /**
     * Walks the slots in order, and each candidate stack uses up matching counts from the
     * snapshot; whatever the snapshot cannot cover counts as gained. Example: the snapshot holds 3
     * of a food and the slots now hold 2 and 4. The first slot takes 2 (gain 0) and the second
     * takes the remaining 1 (gain 3).
     */
    private static void markNewlyGainedPreparedFood(class_3222 player, List<TrackedStack> beforeStacks,
                                                    boolean mergeIntoExistingHotStack) {
        if (player.method_7337()) {
            normalizeHotFoodStacks(player);
            return;
        }

        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960() || !HotFoodHelper.isHotFoodCandidate(stack)) {
                continue;
            }

            HotFoodHelper.clearExpiredHeat(stack, player.method_37908());

            int oldCount = consumeMatchingBeforeCount(beforeStacks, stack, stack.method_7947());
            int gainedCount = stack.method_7947() - oldCount;
            if (gainedCount > 0) {
                markGainedPart(player, slot, stack, gainedCount, mergeIntoExistingHotStack);
            }
        }
    }

    /**
     * Covers the cursor stack of an open screen as well as every inventory slot. The inventory is
     * marked changed and the screen asked to update only when at least one stack was actually
     * modified.
     */
    private static void normalizeHotFoodStacks(class_3222 player) {
        class_1661 inventory = player.method_31548();
        boolean creative = player.method_7337();
        boolean changed = false;

        class_1799 cursorStack = player.field_7512 == null ? class_1799.field_8037 : player.field_7512.method_34255();
        if (!cursorStack.method_7960() && HotFoodHelper.isHotFoodCandidate(cursorStack)) {
            // In creative mode all heat data is removed; otherwise only heat that has expired.
            changed |= creative
                    ? HotFoodHelper.clearHeatData(cursorStack)
                    : HotFoodHelper.clearExpiredHeat(cursorStack, player.method_37908());
        }

        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960() || !HotFoodHelper.isHotFoodCandidate(stack)) {
                continue;
            }

            changed |= creative
                    ? HotFoodHelper.clearHeatData(stack)
                    : HotFoodHelper.clearExpiredHeat(stack, player.method_37908());
        }

        if (changed) {
            inventory.method_5431();
            if (player.field_7512 != null) {
                player.field_7512.method_7623();
            }
        }
    }

    /**
     * Takes up to maxCount from matching snapshot entries and lowers their remaining counts, so an
     * entry used by one slot cannot be counted again for a later slot. Example: maxCount 5 with
     * entries of 2 and 4 takes 2 and then 3, which leaves the second entry at 1 and returns 5.
     */
    private static int consumeMatchingBeforeCount(List<TrackedStack> beforeStacks, class_1799 current, int maxCount) {
        int consumed = 0;
        for (TrackedStack tracked : beforeStacks) {
            if (tracked.remaining <= 0 || !HotFoodHelper.areSameItemForHeatTracking(tracked.stack, current)) {
                continue;
            }

            int take = Math.min(maxCount - consumed, tracked.remaining);
            tracked.remaining -= take;
            consumed += take;
            if (consumed >= maxCount) {
                break;
            }
        }

        return consumed;
    }

    private static void markGainedPart(class_3222 player, int slot, class_1799 stack, int gainedCount,
                                       boolean mergeIntoExistingHotStack) {
        if (gainedCount <= 0 || stack.method_7960()) {
            return;
        }

        // The whole stack is new, so it is marked in place and not split.
        if (gainedCount >= stack.method_7947()) {
            HotFoodHelper.markFreshlyPrepared(stack, player.method_37908());
            if (mergeIntoExistingHotStack) {
                mergeIntoExistingHotStack(player, stack);
            }

            player.method_31548().method_5431();
            return;
        }

        // Part of the stack is new. Example: 10 in the slot with 3 gained gives a fresh copy of 3,
        // and the slot drops to 7.
        int oldCount = stack.method_7947() - gainedCount;
        class_1799 fresh = stack.method_7972();
        fresh.method_7939(gainedCount);
        HotFoodHelper.markFreshlyPrepared(fresh, player.method_37908());
        stack.method_7939(oldCount);

        class_1661 inventory = player.method_31548();
        // The fresh part first tries to join an active hot stack and then an empty slot in 0 to
        // 35.
        if (!mergeIntoExistingHotStack(player, fresh)) {
            int emptySlot = findEmptySlot(inventory);
            if (emptySlot >= 0) {
                inventory.method_5447(emptySlot, fresh);
            } else {
                // No room for the split part: give the leftover back to the original stack
                stack.method_7933(fresh.method_7947());
            }
        }
        inventory.method_5431();
    }

    /**
     * Returns true only once fresh is fully used up. A partly merged stack returns false, and the
     * caller places its remaining count. Targets are non-empty, non-full stacks in slots 0 to 35
     * that have active heat.
     */
    private static boolean mergeIntoExistingHotStack(class_3222 player, class_1799 fresh) {
        if (fresh.method_7960()) {
            return true;
        }

        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < 36; slot++) {
            class_1799 target = inventory.method_5438(slot);
            if (!target.method_7960()
                    && target.method_7947() < target.method_7914()
                    && HotFoodHelper.hasActiveHeat(target, player.method_37908())) {
                HotFoodHelper.tryMergeHotFoodStackInto(fresh, target, player.method_37908());
                if (fresh.method_7960()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Creative players always get true, even for a null or empty output. Otherwise the answer is
     * true if slots 0 to 35 hold an empty slot, or a non-full stack with active heat that equals
     * output apart from heat. A null player or an empty output gives false.
     */
    public static boolean hasInventorySpaceForFreshHotFood(class_3222 player, class_1799 output) {
        if (player != null && player.method_7337()) {
            return true;
        }

        if (player == null || output == null || output.method_7960()) {
            return false;
        }

        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960()) {
                return true;
            }

            if (stack.method_7947() < stack.method_7914()
                    && HotFoodHelper.hasActiveHeat(stack, player.method_37908())
                    && HotFoodHelper.areStacksEqualIgnoringHeat(stack, output)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first empty slot among 0 to 35, or -1 when all of them are filled.
     */
    private static int findEmptySlot(class_1661 inventory) {
        for (int slot = 0; slot < 36; slot++) {
            if (inventory.method_5438(slot).method_7960()) {
                return slot;
            }
        }

        return -1;
    }

    /**
     * One queued comparison: the player, the dimension it was scheduled in, the world time it
     * becomes due, the inventory before the use, and whether gains should be merged into existing
     * hot stacks.
     */
    private record PendingInventoryCheck(
            UUID playerUuid,
            class_5321<class_1937> dimension,
            long checkAtTick,
            List<TrackedStack> beforeStacks,
            boolean mergeIntoExistingHotStack
    ) {
    }

    /**
     * Snapshot entry. remaining changes as consumeMatchingBeforeCount uses it up across the slots
     * of one check.
     */
    private static final class TrackedStack {
        private final class_1799 stack;
        private int remaining;

        private TrackedStack(class_1799 stack, int remaining) {
            this.stack = stack;
            this.remaining = remaining;
        }
    }
}
