package com.evneza.manager;

import com.evneza.ModSounds;
import com.evneza.config.FoodVendorConfig;
import com.evneza.goal.LegendaryGourmetGoal;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.FoodTiers;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3989;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    /**
     * One-shot override, consumed and reset by the next call to rollLegendaryGourmetMealReview. It
     * affects exactly one review and takes precedence over the speed guarantee.
     */
    private boolean forceNextLegendaryGourmetFiveStar = false;

    /**
     * Both tables are indexed by FoodTiers.getTier, so a tier must be 0..5 or the lookup throws.
     * Tier 0 has a base of 0. Tiers 3 and 4 share 3 emeralds, but XP doubles from 15 to 30.
     */
    private static final int[] TIER_EMERALDS = { 0, 1, 2, 3, 3, 5 };
    private static final int[] TIER_XP = { 0, 5, 10, 15, 30, 60 };

    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetGoal> legendaryGourmetGoals = new HashMap<>();

    private final Map<UUID, WorldPos> legendaryGourmetFlags = new HashMap<>();
    /**
     * Only entries in this map are walked by tickLegendaryGourmetLifecycle. Whenever an entry
     * leaves it there, that gourmet's entries in the other gourmet maps are cleared too.
     */
    private final Map<UUID, Long> legendaryGourmetDespawnAt = new HashMap<>();

    private record MenuOrderOptions(List<class_1792> barrelFoods, Set<String> framedNamespaces) {}

    private record MenuFoodChoice(class_1792 food, boolean automaticRandom, boolean framedRandom) {}

    private record VillagerMealReview(int heartCount, boolean negative, float rewardMultiplier, int specialHeartTicks,
            int negativeEffectTicks, int shakeCount, String advancementPath) {}

    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Map<UUID, VillagerReviewEffectState> legendaryGourmetReviewEffects = new HashMap<>();
    private final Random random = new Random();
    private int tickCounter = 0;

    /**
     * Walks every gourmet that has a despawn deadline. Entries are removed only through the
     * iterator, so the map can shrink during the walk without a concurrent-modification error.
     */
    private void tickLegendaryGourmetLifecycle(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Long>> iterator = legendaryGourmetDespawnAt.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            class_3989 trader = findLegendaryGourmet(server, entry.getKey());

            // Gone or dead: drop every piece of state still tied to this gourmet.
            if (trader == null || !trader.method_5805() || trader.method_31481()) {
                // The assignment is removed first, and its claimed food and table are then
                // released, so the table can seat another customer.
                LegendaryGourmetAssignment assignment = legendaryGourmetAssignments.remove(entry.getKey());

                if (assignment != null && assignment.tablePos != null) {
                    TableData table = tables.get(assignment.tablePos);

                    if (table != null) {
                        releaseClaimedTableFood(table, assignment.claimedSlot);
                        table.release(entry.getKey());
                    }
                }

                LegendaryGourmetGoal goal = legendaryGourmetGoals.remove(entry.getKey());

                // The goal is detached only while the entity still exists; with a null trader
                // there is no goal selector to remove it from.
                if (trader != null && goal != null) {
                    ((MobEntityAccessor) trader).evneza$getGoalSelector().method_6280(goal);
                }

                legendaryGourmetFlags.remove(entry.getKey());
                legendaryGourmetReviewEffects.remove(entry.getKey());
                iterator.remove();
                continue;
            }

            // The deadline is compared against the world's clock. Once it is reached, state is
            // cleared before the trader itself is discarded, and the effect uses the position read
            // beforehand.
            if (trader.method_37908().method_8532() >= entry.getValue()) {
                playLegendaryGourmetTeleportEffect((class_3218) trader.method_37908(), trader.method_24515());
                forceReleaseLegendaryGourmetByUuid(server, trader.method_5667());
                legendaryGourmetFlags.remove(trader.method_5667());
                legendaryGourmetReviewEffects.remove(trader.method_5667());
                trader.method_31472();
                iterator.remove();
                continue;
            }

            // Identity and offers are re-applied only while the gourmet is idle. During an order
            // or a review they would overwrite the order or star nameplate.
            if (!legendaryGourmetAssignments.containsKey(trader.method_5667())
                    && !legendaryGourmetReviewEffects.containsKey(trader.method_5667())) {
                applyLegendaryGourmetIdentity(trader);
                applyLegendaryGourmetOffers(trader, (class_3218) trader.method_37908(), false);
            }
        }
    }

    /**
     * The per-gourmet state machine runs WAITING_SLOT -> MOVING -> WAITING_ITEM -> EATING, then
     * releases. Without an assignment, or when the flag's dimension has no loaded world, the tick
     * does nothing.
     */
    private void tickLegendaryGourmet(MinecraftServer server, class_3989 trader) {
        LegendaryGourmetAssignment assignment = legendaryGourmetAssignments.get(trader.method_5667());

        if (assignment == null) {
            return;
        }

        class_3218 world = server.method_3847(assignment.flagPos.dimension);

        if (world == null) {
            return;
        }

        applyLegendaryGourmetOffers(trader, world, false);

        switch (assignment.state) {
            // A free table is occupied and marked active in the same tick, and the gourmet gets
            // 400 ticks to reach its stand point. With no table free, it loiters near the flag:
            // distSq > 4.0 means more than 2 blocks away.
            case WAITING_SLOT: {
                TableData free = findFreeTableNear(world, assignment.flagPos, trader);

                if (free != null) {
                    free.occupy(trader.method_5667());
                    activeTables.add(free.pos);

                    assignment.tablePos = free.pos;
                    assignment.standPoint = standPointForReachable(world, free, trader.method_5667(), trader);
                    assignment.timer = 400;
                    assignment.state = LegendaryGourmetAssignment.State.MOVING;
                    break;
                }

                class_2338 flagPos = assignment.flagPos.pos;
                double distSq = trader.method_24515().method_10262(flagPos);

                if (distSq > 4.0) {
                    moveTowards(trader, flagPos, 0.4);
                } else {
                    trader.method_5942().method_6340();
                }
                break;
            }
            case MOVING: {
                class_2338 standPoint = assignment.standPoint;
                // For a chair, the chair helper moves the trader itself, so moveTowards is used
                // only for a plain stand point. Within 1.0 squared distance counts as arrived.
                boolean chairTarget = isAssignedCustomerChair(world, trader, standPoint, assignment.tablePos.pos);
                boolean reachedStandPoint = chairTarget
                        ? moveCustomerToChairStandPosition(world, trader, standPoint, 0.5)
                        : trader.method_24515().method_10262(standPoint) <= 1.0;

                if (!reachedStandPoint) {
                    if (!chairTarget) {
                        moveTowards(trader, standPoint, 0.5);
                    }
                    // The timer only runs while the gourmet has not arrived. At 0 the table is
                    // freed and the gourmet is released without ordering.
                    assignment.timer--;

                    if (assignment.timer <= 0) {
                        TableData table = tables.get(assignment.tablePos);

                        if (table != null) {
                            table.release(trader.method_5667());
                        }

                        releaseLegendaryGourmet(trader, assignment);
                    }
                    break;
                }

                trader.method_5942().method_6340();

                MenuOrderOptions menuOptions = collectMenuOrderOptions(world, assignment.flagPos);
                // There is a 10% chance of a special order. A null from pickVillagerSpecialFood
                // falls back to the normal menu pick, whose food is then assumed non-null.
                class_1792 specialFood = random.nextFloat() < 0.1f
                        ? pickVillagerSpecialFood(world, menuOptions)
                        : null;
                boolean isSpecialOrder = specialFood != null;
                MenuFoodChoice normalChoice = isSpecialOrder ? null : pickVillagerMenuFood(world, menuOptions);
                class_1792 food = isSpecialOrder ? specialFood : normalChoice.food();
                assignment.requestedFood = food;
                assignment.specialOrder = isSpecialOrder;
                assignment.premiumSpecialOrder = isSpecialOrder && isPremiumSpecialOrderContext(menuOptions);
                assignment.automaticRandomOrder = !isSpecialOrder && normalChoice.automaticRandom();
                // A special order counts as framed whenever any framed namespace exists. A normal
                // order takes the value from its own choice.
                assignment.framedRandomOrder = isSpecialOrder
                        ? !menuOptions.framedNamespaces().isEmpty()
                        : normalChoice.framedRandom();
                assignment.speedFiveStarGuaranteed = false;

                trader.method_5673(class_1304.field_6169, TableUtil.createOrderStack(food));

                // Timed orders (special or automatic random) get 3000 base ticks and a countdown
                // nameplate. Plain orders get 2400 and a static nameplate showing the food. Both
                // values pass through the config scaling.
                if (assignment.specialOrder || assignment.automaticRandomOrder) {
                    assignment.timer = FoodVendorConfig.scaleWaitingTicks(3000);
                    updateTimedOrderNameplate(trader, assignment.requestedFood,
                            assignment.timer, assignment.specialOrder);
                } else {
                    trader.method_5665(TableUtil.createOrderStack(food).method_7964());
                    trader.method_5880(true);
                    assignment.timer = FoodVendorConfig.scaleWaitingTicks(2400);
                }

                assignment.state = LegendaryGourmetAssignment.State.WAITING_ITEM;
                syncLegendaryGourmetStateTag(trader);
                break;
            }
            case WAITING_ITEM: {
                class_2338 tablePos = assignment.tablePos.pos;

                // The preview is re-ensured every tick. A missing requested food shows an empty
                // stack.
                ensureOrderPreview(world, assignment.tablePos, trader.method_5667(),
                        assignment.requestedFood == null
                                ? class_1799.field_8037
                                : TableUtil.createOrderStack(assignment.requestedFood));

                if (!ensureCustomerChairSeat(world, trader, assignment.standPoint, tablePos)) {
                    holdPosition(trader, assignment.standPoint, 1.0, 0.4);
                }

                // The countdown nameplate refreshes when the timer is a multiple of 5, not every
                // tick.
                if ((assignment.specialOrder || assignment.automaticRandomOrder)
                        && assignment.timer % 5 == 0) {
                    updateTimedOrderNameplate(trader, assignment.requestedFood,
                            assignment.timer, assignment.specialOrder);
                }

                if (assignment.specialOrder) {
                    tickSpecialOrderWaitingParticles(world, trader);
                }

                TableData table = tables.get(assignment.tablePos);
                boolean matched = false;

                if (table != null) {
                    // The loop is bounded by both the capacity and the array length, so a capacity
                    // larger than the arrays cannot overrun them. Claimed slots are skipped so two
                    // customers never take the same item, and the first matching slot wins.
                    for (int slot = 0; slot < table.getFoodSlotCapacity()
                            && slot < table.displayItemUuids.length; slot++) {
                        if (table.displayItemUuids[slot] != null
                                && !table.displayItemClaimed[slot]) {
                            class_1297 entity = world.method_14190(table.displayItemUuids[slot]);

                            if (entity instanceof class_1542 itemEntity
                                    && matchesRequestedOrderItem(itemEntity.method_6983(), assignment.requestedFood)) {
                                clearOrderPreviewForCustomer(world, table, trader.method_5667());
                                // The combo is handled before the slot is marked claimed.
                                handlePlayerHotServeCombo(world, table, slot);
                                table.displayItemClaimed[slot] = true;
                                assignment.claimedSlot = slot;
                                matched = true;
                                break;
                            }
                        }
                    }
                }

                if (matched) {
                    trader.method_5673(class_1304.field_6169, new class_1799(class_1802.field_22027));
                    trader.method_5665(null);
                    trader.method_5880(false);

                    world.method_14199(class_2398.field_11201,
                            tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.2, tablePos.method_10260() + 0.5,
                            6, 0.3, 0.3, 0.3, 0.1);

                    if (assignment.specialOrder) {
                        world.method_8396(null, tablePos, ModSounds.DING, class_3419.field_15248, 0.8f, 1.0f);
                    }

                    // The guarantee roll reads the ticks still remaining at serve time. This must
                    // happen before the timer is reset to the 200-tick eating phase below.
                    if (assignment.specialOrder || assignment.automaticRandomOrder) {
                        assignment.speedFiveStarGuaranteed =
                                rollTimedOrderFiveStarGuarantee(world, trader, assignment.timer);
                    }

                    assignment.timer = 200;
                    assignment.state = LegendaryGourmetAssignment.State.EATING;
                    syncLegendaryGourmetStateTag(trader);
                    break;
                }

                // The timer only counts down while nothing matches. At 0, identity is restored to
                // drop the order nameplate, then smoke plays and the gourmet is released.
                assignment.timer--;

                if (assignment.timer <= 0) {
                    applyLegendaryGourmetIdentity(trader);

                    world.method_14199(class_2398.field_11251,
                            tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.2, tablePos.method_10260() + 0.5,
                            6, 0.3, 0.3, 0.3, 0.02);

                    releaseLegendaryGourmet(trader, assignment);
                }
                break;
            }
            case EATING: {
                class_2338 tablePos = assignment.tablePos.pos;

                if (!ensureCustomerChairSeat(world, trader, assignment.standPoint, tablePos)) {
                    holdPosition(trader, assignment.standPoint, 1.0, 0.4);
                }

                forceFaceTable(trader, tablePos, true);

                // A nameplate left over from the order is hidden while eating.
                if (trader.method_16914()) {
                    trader.method_5665(null);
                    trader.method_5880(false);
                }

                if (shouldPlayEatingBeat()) {
                    class_1799 foodStack = TableUtil.createOrderStack(assignment.requestedFood);

                    world.method_14199(new class_2392(class_2398.field_11218, foodStack),
                            trader.method_23317(), trader.method_23320() - 0.1, trader.method_23321(),
                            6, 0.1, 0.1, 0.1, 0.05);

                    boolean isDrink = TableUtil.isSellableDrink(foodStack);
                    world.method_8396(null, trader.method_24515(),
                            isDrink ? class_3417.field_20613 : class_3417.field_20614,
                            class_3419.field_15254, 0.6f, 0.9f + random.nextFloat() * 0.2f);
                }

                assignment.timer--;

                if (assignment.timer <= 0) {
                    TableData table = tables.get(assignment.tablePos);
                    class_1799 consumedStack = class_1799.field_8037;

                    // The single consumed item is copied before the display is cleared, so the
                    // freshness bonus and the container drop see the served stack. If nothing was
                    // claimed, it stays empty. The claimed flag is reset only after the slot's
                    // entity, stack and placement are cleared.
                    if (table != null && assignment.claimedSlot >= 0) {
                        class_1799 tableStack = table.displayItemStacks[assignment.claimedSlot];

                        if (tableStack != null && !tableStack.method_7960()) {
                            consumedStack = tableStack.method_7972();
                            consumedStack.method_7939(1);
                        }

                        UUID displayUuid = table.displayItemUuids[assignment.claimedSlot];

                        if (displayUuid != null) {
                            class_1297 entity = world.method_14190(displayUuid);

                            if (entity instanceof class_1542 itemEntity) {
                                itemEntity.method_31472();
                            }
                        }

                        table.displayItemUuids[assignment.claimedSlot] = null;
                        table.displayItemStacks[assignment.claimedSlot] = null;
                        clearTableFoodPlacement(table, assignment.claimedSlot);
                        table.displayItemClaimed[assignment.claimedSlot] = false;
                    }

                    dropCustomerDrinkContainer(world, trader.method_24515(), consumedStack);
                    trader.method_6033(trader.method_6063());

                    // The tier picks the base from TIER_EMERALDS and TIER_XP. The review
                    // multiplier then scales it, for example 4.0 on a forced five-star.
                    int tier = FoodTiers.getTier(assignment.requestedFood);
                    VillagerMealReview review = rollLegendaryGourmetMealReview(
                            assignment.speedFiveStarGuaranteed,
                            freshReviewBonus(consumedStack, world));
                    int emeraldCount = scaleVillagerRewardAmount(TIER_EMERALDS[tier], review.rewardMultiplier());
                    int xpAmount = scaleVillagerRewardAmount(TIER_XP[tier], review.rewardMultiplier());

                    if (emeraldCount > 0) {
                        dropStack(world, tablePos, new class_1799(class_1802.field_8687, emeraldCount));
                    }

                    if (xpAmount > 0) {
                        class_1303.method_31493(world,
                                class_243.method_24954(tablePos).method_1031(0.5, 1.0, 0.5), xpAmount);
                    }

                    // Special and automatic-random orders are mutually exclusive, because
                    // automaticRandomOrder is false for specials. Specials add 100 XP, or 500 when
                    // premium. Automatic random orders add 100, or 50 when framed. All of these go
                    // through config scaling.
                    if (assignment.specialOrder) {
                        class_1303.method_31493(world,
                                class_243.method_24954(tablePos).method_1031(0.5, 1.2, 0.5),
                                FoodVendorConfig.scaleRewardAmount(
                                        assignment.premiumSpecialOrder ? 500 : 100));

                        world.method_14199(class_2398.field_11248,
                                tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.4, tablePos.method_10260() + 0.5,
                                12, 0.3, 0.3, 0.3, 0.08);

                        grantAdvancementToAllPlayers(server, "master_chef");
                    } else if (assignment.automaticRandomOrder) {
                        class_1303.method_31493(world,
                                class_243.method_24954(tablePos).method_1031(0.5, 1.2, 0.5),
                                FoodVendorConfig.scaleRewardAmount(
                                        assignment.framedRandomOrder ? 50 : 100));
                    }

                    // The five-star bonus comes on top of the regular tier reward.
                    if (review.heartCount() == 5) {
                        grantLegendaryGourmetFiveStarBonus(server, world, tablePos);
                    }

                    if (review.negative()) {
                        world.method_14199(class_2398.field_11251,
                                tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.2, tablePos.method_10260() + 0.5,
                                8, 0.35, 0.3, 0.35, 0.02);
                    } else {
                        world.method_14199(class_2398.field_11211,
                                tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.2, tablePos.method_10260() + 0.5,
                                10, 0.4, 0.4, 0.4, 0.1);
                    }

                    // The review effect starts before release. While it is tracked, the lifecycle
                    // tick does not re-apply identity over the star nameplate.
                    startLegendaryGourmetReviewEffect(trader, review);
                    releaseLegendaryGourmet(trader, assignment);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Precedence runs: forced flag, then speed guarantee, then a base roll boosted by fresh-food
     * stars. Both guaranteed paths give 5 hearts, a 4.0 multiplier and 60 special-heart ticks. The
     * advancement path is always null for the gourmet.
     */
    private VillagerMealReview rollLegendaryGourmetMealReview(boolean speedFiveStarGuaranteed, int freshBonusStars) {
        if (forceNextLegendaryGourmetFiveStar) {
            forceNextLegendaryGourmetFiveStar = false;
            return new VillagerMealReview(5, false, 4.0f, 60, 0, 0, null);
        }

        if (speedFiveStarGuaranteed) {
            return new VillagerMealReview(5, false, 4.0f, 60, 0, 0, null);
        }

        VillagerMealReview review = boostVillagerMealReview(rollBaseVillagerMealReview(), freshBonusStars, false);
        return new VillagerMealReview(
                review.heartCount(),
                review.negative(),
                review.rewardMultiplier(),
                review.specialHeartTicks(),
                review.negativeEffectTicks(),
                review.shakeCount(),
                null);
    }

    private void grantLegendaryGourmetFiveStarBonus(MinecraftServer server, class_3218 world, class_2338 tablePos) {
        // This is an even split between 10 of one item and 5 of the other.
        if (random.nextFloat() < 0.5f) {
            dropStack(world, tablePos, new class_1799(class_1802.field_8477, 10));
        } else {
            dropStack(world, tablePos, new class_1799(class_1802.field_22021, 5));
        }

        world.method_8396(null, tablePos, class_3417.field_14709, class_3419.field_15248, 1.2f, 0.8f);
        world.method_14199(class_2398.field_11248,
                tablePos.method_10263() + 0.5, tablePos.method_10264() + 1.4, tablePos.method_10260() + 0.5,
                18, 0.4, 0.4, 0.4, 0.08);
        grantAdvancementToAllPlayers(server, "wealthy_customer");
    }

    /**
     * A previous review is undone before the new one is stored, so nameplates never stack. An
     * untracked star nameplate is cleared as well.
     */
    private void startLegendaryGourmetReviewEffect(class_3989 trader, VillagerMealReview review) {
        VillagerReviewEffectState oldState = legendaryGourmetReviewEffects.remove(trader.method_5667());

        if (oldState != null) {
            restoreLegendaryGourmetReviewNameplate(trader, oldState);
        } else if (isStarReviewNameplate(trader.method_5797())) {
            clearLegacyReviewNameplate(trader);
        }

        VillagerReviewEffectState state = new VillagerReviewEffectState(trader, review);
        legendaryGourmetReviewEffects.put(trader.method_5667(), state);
        trader.method_5665(buildStarNameplate(
                review.heartCount(),
                review.negative() ? class_124.field_1063 : class_124.field_1054));
        trader.method_5880(true);
        syncVillagerReviewStateTag(trader, "legendary", state);
    }

    private void restoreLegendaryGourmetReviewNameplate(class_3989 trader, VillagerReviewEffectState state) {
        clearReviewStateTags(trader);
        applyLegendaryGourmetIdentity(trader);
    }

    /**
     * Each tick rewrites the star nameplate and counts down the display time. Heart particles
     * spawn every 4th special tick, and the state tag syncs every 20 ticks of tickCounter. An
     * entry ends once both counters reach 0. A vanished animal's entry is dropped without
     * restoring its name.
     */
    private void tickAnimalReviewEffects(MinecraftServer server) {
        Iterator<Map.Entry<UUID, AnimalReviewEffectState>> iterator = animalReviewEffects.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, AnimalReviewEffectState> entry = iterator.next();
            class_1308 animal = findAnimalByUuid(server, entry.getKey());

            if (animal == null || !animal.method_5805() || animal.method_31481()) {
                iterator.remove();
                continue;
            }

            AnimalReviewEffectState state = entry.getValue();
            class_3218 world = (class_3218) animal.method_37908();
            double particleX = animal.method_23317();
            double particleZ = animal.method_23321();
            animal.method_5665(buildStarNameplate(state.review.starCount(), class_124.field_1054));
            animal.method_5880(true);

            if (state.displayTicksRemaining > 0) {
                state.displayTicksRemaining--;
            }

            if (state.specialHeartTicksRemaining > 0) {
                if (state.specialHeartTicksRemaining % 4 == 0) {
                    world.method_14199(class_2398.field_11201,
                            particleX,
                            animal.method_23318() + 0.9,
                            particleZ,
                            2,
                            0.25,
                            0.18,
                            0.25,
                            0.02);
                }
                state.specialHeartTicksRemaining--;
            }

            if (tickCounter % 20 == 0) {
                syncAnimalReviewStateTag(animal, state);
            }

            if (state.displayTicksRemaining <= 0 && state.specialHeartTicksRemaining <= 0) {
                restoreAnimalReviewNameplate(animal, state);
                iterator.remove();
            }
        }
    }

    /**
     * The name and visibility are captured when the effect starts, so the restore can put them
     * back. The display lasts 100 ticks by default.
     */
    private static final class AnimalReviewEffectState {
        final AnimalMealReview review;
        final class_2561 previousCustomName;
        final boolean previousCustomNameVisible;
        int displayTicksRemaining;
        int specialHeartTicksRemaining;

        AnimalReviewEffectState(class_1308 animal, AnimalMealReview review) {
            this(
                    animal.method_5797(),
                    animal.method_5807(),
                    review,
                    100,
                    review.specialHeartTicks());
        }

        AnimalReviewEffectState(
                class_2561 previousCustomName,
                boolean previousCustomNameVisible,
                AnimalMealReview review,
                int displayTicksRemaining,
                int specialHeartTicksRemaining) {
            this.review = review;
            this.previousCustomName = previousCustomName;
            this.previousCustomNameVisible = previousCustomNameVisible;
            this.displayTicksRemaining = displayTicksRemaining;
            this.specialHeartTicksRemaining = specialHeartTicksRemaining;
        }
    }
}
