package com.evneza.manager;
import com.evneza.block.ModBlocks;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.WorldPos;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1304;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4050;
import net.minecraft.class_4168;
import net.minecraft.server.MinecraftServer;

/**
 * Central server-side state for shop flags, attraction banners and the villagers sent to them. A
 * flag counts as open only when its value in flags is Boolean.TRUE, and open flags are the only
 * ones that recruit or receive customers. The per-flag caches are rebuilt lazily when marked
 * dirty, when missing, or, for barrels and tables, when their timer runs out.
 */
public class ShopManager {
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();
    private final Set<WorldPos> attractionFlags = new HashSet<>();

    private record AttractionPath(WorldPos shopFlag, List<WorldPos> nodes) {}
    private final Map<WorldPos, TableData> tables = new HashMap<>();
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
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> goals = new HashMap<>();
    private EvneZaPersistentState persistentState;
    private long customerQueueSequence;
    private int tickCounter = 0;

    /**
     * Unlike the barrel and table caches, this one is rebuilt only when marked dirty or missing.
     * It does not rescan on a timer.
     */
    private void refreshSuppressedCauldronCacheIfNeeded(class_3218 world, WorldPos flagKey) {
        // The dirty mark is removed first so it is always consumed. If containsKey came first and
        // was false, remove would be skipped and the leftover mark would force a second rescan on
        // the next call.
        boolean shouldRefresh = this.dirtyCauldronCaches.remove(flagKey) || !this.suppressedCauldronsByFlag.containsKey(flagKey);
        if (!shouldRefresh) {
            return;
        }
        Set<class_2338> cauldrons = new HashSet<>();
        class_2338 base = flagKey.pos;
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        boolean isItemFrame = this.itemFrameFlags.containsKey(flagKey);
        final int minY = isItemFrame ? -5 : -6;
        final int maxY = isItemFrame ? 20 : 6;
        // The scan box is 31 x 31 columns. With -6..6 that is 31*31*13 = 12,493 cells, and
        // item-frame flags (-5..20) cover 31*31*26 = 24,986. Unloaded cells are skipped and stay
        // out of the cache until the next rescan.
        for (int x = -15; x <= 15; ++x) {
            for (int z = -15; z <= 15; ++z) {
                for (int y = minY; y <= maxY; ++y) {
                    mutablePos.method_10103(base.method_10263() + x, base.method_10264() + y, base.method_10260() + z);
                    if (!world.method_22340(mutablePos) || !this.isCauldronBlock(world, mutablePos)) continue;
                    // The cursor is reused for every cell, so the set stores method_10062() of it
                    // and never the cursor itself.
                    cauldrons.add(mutablePos.method_10062());
                }
            }
        }
        this.suppressedCauldronsByFlag.put(flagKey, cauldrons);
        this.nextCauldronCacheRefresh.put(flagKey, this.tickCounter + 600);
    }

    private void refreshSuppressedBarrelCacheIfNeeded(class_3218 world, WorldPos flagKey) {
        int nextRefresh = this.nextBarrelCacheRefresh.getOrDefault(flagKey, 0);
        boolean shouldRefresh = this.dirtyBarrelCaches.remove(flagKey) || !this.suppressedBarrelsByFlag.containsKey(flagKey) || this.tickCounter >= nextRefresh;
        if (!shouldRefresh) {
            return;
        }
        Set<class_2338> barrels = new HashSet<>();
        class_2338 base = flagKey.pos;
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        boolean isItemFrame = this.itemFrameFlags.containsKey(flagKey);
        final int minY = isItemFrame ? -5 : -6;
        final int maxY = isItemFrame ? 20 : 6;
        for (int x = -15; x <= 15; ++x) {
            for (int z = -15; z <= 15; ++z) {
                for (int y = minY; y <= maxY; ++y) {
                    mutablePos.method_10103(base.method_10263() + x, base.method_10264() + y, base.method_10260() + z);
                    if (!world.method_22340(mutablePos) || !ModBlocks.isMenuBarrel(world.method_8320(mutablePos).method_26204())) continue;
                    barrels.add(mutablePos.method_10062());
                }
            }
        }
        this.suppressedBarrelsByFlag.put(flagKey, barrels);
        this.nextBarrelCacheRefresh.put(flagKey, this.tickCounter + 600);
        // Runs after the cache is stored, on the freshly found candidates.
        this.ensurePrimaryMenuBarrelFromCandidates(world, flagKey, barrels, true);
    }

