package com.evneza.manager;

import com.evneza.config.FoodVendorConfig;
import com.evneza.item.RewardBookHelper;
import com.evneza.util.ChairUtil;
import com.evneza.util.FoodTiers;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    /**
     * Indexed by FoodTiers.getTier for the served food, so tiers must stay within 0..5 or the
     * lookup throws. Tier 0 earns no XP, and the orb is skipped whenever the scaled amount comes
     * out at zero.
     */
    private static final int[] TIER_XP = { 0, 5, 10, 15, 30, 60 };

    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();

    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();

    private final Random random = new Random();

    private int tickCounter = 0;

    private record AnimalMealReview(int starCount, float xpMultiplier, int specialHeartTicks) {}
    private record AnimalRewardRoll(class_1799 stack, boolean rare) {
        private static final AnimalRewardRoll NONE = new AnimalRewardRoll(class_1799.field_8037, false);
    }

    /**
     * Mobs without an assignment, or whose flag dimension is not loaded, are ignored.
     */
    private void tickAnimal(MinecraftServer server, class_1308 animal) {
        AnimalAssignment a = animalAssignments.get(animal.method_5667());
        if (a == null) return;
        class_3218 world = server.method_3847(a.flagPos.dimension);
        if (world == null) return;

        switch (a.state) {
            case WAITING_SLOT -> {
                setAnimalWaitingPosture(animal, false);
                TableData free = null;
                // The table search runs at most once every 10 ticks. Between searches free stays
                // null, so the animal keeps to its queue point.
                if (tickCounter >= a.nextTableCheckTick) {
                    free = findFreeAnimalTableNear(world, a.flagPos, animal);
                    a.nextTableCheckTick = tickCounter + 10;
                }
                if (free != null) {
                    free.occupyAnimal(animal.method_5667());
                    activeTables.add(free.pos);
                    a.tablePos = free.pos;
                    a.standPoint = standPointForAnimalReachable(world, free, animal);
                    a.timer = 400;
                    a.state = AnimalAssignment.State.MOVING;
                    a.queuePoint = null;
                    refreshAnimalQueueLine(world, a.flagPos);
                } else {
                    if (a.queuePoint == null) {
                        refreshAnimalQueueLine(world, a.flagPos);
                        // If the queue refresh assigns no point, the animal queues where it
                        // stands, so queuePoint is never null past this point.
                        if (a.queuePoint == null) {
                            a.queuePoint = animal.method_24515().method_10062();
                        }
                    }
                    double distSq = animal.method_24515().method_10262(a.queuePoint);
                    // A squared distance of 4.0 means the animal walks only when it is more than 2
                    // blocks from its queue point.
                    if (distSq > 4.0) { moveTowards(animal, a.queuePoint, 0.4); }
                    else { animal.method_5942().method_6340(); }
                }
            }
            case MOVING -> {
                setAnimalWaitingPosture(animal, false);
                class_2338 sp = a.standPoint;
                double distSq = animal.method_24515().method_10262(sp);
                if (distSq > 2.25) {
                    moveTowards(animal, sp, 1.2);
                    // The animal has 400 ticks to reach its spot. On timeout it gives up the table
                    // and gets a 600-tick cooldown before it is released.
                    a.timer--;
                    if (a.timer <= 0) {
                        TableData td = tables.get(a.tablePos);
                        if (td != null) td.releaseAnimal(animal.method_5667());
                        setAnimalCooldown(world, animal.method_5667(), 600);
                        releaseAnimal(animal, a);
                    }
                } else {
                    animal.method_5942().method_6340();
                    // The food is chosen once, on arrival. The waiting and eating states reuse
                    // requestedFood.
                    class_1792 req = a.followAssistantMeal
                            ? pickAnimalFollowMealFood(animal)
                            : pickPreferredAnimalFood(world, a.flagPos, animal);
                    a.requestedFood = req;
                    animal.method_5665(TableUtil.createOrderStack(req).method_7964());
                    animal.method_5880(true);
                    a.timer = FoodVendorConfig.scaleWaitingTicks(1200);
                    a.state = AnimalAssignment.State.WAITING_ITEM;
                    // The flag makes the waiting line show only once per assignment.
                    if (a.followAssistantMeal && !a.assistantMealWaitingLineShown) {
                        showAssistantMealWaitingLine(world, animal, true, true);
                        a.assistantMealWaitingLineShown = true;
                    }
                    syncAnimalCustomerStateTag(animal, a);
                }
            }
            case WAITING_ITEM -> {
                class_2338 tablePos = a.tablePos.pos;
                updateAnimalOrderDisplay(world, animal, a.requestedFood == null ? class_1799.field_8037 : TableUtil.createOrderStack(a.requestedFood));
                ensureAnimalOrderPreview(world, a.tablePos, animal.method_5667(),
                        a.requestedFood == null ? class_1799.field_8037 : TableUtil.createOrderStack(a.requestedFood));
                // This is the assignment-aware overload, unlike the boolean form used in the other
                // states.
                setAnimalWaitingPosture(animal, a);
                holdPosition(animal, a.standPoint, 1.0, 0.4);
                animal.method_5942().method_6340();
                animal.method_18800(0.0, animal.method_18798().field_1351, 0.0);

                TableData td = tables.get(a.tablePos);
                boolean foundMatch = false;
                if (td != null) {
                    // The loop is bounded by both the slot capacity and the array length, so a
                    // capacity larger than the arrays cannot overrun them.
                    for (int i = 0; i < td.getFoodSlotCapacity() && i < td.displayItemUuids.length; i++) {
                        // Claimed items are skipped so two customers at one table never take the
                        // same item. The first matching slot wins, and its index is kept for the
                        // eating step.
                        if (td.displayItemUuids[i] != null && !td.displayItemClaimed[i]) {
                            class_1297 entity = world.method_14190(td.displayItemUuids[i]);
                            if (entity instanceof class_1542 item) {
                                if (matchesRequestedOrderItem(item.method_6983(), a.requestedFood)) {
                                    clearOrderPreviewForSlot(world, td, i);
                                    handlePlayerHotServeCombo(world, td, i);
                                    td.displayItemClaimed[i] = true;
                                    a.claimedSlot = i;
                                    foundMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (foundMatch) {
                    clearAnimalOrderDisplay(server, animal.method_5667());
                    clearAnimalOrderPreview(world, td, animal.method_5667());
                    animal.method_5665(null);
                    animal.method_5880(false);
                    world.method_14199(class_2398.field_11201, tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.0, tablePos.method_10260() + 0.5, 6, 0.3, 0.3, 0.3, 0.1);
                    a.timer = 200;
                    a.state = AnimalAssignment.State.EATING;
                    animal.method_5942().method_6340();
                    animal.method_18800(0.0, animal.method_18798().field_1351, 0.0);
                    syncAnimalCustomerStateTag(animal, a);
                } else {
                    // The countdown runs only while no match is found. When td is missing, the
                    // animal simply waits out the timer and leaves.
                    a.timer--;
                    if (a.timer <= 0) {
                        animal.method_5665(null);
                        animal.method_5880(false);
                        world.method_14199(class_2398.field_11251, tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.0, tablePos.method_10260() + 0.5, 6, 0.3, 0.3, 0.3, 0.02);
                        setAnimalAssistantMealCooldown(world, animal, a);
                        releaseAnimal(animal, a);
                    }
                }
            }
            case EATING -> {
                clearAnimalOrderDisplay(server, animal.method_5667());
                setAnimalWaitingPosture(animal, true);
                class_2338 tablePos = a.tablePos.pos;
                holdPosition(animal, a.standPoint, 1.0, 0.4);
                animal.method_5942().method_6340();
                animal.method_18800(0.0, animal.method_18798().field_1351, 0.0);
                forceFaceTable(animal, tablePos, true);
                if (animal.method_16914()) {
                    animal.method_5665(null);
                    animal.method_5880(false);
                }
                if (shouldPlayEatingBeat()) {
                    class_1799 foodStack = TableUtil.createOrderStack(a.requestedFood);
                    world.method_14199(new class_2392(class_2398.field_11218, foodStack), animal.method_23317(), animal.method_23320() - 0.1, animal.method_23321(), 6, 0.1D, 0.1D, 0.1D, 0.05D);
                    boolean isDrink = TableUtil.isSellableDrink(foodStack);
                    world.method_8396(null, animal.method_24515(), isDrink ? class_3417.field_20613 : class_3417.field_20614, class_3419.field_15254, 0.5F, 1.0F + (random.nextFloat() * 0.2F));
                }
                a.timer--;
                if (a.timer <= 0) {
                    TableData td = tables.get(a.tablePos);
                    class_1799 consumedStack = class_1799.field_8037;
                    // The claimed slot is cleared whether or not a stack was recorded there. The
                    // one-item copy is taken first because the freshness bonus below is computed
                    // from it.
                    if (td != null && a.claimedSlot >= 0) {
                        class_1799 tableStack = td.displayItemStacks[a.claimedSlot];
                        if (tableStack != null && !tableStack.method_7960()) {
                            consumedStack = tableStack.method_7972();
                            consumedStack.method_7939(1);
                        }
                        UUID uuid = td.displayItemUuids[a.claimedSlot];
                        if (uuid != null) {
                            class_1297 entity = world.method_14190(uuid);
                            if (entity instanceof class_1542 item) item.method_31472();
                        }
                        td.displayItemUuids[a.claimedSlot] = null;
                        td.displayItemStacks[a.claimedSlot] = null;
                        clearTableFoodPlacement(td, a.claimedSlot);
                        td.displayItemClaimed[a.claimedSlot] = false;
                    }
                    if (animal != null) animal.method_6033(animal.method_6063());

                    // Award advancement
                    grantAdvancementToAllPlayers(server, "animal_customer");

                    int tier = FoodTiers.getTier(a.requestedFood);
                    AnimalMealReview review = rollAnimalMealReview(animal, freshReviewBonus(consumedStack, world));
                    int xpAmount = scaleVillagerRewardAmount(TIER_XP[tier], review.xpMultiplier());
                    if (xpAmount > 0) {
                        class_1303.method_31493(world, class_243.method_24954(tablePos).method_1031(0.5, 1.0, 0.5), xpAmount);
                    }
                    restoreAnimalCustomerName(animal, a.previousCustomName, a.previousCustomNameVisible);
                    startAnimalReviewEffect(animal, review);
                    world.method_14199(class_2398.field_11211, tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.0, tablePos.method_10260() + 0.5, 10, 0.4, 0.4, 0.4, 0.1);
                    if (review.starCount() >= 4) {
                        AnimalRewardRoll rolledReward = rollAnimalMouthReward(animal, review.starCount());
                        if (!rolledReward.stack().method_7960()) {
                            queueAnimalReward(animal.method_5667(), rolledReward.stack());
                            // This check repeats the enclosing one, so gratitude is granted
                            // whenever a non-empty reward is queued.
                            if (review.starCount() >= 4) {
                                grantAdvancementToAllPlayers(server, "animal_gratitude");
                            }
                            // This needs five stars, a roll flagged rare, and a stack that is a
                            // custom reward book.
                            if (review.starCount() >= 5 && rolledReward.rare() && RewardBookHelper.isCustomRewardBook(rolledReward.stack())) {
                                grantAdvancementToAllPlayers(server, "fluffy_lucky_star");
                            }
                        }
                    }

                    // A queued reward holds the animal in REWARD_WAIT for up to 1200 ticks.
                    // Otherwise it starts leaving right away.
                    if (hasAnimalPendingRewards(animal.method_5667())) {
                        setAnimalWaitingPosture(animal, false);
                        spawnAnimalRewardFollower(world, animal, peekNextAnimalReward(animal.method_5667()));
                        a.timer = 1200;
                        a.state = AnimalAssignment.State.REWARD_WAIT;
                        clearCustomerStateTags(animal);
                        syncAnimalRewardState(animal, a);
                    } else {
                        setAnimalAssistantMealCooldown(world, animal, a);
                        setAnimalWaitingPosture(animal, false);
                        beginAnimalDeparture(world, animal, a);
                    }
                }
            }
            case REWARD_WAIT -> {
                setAnimalWaitingPosture(animal, false);
                animal.method_5942().method_6340();
                if (a.standPoint != null) holdPosition(animal, a.standPoint, 1.0, 0.4);
                animal.method_5942().method_6340();
                animal.method_18800(0.0, animal.method_18798().field_1351, 0.0);
                class_1657 nearest = world.method_18460(animal, 16.0);
                if (nearest != null) {
                    animal.method_5988().method_20248(nearest.method_23317(), nearest.method_23320(), nearest.method_23321());
                }
                // This uses the countdown timer rather than tickCounter, so a particle appears
                // every 15 ticks of the wait.
                if (a.timer % 15 == 0) {
                    world.method_14199(class_2398.field_11201, animal.method_23317(), animal.method_23318() + 1.0, animal.method_23321(), 1, 0.2D, 0.2D, 0.2D, 0.0D);
                }
                // This runs before the countdown, so collecting the last reward starts the
                // departure on that same tick.
                if (!hasAnimalPendingRewards(animal.method_5667())) {
                    setAnimalAssistantMealCooldown(world, animal, a);
                    beginAnimalDeparture(world, animal, a);
                    return;
                }
                a.timer--;
                // On timeout the stored reward is dropped, the held stack is emptied and the
                // follower is cleared, so nothing is left to hand out.
                if (a.timer <= 0) {
                    removePersistedAnimalReward(animal.method_5667());
                    animal.method_5673(class_1304.field_6173, class_1799.field_8037);
                    clearAnimalRewardFollower(server, animal.method_5667());
                    setAnimalAssistantMealCooldown(world, animal, a);
                    beginAnimalDeparture(world, animal, a);
                }
            }
            case LEAVING -> {
                setAnimalWaitingPosture(animal, false);
                // The conditions short-circuit, so the timer is decremented only while the flag is
                // still up, a target exists and the animal is more than 1.5 blocks away (squared
                // distance 2.25). A missing or false flag entry ends the departure at once.
                if (!Boolean.TRUE.equals(flags.get(a.flagPos))
                        || a.standPoint == null
                        || animal.method_24515().method_10262(a.standPoint) <= 2.25
                        || --a.timer <= 0) {
                    releaseAnimal(animal, a);
                } else {
                    moveTowards(animal, a.standPoint, 0.8);
                }
            }
            default -> {
            }
        }
    }

    /**
     * The four edge neighbours come first, then the diagonals, so straight-side spots are
     * preferred.
     */
    private static final int[][] TABLE_RING_OFFSETS = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1},
        {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };
    /**
     * Villagers are only placed on the four straight sides of a table.
     */
    private static final int[][] VILLAGER_TABLE_RING_OFFSETS = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1}
    };

    private class_2338 standPointFor(class_3218 world, TableData table, UUID villagerUuid) {
        if (table != null) {
            return standPointForReachable(world, table, villagerUuid, null);
        }
        class_2338 base = TableUtil.getStandBasePos(world, table.pos.pos);
        int slot = table.slotIndexOf(villagerUuid);
        int otherSlot = slot == 0 ? 1 : 0;
        class_2338 otherPoint = table.standPoints[otherSlot];
        for (int[] off : TABLE_RING_OFFSETS) {
            class_2338 candidate = base.method_10069(off[0], 0, off[1]);
            if ((otherPoint == null || !candidate.equals(otherPoint))
                    && (table.animalStandPoint == null || !candidate.equals(table.animalStandPoint))
                    && isStandable(world, candidate)) {
                table.standPoints[slot] = candidate;
                return candidate;
            }
        }
        class_2338 fallback = base.method_10069(-1, 0, 0);
        table.standPoints[slot] = fallback;
        return fallback;
    }

    private class_2338 standPointForAnimal(class_3218 world, TableData table) {
        if (table != null) {
            return standPointForAnimalReachable(world, table, null);
        }
        class_2338 base = TableUtil.getStandBasePos(world, table.pos.pos);
        for (int[] off : TABLE_RING_OFFSETS) {
            class_2338 candidate = base.method_10069(off[0], 0, off[1]);
            if (!candidate.equals(table.standPoints[0]) && !candidate.equals(table.standPoints[1]) && isStandable(world, candidate)) {
                table.animalStandPoint = candidate;
                return candidate;
            }
        }
        class_2338 fallback = base.method_10069(0, 0, 1);
        table.animalStandPoint = fallback;
        return fallback;
    }

    /**
     * A villager not in any slot (index -1) gets the fallback point, and that point is not stored.
     */
    private class_2338 standPointForReachable(class_3218 world, TableData table, UUID villagerUuid, class_1308 mob) {
        int slot = table.slotIndexOf(villagerUuid);
        if (slot < 0 || slot >= table.standPoints.length) {
            return TableUtil.getStandBasePos(world, table.pos.pos).method_10069(-1, 0, 0);
        }

        // The search goes from most to least preferred: a reachable chair, any chair, a reachable
        // ring spot, any ring spot, then one block west of the stand base.
        class_2338 candidate = findVillagerChairStandPoint(world, table, slot, villagerUuid, mob, true);
        if (candidate == null) {
            candidate = findVillagerChairStandPoint(world, table, slot, villagerUuid, mob, false);
        }
        if (candidate == null) {
            candidate = findVillagerRegularStandPoint(world, table, slot, mob, true);
        }
        if (candidate == null) {
            candidate = findVillagerRegularStandPoint(world, table, slot, mob, false);
        }
        if (candidate == null) {
            candidate = TableUtil.getStandBasePos(world, table.pos.pos).method_10069(-1, 0, 0);
        }
        // The choice is stored per slot so that later searches by other customers treat this spot
        // as taken.
        table.standPoints[slot] = candidate;
        return candidate;
    }

    /**
     * This works like the villager search but without chairs. It falls back to one block south of
     * the stand base and stores the result as the table's single animal spot.
     */
    private class_2338 standPointForAnimalReachable(class_3218 world, TableData table, class_1308 mob) {
        class_2338 candidate = findAnimalTableStandPoint(world, table, mob, true);
        if (candidate == null) {
            candidate = findAnimalTableStandPoint(world, table, mob, false);
        }
        if (candidate == null) {
            candidate = TableUtil.getStandBasePos(world, table.pos.pos).method_10069(0, 0, 1);
        }
        table.animalStandPoint = candidate;
        return candidate;
    }

    private class_2338 findVillagerChairStandPoint(
            class_3218 world,
            TableData table,
            int slot,
            UUID customerUuid,
            class_1308 mob,
            boolean requireReachable) {
        for (class_2338 chairPos : ChairUtil.findChairSeatsForTable(world, table.pos.pos)) {
            // Chairs outside the range of an open flag are never offered.
            if (!isWithinOpenFlagRange(world, chairPos)) continue;
            class_2338 candidate = chairPos;
            // With a null mob, the reachability requirement has no effect and the chair is
            // accepted on the other checks alone.
            if (isTableStandPointOccupied(table, candidate, slot, true)
                    || isChairReservedForOtherCustomer(world, chairPos, customerUuid)
                    || ChairManager.INSTANCE.isOccupied(world, chairPos)
                    || (requireReachable && mob != null && !canReachExactPosition(mob, candidate))) {
                continue;
            }
            return candidate;
        }
        return null;
    }

    private class_2338 findVillagerRegularStandPoint(
            class_3218 world,
            TableData table,
            int slot,
            class_1308 mob,
            boolean requireReachable) {
        class_2338 base = TableUtil.getStandBasePos(world, table.pos.pos);
        for (int[] off : VILLAGER_TABLE_RING_OFFSETS) {
            class_2338 candidate = base.method_10069(off[0], 0, off[1]);
            // Chair blocks are excluded here so a chair is only ever taken through the chair
            // search, with its reservation and occupancy checks.
            if (!ChairUtil.isChairForTable(world, candidate, table.pos.pos)
                    && !isTableStandPointOccupied(table, candidate, slot, true)
                    && isReachableTableStandPoint(world, candidate, mob, requireReachable)) {
                return candidate;
            }
        }
        return null;
    }

    private boolean ensureCustomerChairSeat(
            class_3218 world,
            class_1308 customer,
            class_2338 standPoint,
            class_2338 tablePos) {
        // This returns false for any spot that is not the customer's assigned chair, and the
        // caller must handle that case.
        if (!isAssignedCustomerChair(world, customer, standPoint, tablePos)) {
            return false;
        }
        // The customer is unseated first so it is moved from a standing state.
        if (ChairManager.INSTANCE.isSeated(customer)) {
            ChairManager.INSTANCE.unseat(customer);
        }
        moveCustomerToChairStandPosition(world, customer, standPoint, 0.4);
        return true;
    }

    private boolean isAssignedCustomerChair(
            class_3218 world,
            class_1308 customer,
            class_2338 standPoint,
            class_2338 tablePos) {
        if (standPoint == null || tablePos == null) return false;
        TableData assignedTable = tables.get(new WorldPos(world.method_27983(), tablePos.method_10062()));
        if (assignedTable == null) return false;

        boolean assignedToCustomer = false;
        // The UUID and the stand point must match in the same slot. A customer holding one slot
        // but standing at another slot's point does not count.
        for (int slot = 0; slot < assignedTable.villagerSlots.length; slot++) {
            if (customer.method_5667().equals(assignedTable.villagerSlots[slot])
                    && standPoint.equals(assignedTable.standPoints[slot])) {
                assignedToCustomer = true;
                break;
            }
        }
        if (!assignedToCustomer) return false;

        return ChairUtil.isChairForTable(world, standPoint, tablePos);
    }

    private boolean isTableStandPointBlockedByOtherEntity(
            class_3218 world,
            class_1308 customer,
            class_2338 standPoint,
            boolean chairTarget) {
        if (standPoint == null) return false;
        class_243 target = chairTarget
                ? ChairUtil.getStandingPosition(world, standPoint)
                : class_243.method_24953(standPoint);
        // The box is 0.76 blocks wide, centred on the target, and reaches from 0.05 below it to
        // 1.80 above.
        class_238 box = new class_238(
                target.field_1352 - 0.38, target.field_1351 - 0.05, target.field_1350 - 0.38,
                target.field_1352 + 0.38, target.field_1351 + 1.80, target.field_1350 + 0.38);
        // The customer itself is excluded. Only class_1309 entities that pass both checks in the
        // predicate count as blocking.
        return !world.method_8333(customer, box, entity -> entity instanceof class_1309 livingEntity
                && livingEntity.method_5805()
                && !livingEntity.method_7325()).isEmpty();
    }

    private void returnVillagerToQueueAfterBlockedStandPoint(
            class_3218 world,
            class_1646 villager,
            VillagerAssignment assignment) {
        // The villager is unseated and its table slot freed before the assignment is reset, so
        // neither the chair nor the slot stays held.
        ChairManager.INSTANCE.unseat(villager);
        if (assignment.tablePos != null) {
            TableData td = tables.get(assignment.tablePos);
            if (td != null) td.release(villager.method_5667());
        }
        assignment.tablePos = null;
        assignment.standPoint = null;
        assignment.claimedSlot = -1;
        assignment.requestedFood = null;
        assignment.queuePoint = null;
        assignment.queueSettleUntilTick = 0;
        assignment.timer = 0;
        assignment.state = VillagerAssignment.State.WAITING_SLOT;
        // This delays the next table search by 40 ticks, so the villager does not at once retarget
        // the table it just left.
        assignment.nextTableCheckTick = tickCounter + 40;
        assignment.nextPathRefreshTick = 0;
        villager.method_5942().method_6340();
        // This runs after the state is reset, because queuePoint is now null and the refresh has
        // to assign a new one.
        refreshVillagerQueueLine(world, assignment.flagPos);
    }

}
