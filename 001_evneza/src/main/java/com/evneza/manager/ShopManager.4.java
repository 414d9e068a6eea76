package com.evneza.manager;
import com.evneza.block.ModBlocks;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_11;
import net.minecraft.class_1439;
import net.minecraft.class_1646;
import net.minecraft.class_1767;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_4168;
import net.minecraft.class_4208;
import net.minecraft.server.MinecraftServer;

/**
 * Shop state is keyed by dimension plus position, so equal coordinates in different dimensions
 * stay separate entries.
 */
public class ShopManager {
    private static final int ITEM_FRAME_FLAG_RANGE = 15;
    private static final int MAX_VILLAGERS_PER_FLAG = 6;
    private static final int STANDARD_FLAG_VERTICAL_RANGE = 6;

    private static final int MENU_BOX_VERTICAL_RANGE = 6;

    /**
     * A flag's spatial caches are scanned once every this many ticks, at a phase taken from the
     * flag's hash so flags are spread over the cycle.
     */
    private static final int TABLE_INITIAL_SCAN_SPREAD_TICKS = 120;
    private static final int BOUNDARY_SCAN_INTERVAL_TICKS = 10;
    /**
     * Equals 15 squared, the same 15 as ITEM_FRAME_FLAG_RANGE, so it can be compared with squared
     * distances.
     */
    private static final double MENU_BOX_HORIZONTAL_RADIUS_SQ = 225.0;
    private static final int TABLE_SCAN_HORIZONTAL_RANGE = ITEM_FRAME_FLAG_RANGE;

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

    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();

    private EvneZaPersistentState persistentState;

    private final Map<UUID, class_2338> bellGatherTarget = new HashMap<>();

    private final Map<WorldPos, Integer> bellGatherWindowEnd = new HashMap<>();

    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final List<WorldPos> tickFlagSnapshot = new ArrayList<>();
    private final Map<WorldPos, Long> nextAnimalRollTime = new HashMap<>();

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private int tickCounter = 0;