    /**
     * Kept separate from the suppressed-barrel cache, with its own dirty set and timer. The same
     * scan also runs every 600 ticks here.
     */
    private Set<class_2338> getAssistantBarrels(class_3218 world, WorldPos flagKey) {
        int nextRefresh = this.nextAssistantBarrelCacheRefresh.getOrDefault(flagKey, 0);
        boolean shouldRefresh = this.dirtyAssistantBarrelCaches.remove(flagKey)
                || !this.assistantBarrelsByFlag.containsKey(flagKey)
                || this.tickCounter >= nextRefresh;
        if (shouldRefresh) {
            Set<class_2338> barrels = new HashSet<>();
            class_2338 base = flagKey.pos;
            class_2338.class_2339 mutablePos = new class_2338.class_2339();
            boolean isItemFrame = this.itemFrameFlags.containsKey(flagKey);
            final int minY = isItemFrame ? -5 : -6;
            final int maxY = isItemFrame ? 20 : 6;
            for (int x = -15; x <= 15; ++x) {
                for (int z = -15; z <= 15; ++z) {
                    for (int y = minY; y <= maxY; ++y) {
                        mutablePos.method_10103(base.method_10263() + x, base.method_10264() + y, base.method_10260() + z);
                        if (!world.method_22340(mutablePos) || !ModBlocks.isMenuBarrel(world.method_8320(mutablePos).method_26204())) continue;
                        barrels.add(mutablePos.method_10062());
                    }
                }
            }
            this.assistantBarrelsByFlag.put(flagKey, barrels);
            this.nextAssistantBarrelCacheRefresh.put(flagKey, this.tickCounter + 600);
        }
        return this.assistantBarrelsByFlag.getOrDefault(flagKey, Set.of());
    }

    private void refreshTableCacheIfNeeded(class_3218 world, WorldPos flagKey) {
        int nextRefresh = this.nextTableCacheRefresh.getOrDefault(flagKey, 0);
        boolean shouldRefresh = this.dirtyTableCaches.remove(flagKey) || !this.tablePositionsByFlag.containsKey(flagKey) || this.tickCounter >= nextRefresh;
        if (!shouldRefresh) {
            return;
        }
        Set<WorldPos> cached = new HashSet<>();
        class_2338 base = flagKey.pos;
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        boolean isItemFrame = this.itemFrameFlags.containsKey(flagKey);
        final int minY = isItemFrame ? -5 : -6;
        final int maxY = isItemFrame ? 20 : 6;
        for (int x = -15; x <= 15; ++x) {
            for (int z = -15; z <= 15; ++z) {
                for (int y = minY; y <= maxY; ++y) {
                    mutablePos.method_10103(base.method_10263() + x, base.method_10264() + y, base.method_10260() + z);
                    // Non-item-frame flags also drop cells past squared distance 225 (radius 15),
                    // which trims the corners of the box. Item-frame flags keep the whole box.
                    if (!isItemFrame && mutablePos.method_10262(base) > 225.0 || !world.method_22340(mutablePos) || !this.isValidTableForUse(world, mutablePos)) continue;
                    WorldPos tablePos = new WorldPos(world.method_27983(), mutablePos.method_10062());
                    // Table entries are created on first sight and their capacity is recomputed on
                    // every rescan.
                    TableData data = this.tables.computeIfAbsent(tablePos, TableData::new);
                    this.refreshTableCapacity(world, data);
                    cached.add(tablePos);
                }
            }
        }
        this.tablePositionsByFlag.put(flagKey, cached);
        // The period is 1200..1319 ticks. floorMod keeps the offset non-negative for negative
        // hashes (hash -7 gives 113), and it spreads different flags over different rescan ticks.
        this.nextTableCacheRefresh.put(flagKey, this.tickCounter + 1200 + Math.floorMod(flagKey.hashCode(), 120));
    }

