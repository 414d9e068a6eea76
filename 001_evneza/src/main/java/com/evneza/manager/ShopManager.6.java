package com.evneza.manager;

import com.evneza.EvneZa;
import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.goal.LegendaryGourmetGoal;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3989;
import net.minecraft.server.MinecraftServer;

/**
 * Holds all runtime shop state in maps keyed by flag position or entity UUID. resetForServerStart
 * empties it, and loadPersistentState refills the saved parts from the overworld's stored data.
 */
public class ShopManager {
    /**
     * One-shot overrides for the next roll of each kind. They are never restored by
     * loadPersistentState, so a server restart always drops them.
     */
    private boolean forceNextSpecialOrder = false;
    private boolean forceNextDrinkSpecialOrder = false;
    private boolean forceNextAnimalReward = false;
    private boolean forceNextLegendaryGourmetFiveStar = false;
    private boolean forceNextVillagerFiveStar = false;
    private boolean forceNextFoxChef = false;
    private boolean forceNextDogBrewer = false;
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();
    private final Map<WorldPos, Boolean> guideFlags = new HashMap<>();
    private final Set<WorldPos> attractionFlags = new HashSet<>();
    private final Set<WorldPos> boundaryWanderingAllowedFlags = new HashSet<>();
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<WorldPos, Set<WorldPos>> tablePositionsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer> nextTableCacheRefresh = new HashMap<>();
    private final Set<WorldPos> dirtyTableCaches = new HashSet<>();
    private final Map<WorldPos, Set<class_2338>> suppressedBarrelsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer> nextBarrelCacheRefresh = new HashMap<>();
    private final Set<WorldPos> dirtyBarrelCaches = new HashSet<>();
    private final Map<WorldPos, Set<class_2338>> suppressedCauldronsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer> nextCauldronCacheRefresh = new HashMap<>();
    private final Set<WorldPos> dirtyCauldronCaches = new HashSet<>();
    private final Map<WorldPos, Set<class_2338>> assistantBarrelsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer> nextAssistantBarrelCacheRefresh = new HashMap<>();
    private final Set<WorldPos> dirtyAssistantBarrelCaches = new HashSet<>();
    private final Map<WorldPos, class_2338> primaryMenuBarrels = new HashMap<>();
    private final Map<WorldPos, class_2338> pendingPrimaryMenuSelections = new HashMap<>();
    private final Map<WorldPos, Integer> primaryMenuWaxOnUntil = new HashMap<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> goals = new HashMap<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetGoal> legendaryGourmetGoals = new HashMap<>();
    private final Map<UUID, WorldPos> legendaryGourmetFlags = new HashMap<>();
    private final Map<UUID, Long> legendaryGourmetDespawnAt = new HashMap<>();
    private final Set<UUID> spawningLegendaryGourmets = new HashSet<>();
    private final Map<WorldPos, Long> nextLegendaryGourmetRollDay = new HashMap<>();
    private final Map<WorldPos, Integer> legendaryGourmetPlayerReturnSinceTick = new HashMap<>();
    private EvneZaPersistentState persistentState;
    private final Map<UUID, Long> feedCooldowns = new HashMap<>();
    private final Map<UUID, RegularCustomerData> regularCustomers = new HashMap<>();
    private final Map<UUID, class_2338> bellGatherTarget = new HashMap<>();
    private final Map<UUID, Integer> bellGatherUntil = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> bellGoals = new HashMap<>();
    private final Map<WorldPos, Integer> bellGatherWindowEnd = new HashMap<>();
    private final Set<WorldPos> loggedTablePositions = new HashSet<>();
    private final Map<WorldPos, Integer> bellGatherCooldownUntil = new HashMap<>();
    private final Map<WorldPos, class_3213> bellProgressBars = new HashMap<>();
    private final Map<UUID, Integer> bellGatherDeadline = new HashMap<>();
    private final Set<UUID> bellRepelling = new HashSet<>();
    private final Map<UUID, class_2338> bellRepelTarget = new HashMap<>();
    private final Map<UUID, class_2338> bellAnimalGatherTarget = new HashMap<>();
    private final Map<UUID, Integer> bellAnimalGatherUntil = new HashMap<>();
    private final Map<UUID, Integer> bellAnimalGatherDeadline = new HashMap<>();
    private final Set<UUID> bellAnimalRepelling = new HashSet<>();
    private final Map<UUID, class_2338> bellAnimalRepelTarget = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();
    private final Map<UUID, Long> animalFeedCooldowns = new HashMap<>();