    /**
     * Attraction banners in range win over shop banners whatever the distance. A flag that is not
     * an item-frame flag guides to itself. An item-frame flag with no open guide banner in range
     * yields null.
     */
    private WorldPos resolveGuideFlag(class_3218 world, WorldPos coreFlag) {
        WorldPos attractionGuide = null;
        double attractionDistanceSq = Double.MAX_VALUE;
        Iterator<WorldPos> iterator = attractionFlags.iterator();
        while (iterator.hasNext()) {
            WorldPos guide = iterator.next();
            if (!guide.dimension.equals(coreFlag.dimension) || !isWithinFlagRange(coreFlag, guide.pos, ITEM_FRAME_FLAG_RANGE, STANDARD_FLAG_VERTICAL_RANGE)) {
                continue;
            }
            // A stale attraction entry is dropped only when method_22340 holds for its position,
            // so an entry whose block cannot be read now is kept. Out-of-range entries are never
            // checked here.
            if (world.method_22340(guide.pos) && !ModBlocks.isAttractionBanner(world.method_8320(guide.pos).method_26204())) {
                iterator.remove();
                continue;
            }
            double distanceSq = guide.pos.method_10262(coreFlag.pos);
            if (distanceSq < attractionDistanceSq) {
                attractionDistanceSq = distanceSq;
                attractionGuide = guide;
            }
        }
        if (attractionGuide != null) return attractionGuide;
        if (!itemFrameFlags.containsKey(coreFlag)) return coreFlag;
        WorldPos nearest = null;
        double bestDistanceSq = Double.MAX_VALUE;
        Iterator<Map.Entry<WorldPos, Boolean>> entryIterator = guideFlags.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<WorldPos, Boolean> entry = entryIterator.next();
            WorldPos guide = entry.getKey();
            if (guide.dimension.equals(coreFlag.dimension) && isWithinItemFrameFlagRange(coreFlag, guide.pos)) {
                class_2680 state = world.method_8320(guide.pos);
                class_1767 color = ModBlocks.isOpenShopBanner(state.method_26204()) ? class_1767.field_7942
                    : ModBlocks.isClosedShopBanner(state.method_26204()) ? class_1767.field_7947 : null;
                // A block that is neither an open nor a closed shop banner is dropped from
                // guideFlags during the loop.
                if (color != class_1767.field_7942 && color != class_1767.field_7947) {
                    entryIterator.remove();
                    continue;
                }
                boolean actuallyOpen = color == class_1767.field_7942;
                // The stored open state is kept in step with the block. Closed banners stay
                // registered but are never chosen.
                if (entry.getValue() != actuallyOpen) entry.setValue(actuallyOpen);
                if (!actuallyOpen) continue;
                double distanceSq = guide.pos.method_10262(coreFlag.pos);
                if (distanceSq < bestDistanceSq) {
                    bestDistanceSq = distanceSq;
                    nearest = guide;
                }
            }
        }
        return nearest;
    }

    /**
     * Clicking a guide banner toggles the item-frame flag that contains it. If none is found, the
     * clicked position itself is toggled.
     */
    public boolean toggleBoundaryWandering(class_3218 world, class_2338 pos) {
        WorldPos clicked = new WorldPos(world.method_27983(), pos.method_10062());
        WorldPos key = guideFlags.containsKey(clicked)
            ? findContainingItemFrameFlag(world, pos, clicked)
            : clicked;
        if (key == null) key = clicked;

        boolean allowed;
        if (boundaryWanderingAllowedFlags.remove(key)) {
            allowed = false;
        } else {
            boundaryWanderingAllowedFlags.add(key);
            allowed = true;
        }
        // The saved set is replaced in full, so it always equals the in-memory set after a toggle.
        if (persistentState != null) {
            persistentState.boundaryWanderingAllowedFlags.clear();
            persistentState.boundaryWanderingAllowedFlags.addAll(boundaryWanderingAllowedFlags);
            persistentState.method_80();
        }
        return allowed;
    }

    /**
     * Capacity is recomputed on every call, so changes to the blocks around an existing table are
     * picked up.
     */
    public TableData getOrCreateTable(class_3218 world, class_2338 pos) {
        WorldPos key = new WorldPos(world.method_27983(), pos.method_10062());
        TableData table = tables.computeIfAbsent(key, TableData::new);
        refreshTableCapacity(world, table);
        activeTables.add(key);
        cacheTableForNearbyOpenFlags(key);
        return table;
    }

    private void refreshTableCapacity(class_3218 world, TableData table) {
        if (table == null) return;
        table.setFoodSlotCapacity(TableUtil.getFoodSlotCapacity(world, table.pos.pos));
        // An upside-down stair table seats one villager, any other valid table seats two.
        table.setVillagerSlotCapacity(TableUtil.isUpsideDownStairTable(world, table.pos.pos) ? 1 : 2);
    }

    public TableData getTable(WorldPos pos) {
        return tables.get(pos);
    }

    public class_2338 getCanonicalTablePosForUse(class_3218 world, class_2338 hitPos) {
        return isValidTableForUse(world, hitPos) ? hitPos.method_10062() : null;
    }

    public boolean isValidTableForUse(class_3218 world, class_2338 tablePos) {
        if (!TableUtil.isValidTable(world, tablePos)) return false;
        // Upside-down stair tables count only near a registered flag, open or closed. Other valid
        // tables count anywhere.
        return !TableUtil.isUpsideDownStairTable(world, tablePos) || isWithinRegisteredFlagTableRange(world, tablePos);
    }

    public boolean isWithinOpenFlagRange(class_3218 world, class_2338 pos) {
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            WorldPos flagKey = entry.getKey();
            // A null value counts as closed. Item-frame flags use their own range; others use a
            // 15-block square at any height.
            if (Boolean.TRUE.equals(entry.getValue())
                && flagKey.dimension.equals(world.method_27983())
                && (itemFrameFlags.containsKey(flagKey)
                    ? isWithinItemFrameFlagRange(flagKey, pos)
                    : isWithinHorizontalRange(flagKey.pos, pos, ITEM_FRAME_FLAG_RANGE))) {
                return true;
            }
        }
        return false;
    }

    public boolean isWithinRegisteredFlagRange(class_3218 world, class_2338 pos) {
        return isWithinRegisteredFlagTableRange(world, pos);
    }

    public boolean isChairReservedForCustomer(class_3218 world, class_2338 chairPos) {
        return isChairReservedForOtherCustomer(world, chairPos, null);
    }

    /**
     * A null customerUuid makes every occupied slot count. A uuid skips that customer's own slots.
     * standPoints is read with the same index as villagerSlots.
     */
    private boolean isChairReservedForOtherCustomer(class_3218 world, class_2338 chairPos, UUID customerUuid) {
        for (Map.Entry<WorldPos, TableData> entry : tables.entrySet()) {
            if (!entry.getKey().dimension.equals(world.method_27983())) continue;
            TableData table = entry.getValue();
            for (int slot = 0; slot < table.villagerSlots.length; slot++) {
                if (table.villagerSlots[slot] == null) continue;
                if (customerUuid != null && customerUuid.equals(table.villagerSlots[slot])) continue;
                if (chairPos.equals(table.standPoints[slot])) return true;
            }
        }
        return false;
    }

    private boolean isWithinRegisteredFlagTableRange(class_3218 world, class_2338 tablePos) {
        for (WorldPos flagKey : flags.keySet()) {
            if (flagKey.dimension.equals(world.method_27983())
                && (itemFrameFlags.containsKey(flagKey)
                    ? isWithinItemFrameFlagRange(flagKey, tablePos)
                    : isWithinHorizontalRange(flagKey.pos, tablePos, ITEM_FRAME_FLAG_RANGE))) {
                return true;
            }
        }
        return false;
    }

    public boolean isFlagRegistered(WorldPos pos) {
        return flags.containsKey(pos) || guideFlags.containsKey(pos);
    }

    public void notifyPotentialShopStructurePlacement(class_3218 world, class_2338 pos, boolean tablePart, boolean barrel) {
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            WorldPos flagKey = entry.getKey();
            if (!flagKey.dimension.equals(world.method_27983())) continue;
            if (barrel && isWithinMenuBarrelRange(flagKey, pos) && !primaryMenuBarrels.containsKey(flagKey)) {
            }
            // Only open flags have their caches marked dirty.
            if (!Boolean.TRUE.equals(entry.getValue())) continue;
            if (tablePart && isWithinHorizontalRange(flagKey.pos, pos, TABLE_SCAN_HORIZONTAL_RANGE)) {
                dirtyTableCaches.add(flagKey);
            }
            if (barrel && isWithinHorizontalRange(flagKey.pos, pos, TABLE_SCAN_HORIZONTAL_RANGE)) {
                dirtyBarrelCaches.add(flagKey);
            }
            if (barrel && isWithinHorizontalRange(flagKey.pos, pos, TABLE_SCAN_HORIZONTAL_RANGE)) {
                dirtyAssistantBarrelCaches.add(flagKey);
            }
        }
    }

    private boolean shouldScanFlagThisTick(WorldPos flagKey) {
        // floorMod keeps the result in 0..119 even for a negative hash. For example tickCounter
        // 100 and hash 20 give 120 mod 120 = 0, so that flag scans on this tick.
        return Math.floorMod(tickCounter + flagKey.hashCode(), TABLE_INITIAL_SCAN_SPREAD_TICKS) == 0;
    }

    private void clearFlagSpatialCaches(WorldPos flagKey) {
        tablePositionsByFlag.remove(flagKey);
        nextTableCacheRefresh.remove(flagKey);
        dirtyTableCaches.remove(flagKey);
        suppressedBarrelsByFlag.remove(flagKey);
        nextBarrelCacheRefresh.remove(flagKey);
        dirtyBarrelCaches.remove(flagKey);
        suppressedCauldronsByFlag.remove(flagKey);
        nextCauldronCacheRefresh.remove(flagKey);
        dirtyCauldronCaches.remove(flagKey);
        assistantBarrelsByFlag.remove(flagKey);
        nextAssistantBarrelCacheRefresh.remove(flagKey);
        dirtyAssistantBarrelCaches.remove(flagKey);
        nextAnimalRollTime.remove(flagKey);
    }

    /**
     * Non-item-frame flags use a squared distance of at most 225, a sphere of radius 15. A table
     * at dx = 15, dz = 15 is inside the 15-block square used elsewhere but outside here, since 225
     * + 225 = 450.
     */
    private void cacheTableForNearbyOpenFlags(WorldPos tablePos) {
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            WorldPos flagKey = entry.getKey();
            if (Boolean.TRUE.equals(entry.getValue()) && flagKey.dimension.equals(tablePos.dimension)) {
                boolean inRange = itemFrameFlags.containsKey(flagKey)
                    ? isWithinItemFrameFlagRange(flagKey, tablePos.pos)
                    : flagKey.pos.method_10262(tablePos.pos) <= MENU_BOX_HORIZONTAL_RADIUS_SQ;
                if (inRange) {
                    tablePositionsByFlag.computeIfAbsent(flagKey, ignored -> new HashSet<>()).add(tablePos);
                }
            }
        }
    }

    /**
     * Sets that become empty stay in the map.
     */
    private void removeTableFromFlagCaches(WorldPos tablePos) {
        for (Set<WorldPos> cachedTables : tablePositionsByFlag.values()) {
            cachedTables.remove(tablePos);
        }
    }

    private void markSpatialCachesDirtyForChunk(class_3218 world, class_1923 chunkPos) {
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            WorldPos flagKey = entry.getKey();
            if (!Boolean.TRUE.equals(entry.getValue()) || !flagKey.dimension.equals(world.method_27983())) {
                continue;
            }
            if (chunkIntersectsFlagRange(chunkPos, flagKey.pos, TABLE_SCAN_HORIZONTAL_RANGE)) {
                dirtyTableCaches.add(flagKey);
            }
            if (chunkIntersectsFlagRange(chunkPos, flagKey.pos, TABLE_SCAN_HORIZONTAL_RANGE)) {
                dirtyBarrelCaches.add(flagKey);
            }
            // A cauldron cache is marked dirty only for flags that have no cauldron cache yet.
            if (chunkIntersectsFlagRange(chunkPos, flagKey.pos, TABLE_SCAN_HORIZONTAL_RANGE)
                && !suppressedCauldronsByFlag.containsKey(flagKey)) {
                dirtyCauldronCaches.add(flagKey);
            }
            if (chunkIntersectsFlagRange(chunkPos, flagKey.pos, TABLE_SCAN_HORIZONTAL_RANGE)) {
                dirtyAssistantBarrelCaches.add(flagKey);
            }
        }
    }

    /**
     * Both ranges are inclusive. For example a flag at x = 20 with range 15 spans 5..35, so it
     * overlaps a chunk whose x bounds are 0..15.
     */
    private boolean chunkIntersectsFlagRange(class_1923 chunkPos, class_2338 flagPos, int range) {
        return flagPos.method_10263() + range >= chunkPos.method_8326()
            && flagPos.method_10263() - range <= chunkPos.method_8327()
            && flagPos.method_10260() + range >= chunkPos.method_8328()
            && flagPos.method_10260() - range <= chunkPos.method_8329();
    }

    /**
     * A square column (Chebyshev distance) with height ignored. Range 15 covers a 31 by 31 area.
     */
    private boolean isWithinHorizontalRange(class_2338 center, class_2338 pos, int range) {
        return Math.abs(center.method_10263() - pos.method_10263()) <= range
            && Math.abs(center.method_10260() - pos.method_10260()) <= range;
    }

    private boolean isWithinMenuBarrelRange(WorldPos flagKey, class_2338 barrelPos) {
        return isWithinFlagRange(flagKey, barrelPos, ITEM_FRAME_FLAG_RANGE, MENU_BOX_VERTICAL_RANGE);
    }

    /**
     * Each flag is handled once every 10 ticks, phased by its position's hash.
     */
    private void tickShopBoundaryExclusion(MinecraftServer server) {
        if (flags.isEmpty()) return;
        tickFlagSnapshot.clear();
        // The loop walks a copy, so calls made inside it can change flags without breaking the
        // iteration.
        tickFlagSnapshot.addAll(flags.keySet());
        for (WorldPos flagKey : tickFlagSnapshot) {
            if (Math.floorMod(tickCounter + flagKey.pos.hashCode(), BOUNDARY_SCAN_INTERVAL_TICKS) != 0) continue;
            class_3218 world = server.method_3847(flagKey.dimension);
            if (world == null || !world.method_22340(flagKey.pos)) continue;
            boolean wanderingAllowed = boundaryWanderingAllowedFlags.contains(flagKey);
            class_238 box = createFlagRangeBox(flagKey, ITEM_FRAME_FLAG_RANGE, 8);
            // Cooldown villagers and golems are pushed out even while a bell gather window is
            // active.
            if (!wanderingAllowed) {
                for (class_1646 villager : world.method_8390(class_1646.class, box,
                        villager -> shouldGuideCooldownVillagerOutOfShop(flagKey, villager))) {
                    guideMobOutOfShopRange(world, villager, flagKey.pos, 0.45D);
                }
                for (class_1439 golem : world.method_8390(class_1439.class, box,
                        golem -> shouldGuideGolemOutOfShop(flagKey, golem))) {
                    guideMobOutOfShopRange(world, golem, flagKey.pos, 0.5D);
                }
            }
            // During an active bell window near the flag, refilling and guiding ordinary villagers
            // out are both skipped.
            if (hasActiveBellGatherWindowInFlagRange(flagKey)) continue;

            // Refill runs before the wandering check, so flags that allow wandering still get
            // customers.
            refillVillagerCustomersForBoundary(world, flagKey);
            if (wanderingAllowed) continue;
            for (class_1646 villager : world.method_8390(class_1646.class, box,
                    villager -> shouldGuideVillagerOutOfShop(flagKey, villager))) {
                guideMobOutOfShopRange(world, villager, flagKey.pos, 0.45D);
            }
        }
    }

    private void refillVillagerCustomersForBoundary(class_3218 world, WorldPos flagKey) {
        // Refill only for open flags, outside night, with fewer than 6 villagers queued.
        if (!Boolean.TRUE.equals(flags.get(flagKey)) || isNightTime(world)) return;
        if (countVillagerQueuedForFlag(flagKey) >= MAX_VILLAGERS_PER_FLAG) return;
        refillVillagerCustomers(world, flagKey);
    }

    /**
     * Every expired window is pruned, including those far from this flag. The loop does not stop
     * early, so pruning always finishes. A window ends once tickCounter reaches its end value.
     */
    private boolean hasActiveBellGatherWindowInFlagRange(WorldPos flagKey) {
        if (bellGatherWindowEnd.isEmpty()) return false;
        boolean active = false;
        Iterator<Map.Entry<WorldPos, Integer>> iterator = bellGatherWindowEnd.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<WorldPos, Integer> entry = iterator.next();
            int windowEnd = entry.getValue();
            if (tickCounter >= windowEnd) {
                iterator.remove();
                continue;
            }
            WorldPos bellKey = entry.getKey();
            if (bellKey.dimension.equals(flagKey.dimension)
                && isWithinHorizontalRange(flagKey.pos, bellKey.pos, ITEM_FRAME_FLAG_RANGE)) {
                active = true;
            }
        }
        return active;
    }

    /**
     * Villagers are left alone if they are assistants, heading home or to work, assigned, under a
     * review effect, bell-gathered, or at a meeting inside the shop.
     */
    private boolean shouldGuideVillagerOutOfShop(WorldPos flagKey, class_1646 villager) {
        if (villager == null || !villager.method_5805() || villager.method_31481()) return false;
        if (!isWithinHorizontalRange(flagKey.pos, villager.method_24515(), ITEM_FRAME_FLAG_RANGE)) return false;
        UUID uuid = villager.method_5667();
        if (isVillagerCompletingFlagDeparture(flagKey, uuid)) return false;
        return !isHumanShopAssistantForBoundary(villager)
            && !isVillagerGoingToBoundHomeOrJob(flagKey, villager)
            && !assignments.containsKey(uuid)
            && !villagerReviewEffects.containsKey(uuid)
            && !bellGatherTarget.containsKey(uuid)
            && !isVillagerVanillaMeetingInsideShop(flagKey, villager);
    }

    /**
     * Unlike the general check, this one ignores review effects and bell targets and applies only
     * to villagers on cooldown.
     */
    private boolean shouldGuideCooldownVillagerOutOfShop(WorldPos flagKey, class_1646 villager) {
        if (villager == null || !villager.method_5805() || villager.method_31481()) return false;
        if (!isWithinHorizontalRange(flagKey.pos, villager.method_24515(), ITEM_FRAME_FLAG_RANGE)) return false;
        UUID uuid = villager.method_5667();
        if (isVillagerCompletingFlagDeparture(flagKey, uuid)) return false;
        return !isHumanShopAssistantForBoundary(villager)
            && !isVillagerGoingToBoundHomeOrJob(flagKey, villager)
            && !assignments.containsKey(uuid)
            && isOnCooldown((class_3218) villager.method_37908(), uuid);
    }

    private boolean isVillagerGoingToBoundHomeOrJob(WorldPos flagKey, class_1646 villager) {
        if (villager == null || villager.method_37908() == null) return false;
        return isVillagerSleepingAtBoundHome(flagKey, villager)
            || isVillagerGoingToMemoryTarget(flagKey, villager, class_4140.field_18438, class_4168.field_18597)
            || isVillagerGoingToMemoryTarget(flagKey, villager, class_4140.field_18439, class_4168.field_18596);
    }

    private boolean isVillagerSleepingAtBoundHome(WorldPos flagKey, class_1646 villager) {
        // Counts only while sleeping, with the sleeping position within 1 block horizontally and 3
        // vertically of the remembered home in this dimension.
        if (!villager.method_6113()) return false;
        return villager.method_18868().method_18904(class_4140.field_18438)
            .filter(home -> home.method_19442().equals(flagKey.dimension))
            .filter(home -> villager.method_18398()
                .map(sleepingPos -> isBlockPosNear(sleepingPos, home.method_19446(), 1))
                .orElse(false))
            .isPresent();
    }

    private boolean isVillagerGoingToMemoryTarget(
        WorldPos flagKey,
        class_1646 villager,
        class_4140<class_4208> memoryType,
        class_4168 activity
    ) {
        return villager.method_18868().method_18904(memoryType)
            .filter(target -> target.method_19442().equals(flagKey.dimension))
            .filter(target -> isVillagerWalkingTowardTarget(villager, target.method_19446())
                || villager.method_18868().method_18906(activity))
            .isPresent();
    }

    private boolean isVillagerWalkingTowardTarget(class_1646 villager, class_2338 targetPos) {
        if (targetPos == null) return false;
        // A look target or path end within 3 blocks of the target counts as walking toward it.
        if (villager.method_18868().method_18904(class_4140.field_18445)
            .map(class_4142::method_19094)
            .map(lookTarget -> isBlockPosNear(lookTarget.method_18989(), targetPos, 3))
            .orElse(false)) {
            return true;
        }
        class_11 path = villager.method_5942().method_6345();
        return path != null && isBlockPosNear(path.method_48(), targetPos, 3);
    }

    /**
     * The vertical tolerance is always 3, whatever horizontalRange is. A null position never
     * matches.
     */
    private boolean isBlockPosNear(class_2338 a, class_2338 b, int horizontalRange) {
        return a != null && b != null
            && Math.abs(a.method_10263() - b.method_10263()) <= horizontalRange
            && Math.abs(a.method_10260() - b.method_10260()) <= horizontalRange
            && Math.abs(a.method_10264() - b.method_10264()) <= 3;
    }

    private boolean isHumanShopAssistantForBoundary(class_1646 villager) {
        return villager != null
            && (isShopAssistant(villager) || shopAssistantAssignments.containsKey(villager.method_5667()));
    }

    private boolean isVillagerVanillaMeetingInsideShop(WorldPos flagKey, class_1646 villager) {
        if (!villager.method_18868().method_18906(class_4168.field_18598)) return false;
        return villager.method_18868().method_18904(class_4140.field_18440)
            .filter(meetingPoint -> meetingPoint.method_19442().equals(flagKey.dimension))
            .filter(meetingPoint -> isWithinHorizontalRange(flagKey.pos, meetingPoint.method_19446(), ITEM_FRAME_FLAG_RANGE)
                && villager.method_24515().method_10262(meetingPoint.method_19446()) <= 289.0D)
            .isPresent();
    }

    private boolean shouldGuideGolemOutOfShop(WorldPos flagKey, class_1439 golem) {
        return golem != null
            && golem.method_5805()
            && !golem.method_31481()
            && isWithinHorizontalRange(flagKey.pos, golem.method_24515(), ITEM_FRAME_FLAG_RANGE);
    }

}