    private void tickAttractionBannerNetwork(MinecraftServer server) {
        // Runs every 40 ticks. The pruning pass comes before recruiting so no route is built
        // through a banner that is gone.
        if (this.tickCounter % 40 != 0 || this.attractionFlags.isEmpty()) {
            return;
        }

        boolean persistentChanged = false;
        Iterator<WorldPos> iterator = this.attractionFlags.iterator();
        while (iterator.hasNext()) {
            WorldPos nodePos = iterator.next();
            class_3218 world = server.method_3847(nodePos.dimension);
            // Only drop banners that are loaded and verifiably gone.
            if (world == null || !world.method_22340(nodePos.pos) || ModBlocks.isAttractionBanner(world.method_8320(nodePos.pos).method_26204())) {
                continue;
            }
            // Removal goes through the iterator because the set is being iterated.
            iterator.remove();
            persistentChanged = true;
        }
        if (persistentChanged) {
            this.syncAttractionFlagsToPersistentState();
        }

        for (WorldPos source : new ArrayList<>(this.attractionFlags)) {
            class_3218 world = server.method_3847(source.dimension);
            // Banners already within range of an open shop do not recruit, and none recruit at
            // night.
            if (world == null || this.isNightTime(world) || this.isInsideAnyOpenShop(source)) {
                continue;
            }
            AttractionPath path = this.findAttractionPathFrom(world, source);
            if (path == null) {
                continue;
            }
            // At most 6 villagers are queued per shop flag. With 4 already queued, cap is 2.
            int cap = 6 - this.countVillagerQueuedForFlag(path.shopFlag());
            if (cap <= 0) {
                continue;
            }

            // This box matches the 15 horizontal / 6 vertical range used by isWithinFlagRange.
            class_238 area = new class_238(source.pos).method_1009(15.0, 6.0, 15.0);
            List<class_1646> villagers = world.method_8390(class_1646.class, area, villager ->
                    !this.isShopAssistant(villager)
                            && this.shouldAssignVillagerCustomer(villager));
            // Nearest villagers to the banner are taken first.
            villagers.sort(Comparator.comparingDouble(villager -> villager.method_5707(class_243.method_24953(source.pos))));
            for (class_1646 villager : villagers) {
                // The test runs before the decrement, so cap 2 admits exactly two villagers.
                if (cap-- <= 0) {
                    break;
                }
                this.assignAttractionVillager(villager, path);
            }
        }
    }

    /**
     * Does nothing before persistent state is set. Otherwise the saved set is replaced wholesale
     * and marked for saving.
     */
    private void syncAttractionFlagsToPersistentState() {
        if (this.persistentState == null) {
            return;
        }
        this.persistentState.attractionFlags.clear();
        this.persistentState.attractionFlags.addAll(this.attractionFlags);
        this.persistentState.method_80();
    }

