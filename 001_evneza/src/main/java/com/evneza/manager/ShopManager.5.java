package com.evneza.manager;

import com.evneza.EvneZa;
import com.evneza.block.ModBlocks;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3989;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, TableData> tables = new HashMap<>();

    private final Set<WorldPos> dirtyBarrelCaches = new HashSet<>();
    private final Set<WorldPos> dirtyAssistantBarrelCaches = new HashSet<>();
    private final Map<WorldPos, class_2338> primaryMenuBarrels = new HashMap<>();
    private final Map<WorldPos, class_2338> pendingPrimaryMenuSelections = new HashMap<>();
    private final Map<WorldPos, Integer> primaryMenuWaxOnUntil = new HashMap<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<java.util.UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();

    private EvneZaPersistentState persistentState;

    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final List<UUID> tickUuidSnapshot = new java.util.ArrayList<>();

    private final Map<UUID, Integer> retreatAggroSuppressedUntil = new HashMap<>();
    private int tickCounter = 0;
    private long currentPersistentTime = 0L;

    private static final class PendingChunkSweep {
        final class_5321<class_1937> dimension;
        final class_1923 chunkPos;
        final int executeAtTick;

        PendingChunkSweep(class_5321<class_1937> dimension, class_1923 chunkPos, int executeAtTick) {
            this.dimension = dimension;
            this.chunkPos = chunkPos;
            this.executeAtTick = executeAtTick;
        }
    }

    private final List<PendingChunkSweep> pendingChunkSweeps = new ArrayList<>();

    private void guideMobOutOfShopRange(class_3218 world, class_1308 mob, class_2338 flagPos, double speed) {
        // Mobs outside the 15-block range are left alone. Villagers whose assignment is LEAVING
        // are not steered by this method.
        if (mob == null || !isWithinHorizontalRange(flagPos, mob.method_24515(), 15)) return;
        if (mob instanceof class_1646 villager) {
            VillagerAssignment assignment = assignments.get(villager.method_5667());
            if (assignment != null && assignment.state == VillagerAssignment.State.LEAVING) {
                return;
            }
        }
        class_2338 exit = findNearestShopBoundaryExit(world, flagPos, mob.method_24515());
        if (exit != null) {
            moveTowards(mob, exit, speed);
        }
    }

    private class_2338 findNearestShopBoundaryExit(class_3218 world, class_2338 flagPos, class_2338 current) {
        // The shop area here is the square from flag −15 to flag +15 on x and z, 31 blocks per
        // side. Example: a flag at x=100 gives minX=85 and maxX=115.
        int minX = flagPos.method_10263() - 15;
        int maxX = flagPos.method_10263() + 15;
        int minZ = flagPos.method_10260() - 15;
        int maxZ = flagPos.method_10260() + 15;
        // Clamping keeps a mob's row and column on the square, so each anchor lies straight across
        // the nearest point of an edge.
        int clampedX = Math.max(minX, Math.min(maxX, current.method_10263()));
        int clampedZ = Math.max(minZ, Math.min(maxZ, current.method_10260()));

        java.util.List<class_2338> anchors = new java.util.ArrayList<>(4);
        // Each anchor sits 2 blocks past an edge at the mob's current height. With maxX=115 the
        // east anchor is at x=117.
        anchors.add(new class_2338(maxX + 2, current.method_10264(), clampedZ));
        anchors.add(new class_2338(minX - 2, current.method_10264(), clampedZ));
        anchors.add(new class_2338(clampedX, current.method_10264(), maxZ + 2));
        anchors.add(new class_2338(clampedX, current.method_10264(), minZ - 2));
        // Anchors are sorted by squared distance to the mob, so the closest edge is searched
        // first. Null is returned only when all four searches fail.
        anchors.sort(java.util.Comparator.comparingDouble(candidateAnchor -> candidateAnchor.method_10262(current)));

        for (class_2338 anchor : anchors) {
            class_2338 standable = findStandableOutsideShopNear(world, flagPos, anchor);
            if (standable != null) {
                return standable;
            }
        }
        return null;
    }

    private class_2338 findStandableOutsideShopNear(class_3218 world, class_2338 flagPos, class_2338 anchor) {
        // The search grows in square rings up to radius 4, which means at most 9×9 columns and 5
        // heights, or 405 positions, per anchor.
        for (int radius = 0; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Inner cells were already tried at smaller radii, so only the ring's border
                    // is checked.
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    for (int dy = -2; dy <= 2; dy++) {
                        class_2338 candidate = anchor.method_10069(dx, dy, dz);
                        // A candidate still inside the shop range is never returned.
                        if (isWithinHorizontalRange(flagPos, candidate, 15)) continue;
                        if (!world.method_22340(candidate)) continue;
                        if (isStandable(world, candidate)) return candidate;
                    }
                }
            }
        }
        return null;
    }

    private Set<class_2338> scanMenuBarrels(class_3218 world, WorldPos flagKey) {
        Set<class_2338> discovered = new HashSet<>();
        class_2338 center = flagKey.pos;
        class_2338.class_2339 mutable = new class_2338.class_2339();
        // The scan covers 31×31 columns and 13 heights, 12,493 positions per call. One mutable
        // position is reused, and each hit is stored as its own copy.
        for (int dx = -15; dx <= 15; dx++) {
            for (int dz = -15; dz <= 15; dz++) {
                for (int dy = -6; dy <= 6; dy++) {
                    mutable.method_10103(
                        center.method_10263() + dx,
                        center.method_10264() + dy,
                        center.method_10260() + dz
                    );
                    if (!world.method_22340(mutable)) continue;
                    if (ModBlocks.isMenuBarrel(world.method_8320(mutable).method_26204())) {
                        discovered.add(mutable.method_10062());
                    }
                }
            }
        }
        return discovered;
    }

    private class_2338 getOrSelectPrimaryMenuBarrel(class_3218 world, WorldPos flagKey, boolean showEffect) {
        class_2338 existing = primaryMenuBarrels.get(flagKey);
        // A stored primary survives while it is in range and either fails method_22340 or is still
        // a menu barrel. Only otherwise is the full area rescanned.
        if (existing != null && isWithinMenuBarrelRange(flagKey, existing)
            && (!world.method_22340(existing) || ModBlocks.isMenuBarrel(world.method_8320(existing).method_26204()))) {
            return existing;
        }
        return ensurePrimaryMenuBarrelFromCandidates(world, flagKey, scanMenuBarrels(world, flagKey), showEffect);
    }

    private class_2338 ensurePrimaryMenuBarrelFromCandidates(
        class_3218 world,
        WorldPos flagKey,
        Set<class_2338> candidates,
        boolean showEffect
    ) {
        class_2338 existing = primaryMenuBarrels.get(flagKey);
        // An in-range primary that fails method_22340 is neither returned nor removed. It stays in
        // the map unless a candidate below replaces it, and in that case null is returned while
        // the old entry remains.
        if (existing != null) {
            if (!isWithinMenuBarrelRange(flagKey, existing)) {
                removePrimaryMenuBarrel(flagKey);
            } else if (world.method_22340(existing)) {
                if (ModBlocks.isMenuBarrel(world.method_8320(existing).method_26204())) {
                    return existing;
                }
                removePrimaryMenuBarrel(flagKey);
            }
        }

        // Candidates come from a HashSet with no fixed order. The tie-breakers (vertical offset,
        // then x, y, z) make the same barrel win every time when several are equally close.
        class_2338 selected = candidates.stream()
            .filter(pos -> isWithinMenuBarrelRange(flagKey, pos))
            .filter(world::method_22340)
            .filter(pos -> ModBlocks.isMenuBarrel(world.method_8320(pos).method_26204()))
            .min(Comparator.comparingDouble((class_2338 pos) -> pos.method_10262(flagKey.pos))
                .thenComparingInt(pos -> Math.abs(pos.method_10264() - flagKey.pos.method_10264()))
                .thenComparingInt(pos -> pos.method_10263())
                .thenComparingInt(pos -> pos.method_10264())
                .thenComparingInt(pos -> pos.method_10260()))
            .orElse(null);
        if (selected != null) {
            setPrimaryMenuBarrel(world, flagKey, selected, showEffect);
        }
        return selected;
    }

    private void setPrimaryMenuBarrel(class_3218 world, WorldPos flagKey, class_2338 barrelPos, boolean showEffect) {
        // The position is stored through method_10062, the same call the scan uses to detach
        // positions from its reused mutable cursor.
        class_2338 immutable = barrelPos.method_10062();
        class_2338 previous = primaryMenuBarrels.put(flagKey, immutable);
        pendingPrimaryMenuSelections.remove(flagKey);
        // Without an attached persistent state the selection lives in memory only.
        if (persistentState != null) {
            persistentState.primaryMenuBarrels.put(flagKey, immutable);
            persistentState.method_80();
        }
        // The highlight is keyed by the barrel's position, not the flag's. It runs for 100 ticks
        // and only when the primary actually changes, so re-selecting the same barrel shows
        // nothing.
        if (showEffect && !immutable.equals(previous)) {
            primaryMenuWaxOnUntil.put(new WorldPos(world.method_27983(), immutable), tickCounter + 100);
        }
    }

    private void removePrimaryMenuBarrel(WorldPos flagKey) {
        class_2338 removed = primaryMenuBarrels.remove(flagKey);
        pendingPrimaryMenuSelections.remove(flagKey);
        if (removed != null) {
            // The highlight is keyed by the dimension plus the old barrel position, so it can only
            // be cleared while that position is still known.
            primaryMenuWaxOnUntil.remove(new WorldPos(flagKey.dimension, removed));
        }
        if (persistentState != null) {
            persistentState.primaryMenuBarrels.remove(flagKey);
            persistentState.method_80();
        }
    }

    private void tickPendingPrimaryMenuSelections(MinecraftServer server) {
        Iterator<Map.Entry<WorldPos, class_2338>> iterator = pendingPrimaryMenuSelections.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<WorldPos, class_2338> entry = iterator.next();
            // Each entry is removed before it is checked, so a pending selection is tried exactly
            // once and dropped whether or not it succeeds. Removing it first also means the remove
            // inside setPrimaryMenuBarrel finds no key and leaves the map unchanged, so this
            // iterator stays valid.
            iterator.remove();
            // A flag that no longer exists, or one that already has a primary barrel, discards the
            // request.
            if (!flags.containsKey(entry.getKey()) || primaryMenuBarrels.containsKey(entry.getKey())) continue;
            class_3218 world = server.method_3847(entry.getKey().dimension);
            class_2338 barrelPos = entry.getValue();
            if (world == null || !world.method_22340(barrelPos) || !isWithinMenuBarrelRange(entry.getKey(), barrelPos)
                || !ModBlocks.isMenuBarrel(world.method_8320(barrelPos).method_26204())) {
                continue;
            }
            setPrimaryMenuBarrel(world, entry.getKey(), barrelPos, true);
        }
    }

    private void tickPrimaryMenuWaxOnEffects(MinecraftServer server) {
        Iterator<Map.Entry<WorldPos, Integer>> iterator = primaryMenuWaxOnUntil.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<WorldPos, Integer> entry = iterator.next();
            // Expiry is checked before the even-tick skip, so entries are also dropped on odd
            // ticks.
            if (tickCounter >= entry.getValue()) {
                iterator.remove();
                continue;
            }
            if (tickCounter % 2 != 0) continue;
            class_3218 world = server.method_3847(entry.getKey().dimension);
            class_2338 pos = entry.getKey().pos;
            if (world != null && world.method_22340(pos)) {
                world.method_14199(
                    net.minecraft.class_2398.field_29642,
                    pos.method_10263() + 0.5,
                    pos.method_10264() + 0.65,
                    pos.method_10260() + 0.5,
                    2,
                    0.35,
                    0.4,
                    0.35,
                    0.02
                );
            }
        }
    }

    public void notifyBarrelDestroyed(class_3218 world, class_2338 brokenPos) {
        // Invalidate the barrel caches of flags in this dimension whose menu barrel range covers the broken barrel
        for (Map.Entry<WorldPos, Boolean> entry : new HashMap<>(flags).entrySet()) {
            WorldPos flagKey = entry.getKey();
            if (!flagKey.dimension.equals(world.method_27983())) continue;
            if (!isWithinMenuBarrelRange(flagKey, brokenPos)) continue;
            dirtyBarrelCaches.add(flagKey);
            dirtyAssistantBarrelCaches.add(flagKey);
            // A new primary is picked right away only when the broken block was the current
            // primary. Other barrels only mark the caches dirty.
            if (brokenPos.equals(primaryMenuBarrels.get(flagKey))) {
                removePrimaryMenuBarrel(flagKey);
                getOrSelectPrimaryMenuBarrel(world, flagKey, true);
            }
        }
    }

    /** Main server tick loop. */
    public void serverTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter % 20 == 0) tickHotServeComboTimeouts();
        if (tickCounter % 5 == 0) syncHotFoodHeatHud(server);
        // When method_30002 returns null, currentPersistentTime keeps its last value.
        if (server.method_30002() != null) {
            currentPersistentTime = server.method_30002().method_8510();
        }

        tickPendingPrimaryMenuSelections(server);
        tickPrimaryMenuWaxOnEffects(server);
        tickAttractionBannerNetwork(server);

        // Run at most two due chunk sweeps per tick
        if (!pendingChunkSweeps.isEmpty()) {
            int sweepsThisTick = 0;
            java.util.Iterator<PendingChunkSweep> it = pendingChunkSweeps.iterator();
            while (it.hasNext()) {
                PendingChunkSweep pending = it.next();
                // Entries that are not yet due are skipped without counting toward the limit and
                // stay queued. Only due sweeps are capped, and the leftovers run on later ticks.
                if (tickCounter < pending.executeAtTick) continue;
                if (sweepsThisTick >= 2) break;
                class_3218 world = server.method_3847(pending.dimension);
                if (world != null) sweepGhostFoodInChunk(world, pending.chunkPos);
                it.remove();
                sweepsThisTick++;
            }
        }

        tickForageSectionIndexes(server);
        tickShopBoundaryExclusion(server);

        if (tickCounter % 20 == 0) {
            tickProtectedBedBindings(server);
            // An entry is kept through the tick equal to its value and dropped on the first
            // pruning pass after that.
            retreatAggroSuppressedUntil.entrySet().removeIf(suppressed -> suppressed.getValue() < tickCounter);
        }

        if (tickCounter % 20 == 0) syncAssistantStatusHud(server);
        refreshDisplayItems(server);

        // Tick villager assignments
        tickUuidSnapshot.clear();
        tickUuidSnapshot.addAll(assignments.keySet());
        for (UUID uuid : tickUuidSnapshot) {
            class_1646 villager = findVillager(server, uuid);
            if (villager == null) {
                // 村民不见了（死亡/区块卸载等），直接释放席位，避免状态卡死
                forceReleaseByUuid(server, uuid);
                continue;
            }
            tickVillager(server, villager);
            if (tickCounter % 20 == 0) {
                // After tickVillager this lookup can return null if the assignment was released
                // during the tick.
                VillagerAssignment assignment = assignments.get(uuid);
                syncVillagerCustomerStateTag(villager, assignment);
                syncAttractionRouteTag(villager, assignment);
            }
        }

        // Tick animal assignments
        tickUuidSnapshot.clear();
        tickUuidSnapshot.addAll(animalAssignments.keySet());
        for (UUID uuid : tickUuidSnapshot) {
            class_1308 animal = findAnimalByUuid(server, uuid);
            if (animal == null) {
                forceReleaseAnimalByUuid(server, uuid);
                continue;
            }
            tickAnimal(server, animal);
            if (tickCounter % 20 == 0) {
                syncAnimalCustomerStateTag(animal, animalAssignments.get(uuid));
            }
        }

        // Tick active legendary gourmet assignments.
        tickUuidSnapshot.clear();
        tickUuidSnapshot.addAll(legendaryGourmetAssignments.keySet());
        for (java.util.UUID uuid : tickUuidSnapshot) {
            class_3989 trader = findLegendaryGourmet(server, uuid);
            if (trader == null) {
                forceReleaseLegendaryGourmetByUuid(server, uuid);
                continue;
            }
            tickLegendaryGourmet(server, trader);
            if (tickCounter % 20 == 0) {
                syncLegendaryGourmetStateTag(trader);
            }
        }

        Set<UUID> reservedAssistantCustomers = collectReservedAssistantCustomers();
        tickShopAssistants(server, reservedAssistantCustomers);
        tickCatShopAssistants(server, reservedAssistantCustomers);
        tickDogShopAssistants(server, reservedAssistantCustomers);
        tickFoxShopAssistants(server, reservedAssistantCustomers);
        tickPendingFlagCustomerRefills(server);

        tickBellGathering(server);
        tickBellGatheringAnimals(server);
        tickBellProgressBars();
        tickBarrelJobSiteSuppression(server);
        tickCauldronJobSiteSuppression(server);
        if (tickCounter % 20 == 0) {
            syncPersistentState();
        }
        tickAnimalRewardFollowers(server);
        tickRewardClaimWatches(server);
        tickVillagerReviewEffects(server);
        tickAnimalReviewEffects(server);
        tickLegendaryGourmetReviewEffects(server);
        tickLegendaryGourmetLifecycle(server);

        // Scan the flags that are due this tick.
        for (Map.Entry<WorldPos, Boolean> entry : new HashMap<>(flags).entrySet()) {
            if (shouldScanFlagThisTick(entry.getKey())) {
                scanFlag(server, entry.getKey(), entry.getValue());
            }
        }

        if (tickCounter % 200 == 0) {
            EvneZa.LOGGER.debug("[EvneZa] Status: {} flag(s) registered, {} table(s) registered, {} villager(s) being served",
                flags.size(), tables.size(), assignments.size());
        }
    }

    private boolean isTrackedDisplayItem(UUID uuid) {
        // This is a linear walk over every table's display item list on each call.
        for (TableData table : tables.values()) {
            for (UUID u : table.displayItemUuids) {
                if (uuid.equals(u)) return true;
            }
        }
        return false;
    }

}