    /**
     * Clears every map and counter so a new server start inherits nothing from the previous one.
     * persistentState stays null until loadPersistentState succeeds.
     */
    public void resetForServerStart() {
        persistentState = null;
        preparedOrderFoods.clear();
        cookingIngredientItems.clear();
        forageFishIngredientCache.clear();
        forageSectionIndexes.clear();
        pendingForageSectionIndexes.clear();
        queuedForageSectionIndexes.clear();
        preparedOrderFoodsReady = false;
        flags.clear();
        itemFrameFlags.clear();
        guideFlags.clear();
        attractionFlags.clear();
        boundaryWanderingAllowedFlags.clear();
        tables.clear();
        activeTables.clear();
        tablePositionsByFlag.clear();
        nextTableCacheRefresh.clear();
        dirtyTableCaches.clear();
        suppressedBarrelsByFlag.clear();
        nextBarrelCacheRefresh.clear();
        dirtyBarrelCaches.clear();
        suppressedCauldronsByFlag.clear();
        nextCauldronCacheRefresh.clear();
        dirtyCauldronCaches.clear();
        assistantBarrelsByFlag.clear();
        nextAssistantBarrelCacheRefresh.clear();
        dirtyAssistantBarrelCaches.clear();
        primaryMenuBarrels.clear();
        pendingPrimaryMenuSelections.clear();
        primaryMenuWaxOnUntil.clear();
        assignments.clear();
        goals.clear();
        legendaryGourmetAssignments.clear();
        legendaryGourmetGoals.clear();
        legendaryGourmetFlags.clear();
        legendaryGourmetDespawnAt.clear();
        spawningLegendaryGourmets.clear();
        legendaryGourmetPlayerReturnSinceTick.clear();
        nextLegendaryGourmetRollDay.clear();
        feedCooldowns.clear();
        regularCustomers.clear();
        bellGatherTarget.clear();
        bellGatherUntil.clear();
        bellGoals.clear();
        bellGatherWindowEnd.clear();
        loggedTablePositions.clear();
        bellGatherCooldownUntil.clear();
        bellProgressBars.clear();
        bellGatherDeadline.clear();
        bellRepelling.clear();
        bellRepelTarget.clear();
        bellAnimalGatherTarget.clear();
        bellAnimalGatherUntil.clear();
        bellAnimalGatherDeadline.clear();
        bellAnimalRepelling.clear();
        bellAnimalRepelTarget.clear();
        animalAssignments.clear();
        animalGoals.clear();
        animalFeedCooldowns.clear();
        animalOrderDisplayUuids.clear();
        shopAssistantAssignments.clear();
        tickUuidSnapshot.clear();
        tickFlagSnapshot.clear();
        reservedAssistantCustomerScratch.clear();
        catShopAssistantUuids.clear();
        catAssistantOwnerSleepActive.clear();
        catAssistantDisplayUuids.clear();
        dogShopAssistantUuids.clear();
        dogAssistantDisplayUuids.clear();
        foxShopAssistantUuids.clear();
        foxAssistantDisplayUuids.clear();
        foxChefWaxOnUntil.clear();
        protectedPlayerBeds.clear();
        protectedAssistantBeds.clear();
        fluffyAssistantBeds.clear();
        invalidatedPlayerBedBindings.clear();
        invalidatedAssistantBedBindings.clear();
        assistantFollowToggleCooldownUntil.clear();
        assistantFollowTeleportConfirmAt.clear();
        assistantFollowTeleportDeadline.clear();
        assistantPvpCommentCooldowns.clear();
        retreatAggroSuppressedUntil.clear();
        pendingCustomerStateRestores.clear();
        nextAnimalRollTime.clear();
        animalQueueActiveDays.clear();
        pendingFlagCustomerRefills.clear();
        // Queue ordering restarts from zero. Sequence numbers from an earlier server run are never
        // compared against new ones, because every queue is cleared above.
        customerQueueSequence = 0L;
        animalMouthRewards.clear();
        animalRewardFollowerItem.clear();
        rewardClaimWatches.clear();
        villagerReviewEffects.clear();
        animalReviewEffects.clear();
        legendaryGourmetReviewEffects.clear();
        villagerReviewDebugPlayers.clear();
        pendingChunkSweeps.clear();
        forceNextSpecialOrder = false;
        forceNextDrinkSpecialOrder = false;
        forceNextAnimalReward = false;
        forceNextLegendaryGourmetFiveStar = false;
        forceNextVillagerFiveStar = false;
        forceNextFoxChef = false;
        forceNextDogBrewer = false;
        rareReviewTestMode = false;
        // -1 marks "not rolled yet" for both the luck day and its percent.
        luckRollDay = -1;
        luckRollPercent = -1;
        tickCounter = 0;
        currentPersistentTime = 0L;
    }