    private boolean isInsideAnyOpenShop(WorldPos nodePos) {
        for (Map.Entry<WorldPos, Boolean> entry : this.flags.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue()) || !entry.getKey().dimension.equals(nodePos.dimension)) {
                continue;
            }
            if (this.isWithinFlagRange(entry.getKey(), nodePos.pos, 15, 6)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks, across open flags in the source's dimension, the route with the fewest banners. The
     * first node is the source, and the last is a banner within range of the shop. Returns null if
     * no open shop can be reached.
     */
    private AttractionPath findAttractionPathFrom(class_3218 world, WorldPos source) {
        AttractionPath best = null;
        for (Map.Entry<WorldPos, Boolean> entry : this.flags.entrySet()) {
            WorldPos shopFlag = entry.getKey();
            if (!Boolean.TRUE.equals(entry.getValue()) || !shopFlag.dimension.equals(source.dimension)) {
                continue;
            }

            // Breadth-first search over banners, each hop getting closer to the shop.
            ArrayDeque<WorldPos> queue = new ArrayDeque<>();
            Map<WorldPos, WorldPos> previous = new HashMap<>();
            Set<WorldPos> visited = new HashSet<>();
            queue.add(source);
            visited.add(source);

            WorldPos reached = null;
            while (!queue.isEmpty()) {
                WorldPos current = queue.removeFirst();
                // A source already within range yields a one-node route.
                if (this.isWithinFlagRange(shopFlag, current.pos, 15, 6)) {
                    reached = current;
                    break;
                }
                double currentDistance = current.pos.method_10262(shopFlag.pos);
                ArrayList<WorldPos> neighbors = new ArrayList<>();
                for (WorldPos node : this.attractionFlags) {
                    if (visited.contains(node) || !node.dimension.equals(source.dimension)) {
                        continue;
                    }
                    int dx = Math.abs(node.pos.method_10263() - current.pos.method_10263());
                    int dz = Math.abs(node.pos.method_10260() - current.pos.method_10260());
                    int dy = Math.abs(node.pos.method_10264() - current.pos.method_10264());
                    // A hop may span at most 30 blocks on x and z each and 12 on y.
                    if (Math.max(dx, dz) > 30 || dy > 12) {
                        continue;
                    }
                    // Every hop must be strictly closer to the shop, so distance keeps shrinking
                    // and the search cannot cycle.
                    if (node.pos.method_10262(shopFlag.pos) < currentDistance) {
                        neighbors.add(node);
                    }
                }
                neighbors.sort(Comparator.comparingDouble(node -> node.pos.method_10262(shopFlag.pos)));
                for (WorldPos neighbor : neighbors) {
                    // Nodes are marked visited when queued, so each banner enters the queue at
                    // most once per flag.
                    visited.add(neighbor);
                    previous.put(neighbor, current);
                    queue.addLast(neighbor);
                }
            }
            if (reached == null) {
                continue;
            }
            ArrayList<WorldPos> route = new ArrayList<>();
            WorldPos cursor = reached;
            while (cursor != null) {
                route.add(cursor);
                cursor = previous.get(cursor);
            }
            // The previous links run from the shop end back to the source, so the list is reversed
            // to start at the source.
            Collections.reverse(route);
            // On equal length the flag found first is kept.
            if (best == null || route.size() < best.nodes().size()) {
                best = new AttractionPath(shopFlag, route);
            }
        }
        return best;
    }

    private void assignAttractionVillager(class_1646 villager, AttractionPath path) {
        this.wakeVillagerForShop(villager);
        VillagerAssignment assignment = new VillagerAssignment(path.shopFlag());
        assignment.state = VillagerAssignment.State.ROUTING_IN;
        // A fresh, increasing sequence number orders this villager among queued customers.
        assignment.queueSequence = ++this.customerQueueSequence;
        assignment.previousCustomName = villager.method_5797();
        assignment.previousCustomNameVisible = villager.method_5807();
        assignment.attractionOrigin = villager.method_24515().method_10062();
        assignment.attractionRoute = new ArrayList<>(path.nodes());
        assignment.attractionRouteIndex = 0;
        // Each hop gets 900 ticks before the villager gives up and heads back.
        assignment.attractionRouteTimer = 900;
        assignment.standPoint = null;
        this.assignments.put(villager.method_5667(), assignment);
        this.syncAttractionRouteTag(villager, assignment);

        ShopVillagerGoal goal = new ShopVillagerGoal(villager);
        this.goals.put(villager.method_5667(), goal);
        ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6277(0, goal);
        // Stopping navigation and clearing the vanilla walk target keeps old movement from
        // competing with the goal added above.
        villager.method_5942().method_6340();
        this.clearVillagerVanillaWalkTarget(villager);
    }

    /**
     * Tries the four horizontal neighbours of the banner at the villager's own Y and returns the
     * nearest safe one, or null if none is safe.
     */
    private class_2338 getAttractionApproach(class_3218 world, class_1646 villager, class_2338 banner) {
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 candidate = this.findSafeStandPoint(world, banner.method_10263() + direction.method_10148(), villager.method_31478(), banner.method_10260() + direction.method_10165());
            if (candidate == null) {
                continue;
            }
            double candidateDistance = villager.method_24515().method_10262(candidate);
            if (candidateDistance < bestDistance) {
                bestDistance = candidateDistance;
                best = candidate;
            }
        }
        return best;
    }

