package com.evneza.manager;
import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_4019;
import net.minecraft.class_4174;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Holds table state keyed by WorldPos and per-animal state keyed by entity UUID. An assistant with
 * an entry in animalAssignments or animalReviewEffects is treated as busy by both the hand-feed
 * and meal paths below.
 */
public class ShopManager {
    private static final class_6862<class_1792> C_RAW_MEAT_FOODS = class_6862.method_40092(class_7924.field_41197,
            new class_2960("c", "foods/raw_meat"));

    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();
    private final Map<UUID, Long> animalFeedCooldowns = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Random random = new Random();

    /**
     * Scans the 7x7x7 cube around the assistant but keeps only cells within a sphere of radius 3.
     * Returns the nearest loaded, valid table with a free slot and a free villager stand point, or
     * null.
     */
    private TableData findNearbyAssistantFollowMealTable(class_3218 world, class_1646 assistant) {
        class_2338 origin = assistant.method_24515();
        WorldPos bestPos = null;
        double bestDistanceSq = Double.MAX_VALUE;
        class_2338.class_2339 mutable = new class_2338.class_2339();

        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // The squared distance uses whole-block offsets, so 9.0 is exactly radius 3.
                    // Using ">=" against the best distance means that, among equally near tables,
                    // the first one in dx/dy/dz scan order wins.
                    double distanceSq = dx * dx + dy * dy + dz * dz;
                    if (distanceSq > 9.0 || distanceSq >= bestDistanceSq) {
                        continue;
                    }
                    mutable.method_10103(origin.method_10263() + dx, origin.method_10264() + dy, origin.method_10260() + dz);
                    if (!world.method_22340(mutable) || !isValidTableForUse(world, mutable)) {
                        continue;
                    }
                    WorldPos tablePos = new WorldPos(world.method_27983(), mutable.method_10062());
                    TableData table = tables.get(tablePos);
                    if (table == null || !table.hasFreeSlot()) {
                        continue;
                    }
                    // Capacity is refreshed before the stand-point check, so that check sees the
                    // table's current size.
                    refreshTableCapacity(world, table);
                    if (!hasAvailableVillagerTableStandPoint(world, table, assistant)) {
                        continue;
                    }
                    bestDistanceSq = distanceSq;
                    bestPos = tablePos;
                }
            }
        }
        if (bestPos == null) {
            return null;
        }
        // The chosen table is checked once more after the loop, so callers only ever get a table
        // that passed every test on this final check.
        TableData table = tables.get(bestPos);
        return table != null && table.hasFreeSlot() && hasAvailableVillagerTableStandPoint(world, table, assistant) ? table : null;
    }

    private class_1792 findAvailableAssistantFollowMealFood(TableData table) {
        // Bounded by both the capacity and the array length, so a capacity larger than the arrays
        // cannot index past them. Claimed, empty and excluded slots are skipped, and the first
        // remaining food item wins.
        for (int slot = 0; slot < table.getFoodSlotCapacity() && slot < table.displayItemStacks.length; slot++) {
            class_1799 stack = table.displayItemStacks[slot];
            if (table.displayItemClaimed[slot] || stack == null || stack.method_7960() || !TableUtil.isFood(stack)) {
                continue;
            }
            if (TableUtil.isExcludedOrderItem(stack.method_7909())) {
                continue;
            }
            return stack.method_7909();
        }
        return null;
    }

    private boolean isCatAssistantFishFood(class_1799 stack) {
        return stack != null && stack.method_31574(class_1802.field_8429) && TableUtil.isOrderableFood(stack);
    }

    private boolean isCatAssistantBeggingFood(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_31573(class_3489.field_15527) && TableUtil.isOrderableFood(stack);
    }

    private boolean isDogAssistantMeatFood(class_1799 stack) {
        if (stack == null || stack.method_7960() || !TableUtil.isOrderableFood(stack)) {
            return false;
        }
        if (stack.method_31573(C_RAW_MEAT_FOODS)) {
            return true;
        }
        // Fallback for items outside the tag: any registry path containing one of these words
        // counts as meat. Locale.ROOT keeps the lowercasing independent of the server's default
        // locale.
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832().toLowerCase(Locale.ROOT);
        return path.contains("beef") || path.contains("steak") || path.contains("chicken") || path.contains("mutton")
                || path.contains("pork") || path.contains("rabbit") || path.contains("venison") || path.contains("meat");
    }

    private boolean isFoxAssistantMealFood(class_1799 stack) {
        return stack != null && TableUtil.isOrderableFood(stack) && (
                stack.method_31574(class_1802.field_16998) || stack.method_31574(class_1802.field_28659)
                        || stack.method_31574(class_1802.field_8726) || stack.method_31574(class_1802.field_8544));
    }

    private boolean isAssistantInjuryMealFood(class_1308 assistant, class_1799 stack) {
        if (assistant instanceof class_1451) {
            return isCatAssistantFishFood(stack);
        }
        if (assistant instanceof class_1493) {
            return isDogAssistantMeatFood(stack);
        }
        return false;
    }

    private boolean isAnimalAssistantHandFeedFood(class_1308 assistant, class_1799 stack) {
        if (assistant instanceof class_1451) {
            return false;
        }
        if (assistant instanceof class_1493) {
            return false;
        }
        return false;
    }

    private class_1792 pickAnimalFollowMealFood(class_1308 animal) {
        if (animal instanceof class_1451) {
            return class_1802.field_8429;
        }
        if (animal instanceof class_1493) {
            return class_1802.field_8748;
        }
        if (animal instanceof class_4019) {
            return class_1802.field_16998;
        }
        return class_1802.field_8429;
    }

    private void clearAssistantHunger(class_1309 entity) {
        entity.method_6016(class_1294.field_5903);
    }

    public boolean tryFeedAnimalAssistant(class_3222 player, class_1308 assistant, class_1268 hand) {
        if (player == null || assistant == null || player.method_5715() || assistant.method_37908() != player.method_37908() || !isAnimalShopAssistant(assistant)) {
            return false;
        }
        // Assistants that are in a meal or review assignment, or that have pending rewards, refuse
        // hand feeding.
        if (animalAssignments.containsKey(assistant.method_5667()) || animalReviewEffects.containsKey(assistant.method_5667())) {
            return false;
        }
        if (hasAnimalPendingRewards(assistant.method_5667())) {
            return false;
        }

        ShopAssistantAssignment assignment = shopAssistantAssignments.get(assistant.method_5667());
        if (assignment == null || assignment.catIdleStage == ShopAssistantAssignment.CatIdleStage.BEGGING_PLAYER
                || assignment.dogIdleStage == ShopAssistantAssignment.DogIdleStage.WAITING_FOR_MEAT
                || assignment.foxIdleStage == ShopAssistantAssignment.FoxIdleStage.WAITING_FOR_FOOD) {
            return false;
        }

        class_1799 stack = player.method_5998(hand);
        if (!isAnimalAssistantHandFeedFood(assistant, stack)) {
            return false;
        }

        consumeAnimalAssistantHandFood(player, assistant, assignment, hand, stack);
        return true;
    }

    private void consumeAnimalAssistantHandFood(class_3222 player, class_1308 assistant, ShopAssistantAssignment assignment, class_1268 hand, class_1799 stack) {
        class_3218 world = (class_3218) assistant.method_37908();
        // The eating call runs on a one-item copy, so the player's held stack changes only through
        // the explicit shrink below. particleStack is copied before eating, because eating may
        // alter the consumed copy.
        class_1799 consumed = stack.method_7972();
        consumed.method_7939(1);
        class_1799 particleStack = consumed.method_7972();
        class_4174 food = consumed.method_7909().method_19264();
        class_1799 remainder = consumed.method_7910(world, assistant);

        clearAssistantHunger(assistant);
        // When the player's field_7477 ability flag is set, the held stack is left unshrunk and no
        // remainder is handed over. Otherwise the remainder goes into the inventory, or is dropped
        // when it does not fit.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
            if (!remainder.method_7960() && !player.method_31548().method_7394(remainder.method_7972())) {
                player.method_7328(remainder.method_7972(), false);
            }
        }
        if (food != null) {
            // Always heals at least 1.0, even for food whose value is zero.
            assistant.method_6025(Math.max(1.0F, food.method_19230()));
        }
        assignment.handFeedPlayerUuid = player.method_5667();
        // Starts a 12-tick nod. tickAnimalAssistantHandFeed counts it down and clears the feeder
        // UUID when it reaches 0.
        assignment.handFeedNodTicks = 12;
        forceFaceEntityWithNod(assistant, player);
        if (!particleStack.method_7960()) {
            world.method_14199(new class_2392(class_2398.field_11218, particleStack), assistant.method_23317(),
                    assistant.method_23320() - 0.08, assistant.method_23321(), 6, 0.10, 0.10, 0.10, 0.04);
        }
        world.method_8396(null, assistant.method_24515(),
                assistant instanceof class_1451
                        ? class_3417.field_16439
                        : assistant instanceof class_4019 ? class_3417.field_18060 : class_3417.field_20614,
                class_3419.field_15254, 0.75f, 0.95f + random.nextFloat() * 0.10f);
        player.method_23667(hand, true);
    }

    /**
     * Returns true while the nod is running, meaning the assistant was held in place this tick. It
     * returns false, with the feeder cleared, once the count is used up.
     */
    private boolean tickAnimalAssistantHandFeed(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assignment.handFeedNodTicks <= 0) {
            assignment.handFeedPlayerUuid = null;
            return false;
        }
        class_1297 feeder = assignment.handFeedPlayerUuid == null ? null : world.method_14190(assignment.handFeedPlayerUuid);
        if (feeder instanceof class_1309 living && living.method_5805()) {
            forceFaceEntityWithNod(assistant, living);
        }
        assistant.method_5942().method_6340();
        // Zeroes only the horizontal velocity, so the vertical component, such as falling, is
        // kept.
        assistant.method_18800(0.0, assistant.method_18798().field_1351, 0.0);
        assignment.handFeedNodTicks--;
        if (assignment.handFeedNodTicks <= 0) {
            assignment.handFeedPlayerUuid = null;
        }
        return true;
    }

    /**
     * Returns the first unclaimed slot within capacity whose stack suits this assistant's type, or
     * -1.
     */
    private int findAvailableAssistantMealSlot(TableData table, class_1308 assistant) {
        for (int slot = 0; slot < table.getFoodSlotCapacity() && slot < table.displayItemStacks.length; slot++) {
            class_1799 stack = table.displayItemStacks[slot];
            if (!table.displayItemClaimed[slot] && isAssistantInjuryMealFood(assistant, stack)) {
                return slot;
            }
        }
        return -1;
    }

    private TableData findNearbyAssistantMealTable(class_3218 world, class_1308 assistant) {
        class_2338 origin = assistant.method_24515();
        WorldPos bestPos = null;
        double bestDistanceSq = Double.MAX_VALUE;
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    double distanceSq = dx * dx + dy * dy + dz * dz;
                    if (distanceSq > 9.0 || distanceSq >= bestDistanceSq) {
                        continue;
                    }
                    mutable.method_10103(origin.method_10263() + dx, origin.method_10264() + dy, origin.method_10260() + dz);
                    if (!world.method_22340(mutable) || !isValidTableForUse(world, mutable)) {
                        continue;
                    }
                    WorldPos tablePos = new WorldPos(world.method_27983(), mutable.method_10062());
                    TableData table = tables.get(tablePos);
                    if (table == null || !table.hasFreeAnimalSlot()) {
                        continue;
                    }
                    refreshTableCapacity(world, table);
                    if (!hasAvailableAnimalTableStandPoint(world, table, assistant)) {
                        continue;
                    }
                    bestDistanceSq = distanceSq;
                    bestPos = tablePos;
                }
            }
        }
        // Unlike the follow-meal finder, this one does not re-check the result.
        // tryStartAnimalAssistantMeal re-checks the free slot and stand point itself.
        return bestPos == null ? null : tables.get(bestPos);
    }

    private boolean tryStartAnimalAssistantMeal(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        // Only an assistant below full health starts a meal.
        if (assistant.method_6032() >= assistant.method_6063()) {
            return false;
        }
        if (isOnAnimalCooldown(world, assistant.method_5667()) || assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE
                || world.method_8510() < assignment.catMealReadyAt || assignment.isInCombat() || assignment.fleeTicks > 0
                || assignment.catLeapTicks > 0 || assignment.hasFoxChefTask() || assignment.hasDogBrewerTask()
                || assignment.hasCatMealTask() || animalAssignments.containsKey(assistant.method_5667())
                || animalReviewEffects.containsKey(assistant.method_5667()) || isAnimalAssistantManuallySitting(assistant)) {
            return false;
        }
        // Throttles the table search. After a search, the next 20 calls only count down, so a
        // search runs at most once every 21 calls that reach this point.
        if (assignment.followMealSearchCooldown > 0) {
            assignment.followMealSearchCooldown--;
            return false;
        }
        assignment.followMealSearchCooldown = 20;

        class_1792 requestedFood = pickAnimalFollowMealFood(assistant);
        TableData table = findNearbyAssistantMealTable(world, assistant);
        if (table == null) {
            return false;
        }
        // 9.0 is the squared distance for 3 blocks, matching the finder's scan radius.
        if (table.pos.pos.method_10262(assistant.method_24515()) > 9.0) {
            return false;
        }
        if (!table.hasFreeAnimalSlot() || !hasAvailableAnimalTableStandPoint(world, table, assistant)) {
            return false;
        }

        prepareAnimalAssistantForCustomer(world, assistant);
        removeAssistantFollowArmor(assistant);
        // The table is occupied and marked active before the assignment is stored.
        // cancelAnimalAssistantMeal frees it again through table.release.
        table.occupyAnimal(assistant.method_5667());
        activeTables.add(table.pos);
        AnimalAssignment animalMeal = new AnimalAssignment(table.pos);
        animalMeal.tablePos = table.pos;
        animalMeal.standPoint = standPointForAnimalReachable(world, table, assistant);
        // 400 ticks, which is 20 seconds at 20 ticks per second.
        animalMeal.timer = 20 * 20;
        animalMeal.state = AnimalAssignment.State.MOVING;
        animalMeal.previousCustomName = getAnimalAssistantSystemNameForCapture(assistant);
        animalMeal.previousCustomNameVisible = getAnimalAssistantSystemNameVisibleForCapture(assistant);
        animalMeal.injuredAssistantMeal = true;
        animalMeal.followAssistantMeal = true;
        animalMeal.requestedFood = requestedFood;
        animalMeal.assistantMealWaitingLineShown = false;
        animalMeal.assistantMealCooldownLineShown = false;
        animalAssignments.put(assistant.method_5667(), animalMeal);
        // Any earlier goal is removed before the new one is added at priority 0, so at most one
        // AnimalCustomerGoal per assistant stays in the selector and in animalGoals.
        AnimalCustomerGoal oldGoal = animalGoals.remove(assistant.method_5667());
        if (oldGoal != null) {
            ((MobEntityAccessor) assistant).evneza$getGoalSelector().method_6280(oldGoal);
        }
        AnimalCustomerGoal goal = new AnimalCustomerGoal(assistant);
        animalGoals.put(assistant.method_5667(), goal);
        ((MobEntityAccessor) assistant).evneza$getGoalSelector().method_6277(0, goal);
        assistant.method_5942().method_6340();
        if (assistant instanceof class_1493 dog) {
            setDogAssistantStanding(dog);
        } else if (assistant instanceof class_4019 fox) {
            restoreFoxAssistantPose(fox);
        } else if (assistant instanceof class_1451 cat) {
            setCatAssistantStanding(cat);
        }
        return true;
    }

    /**
     * Drives the meal through the catMeal* fields of ShopAssistantAssignment: MOVING, then
     * WAITING, then EATING. Every way out goes through cancelAnimalAssistantMeal.
     */
    private void tickAnimalAssistantMeal(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE) {
            // Leaving the ACTIVE follow state ends the meal without a cooldown. Every other exit
            // applies one.
            cancelAnimalAssistantMeal(world, assistant, assignment, false);
            return;
        }

        TableData table = assignment.catMealTablePos == null ? null : tables.get(assignment.catMealTablePos);
        if (table == null || assignment.catMealStandPoint == null) {
            cancelAnimalAssistantMeal(world, assistant, assignment, true);
            return;
        }

        if (assignment.catMealStage == ShopAssistantAssignment.CatMealStage.MOVING) {
            // 2.25 is 1.5 squared, so the assistant counts as arrived within 1.5 blocks of the
            // stand point.
            if (assistant.method_24515().method_10262(assignment.catMealStandPoint) > 2.25) {
                moveTowards(assistant, assignment.catMealStandPoint, 0.55);
                assignment.catMealTimeout--;
                if (assignment.catMealTimeout <= 0) {
                    cancelAnimalAssistantMeal(world, assistant, assignment, true);
                }
                return;
            }
            assistant.method_5942().method_6340();
            assignment.catMealStage = ShopAssistantAssignment.CatMealStage.WAITING;
        }

        holdPosition(assistant, assignment.catMealStandPoint, 1.0, 0.4);
        forceFaceTable(assistant, assignment.catMealTablePos.pos, assignment.catMealStage == ShopAssistantAssignment.CatMealStage.EATING);
        if (assignment.catMealStage == ShopAssistantAssignment.CatMealStage.WAITING) {
            int foodSlot = findAvailableAssistantMealSlot(table, assistant);
            if (foodSlot >= 0) {
                // Claiming the slot keeps other eaters from taking the same food.
                // cancelAnimalAssistantMeal unclaims it on every exit.
                table.displayItemClaimed[foodSlot] = true;
                assignment.catMealFoodSlot = foodSlot;
                // 200 ticks, which is 10 seconds of eating.
                assignment.catMealTicks = 20 * 10;
                assignment.catMealStage = ShopAssistantAssignment.CatMealStage.EATING;
                if (assistant instanceof class_1493 dog) {
                    setDogAssistantSitting(dog);
                    dog.method_5942().method_6340();
                    dog.method_18800(0.0, dog.method_18798().field_1351, 0.0);
                }
            } else if (--assignment.catMealTimeout <= 0) {
                cancelAnimalAssistantMeal(world, assistant, assignment, true);
            }
            return;
        }

        if (assistant instanceof class_1493 dog) {
            setDogAssistantSitting(dog);
            dog.method_5942().method_6340();
            dog.method_18800(0.0, dog.method_18798().field_1351, 0.0);
        }

        // The claimed slot is checked every tick. If its stack is removed or replaced with
        // unsuitable food, the meal falls through and is cancelled with a cooldown.
        if (assignment.catMealFoodSlot >= 0 && assignment.catMealFoodSlot < table.displayItemStacks.length
                && isAssistantInjuryMealFood(assistant, table.displayItemStacks[assignment.catMealFoodSlot])) {
            if (shouldPlayEatingBeat()) {
                class_1799 food = table.displayItemStacks[assignment.catMealFoodSlot].method_7972();
                food.method_7939(1);
                world.method_14199(new class_2392(class_2398.field_11218, food), assistant.method_23317(),
                        assistant.method_23320() - 0.10, assistant.method_23321(), 4, 0.08, 0.08, 0.08, 0.04);
                world.method_8396(null, assistant.method_24515(),
                        assistant instanceof class_1451 ? class_3417.field_16439 : class_3417.field_20614,
                        class_3419.field_15254, 0.65f, 0.95f + random.nextFloat() * 0.10f);
            }
            assignment.catMealTicks--;
            if (assignment.catMealTicks <= 0) {
                class_1799 consumed = table.displayItemStacks[assignment.catMealFoodSlot].method_7972();
                consumed.method_7939(1);

                // The length check guards the UUID array. The display entity is discarded before
                // the slot is cleared, so no orphaned display stays in the world.
                class_1297 display = assignment.catMealFoodSlot < table.displayItemUuids.length && table.displayItemUuids[assignment.catMealFoodSlot] != null
                        ? world.method_14190(table.displayItemUuids[assignment.catMealFoodSlot]) : null;
                if (display != null) {
                    display.method_31472();
                }
                table.displayItemUuids[assignment.catMealFoodSlot] = null;
                table.displayItemStacks[assignment.catMealFoodSlot] = null;
                clearTableFoodPlacement(table, assignment.catMealFoodSlot);
                // The slot is unclaimed only after its stack and placement are cleared.
                table.displayItemClaimed[assignment.catMealFoodSlot] = false;

                class_1799 remainder = consumed.method_7910(world, assistant);
                clearAssistantHunger(assistant);
                if (!remainder.method_7960()) {
                    dropStack(world, assistant.method_24515(), remainder);
                }
                // Heals to full health whatever the food is worth.
                assistant.method_6033(assistant.method_6063());
                // Cancelling is also the normal completion path, so a finished meal gets the same
                // cooldown as a failed one.
                cancelAnimalAssistantMeal(world, assistant, assignment, true);
            }
            return;
        }

        cancelAnimalAssistantMeal(world, assistant, assignment, true);
    }

    private void cancelAnimalAssistantMeal(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment, boolean applyCooldown) {
        if (assignment.catMealTablePos != null) {
            TableData table = tables.get(assignment.catMealTablePos);
            if (table != null) {
                // The bounds check guards against a slot of -1 when the meal ended before any food
                // was claimed.
                if (assignment.catMealFoodSlot >= 0 && assignment.catMealFoodSlot < table.displayItemClaimed.length) {
                    table.displayItemClaimed[assignment.catMealFoodSlot] = false;
                }
                table.release(assistant.method_5667());
            }
        }

        if (applyCooldown) {
            setAnimalCooldown(world, assistant.method_5667(), 20 * 60 * 5); // 5分钟冷却
            // 6000 ticks. If setAnimalCooldown left no entry, the ready time falls back to now
            // plus 6000 ticks.
            long readyAt = animalFeedCooldowns.getOrDefault(assistant.method_5667(), world.method_8510() + 20 * 60 * 5);
            setAnimalAssistantMealReadyAt(assistant, assignment, readyAt);
        }
        assignment.clearCatMealTask();
        assistant.method_5942().method_6340();
        if (assistant instanceof class_1493 dog) {
            setDogAssistantStanding(dog);
            // The serving movement control stays on if any task, idle behaviour, active follow or
            // return to the flag is still pending.
            setAnimalAssistantServingMovementControl(dog, assignment.hasTask() || assignment.hasDogIdleBehavior()
                    || assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE || assignment.returningToFlag);
        } else if (assistant instanceof class_4019 fox) {
            restoreFoxAssistantPose(fox);
            setAnimalAssistantServingMovementControl(fox, assignment.hasTask() || assignment.hasFoxIdleBehavior()
                    || assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE || assignment.returningToFlag);
        } else if (assistant instanceof class_1451 cat) {
            setCatAssistantStanding(cat);
            setAnimalAssistantServingMovementControl(cat, assignment.hasTask() || assignment.hasCatIdleBehavior()
                    || assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE || assignment.returningToFlag);
        }
    }

}