    /**
     * Replaces the in-memory copies of saved state with what is stored under "evneza_data". It
     * must run after resetForServerStart, because maps that are not persisted are only cleared
     * there.
     */
    public void loadPersistentState(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        // Without an overworld there is nowhere to read from. persistentState stays null and all
        // maps keep their current contents.
        if (overworld == null) {
            return;
        }
        this.persistentState = (EvneZaPersistentState) overworld.method_17983().method_17924(
                EvneZaPersistentState::fromNbt,
                EvneZaPersistentState::new,
                "evneza_data");
        flags.clear();
        flags.putAll(persistentState.flags);
        itemFrameFlags.clear();
        itemFrameFlags.putAll(persistentState.itemFrameFlags);
        guideFlags.clear();
        guideFlags.putAll(persistentState.guideFlags);
        attractionFlags.clear();
        attractionFlags.addAll(persistentState.attractionFlags);
        boundaryWanderingAllowedFlags.clear();
        boundaryWanderingAllowedFlags.addAll(persistentState.boundaryWanderingAllowedFlags);
        // Drops wandering permissions for positions that no longer have a saved flag, so the set
        // stays a subset of flags' keys.
        boundaryWanderingAllowedFlags.retainAll(flags.keySet());
        // Position caches are never persisted. They are emptied here and rebuilt lazily from the
        // dirty sets below.
        tablePositionsByFlag.clear();
        nextTableCacheRefresh.clear();
        dirtyTableCaches.clear();
        suppressedBarrelsByFlag.clear();
        nextBarrelCacheRefresh.clear();
        dirtyBarrelCaches.clear();
        suppressedCauldronsByFlag.clear();
        nextCauldronCacheRefresh.clear();
        dirtyCauldronCaches.clear();
        assistantBarrelsByFlag.clear();
        nextAssistantBarrelCacheRefresh.clear();
        dirtyAssistantBarrelCaches.clear();
        primaryMenuBarrels.clear();
        primaryMenuBarrels.putAll(persistentState.primaryMenuBarrels);
        pendingPrimaryMenuSelections.clear();
        primaryMenuWaxOnUntil.clear();
        // Only flags whose value is TRUE get their caches marked for rebuild. A flag stored as
        // false or null keeps empty caches until something else marks it dirty.
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                dirtyTableCaches.add(entry.getKey());
                dirtyBarrelCaches.add(entry.getKey());
                dirtyCauldronCaches.add(entry.getKey());
                dirtyAssistantBarrelCaches.add(entry.getKey());
            }
        }
        tables.clear();
        activeTables.clear();
        for (Map.Entry<WorldPos, EvneZaPersistentState.SlotSnapshot[]> entry : persistentState.tables.entrySet()) {
            TableData table = new TableData(entry.getKey());
            EvneZaPersistentState.SlotSnapshot[] snapshots = entry.getValue();
            // Copies only as many slots as both arrays share. With 5 snapshots and 4 display
            // slots, the fifth is dropped. With 3 snapshots, slot 4 keeps TableData's initial
            // contents.
            for (int index = 0; index < snapshots.length && index < table.displayItemStacks.length; index++) {
                EvneZaPersistentState.SlotSnapshot snapshot = snapshots[index];
                // Null or empty saved stacks are skipped, so that slot's claimed flag is also left
                // at its initial value.
                if (snapshot != null && snapshot.stack() != null && !snapshot.stack().method_7960()) {
                    table.displayItemStacks[index] = snapshot.stack().method_7972();
                    table.displayItemClaimed[index] = snapshot.claimed();
                }
            }
            tables.put(entry.getKey(), table);
            // activeTables is derived from table contents rather than saved, so it always matches
            // what was just loaded.
            if (isTableRuntimeActive(table)) {
                activeTables.add(entry.getKey());
            }
        }
        // Saved cooldowns are absolute game-time ticks, so expiry is judged against the
        // overworld's current time.
        long currentTime = overworld.method_8510();
        feedCooldowns.clear();
        regularCustomers.clear();
        persistentState.villagerCooldowns.forEach((uuid, until) -> {
            // Strictly greater: a cooldown saved as 1200 and loaded at time 1200 is already over
            // and is not restored.
            if (until > currentTime) {
                feedCooldowns.put(uuid, until);
            }
        });
        // Regular customer records carry no expiry and are always restored in full.
        persistentState.regularCustomers.forEach((uuid, snapshot) -> regularCustomers.put(
                uuid,
                new RegularCustomerData(snapshot.mealCount(), snapshot.gaveFiveStar())));
        protectedPlayerBeds.clear();
        protectedPlayerBeds.putAll(persistentState.protectedPlayerBeds);
        protectedAssistantBeds.clear();
        protectedAssistantBeds.putAll(persistentState.protectedAssistantBeds);
        fluffyAssistantBeds.clear();
        fluffyAssistantBeds.addAll(persistentState.fluffyAssistantBeds);
        invalidatedPlayerBedBindings.clear();
        invalidatedPlayerBedBindings.addAll(persistentState.invalidatedPlayerBedBindings);
        invalidatedAssistantBedBindings.clear();
        invalidatedAssistantBedBindings.addAll(persistentState.invalidatedAssistantBedBindings);
        animalFeedCooldowns.clear();
        persistentState.animalCooldowns.forEach((uuid, until) -> {
            if (until > currentTime) {
                animalFeedCooldowns.put(uuid, until);
            }
        });
        nextAnimalRollTime.clear();
        nextAnimalRollTime.putAll(persistentState.nextAnimalRollTimes);
        animalQueueActiveDays.clear();
        animalQueueActiveDays.putAll(persistentState.animalQueueActiveDays);
        nextLegendaryGourmetRollDay.clear();
        nextLegendaryGourmetRollDay.putAll(persistentState.nextLegendaryRollDays);
        animalMouthRewards.clear();
        // Reward stacks are restored even for animals not currently loaded. They are only tied
        // back to an entity in restoreAnimalRewardState.
        persistentState.animalRewards.forEach((uuid, reward) ->
                animalMouthRewards.put(uuid, reward.stack().method_7972()));
        // Restore saved state for entities still waiting on it; unresolved ones stay pending.
        for (UUID uuid : new HashSet<>(pendingCustomerStateRestores)) {
            class_1297 entity = findLivingEntity(server, uuid);
            // Entities that cannot be found, or that are not in a server world, stay in the
            // pending set for a later attempt.
            if (entity == null || !(entity.method_37908() instanceof class_3218 world)) {
                continue;
            }
            restoreReviewStateFromTag(entity);
            // Legendary gourmets take only the gourmet restore path. All other entities get
            // customer and attraction state, and eligible animals also get their reward state.
            if (entity instanceof class_3989 trader && isLegendaryGourmet(trader)) {
                restoreLegendaryGourmetStateFromTag(trader, world, true);
            } else {
                restoreCustomerStateFromTag(entity, world);
                restoreAttractionRouteFromTag(entity, world);
                if (entity instanceof class_1308 animal && isEligibleAnimal(animal)) {
                    restoreAnimalRewardState(animal, world);
                }
            }
            // Removing here is allowed because the loop walks a copy of the set. Removing from the
            // live set while iterating it would throw ConcurrentModificationException.
            pendingCustomerStateRestores.remove(uuid);
        }
        EvneZa.LOGGER.info("[EvneZa] restored {} flags from persistent state.", flags.size());
    }

    /**
     * Builds a multi-line status text comparing live counts with the counts held in
     * persistentState. It only reads state.
     */
    public String debugPersistenceStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("persistentState \u95c1\u8bf2\u6d77\u93b3\u64bb\u5e49\u9647\u9287\u6130\u5d18\u923a\u509a\u5f3f\u95c1\u7ed8\u5295\u9421\u3126\u6168? ")
                .append(this.persistentState != null).append("\n");
        sb.append("\u95c2\u4f78\u642b\u9866\ue0a6\u5f32\u5a4a\u581d\u7909\u6fee\u693b\u5053\u95b5\u55d5\u7dda\u9a9e\u5b2e\u6543\u9227\ue102\u733e?flags \u95c2\u5099\u6d47\u5997\u3125\ue703\u93ba\u6940\u7840\u95b9\u60f0\u68c4\u95c2? ")
                .append(this.flags.size()).append("\n");
        sb.append("\u95c2\u4f78\u642b\u9866\ue0a6\u5f32\u5a4a\u581d\u7909\u6fee\u693b\u5053\u95b5\u55d5\u7dda\u9a9e\u5b2e\u6543\u9227\ue102\u733e?tables \u95c2\u5099\u6d47\u5997\u3125\ue703\u93ba\u6940\u7840\u95b9\u60f0\u68c4\u95c2? ")
                .append(this.tables.size()).append("\n");
        // Counts tables that have at least one non-null display UUID, not the total number of
        // displayed items.
        int tablesWithFood = 0;
        for (TableData table : this.tables.values()) {
            for (UUID uuid : table.displayItemUuids) {
                if (uuid != null) {
                    tablesWithFood++;
                    // Stops after the first match, so each table adds at most 1. For example, a
                    // table with three displayed items still counts once.
                    break;
                }
            }
        }
        sb.append("\u95c2\u4f78\u642b\u9866\ue0a6\u5f32\u5a4a\u581d\u7909\u6fee\u693b\u5053\u95b5\u55d5\u7dda\u9a9e\u5b2e\u6543\u9227\ue102\u733e\u5ba5\u590b\u7160\u7f01\u5b2d\u6cd5\u6d60\u6d9a\u7d12\u9418\u51b2\u7b12\u6924\ue044\u5570\u9227\ue10a\u7d86\u9353\u6b13\u5f38\u93c2\u6b3e\u7186\u745c\u5d85\ue7c7\u951f\u72b2\u7b9a\u95b8\u6135\u5596\u7ec0\u5b2b\u3044\u93ba\u622d\u69f9\u95ba\u5097\u5053\u95c2\u4f7d\ue1e7\u701b\u2543\u7c99\u93ba\u6940\u7909\u95ba\u5d8e\u53bc\u59f9\u67e5\u67e3\u93c2\u57ae\u6091\u95bb? ")
                .append(tablesWithFood).append("\n");
        sb.append("\u95c1\u8bf2\u9ab8\u940f\u6c2c\ue7ff\u59d7\u20ac\u9a9e\u5a43\u60d4\u928a\u5b2a\u6d2d\u9369\uffe0\u5d28\u9854\u95f4\u54d7\u95c2\u4f7a\u7876\u9353\u6fcb\u3003\u935b\u5b58\u2495\u6fee\u693b\u5053\u95ba\u5c7e\u7a16\u9866\u866b\u3044\u928a\u30ef\u8eac\u9498\u71bc\u67d5\u936b\u6fd0\u69f9\u95b8\u5b2a\ue0c9\u93cc\u5d87\u60b0\u9225\u5145\u58d5\u95c2\u4f80\u20ac\u6d9a\u2512\u95b8\u65bf\u79f4\u9855\u30e9\u5d1f\u9850\ue0a2\u6091\u95c1\u7cd5\u525d\u9868\u5fd3\u039b\u6e1a\u20ac\u59ca? ")
                .append(pendingChunkSweeps.size()).append("\n");
        // The persisted counts are shown only when loading has assigned persistentState. Before
        // that, the fallback line explains the null.
        if (this.persistentState != null) {
            sb.append("\u95c2\u4f7d\ue1e7\u701b\u2543\u7c99\u93ba\u66df\u61cc\u95c2?flags \u95c2\u5099\u6d47\u5997\u3125\ue703\u93ba\u6940\u7840\u95b9\u60f0\u68c4\u95c2? ")
                    .append(this.persistentState.flags.size()).append("\n");
            sb.append("\u95c2\u4f7d\ue1e7\u701b\u2543\u7c99\u93ba\u66df\u61cc\u95c2?tables \u95c2\u5099\u6d47\u5997\u3125\ue703\u93ba\u6940\u7840\u95b9\u60f0\u68c4\u95c2? ")
                    .append(this.persistentState.tables.size());
        } else {
            sb.append("persistentState is null; loadPersistentState has not completed yet.");
        }
        return sb.toString();
    }

}