    private void tickAttractionRoutingIn(class_3218 world, class_1646 villager, VillagerAssignment assignment) {
        if (!Boolean.TRUE.equals(this.flags.get(assignment.flagPos)) || assignment.attractionRoute == null || assignment.attractionRoute.isEmpty()) {
            this.beginAttractionReturn(villager, assignment);
            return;
        }
        // Once past the last node the villager joins the queue, at slot 1 or later.
        if (assignment.attractionRouteIndex >= assignment.attractionRoute.size()) {
            assignment.state = VillagerAssignment.State.WAITING_SLOT;
            assignment.queuePoint = this.findFlagQueuePoint(world, assignment.flagPos, villager.method_31478(), Math.max(1, this.countVillagerQueuedForFlag(assignment.flagPos)), false);
            assignment.nextTableCheckTick = this.tickCounter;
            assignment.queueSettleUntilTick = 0;
            assignment.standPoint = null;
            this.refreshVillagerQueueLine(world, assignment.flagPos);
            return;
        }

        WorldPos targetNode = assignment.attractionRoute.get(assignment.attractionRouteIndex);
        if (!this.attractionFlags.contains(targetNode)) {
            this.beginAttractionReturn(villager, assignment);
            return;
        }
        if (assignment.standPoint == null) {
            assignment.standPoint = this.getAttractionApproach(world, villager, targetNode.pos);
        }
        // A hop with no stand point, or one whose timer has run out, ends the trip.
        if (assignment.standPoint == null || --assignment.attractionRouteTimer <= 0) {
            this.beginAttractionReturn(villager, assignment);
            return;
        }
        // Squared distance 1.5 accepts the stand point itself or an orthogonal neighbour (1) but
        // not a diagonal one (2).
        if (villager.method_24515().method_10262(assignment.standPoint) <= 1.5) {
            villager.method_5942().method_6340();
            ++assignment.attractionRouteIndex;
            assignment.attractionRouteTimer = 900;
            assignment.standPoint = null;
        } else {
            this.moveVillagerWithThrottle(villager, assignment, assignment.standPoint, 0.52);
        }
    }

    private void beginAttractionReturn(class_1646 villager, VillagerAssignment assignment) {
        if (assignment.attractionOrigin == null || assignment.attractionRoute == null) {
            this.releaseVillager(villager, assignment);
            return;
        }
        // ROUTING_IN restarts from the last node reached, LEAVING from one node before the end,
        // and any other state from the final node. A result of -1 means going straight back to the
        // origin. For example, ROUTING_IN at index 0 gives -1.
        int startIndex;
        if (assignment.state == VillagerAssignment.State.ROUTING_IN) {
            startIndex = assignment.attractionRouteIndex - 1;
        } else if (assignment.state == VillagerAssignment.State.LEAVING) {
            startIndex = assignment.attractionRoute.size() - 2;
        } else {
            startIndex = assignment.attractionRoute.size() - 1;
        }
        assignment.state = VillagerAssignment.State.ROUTING_OUT;
        assignment.attractionRouteIndex = Math.min(startIndex, assignment.attractionRoute.size() - 1);
        assignment.attractionRouteTimer = 900;
        assignment.standPoint = null;
        assignment.queuePoint = null;
        assignment.nextPathRefreshTick = 0;
        this.resetAttractionPathCorrection(assignment);
        villager.method_5673(class_1304.field_6169, class_1799.field_8037);
        this.syncAttractionRouteTag(villager, assignment);
    }

    /**
     * Walks the route backwards to the origin, then releases the villager. Banners that vanished
     * are skipped, and a hop that times out just moves on to the previous node.
     */
    private void tickAttractionRoutingOut(class_3218 world, class_1646 villager, VillagerAssignment assignment) {
        class_2338 target;
        if (assignment.attractionRouteIndex >= 0) {
            WorldPos node = assignment.attractionRoute.get(assignment.attractionRouteIndex);
            if (!this.attractionFlags.contains(node)) {
                --assignment.attractionRouteIndex;
                assignment.standPoint = null;
                this.resetAttractionPathCorrection(assignment);
                return;
            }
            if (assignment.standPoint == null) {
                assignment.standPoint = this.getAttractionApproach(world, villager, node.pos);
            }
            target = assignment.standPoint;
        } else {
            target = assignment.attractionOrigin;
        }
        if (target == null || --assignment.attractionRouteTimer <= 0) {
            if (assignment.attractionRouteIndex >= 0) {
                --assignment.attractionRouteIndex;
                assignment.attractionRouteTimer = 900;
                assignment.standPoint = null;
                this.resetAttractionPathCorrection(assignment);
            } else {
                this.releaseVillager(villager, assignment);
            }
            return;
        }
        // The looser threshold 2.25 also accepts horizontal diagonals (2), but not (1,1,1), which
        // is 3.
        if (villager.method_24515().method_10262(target) <= 2.25) {
            villager.method_5942().method_6340();
            if (assignment.attractionRouteIndex < 0) {
                this.releaseVillager(villager, assignment);
            } else {
                --assignment.attractionRouteIndex;
                assignment.attractionRouteTimer = 900;
                assignment.standPoint = null;
                this.resetAttractionPathCorrection(assignment);
            }
        } else {
            this.correctAttractionReturnPathIfStalled(villager, assignment, target);
            this.moveVillagerWithThrottle(villager, assignment, target, 0.52);
        }
    }

