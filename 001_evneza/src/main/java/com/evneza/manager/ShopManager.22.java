package com.evneza.manager;

import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.ChairUtil;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1439;
import net.minecraft.class_1451;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_2215;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2546;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3719;

public class ShopManager {

    // -------------------------------------------------------------------------
    // Core data
    // -------------------------------------------------------------------------

    private final Map<WorldPos, Boolean> flags = new HashMap<>();

    private final Set<WorldPos> boundaryWanderingAllowedFlags = new HashSet<>();

    private final Map<WorldPos, TableData> tables = new HashMap<>();

    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();

    private final Map<UUID, class_2338> bellGatherTarget = new HashMap<>();

    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private final Random random = new Random();

    // Horizontal offsets of the eight blocks surrounding a position
    private static final int[][] TABLE_RING_OFFSETS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1},
            {-1, -1}};

    /**
     * Returns true only when the customer has been placed on the chair's stand position this tick.
     * False means it is still on its way, either pathing to an approach block or moving straight
     * at the target.
     */
    private boolean moveCustomerToChairStandPosition(class_3218 world, class_1308 customer,
                                                     class_2338 chairPos, double speed) {
        class_243 target = ChairUtil.getStandingPosition(world, chairPos);
        double dx = customer.method_23317() - target.field_1352;
        double dz = customer.method_23321() - target.field_1350;
        double dy = Math.abs(customer.method_23318() - target.field_1351);
        double targetDistanceSq = dx * dx + dz * dz;
        // 0.1024 is 0.32 squared, so the customer is within 0.32 blocks horizontally and 0.7
        // vertically. It is snapped onto the target with horizontal velocity zeroed and vertical
        // velocity kept.
        if (targetDistanceSq <= 0.1024 && dy <= 0.7) {
            customer.method_5942().method_6340();
            customer.method_18800(0.0, customer.method_18798().field_1351, 0.0);
            customer.method_5814(target.field_1352, target.field_1351, target.field_1350);
            return true;
        }

        class_2350 back = ChairUtil.getFacing(world, chairPos);
        class_2350 lowSide = back.method_10153();
        class_2350 side = back.method_10170();
        double centerX = chairPos.method_10263() + 0.5;
        double centerZ = chairPos.method_10260() + 0.5;
        double relativeX = customer.method_23317() - centerX;
        double relativeZ = customer.method_23321() - centerZ;
        double backProjection = relativeX * back.method_10148() + relativeZ * back.method_10165();
        double sideProjection = relativeX * side.method_10148() + relativeZ * side.method_10165();
        double horizontalDistanceSq = relativeX * relativeX + relativeZ * relativeZ;
        // True when both offsets from the chair centre are between 0.45 and 1.72, which covers the
        // four diagonal neighbours. A plain radius check would miss their far corners.
        boolean nearDiagonalChairNeighbor = Math.abs(relativeX) >= 0.45 && Math.abs(relativeZ) >= 0.45
                && Math.abs(relativeX) <= 1.72 && Math.abs(relativeZ) <= 1.72;
        // 2.1025 is 1.45 squared. This wider catch zone, or a diagonal neighbour, snaps the
        // customer in with a looser 1.25 vertical tolerance.
        if ((horizontalDistanceSq <= 2.1025 || nearDiagonalChairNeighbor) && dy <= 1.25) {
            customer.method_5942().method_6340();
            customer.method_18800(0.0, customer.method_18798().field_1351, 0.0);
            customer.method_5814(target.field_1352, target.field_1351, target.field_1350);
            return true;
        }
        // 0.49 is 0.7 squared. A back projection above -0.45 means the customer is not clearly on
        // the low side, which is opposite the chair's back.
        boolean behindOrBesideChair = backProjection > -0.45 && horizontalDistanceSq > 0.48999999999999994;
        // Feet between 0.08 and 1.45 above the chair's Y count as climbing over the back. In that
        // case the detour to an approach block is skipped.
        boolean steppingOverBack = customer.method_23318() > chairPos.method_10264() + 0.08
                && customer.method_23318() < chairPos.method_10264() + 1.45;
        // 0.9025 is 0.95 squared.
        boolean farFromChair = horizontalDistanceSq > 0.9025;
        // The detour only counts when an approach path was actually started. Otherwise the code
        // falls through to moving straight at the target.
        if ((farFromChair || (behindOrBesideChair && !steppingOverBack))
                && moveToReachableChairApproach(world, customer, chairPos, lowSide, speed)) {
            return false;
        }
        customer.method_5942().method_6340();
        customer.method_5962().method_6239(target.field_1352, target.field_1351, target.field_1350, speed);
        // The final method_5993() call is skipped only when the customer is on the low side, or
        // stepping over the back, and is already within 0.08 of the target height.
        if ((!behindOrBesideChair || steppingOverBack)
                && Math.abs(customer.method_23318() - target.field_1351) <= 0.08) {
            return false;
        }
        customer.method_5993().method_6233();
        return false;
    }

    /**
     * Tries the preferred side first, then the other three in the listed order. Each approach
     * point lies 1.05 blocks from the chair centre along that side. Returns true only when a new
     * path was started. It returns false both when no side qualifies and when the customer is
     * already within 0.45 (0.2025 = 0.45 squared) of the first qualifying point.
     */
    private boolean moveToReachableChairApproach(class_3218 world, class_1308 customer,
                                                 class_2338 chairPos, class_2350 preferred,
                                                 double speed) {
        class_2350[] directions = new class_2350[] {
                preferred,
                preferred.method_10170(),
                preferred.method_10160(),
                preferred.method_10153()
        };
        for (class_2350 direction : directions) {
            class_2338 approach = chairPos.method_10093(direction);
            if (!isStandable(world, approach) || !canReachExactPosition(customer, approach)) continue;
            double x = chairPos.method_10263() + 0.5 + direction.method_10148() * 1.05;
            double z = chairPos.method_10260() + 0.5 + direction.method_10165() * 1.05;
            double dx = customer.method_23317() - x;
            double dz = customer.method_23321() - z;
            if (dx * dx + dz * dz <= 0.2025) return false;
            customer.method_5942().method_6337(x, chairPos.method_10264(), z, speed);
            return true;
        }
        return false;
    }

    /**
     * Scans the ring around the stand base in TABLE_RING_OFFSETS order and returns the first point
     * that is not taken by a villager slot and is standable. Returns null when none is found. The
     * current animal stand point is not treated as taken here.
     */
    private class_2338 findAnimalTableStandPoint(class_3218 world, TableData table, class_1308 mob,
                                                 boolean requireReachable) {
        class_2338 base = TableUtil.getStandBasePos(world, table.pos.pos);
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 candidate = base.method_10069(offset[0], 0, offset[1]);
            if (isTableStandPointOccupied(table, candidate, -1, false)) continue;
            if (!isReachableTableStandPoint(world, candidate, mob, requireReachable)) continue;
            return candidate;
        }
        return null;
    }

    private boolean hasAvailableVillagerChairStandPoint(class_3218 world, TableData table, class_1308 mob) {
        int slot = table.findFreeVillagerSlotIndex();
        if (slot < 0) return false;
        return findVillagerChairStandPoint(world, table, slot, null, mob, true) != null;
    }

    /**
     * Unlike the chair-only check above, a regular stand point is also accepted.
     */
    private boolean hasAvailableVillagerTableStandPoint(class_3218 world, TableData table, class_1308 mob) {
        int slot = table.findFreeVillagerSlotIndex();
        if (slot < 0) return false;
        return findVillagerChairStandPoint(world, table, slot, null, mob, true) != null
                || findVillagerRegularStandPoint(world, table, slot, mob, true) != null;
    }

    private boolean hasAvailableAnimalTableStandPoint(class_3218 world, TableData table, class_1308 mob) {
        return table.hasFreeAnimalSlot() && findAnimalTableStandPoint(world, table, mob, true) != null;
    }

    /**
     * ignoredVillagerSlot keeps a villager's own slot from blocking it; -1 ignores no slot. The
     * animal stand point counts only when includeAnimal is set.
     */
    private boolean isTableStandPointOccupied(TableData table, class_2338 candidate,
                                              int ignoredVillagerSlot, boolean includeAnimal) {
        for (int i = 0; i < table.standPoints.length; i++) {
            if (i == ignoredVillagerSlot) continue;
            if (candidate.equals(table.standPoints[i])) return true;
        }
        return includeAnimal && table.animalStandPoint != null && candidate.equals(table.animalStandPoint);
    }

    private boolean isReachableTableStandPoint(class_3218 world, class_2338 candidate, class_1308 mob,
                                               boolean requireReachable) {
        if (!isStandable(world, candidate)) return false;
        if (isRegisteredStairTableForbiddenStandPos(world, candidate)) return false;
        // A null mob, or requireReachable being false, skips the path check.
        return !requireReachable || mob == null || canReachExactPosition(mob, candidate);
    }

    /**
     * The position and the block above must pass the same shape and fluid checks and must not be a
     * campfire position. The block below must fail the shape check.
     */
    private boolean isStandable(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        class_2680 above = world.method_8320(pos.method_10084());
        class_2338 belowPos = pos.method_10074();
        class_2680 below = world.method_8320(belowPos);
        return state.method_26220(world, pos).method_1110()
                && above.method_26220(world, pos.method_10084()).method_1110()
                && world.method_8316(pos).method_15769()
                && world.method_8316(pos.method_10084()).method_15769()
                && !isCampfireForbiddenStandPos(world, pos)
                && !below.method_26220(world, belowPos).method_1110();
    }

    private boolean isRegisteredStairTableForbiddenStandPos(class_3218 world, class_2338 pos) {
        // Forbidden when the position or the block directly under it is a registered upside-down
        // stair table.
        return isRegisteredStairTableBlock(world, pos) || isRegisteredStairTableBlock(world, pos.method_10074());
    }

    public boolean isRegisteredStairTableForbiddenPathNode(class_3218 world, class_1308 mob, class_2338 pos) {
        // The campfire rule for controlled mobs is checked before the cat exception, so that
        // exception never lifts it.
        if (isFoodVendorControlledPathMob(mob) && isCampfireForbiddenStandPos(world, pos)) {
            return true;
        }
        if (isCatAssistantAllowedOnStairTableForMoney(world, mob, pos)) {
            return false;
        }
        return isRegisteredStairTableForbiddenStandPos(world, pos);
    }

    /**
     * Blocks a path node only when it lies within 15 blocks horizontally of a flag while the mob
     * itself is outside that range, so mobs already inside are never boxed in. Flags in another
     * dimension, or in boundaryWanderingAllowedFlags, are ignored. One blocking flag is enough.
     */
    public boolean isShopBoundarySoftWallPathNode(class_3218 world, class_1308 mob, class_2338 pos) {
        if (world == null || mob == null || pos == null || flags.isEmpty()) return false;
        if (!(mob instanceof class_1646) && !(mob instanceof class_1439)) return false;
        if (isShopAssistant(mob)) return false;

        class_2338 mobPos = mob.method_24515();
        for (WorldPos flagKey : flags.keySet()) {
            if (boundaryWanderingAllowedFlags.contains(flagKey)) continue;
            if (!flagKey.dimension.equals(world.method_27983())) continue;
            if (!isWithinHorizontalRange(flagKey.pos, pos, 15)) continue;
            if (isWithinHorizontalRange(flagKey.pos, mobPos, 15)) continue;

            // This mob type is always kept out. Villagers get the further checks below.
            if (mob instanceof class_1439) {
                return true;
            }
            if (mob instanceof class_1646 villager && shouldBlockVillagerFromEnteringShopBoundary(world, flagKey, villager)) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldBlockVillagerFromEnteringShopBoundary(class_3218 world, WorldPos flagKey,
                                                                class_1646 villager) {
        UUID uuid = villager.method_5667();
        // Villagers already tied to the shop by an assignment, a review effect or a bell gather
        // are never blocked.
        if (isHumanShopAssistantForBoundary(villager)
                || assignments.containsKey(uuid)
                || villagerReviewEffects.containsKey(uuid)
                || bellGatherTarget.containsKey(uuid)) {
            return false;
        }
        if (isVillagerGoingToBoundHomeOrJob(flagKey, villager)) {
            return false;
        }
        if (isVillagerVanillaMeetingInsideShop(flagKey, villager)) {
            return false;
        }
        if (hasActiveBellGatherWindowInFlagRange(flagKey)) {
            return false;
        }
        // A flag whose value is not TRUE, including a missing entry, blocks entry, as does night.
        if (!Boolean.TRUE.equals(flags.get(flagKey)) || isNightTime(world)) {
            return true;
        }
        // Six or more queued villagers close the boundary to newcomers.
        if (countVillagerQueuedForFlag(flagKey) >= 6) {
            return true;
        }
        return !shouldAssignVillagerCustomer(villager);
    }

    private boolean isFoodVendorControlledPathMob(class_1308 mob) {
        UUID uuid = mob.method_5667();
        return isShopAssistant(mob)
                || isAnimalShopAssistant(mob)
                || assignments.containsKey(uuid)
                || animalAssignments.containsKey(uuid)
                || legendaryGourmetAssignments.containsKey(uuid);
    }

    private boolean isCampfireForbiddenStandPos(class_3218 world, class_2338 pos) {
        return isCampfireBlock(world, pos) || isCampfireBlock(world, pos.method_10074());
    }

    private boolean isCatAssistantAllowedOnStairTableForMoney(class_3218 world, class_1308 mob, class_2338 pos) {
        // Only a cat assistant that is moving to its tracked money item may step on a stair table.
        // The item must still exist, be non-empty and match the expected item.
        if (!(mob instanceof class_1451 cat) || !ShopAssistantHelper.isCatShopAssistant(cat)) {
            return false;
        }
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(cat.method_5667());
        if (assignment == null
                || assignment.catMoneyStage != ShopAssistantAssignment.CatMoneyStage.MOVING_TO_EMERALD
                || assignment.catMoneyItemUuid == null) {
            return false;
        }
        class_1297 entity = world.method_14190(assignment.catMoneyItemUuid);
        if (!(entity instanceof class_1542 itemEntity)
                || itemEntity.method_31481()
                || itemEntity.method_6983().method_7960()
                || !itemEntity.method_6983().method_31574(class_1802.field_8687)) {
            return false;
        }
        class_2338 emeraldPos = itemEntity.method_24515();
        // Allowed on the item's block, the block below it, or any node within 2.0 by the
        // method_10262 measure.
        return pos.equals(emeraldPos)
                || pos.equals(emeraldPos.method_10074())
                || pos.method_10262(emeraldPos) <= 2.0;
    }

    private boolean isRegisteredStairTableBlock(class_3218 world, class_2338 pos) {
        WorldPos key = new WorldPos(world.method_27983(), pos.method_10062());
        return tables.containsKey(key) && TableUtil.isUpsideDownStairTable(world, pos);
    }

    /**
     * Prefers the direct safe point. If that point is missing or forbidden, the first safe,
     * non-forbidden ring neighbour is used. Failing that, the direct point is returned even when
     * forbidden, or null when none exists.
     */
    private class_2338 findSafeNonForbiddenStandPoint(class_3218 world, WorldPos flagKey,
                                                      int x, int originY, int z) {
        class_2338 direct = findSafeStandPoint(world, x, originY, z);
        if (direct != null && !isRegisteredStairTableForbiddenStandPos(world, direct)) {
            return direct.method_10062();
        }
        class_2338 origin = direct == null ? new class_2338(x, originY, z) : direct;
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 candidate = findSafeStandPoint(world,
                    origin.method_10263() + offset[0],
                    origin.method_10264(),
                    origin.method_10260() + offset[1]);
            if (candidate != null && !isRegisteredStairTableForbiddenStandPos(world, candidate)) {
                return candidate.method_10062();
            }
        }
        return direct == null ? null : direct.method_10062();
    }

    // -------------------------------------------------------------------------
    // Departure / queue helpers
    // -------------------------------------------------------------------------

    private void beginVillagerDeparture(class_3218 world, class_1646 villager, VillagerAssignment assignment) {
        // Unseating comes first so even assistants and assistant-meal customers leave the chair.
        // Those two cases skip the table and flag handling below.
        ChairManager.INSTANCE.unseat(villager);
        if (assignment.followAssistantMeal || isShopAssistant(villager)) {
            releaseVillager(villager, assignment);
            return;
        }
        if (assignment.tablePos != null) {
            TableData table = tables.get(assignment.tablePos);
            if (table != null) {
                // The order preview is cleared before the table releases this customer.
                clearOrderPreviewForCustomer(world, table, villager.method_5667());
                releaseClaimedTableFood(table, assignment.claimedSlot);
                table.release(villager.method_5667());
            }
        }
        // A leaving villager keeps no table, slot, food or queue claim.
        assignment.tablePos = null;
        assignment.claimedSlot = -1;
        assignment.requestedFood = null;
        assignment.queuePoint = null;
        WorldPos guideFlag = resolveGuideFlag(world, assignment.flagPos);
        if (guideFlag == null) {
            if (assignment.attractionRoute != null) {
                beginAttractionReturn(villager, assignment);
            } else {
                releaseVillager(villager, assignment);
            }
            return;
        }
        assignment.standPoint = findFlagDeparturePoint(world, guideFlag, villager.method_31478(), false);
        assignment.nextPathRefreshTick = 0;
        // The customer gets 600 ticks to leave, with the first 30 as grace.
        assignment.departureGraceTicks = 30;
        assignment.timer = 600;
        assignment.state = VillagerAssignment.State.LEAVING;
        prioritizeVillagerDeparturePath(villager, assignment);
        villager.method_5673(class_1304.field_6169, class_1799.field_8037);
        syncVillagerCustomerStateTag(villager, assignment);
    }

    private void beginAnimalDeparture(class_3218 world, class_1308 animal, AnimalAssignment assignment) {
        // The order display is cleared even for assistants and meal animals, which are released
        // right after.
        clearAnimalOrderDisplay(world.method_8503(), animal.method_5667());
        if (assignment.injuredAssistantMeal || assignment.followAssistantMeal || isAnimalShopAssistant(animal)) {
            releaseAnimal(animal, assignment);
            return;
        }
        if (assignment.tablePos != null) {
            TableData table = tables.get(assignment.tablePos);
            if (table != null) {
                releaseClaimedTableFood(table, assignment.claimedSlot);
                table.releaseAnimal(animal.method_5667());
            }
        }
        assignment.tablePos = null;
        assignment.claimedSlot = -1;
        assignment.requestedFood = null;
        assignment.queuePoint = null;
        WorldPos guideFlag = resolveGuideFlag(world, assignment.flagPos);
        if (guideFlag == null) {
            releaseAnimal(animal, assignment);
            return;
        }
        assignment.standPoint = findFlagDeparturePoint(world, guideFlag, animal.method_31478(), true);
        assignment.timer = 600;
        assignment.state = AnimalAssignment.State.LEAVING;
        setAnimalWaitingPosture(animal, false);
        syncAnimalCustomerStateTag(animal, assignment);
    }

    /**
     * The departure side is the queue direction turned and reversed, so leavers exit beside the
     * queue rather than through it. Animals aim 3 blocks out. Villagers try the four adjacent
     * blocks and then 2 blocks out. When no safe point exists, the raw target is returned
     * unchecked.
     */
    private class_2338 findFlagDeparturePoint(class_3218 world, WorldPos flagKey, int originY, boolean animal) {
        class_2350 queueDirection = getFlagQueueDirection(world, flagKey.pos);
        class_2350 departureSide = queueDirection.method_10170().method_10153();
        if (animal) {
            class_2338 target = flagKey.pos.method_10079(departureSide, 3);
            class_2338 standPoint = findSafeNonForbiddenStandPoint(world, flagKey, target.method_10263(), originY, target.method_10260());
            return standPoint == null ? target : standPoint.method_10062();
        } else {
            class_2350[] preferredDirections = new class_2350[] {
                    departureSide,
                    departureSide.method_10153(),
                    queueDirection,
                    queueDirection.method_10153()
            };
            for (class_2350 direction : preferredDirections) {
                class_2338 adjacent = flagKey.pos.method_10093(direction);
                class_2338 standPoint = findSafeStandPoint(world, adjacent.method_10263(), originY, adjacent.method_10260());
                if (standPoint != null && !isRegisteredStairTableForbiddenStandPos(world, standPoint)) {
                    return standPoint.method_10062();
                }
            }
            class_2338 fallback = flagKey.pos.method_10079(departureSide, 2);
            class_2338 standPoint = findSafeNonForbiddenStandPoint(world, flagKey, fallback.method_10263(), originY, fallback.method_10260());
            return standPoint == null ? fallback : standPoint.method_10062();
        }
    }

    private void refreshVillagerQueueLine(class_3218 world, WorldPos flagKey) {
        // Sorted by queueSequence with the UUID as tie-breaker, so equal sequences keep a stable
        // order every refresh.
        List<Map.Entry<UUID, VillagerAssignment>> waiting = assignments.entrySet().stream()
                .filter(entry -> flagKey.equals(entry.getValue().flagPos)
                        && entry.getValue().state == VillagerAssignment.State.WAITING_SLOT)
                .sorted(Comparator.comparingLong((Map.Entry<UUID, VillagerAssignment> entry) -> entry.getValue().queueSequence)
                        .thenComparing(Map.Entry::getKey))
                .toList();
        for (int index = 0; index < waiting.size(); index++) {
            Map.Entry<UUID, VillagerAssignment> entry = waiting.get(index);
            class_1646 villager = findVillager(world.method_8503(), entry.getKey());
            // A villager that is not found is placed using the flag's Y.
            int originY = villager == null ? flagKey.pos.method_10264() : villager.method_31478();
            VillagerAssignment assignment = entry.getValue();
            // Position index + 1 makes the first waiter stand one block from the flag, never on
            // it.
            class_2338 newQueuePoint = findFlagQueuePoint(world, flagKey, originY, index + 1, false);
            // The settle timer resets only when the spot changes. A path refresh is forced for
            // every waiter.
            if (assignment.queuePoint == null || !assignment.queuePoint.equals(newQueuePoint)) {
                assignment.queueSettleUntilTick = 0;
            }
            assignment.queuePoint = newQueuePoint;
            assignment.nextPathRefreshTick = 0;
        }
    }

    private void refreshAnimalQueueLine(class_3218 world, WorldPos flagKey) {
        List<Map.Entry<UUID, AnimalAssignment>> waiting = animalAssignments.entrySet().stream()
                .filter(entry -> flagKey.equals(entry.getValue().flagPos)
                        && entry.getValue().state == AnimalAssignment.State.WAITING_SLOT)
                .sorted(Comparator.comparingLong((Map.Entry<UUID, AnimalAssignment> entry) -> entry.getValue().queueSequence)
                        .thenComparing(Map.Entry::getKey))
                .toList();
        for (int index = 0; index < waiting.size(); index++) {
            Map.Entry<UUID, AnimalAssignment> entry = waiting.get(index);
            class_1308 animal = findAnimalByUuid(world.method_8503(), entry.getKey());
            int originY = animal == null ? flagKey.pos.method_10264() : animal.method_31478();
            // Animals get no settle or path reset, only the new spot.
            entry.getValue().queuePoint = findFlagQueuePoint(world, flagKey, originY, index + 1, true);
        }
    }

    private class_2338 findFlagQueuePoint(class_3218 world, WorldPos flagKey, int originY, int queueIndex, boolean animalLane) {
        WorldPos guideFlag = resolveGuideFlag(world, flagKey);
        // Null when no guide flag resolves. A target with no safe stand point is returned as is.
        if (guideFlag == null) return null;
        class_2350 direction = getFlagQueueDirection(world, guideFlag.pos);
        class_2338 target = guideFlag.pos.method_10079(direction, queueIndex);
        if (animalLane) {
            // The animal lane runs parallel to the villager lane, 2 blocks to the side.
            target = target.method_10079(direction.method_10170(), 2);
        }
        class_2338 standPoint = findSafeNonForbiddenStandPoint(world, guideFlag, target.method_10263(), originY, target.method_10260());
        return standPoint == null ? target : standPoint.method_10062();
    }

    private class_2350 getFlagQueueDirection(class_3218 world, class_2338 flagPos) {
        class_2680 state = world.method_8320(flagPos);
        if (state.method_26204() instanceof class_2546 && state.method_28498(class_2741.field_12481)) {
            return state.method_11654(class_2741.field_12481);
        }
        if (state.method_26204() instanceof class_2215 && state.method_28498(class_2741.field_12532)) {
            // The 16-step rotation is turned into degrees, e.g. rotation 4 gives 90.0.
            return class_2350.method_10150(state.method_11654(class_2741.field_12532) * 22.5);
        }
        // Any other block state uses this fixed default direction.
        return class_2350.field_11035;
    }

    // -------------------------------------------------------------------------
    // Menu helpers
    // -------------------------------------------------------------------------

    private class_1792 pickFoodFromPrimaryMenuBarrel(class_3218 world, WorldPos flagPos) {
        // The same item is added once per matching slot, so the pick is weighted by slot count.
        // For example, 3 slots of one food and 1 of another give odds of 3 to 1.
        List<class_1792> candidates = new ArrayList<>();
        class_2338 menuBarrel = getOrSelectPrimaryMenuBarrel(world, flagPos, true);
        if (menuBarrel != null && world.method_22340(menuBarrel)) {
            class_2586 be = world.method_8321(menuBarrel);
            if (be instanceof class_3719 barrel) {
                for (int slot = 0; slot < barrel.method_5439(); slot++) {
                    class_1799 stack = barrel.method_5438(slot);
                    if (TableUtil.isOrderableFood(stack)) candidates.add(stack.method_7909());
                }
            }
        }
        // An empty, unloaded or missing menu barrel falls back to a random food.
        if (candidates.isEmpty()) return TableUtil.pickRandomFood();
        return candidates.get(random.nextInt(candidates.size()));
    }

    /**
     * Both assistant egg offers share the same costs and numbers; only the resulting egg differs.
     */
    private class_1914 createLegendaryCatAssistantEggOffer() {
        return new class_1914(
                new class_1799(class_1802.field_8687, 64),
                new class_1799(class_1802.field_8733, 30),
                ShopAssistantHelper.createCatSpawnEgg(),
                1,
                20,
                0.0f);
    }

    private class_1914 createLegendaryDogAssistantEggOffer() {
        return new class_1914(
                new class_1799(class_1802.field_8687, 64),
                new class_1799(class_1802.field_8733, 30),
                ShopAssistantHelper.createDogSpawnEgg(),
                1,
                20,
                0.0f);
    }
}
