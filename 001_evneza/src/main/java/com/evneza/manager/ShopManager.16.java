package com.evneza.manager;
import com.evneza.ModSounds;
import com.evneza.config.FoodVendorConfig;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.FoodTiers;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    private boolean forceNextSpecialOrder = false;
    private boolean forceNextDrinkSpecialOrder = false;

    /**
     * Indexed directly by FoodTiers.getTier, so tiers must stay within 0..5 or the reward lookup
     * throws. Tier 0 pays nothing. Tiers 3 and 4 pay the same emeralds and differ only in XP (15
     * vs 30).
     */
    private static final int[] TIER_EMERALDS = {0, 1, 2, 3, 3, 5};
    private static final int[] TIER_XP      = {0, 5, 10, 15, 30, 60};

    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();

    private record MenuOrderOptions(List<class_1792> barrelFoods, Set<String> framedNamespaces) {}

    private record MenuFoodChoice(class_1792 food, boolean automaticRandom, boolean framedRandom) {}

    private record VillagerMealReview(int heartCount, boolean negative, float rewardMultiplier,
                                      int specialHeartTicks, int negativeEffectTicks, int shakeCount,
                                      String advancementPath) {}
    private final Random random = new Random();
    private int tickCounter = 0;

    /**
     * Runs one tick of the customer state machine for a villager. Villagers without an assignment
     * are ignored. A missing dimension skips the tick but keeps the assignment.
     */
    private void tickVillager(MinecraftServer server, class_1646 villager) {
        VillagerAssignment assignment = assignments.get(villager.method_5667());
        if (assignment == null) return;
        wakeVillagerForShop(villager);

        class_3218 world = server.method_3847(assignment.flagPos.dimension);
        if (world == null) return;

        // Cleared every tick before any state issues its own movement, so the shop's targets are
        // the only ones in effect.
        clearVillagerVanillaWalkTarget(villager);

        // The follow-meal deadline counts down in every state except EATING, so a meal already
        // being eaten always finishes. Otherwise, expiry ends the visit from any state with the
        // long 6000-tick cooldown.
        if (assignment.followAssistantMeal && assignment.state != VillagerAssignment.State.EATING) {
            assignment.followMealTimer--;
            if (assignment.followMealTimer <= 0) {
                if (assignment.tablePos != null) {
                    class_2338 tp = assignment.tablePos.pos;
                    world.method_14199(class_2398.field_11251,
                            tp.method_10263() + 0.5, tp.method_10264() + 1.2, tp.method_10260() + 0.5,
                            6, 0.3, 0.3, 0.3, 0.02);
                }
                setVillagerCooldown(world, villager.method_5667(), 6000);
                releaseVillager(villager, assignment);
                return;
            }
        }

        switch (assignment.state) {

            case ROUTING_IN -> tickAttractionRoutingIn(world, villager, assignment);

            case ROUTING_OUT -> tickAttractionRoutingOut(world, villager, assignment);

            case WAITING_SLOT -> {
                // queuePoint is null after the queue line is rebuilt or after leaving a seat. If
                // the line assigns nothing, the villager queues where it stands.
                if (assignment.queuePoint == null) {
                    refreshVillagerQueueLine(world, assignment.flagPos);
                    if (assignment.queuePoint == null) {
                        assignment.queuePoint = villager.method_24515().method_10062();
                    }
                    // queuePoint changed: bypass nextPathRefreshTick throttle
                    assignment.nextPathRefreshTick = 0;
                }

                if (assignment.queuePoint != null) {
                    double distSq = villager.method_24515().method_10262(assignment.queuePoint);
                    // Squared distance: more than one block away still counts as walking. Leaving
                    // the point resets the settle window, so it restarts on the next arrival.
                    if (distSq > 1.0) {
                        assignment.queueSettleUntilTick = 0; // reset: still walking to queuePoint
                        moveVillagerWithThrottle(villager, assignment, assignment.queuePoint, 0.4);
                        break;
                    }
                    // Villager is at queuePoint: wait 40 ticks before looking for a table.
                    if (assignment.queueSettleUntilTick <= 0) {
                        // Just arrived: start the settle window, stop pathfinding, and return.
                        assignment.queueSettleUntilTick = tickCounter + 40;
                        villager.method_5942().method_6340();
                        break;
                    }
                    if (tickCounter < assignment.queueSettleUntilTick) {
                        // Still waiting for the settle window to expire: re-stop navigation.
                        villager.method_5942().method_6340();
                        break;
                    }
                    // Settle window expired: fall through to find a table.
                }

                TableData free = null;
                // Table lookup is throttled to once every 10 ticks. Between checks, free stays
                // null and the villager just holds its queue spot.
                if (tickCounter >= assignment.nextTableCheckTick) {
                    free = findFreeTableNear(world, assignment.flagPos, villager);
                    assignment.nextTableCheckTick = tickCounter + 10;
                }
                if (free != null) {
                    // Claim the slot, mark the table active and clear the queue point before
                    // rebuilding the line, so the remaining villagers move up into the vacated
                    // spot.
                    free.occupy(villager.method_5667());
                    activeTables.add(free.pos);
                    assignment.tablePos = free.pos;
                    assignment.standPoint = standPointForReachable(world, free, villager.method_5667(), villager);
                    assignment.queuePoint = null;
                    assignment.nextPathRefreshTick = 0; // force immediate path to new destination
                    // 400 ticks to reach the stand point. On timeout the slot is released with
                    // only the short 600-tick cooldown.
                    assignment.timer = 400;
                    assignment.state = VillagerAssignment.State.MOVING;
                    refreshVillagerQueueLine(world, assignment.flagPos);
                } else {
                    // No free slot: re-seat if queuePoint was cleared
                    if (assignment.queuePoint == null) {
                        refreshVillagerQueueLine(world, assignment.flagPos);
                        if (assignment.queuePoint == null) {
                            assignment.queuePoint = villager.method_24515().method_10062();
                        }
                        assignment.nextPathRefreshTick = 0; // force immediate path to new queuePoint
                    }
                    double distSq = villager.method_24515().method_10262(assignment.queuePoint);
                    if (distSq > 1.0) {
                        moveVillagerWithThrottle(villager, assignment, assignment.queuePoint, 0.4);
                    } else {
                        // Arrived at queue point: freeze in place until next 10-tick poll.
                        villager.method_5942().method_6340();
                    }
                }
            }

            case MOVING -> {
                class_2338 standPoint = assignment.standPoint;
                boolean chairTarget = isAssignedCustomerChair(world, villager, standPoint, assignment.tablePos.pos);
                // Another entity on the stand point sends this villager back to the queue instead
                // of letting it push in.
                if (isTableStandPointBlockedByOtherEntity(world, villager, standPoint, chairTarget)) {
                    returnVillagerToQueueAfterBlockedStandPoint(world, villager, assignment);
                    return;
                }
                // Chair targets are moved by moveCustomerToChairStandPosition itself. Only
                // non-chair targets use throttled pathing further down.
                boolean reachedStandPoint = chairTarget
                        ? moveCustomerToChairStandPosition(world, villager, standPoint, 0.5)
                        : villager.method_24515().method_10262(standPoint) <= 1.0;
                if (reachedStandPoint) {
                    villager.method_5942().method_6340();

                    // An assistant meal takes any food, so every order flag is cleared. That rules
                    // out special, random and five-star rewards for it.
                    if (assignment.followAssistantMeal) {
                        assignment.specialOrder = false;
                        assignment.premiumSpecialOrder = false;
                        assignment.automaticRandomOrder = false;
                        assignment.framedRandomOrder = false;
                        assignment.speedFiveStarGuaranteed = false;
                        assignment.foxChefRollAttempted = false;
                        assignment.dogBrewerRollAttempted = false;
                        showAssistantFollowMealRequest(villager);
                        // The remaining follow-meal time becomes the wait timer. It is floored at
                        // 1 so it is never already expired when the state is entered.
                        assignment.timer = Math.max(1, assignment.followMealTimer);
                        assignment.state = VillagerAssignment.State.WAITING_ITEM;
                        // Show the waiting line immediately when the meal is requested.
                        showAssistantMealWaitingLine(world, villager, false, true);
                        assignment.followMealWaitingLineShown = true;
                        syncVillagerCustomerStateTag(villager, assignment);
                        break;
                    }

                    MenuOrderOptions menuOptions = collectMenuOrderOptions(world, assignment.flagPos);
                    class_1792 specialFood = null;
                    // A forced drink special falls back to an ordinary special if no drink is
                    // available. Both force flags are cleared only when something was actually
                    // picked, so a force carries over until the menu can satisfy it.
                    if (forceNextDrinkSpecialOrder) {
                        specialFood = pickVillagerDrinkSpecialFood(world, menuOptions);
                        if (specialFood == null) {
                            specialFood = pickVillagerSpecialFood(world, menuOptions);
                        }
                        if (specialFood != null) {
                            forceNextDrinkSpecialOrder = false;
                            forceNextSpecialOrder = false;
                        }
                    }
                    if (specialFood == null && forceNextSpecialOrder) {
                        specialFood = pickVillagerSpecialFood(world, menuOptions);
                        if (specialFood != null) forceNextSpecialOrder = false;
                    }
                    // A 10% chance of an unforced special order.
                    if (specialFood == null && random.nextFloat() < 0.10f) {
                        specialFood = pickVillagerSpecialFood(world, menuOptions);
                    }
                    boolean isSpecialOrder = (specialFood != null);
                    // normalChoice is null exactly when this is a special order. Every later use
                    // of it is guarded by isSpecialOrder.
                    MenuFoodChoice normalChoice = isSpecialOrder ? null : pickVillagerMenuFood(world, menuOptions);
                    class_1792 food = isSpecialOrder ? specialFood : normalChoice.food();
                    assignment.requestedFood = food;
                    assignment.specialOrder = isSpecialOrder;
                    assignment.premiumSpecialOrder = isSpecialOrder && isPremiumSpecialOrderContext(menuOptions);
                    assignment.automaticRandomOrder = !isSpecialOrder && normalChoice.automaticRandom();
                    // For special orders the framed flag only reflects whether any framed
                    // namespaces exist. The framed XP split further down applies only to automatic
                    // random orders.
                    assignment.framedRandomOrder = isSpecialOrder ? !menuOptions.framedNamespaces().isEmpty() : normalChoice.framedRandom();
                    assignment.speedFiveStarGuaranteed = false;
                    assignment.foxChefRollAttempted = false;
                    assignment.dogBrewerRollAttempted = false;

                    villager.method_5673(class_1304.field_6169, TableUtil.createOrderStack(food));
                    // Timed orders get 3000 scaled ticks and a countdown nameplate. Plain orders
                    // get 600 scaled ticks and show the food name instead.
                    if (isSpecialOrder || assignment.automaticRandomOrder) {
                        assignment.timer = FoodVendorConfig.scaleWaitingTicks(3000);
                        updateTimedOrderNameplate(villager, assignment.requestedFood,
                                assignment.timer, assignment.specialOrder);
                    } else {
                        villager.method_5665(TableUtil.createOrderStack(food).method_7964());
                        villager.method_5880(true);
                        assignment.timer = FoodVendorConfig.scaleWaitingTicks(600);
                    }
                    assignment.state = VillagerAssignment.State.WAITING_ITEM;
                    maybeShowRegularCustomerWaitingLine(world, villager);
                    syncVillagerCustomerStateTag(villager, assignment);
                } else {
                    if (!chairTarget) {
                        moveVillagerWithThrottle(villager, assignment, standPoint, 0.5);
                    }
                    assignment.timer--;
                    if (assignment.timer <= 0) {
                        TableData table = tables.get(assignment.tablePos);
                        if (table != null) table.release(villager.method_5667());
                        setVillagerCooldown(world, villager.method_5667(), 600);
                        releaseVillager(villager, assignment);
                    }
                }
            }

            case WAITING_ITEM -> {
                // Without a table there is nothing to wait at. The visit ends with no cooldown.
                if (assignment.tablePos == null) {
                    releaseVillager(villager, assignment);
                    return;
                }
                // Reconstruct standPoint when it is null but tablePos is valid.
                if (assignment.standPoint == null) {
                    TableData t = tables.get(assignment.tablePos);
                    // The stand point is rebuilt only while the villager still holds a slot at
                    // this table. Otherwise the villager is released.
                    if (t == null || t.slotIndexOf(villager.method_5667()) < 0) {
                        releaseVillager(villager, assignment);
                        return;
                    }
                    assignment.standPoint = standPointForReachable(world, t, villager.method_5667(), villager);
                    assignment.nextPathRefreshTick = 0;
                    syncVillagerCustomerStateTag(villager, assignment);
                }
                // Stand near customer seat so they stay still while waiting
                class_2338 tp = assignment.tablePos.pos;
                ensureOrderPreview(world, assignment.tablePos, villager.method_5667(),
                        assignment.requestedFood == null
                                ? class_1799.field_8037
                                : TableUtil.createOrderStack(assignment.requestedFood));

                if (!ensureCustomerChairSeat(world, villager, assignment.standPoint, tp)) {
                    holdVillagerPosition(villager, assignment, assignment.standPoint, 1.0, 0.4);
                }
                tickRegularCustomerWaitingEffect(world, villager);
                // The timer drops by one each tick, so the countdown nameplate refreshes every
                // fifth tick.
                if ((assignment.specialOrder || assignment.automaticRandomOrder) && assignment.timer % 5 == 0) {
                    updateTimedOrderNameplate(villager, assignment.requestedFood,
                            assignment.timer, assignment.specialOrder);
                }
                if (assignment.specialOrder) {
                    tickSpecialOrderWaitingParticles(world, villager);
                }

                TableData table = tables.get(assignment.tablePos);
                boolean matched = false;
                if (table != null) {
                    // Bounded by both the slot capacity and the array length, so a capacity larger
                    // than the arrays cannot overrun them.
                    for (int i = 0; i < table.getFoodSlotCapacity() && i < table.displayItemUuids.length; i++) {
                        // Empty slots and items already claimed by another customer are skipped,
                        // so two customers never take the same item.
                        if (table.displayItemUuids[i] == null || table.displayItemClaimed[i]) continue;
                        class_1297 e = world.method_14190(table.displayItemUuids[i]);
                        if (e instanceof class_1542 ie) {
                            boolean acceptedOrder = assignment.followAssistantMeal
                                    ? (TableUtil.isFood(ie.method_6983())
                                    && !TableUtil.isExcludedOrderItem(ie.method_6983().method_7909()))
                                    : matchesRequestedOrderItem(ie.method_6983(), assignment.requestedFood);
                            if (acceptedOrder) {
                                // An assistant meal adopts whatever food it was given. The eating
                                // particles and sound then use the served item.
                                if (assignment.followAssistantMeal) {
                                    assignment.requestedFood = ie.method_6983().method_7909();
                                }
                                clearOrderPreviewForCustomer(world, table, villager.method_5667());
                                if (!assignment.followAssistantMeal) {
                                    handlePlayerHotServeCombo(world, table, i);
                                }
                                // Only the first matching slot is claimed. claimedSlot tells
                                // EATING which slot to clear.
                                table.displayItemClaimed[i] = true;
                                assignment.claimedSlot = i;
                                matched = true;
                                break;
                            }
                        }
                    }
                }

                if (matched) {
                    villager.method_5673(class_1304.field_6169, class_1799.field_8037);
                    villager.method_5665(null);
                    villager.method_5880(false);
                    world.method_14199(class_2398.field_11201,
                            tp.method_10263() + 0.5, tp.method_10264() + 1.2, tp.method_10260() + 0.5,
                            6, 0.3, 0.3, 0.3, 0.1);
                    if (assignment.specialOrder) {
                        world.method_8396(null, tp, ModSounds.DING, class_3419.field_15248, 0.8f, 1.0f);
                    }
                    // The guarantee roll needs the remaining wait time, so it must run before the
                    // timer is reset for eating.
                    if (assignment.specialOrder || assignment.automaticRandomOrder) {
                        assignment.speedFiveStarGuaranteed = rollTimedOrderFiveStarGuarantee(
                                world, villager, assignment.timer);
                    }
                    // Eating lasts 200 ticks.
                    assignment.timer = 200;
                    assignment.state = VillagerAssignment.State.EATING;
                    syncVillagerCustomerStateTag(villager, assignment);
                } else {
                    assignment.timer--;
                    if (assignment.timer <= 0) {
                        villager.method_5673(class_1304.field_6169, class_1799.field_8037);
                        villager.method_5665(null);
                        villager.method_5880(false);
                        world.method_14199(class_2398.field_11251,
                                tp.method_10263() + 0.5, tp.method_10264() + 1.2, tp.method_10260() + 0.5,
                                6, 0.3, 0.3, 0.3, 0.02);
                        // Cooldown starts when customer gives up, not when they walk away.
                        setVillagerCooldown(world, villager.method_5667(), 6000);
                        if (assignment.followAssistantMeal) {
                            showAssistantMealCooldownLine(world, villager, false);
                        }
                        beginVillagerDeparture(world, villager, assignment);
                    }
                }
            }

            case EATING -> {
                class_2338 tp = assignment.tablePos.pos;
                boolean standingOnChair = ensureCustomerChairSeat(world, villager, assignment.standPoint, tp);

                if (!standingOnChair) {
                    // 没有可用椅子时保持普通取餐停驻。
                    holdVillagerPosition(villager, assignment, assignment.standPoint, 1.0, 0.4);
                }
                forceFaceTable(villager, tp, true);

                // Clears the order item if it is still shown in the head slot.
                if (!villager.method_6118(class_1304.field_6169).method_7960()) {
                    villager.method_5673(class_1304.field_6169, class_1799.field_8037);
                }
                if (villager.method_16914()) {
                    villager.method_5665(null);
                    villager.method_5880(false);
                }
                if (shouldPlayEatingBeat()) {
                    class_1799 foodStack = TableUtil.createOrderStack(assignment.requestedFood);
                    world.method_14199(new class_2392(class_2398.field_11218, foodStack),
                            villager.method_23317(), villager.method_23320() - 0.1, villager.method_23321(),
                            6, 0.1, 0.1, 0.1, 0.05);
                    boolean isDrink = TableUtil.isSellableDrink(foodStack);
                    world.method_8396(null, villager.method_24515(),
                            isDrink ? class_3417.field_20613 : class_3417.field_20614,
                            class_3419.field_15254, 0.6f, 0.9f + random.nextFloat() * 0.2f);
                }
                assignment.timer--;
                if (assignment.timer <= 0) {
                    TableData table = tables.get(assignment.tablePos);
                    class_1799 consumedStack = class_1799.field_8037;
                    // The served stack is copied and cut to a single item before the slot is
                    // emptied. This means one item is consumed even if the display held more.
                    if (table != null && assignment.claimedSlot >= 0) {
                        class_1799 tableStack = table.displayItemStacks[assignment.claimedSlot];
                        if (tableStack != null && !tableStack.method_7960()) {
                            consumedStack = tableStack.method_7972();
                            consumedStack.method_7939(1);
                        }
                        UUID displayUuid = table.displayItemUuids[assignment.claimedSlot];
                        if (displayUuid != null) {
                            class_1297 e = world.method_14190(displayUuid);
                            if (e instanceof class_1542 ie) ie.method_31472();
                        }
                        // Every per-slot field is reset, including the claimed flag, so the slot
                        // can take food again.
                        table.displayItemUuids[assignment.claimedSlot] = null;
                        table.displayItemStacks[assignment.claimedSlot] = null;
                        clearTableFoodPlacement(table, assignment.claimedSlot);
                        table.displayItemClaimed[assignment.claimedSlot] = false;
                    }
                    if (!consumedStack.method_7960()) {
                        if (isShopAssistant(villager)) {
                            // Assistants actually consume the item, and any leftover stack is
                            // dropped at the table. Ordinary customers only leave a drink
                            // container.
                            class_1799 remainder = consumedStack.method_7910(world, villager);
                            clearAssistantHunger(villager);
                            if (!remainder.method_7960()) {
                                dropStack(world, tp, remainder.method_7972());
                            }
                        } else {
                            dropCustomerDrinkContainer(world, villager.method_24515(), consumedStack);
                        }
                    }
                    // Every finished meal restores full health.
                    villager.method_6033(villager.method_6063());
                    // Follow meals end here with the long cooldown, before any review, reward or
                    // departure walk.
                    if (assignment.followAssistantMeal) {
                        setVillagerCooldown(world, villager.method_5667(), 6000);
                        showAssistantMealCooldownLine(world, villager, false);
                        // Follow-meal: NPC assistant eats and leaves immediately — no reward review,
                        // no flag rewards, no departure walk.
                        releaseVillager(villager, assignment);
                        return;
                    }
                    int tier = FoodTiers.getTier(assignment.requestedFood);
                    VillagerMealReview mealReview = rollVillagerMealReview(
                            assignment.speedFiveStarGuaranteed,
                            freshReviewBonus(consumedStack, world));
                    boolean regularCustomer = recordVillagerMeal(villager, mealReview);
                    // Base rewards scale with the review. Tier 5 starts from 5 emeralds and 60 XP.
                    // A result of 0 drops nothing.
                    int emeralds = scaleVillagerRewardAmount(TIER_EMERALDS[tier], mealReview.rewardMultiplier());
                    int xp = scaleVillagerRewardAmount(TIER_XP[tier], mealReview.rewardMultiplier());
                    if (emeralds > 0)
                        dropStack(world, tp, new class_1799(class_1802.field_8687, emeralds));
                    if (xp > 0)
                        class_1303.method_31493(world, class_243.method_24954(tp).method_1031(0.5, 1.0, 0.5), xp);
                    if (mealReview.heartCount() == 5) {
                        grantVillagerFiveStarBonus(world, tp, villager);
                    }
                    // The recipe paper needs a regular customer, a non-negative review and at
                    // least 3 hearts.
                    if (regularCustomer && !mealReview.negative() && mealReview.heartCount() >= 3) {
                        grantRegularCustomerRecipePaper(server, world, villager);
                    }
                    if (mealReview.negative()) {
                        world.method_14199(class_2398.field_11251,
                                tp.method_10263() + 0.5, tp.method_10264() + 1.2, tp.method_10260() + 0.5,
                                8, 0.35, 0.3, 0.35, 0.02);
                    } else {
                        world.method_14199(class_2398.field_11211,
                                tp.method_10263() + 0.5, tp.method_10264() + 1.2, tp.method_10260() + 0.5,
                                10, 0.4, 0.4, 0.4, 0.1);
                    }
                    if (isShopAssistant(villager)) {
                        // An assistant with no saved name falls back to its base identity instead
                        // of being left unnamed.
                        if (assignment.previousCustomName != null) {
                            restoreCustomName(villager, assignment.previousCustomName,
                                    assignment.previousCustomNameVisible);
                        } else {
                            restoreVillagerBaseIdentity(villager);
                        }
                    } else {
                        restoreCustomName(villager, assignment.previousCustomName,
                                assignment.previousCustomNameVisible);
                    }
                    startVillagerReviewEffect(villager, mealReview);
                    broadcastVillagerReviewDebug(server, villager, mealReview, emeralds, xp);
                    if (mealReview.advancementPath() != null) {
                        grantAdvancementToAllPlayers(server, mealReview.advancementPath());
                    }

                    // Special orders give 500 scaled XP when premium, otherwise 100. Automatic
                    // random orders give 50 when framed, otherwise 100. Plain orders give no
                    // bonus.
                    if (assignment.specialOrder) {
                        int specialXpAward = FoodVendorConfig.scaleRewardAmount(
                                assignment.premiumSpecialOrder ? 500 : 100);
                        class_1303.method_31493(world,
                                class_243.method_24954(tp).method_1031(0.5, 1.2, 0.5),
                                specialXpAward);
                        world.method_14199(class_2398.field_11248,
                                tp.method_10263() + 0.5, tp.method_10264() + 1.4, tp.method_10260() + 0.5,
                                12, 0.3, 0.3, 0.3, 0.08);
                        grantAdvancementToAllPlayers(server, "master_chef");
                    } else if (assignment.automaticRandomOrder) {
                        int randomXpAward = FoodVendorConfig.scaleRewardAmount(
                                assignment.framedRandomOrder ? 50 : 100);
                        class_1303.method_31493(world,
                                class_243.method_24954(tp).method_1031(0.5, 1.2, 0.5),
                                randomXpAward);
                    }

                    // The cooldown is set before departure, so it runs while the villager walks
                    // away.
                    setVillagerCooldown(world, villager.method_5667(), 6000);
                    beginVillagerDeparture(world, villager, assignment);
                }
            }

            case LEAVING -> {
                prioritizeVillagerDeparturePath(villager, assignment);
                // Without a stand point there is nothing to walk to, and the villager leaves at
                // once.
                if (assignment.standPoint != null) {
                    assignment.timer--;
                    if (assignment.timer <= 0) {
                        // Villagers brought in on an attraction route walk back along it instead
                        // of being released here.
                        if (assignment.attractionRoute != null) {
                            beginAttractionReturn(villager, assignment);
                        } else {
                            releaseVillager(villager, assignment);
                        }
                        return;
                    }
                    // While grace ticks remain, a villager already within about 1.2 blocks
                    // (squared 1.5) is held still instead of finishing. The timer still caps the
                    // total departure time.
                    if (assignment.departureGraceTicks > 0) assignment.departureGraceTicks--;
                    double distSq = villager.method_24515().method_10262(assignment.standPoint);
                    if (distSq <= 1.5 && assignment.departureGraceTicks <= 0) {
                        if (assignment.attractionRoute != null) {
                            beginAttractionReturn(villager, assignment);
                        } else {
                            releaseVillager(villager, assignment);
                        }
                        return;
                    } else if (distSq <= 1.5) {
                        villager.method_5942().method_6340();
                    } else {
                        moveVillagerWithThrottle(villager, assignment, assignment.standPoint, 0.5);
                    }
                } else {
                    if (assignment.attractionRoute != null) {
                        beginAttractionReturn(villager, assignment);
                    } else {
                        releaseVillager(villager, assignment);
                    }
                    return;
                }
            }

            // ROUTING_IN, ROUTING_OUT and any other state not listed do nothing in this switch.
            default -> {
            }
        }
    }

    /**
     * Matches by exact entity type, so only these three types qualify.
     */
    private boolean isEligibleAnimal(class_1297 entity) {
        class_1299<?> type = entity.method_5864();
        return type == class_1299.field_16281
                || type == class_1299.field_6055
                || type == class_1299.field_17943;
    }

    /**
     * True for a cat, dog or fox shop assistant.
     */
    private boolean isAnimalShopAssistant(class_1297 entity) {
        return ShopAssistantHelper.isCatShopAssistant(entity)
                || ShopAssistantHelper.isDogShopAssistant(entity)
                || ShopAssistantHelper.isFoxShopAssistant(entity);
    }

}