    /**
     * Compares distance every 20 ticks. Progress must beat the last sample by more than 0.25. Two
     * checks without progress stop navigation and force a path refresh. For example, samples 40.0,
     * 39.9, 39.8 count two stalls and trigger the reset.
     */
    private void correctAttractionReturnPathIfStalled(class_1646 villager, VillagerAssignment assignment, class_2338 target) {
        double distanceSq = villager.method_5649(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5);
        if (!target.equals(assignment.attractionPathTarget)) {
            assignment.attractionPathTarget = target.method_10062();
            assignment.attractionLastDistanceSq = distanceSq;
            assignment.attractionStalledChecks = 0;
            // The first check waits 20..24 ticks depending on entity id, so villagers are not all
            // checked on the same tick.
            assignment.attractionPathCheckTick = this.tickCounter + 20 + Math.floorMod(villager.method_5628(), 5);
            return;
        }
        if (this.tickCounter < assignment.attractionPathCheckTick) {
            return;
        }
        assignment.attractionPathCheckTick = this.tickCounter + 20;
        if (distanceSq < assignment.attractionLastDistanceSq - 0.25) {
            assignment.attractionStalledChecks = 0;
        } else {
            ++assignment.attractionStalledChecks;
        }
        assignment.attractionLastDistanceSq = distanceSq;
        if (assignment.attractionStalledChecks >= 2) {
            villager.method_5942().method_6340();
            assignment.nextPathRefreshTick = 0;
            assignment.attractionStalledChecks = 0;
            // With MAX_VALUE, the next sample always counts as progress.
            assignment.attractionLastDistanceSq = Double.MAX_VALUE;
        }
    }

    private void resetAttractionPathCorrection(VillagerAssignment assignment) {
        assignment.attractionPathCheckTick = 0;
        assignment.attractionPathTarget = null;
        assignment.attractionLastDistanceSq = Double.MAX_VALUE;
        assignment.attractionStalledChecks = 0;
    }

    private void assignVillager(class_1646 villager, WorldPos flagKey) {
        this.wakeVillagerForShop(villager);
        VillagerAssignment assignment = new VillagerAssignment(flagKey);
        assignment.queueSequence = ++this.customerQueueSequence;
        assignment.previousCustomName = villager.method_5797();
        assignment.previousCustomNameVisible = villager.method_5807();
        // First table check is delayed 0..9 ticks by UUID hash to spread the work out.
        assignment.nextTableCheckTick = this.tickCounter + Math.floorMod(villager.method_5667().hashCode(), 10);
        class_3218 world = (class_3218) villager.method_37908();
        // The count is taken before this assignment is stored, so +1 places the villager after
        // those already queued.
        assignment.queuePoint = this.findFlagQueuePoint(world, flagKey, villager.method_31478(), this.countVillagerQueuedForFlag(flagKey) + 1, false);
        assignment.nextPathRefreshTick = 0;
        assignment.queueSettleUntilTick = 0;
        this.assignments.put(villager.method_5667(), assignment);
        ShopVillagerGoal goal = new ShopVillagerGoal(villager);
        this.goals.put(villager.method_5667(), goal);
        ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6277(0, goal);
        villager.method_5942().method_6340();
        this.clearVillagerVanillaWalkTarget(villager);
    }

    /**
     * Only acts on server-world villagers during the day, leaving night sleep alone.
     */
    private void wakeVillagerForShop(class_1646 villager) {
        if (villager == null || !(villager.method_37908() instanceof class_3218 world)) {
            return;
        }
        if (this.isNightTime(world)) {
            // Do not override vanilla sleeping behavior at night.
            return;
        }
        if (villager.method_6113()) {
            villager.method_18400();
        }
        if (villager.method_18376() == class_4050.field_18078) {
            villager.method_18380(class_4050.field_18076);
        }
        if (villager.method_18868().method_18906(class_4168.field_18597)) {
            villager.method_18868().method_24526(class_4168.field_18595);
        }
    }

}
