package com.evneza.manager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class ShopManager {

    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> goals = new HashMap<>();
    private EvneZaPersistentState persistentState;
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Map<UUID, class_1799> animalMouthRewards = new HashMap<>();

    private record PersistedCustomerState(boolean animal, boolean eating, boolean leaving, boolean followAssistantMeal,
            int followMealTimer, WorldPos flagPos, WorldPos tablePos, class_2338 standPoint, int timer,
            class_1792 requestedFood, int claimedSlot, boolean specialOrder, boolean premiumSpecialOrder,
            boolean automaticRandomOrder, boolean framedRandomOrder, boolean speedFiveStarGuaranteed,
            boolean foxChefRollAttempted, boolean dogBrewerRollAttempted, String previousCustomName,
            boolean previousCustomNameVisible) {}

    private static final class AnimalReviewEffectState {
        final AnimalMealReview review;
        final class_2561 previousCustomName;
        final boolean previousCustomNameVisible;
        int displayTicksRemaining;
        int specialHeartTicksRemaining;

        AnimalReviewEffectState(class_1308 animal, AnimalMealReview review) {
            this(animal.method_5797(), animal.method_5807(), review, 100, review.specialHeartTicks());
        }

        AnimalReviewEffectState(class_2561 previousCustomName, boolean previousCustomNameVisible,
                                AnimalMealReview review,
                                int displayTicksRemaining, int specialHeartTicksRemaining) {
            this.review = review;
            this.previousCustomName = previousCustomName;
            this.previousCustomNameVisible = previousCustomNameVisible;
            this.displayTicksRemaining = displayTicksRemaining;
            this.specialHeartTicksRemaining = specialHeartTicksRemaining;
        }
    }

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();

    private void writeWorldPos(JsonObject json, String prefix, WorldPos wp) {
        json.addProperty(prefix + "Dim", wp.dimension.method_29177().toString());
        json.addProperty(prefix + "X", wp.pos.method_10263());
        json.addProperty(prefix + "Y", wp.pos.method_10264());
        json.addProperty(prefix + "Z", wp.pos.method_10260());
    }

    private WorldPos readWorldPos(JsonObject json, String prefix) {
        return new WorldPos(
                class_5321.method_29179(class_7924.field_41223,
                        new class_2960(json.get(prefix + "Dim").getAsString())),
                new class_2338(json.get(prefix + "X").getAsInt(),
                        json.get(prefix + "Y").getAsInt(),
                        json.get(prefix + "Z").getAsInt()));
    }

    private void restoreCustomerStateFromTag(class_1297 entity, class_3218 world) {
        String stateTag = null;
        for (String tag : entity.method_5752()) {
            // Only the first tag with the customer-state prefix is used; any later ones are
            // ignored.
            if (tag.startsWith("evneza.customer_state:")) {
                stateTag = tag;
                break;
            }
        }
        if (stateTag == null) {
            return;
        }

        PersistedCustomerState state = decodeCustomerState(stateTag);
        // A customer that was leaving is not brought back at all: its tags are dropped, and it
        // returns as an ordinary mob.
        if (state != null && state.leaving()) {
            clearCustomerStateTags(entity);
            return;
        }
        // This covers a tag that could not be decoded (state is null), so
        // clearInvalidCustomerState must accept a null state.
        if (!isValidCustomerState(entity, world, state)) {
            clearInvalidCustomerState(entity, state);
            return;
        }

        if (state.animal()) {
            restoreAnimalCustomerState((class_1308) entity, state);
        } else {
            restoreVillagerCustomerState((class_1646) entity, state);
        }
    }

    private boolean isValidCustomerState(class_1297 entity, class_3218 world,
                                         PersistedCustomerState state) {
        // A timer of zero or less means the visit has already run out, so there is nothing to
        // resume.
        if (state == null || state.timer() <= 0) {
            return false;
        }
        // The stored kind must match the entity, so a villager tag can never be restored onto an
        // animal or the reverse.
        if (state.animal() != isEligibleAnimal(entity)) {
            return false;
        }
        if (!state.animal() && !(entity instanceof class_1646)) {
            return false;
        }
        if (!state.flagPos().dimension.equals(world.method_27983())) {
            return false;
        }
        if (state.leaving()) {
            if (!Boolean.TRUE.equals(flags.get(state.flagPos()))) {
                return false;
            }
            // These are squared distances: 36 allows 6 blocks, 225 below allows 15, and 4 allows
            // 2.
            if (state.standPoint().method_10262(state.flagPos().pos) > 36.0D) {
                return false;
            }
            if (entity instanceof class_1646 villager && isShopAssistant(villager)) {
                return false;
            }
            if (entity instanceof class_1308 animal && isAnimalShopAssistant(animal)) {
                return false;
            }
            return true;
        }
        if (state.tablePos() == null
                || !state.tablePos().dimension.equals(world.method_27983())
                || !isValidTableForUse(world, state.tablePos().pos)) {
            return false;
        }
        // A meal that follows an assistant is not bound to a flag, so it skips both the flag check
        // and the flag-to-table range.
        if (!state.followAssistantMeal() && !Boolean.TRUE.equals(flags.get(state.flagPos()))) {
            return false;
        }
        if (!state.followAssistantMeal()
                && state.tablePos().pos.method_10262(state.flagPos().pos) > 225.0D) {
            return false;
        }
        if (state.standPoint().method_10262(TableUtil.getStandBasePos(
                world, state.tablePos().pos)) > 4.0D) {
            return false;
        }
        // An eating customer must hold one of the three display slots (0 to 2), and anyone else
        // must hold exactly -1. The restore methods use this slot directly as an index into
        // displayItemClaimed.
        if (state.eating()
                && (state.claimedSlot() < 0 || state.claimedSlot() >= 3)) {
            return false;
        }
        if (!state.eating() && state.claimedSlot() != -1) {
            return false;
        }
        // A shop assistant may be restored as a customer in only two cases: it is on a
        // follow-assistant meal whose follow is still ACTIVE, or it is not following or changing
        // follow state at all.
        if (entity instanceof class_1646 villager && isShopAssistant(villager)) {
            ShopAssistantAssignment assistant = shopAssistantAssignments.get(villager.method_5667());
            if (state.followAssistantMeal()) {
                return state.followMealTimer() > 0
                        && assistant != null
                        && assistant.followState == ShopAssistantAssignment.FollowState.ACTIVE;
            }
            return assistant == null || !assistant.isFollowingOrTransitioning();
        }
        // Only shop assistants can be on a follow-assistant meal.
        return !state.followAssistantMeal();
    }

    private PersistedCustomerState decodeCustomerState(String tag) {
        try {
            String encoded = tag.substring("evneza.customer_state:".length());
            // A "2|" prefix selects the pipe format. Anything else is read as URL-safe Base64
            // JSON. Both paths run inside the try, so any parse failure yields null.
            if (encoded.startsWith("2|")) {
                return decodeCompactCustomerState(encoded);
            }
            String json = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            WorldPos flagPos = readWorldPos(obj, "flag");
            boolean leaving = obj.has("leaving") && obj.get("leaving").getAsBoolean();
            // Leaving states carry no table and no food, so those keys are not read for them.
            WorldPos tablePos = leaving ? null : readWorldPos(obj, "table");
            class_2338 standPoint = new class_2338(obj.get("sx").getAsInt(),
                    obj.get("sy").getAsInt(), obj.get("sz").getAsInt());
            class_1792 requestedFood = null;
            if (!leaving) {
                class_2960 foodId = new class_2960(obj.get("food").getAsString());
                // An unknown item id or a food that can no longer be ordered rejects the whole
                // state, not just the order.
                requestedFood = class_7923.field_41178.method_17966(foodId).orElse(null);
                if (requestedFood == null
                        || !TableUtil.isOrderableFood(TableUtil.createOrderStack(requestedFood))) {
                    return null;
                }
            }
            // Optional keys fall back to false, 0 or -1. A missing "premiumSpecial" takes the
            // value of "special".
            return new PersistedCustomerState(
                    obj.get("animal").getAsBoolean(),
                    obj.get("eating").getAsBoolean(),
                    leaving,
                    obj.has("followAssistantMeal") && obj.get("followAssistantMeal").getAsBoolean(),
                    obj.has("followMealTimer") ? obj.get("followMealTimer").getAsInt() : 0,
                    flagPos,
                    tablePos,
                    standPoint,
                    obj.get("timer").getAsInt(),
                    requestedFood,
                    obj.has("slot") ? obj.get("slot").getAsInt() : -1,
                    obj.has("special") && obj.get("special").getAsBoolean(),
                    obj.has("premiumSpecial") ? obj.get("premiumSpecial").getAsBoolean()
                            : obj.has("special") && obj.get("special").getAsBoolean(),
                    obj.has("automaticRandom") && obj.get("automaticRandom").getAsBoolean(),
                    obj.has("framedRandom") && obj.get("framedRandom").getAsBoolean(),
                    obj.has("speedFiveStar") && obj.get("speedFiveStar").getAsBoolean(),
                    obj.has("foxChefRollAttempted") && obj.get("foxChefRollAttempted").getAsBoolean(),
                    obj.has("dogBrewerRollAttempted") && obj.get("dogBrewerRollAttempted").getAsBoolean(),
                    obj.has("previousName") ? obj.get("previousName").getAsString() : null,
                    obj.has("previousNameVisible") && obj.get("previousNameVisible").getAsBoolean()
            );
        } catch (RuntimeException e) {
            // A missing key, a malformed number, bad Base64 or an invalid identifier all end up
            // here. The caller treats null as an invalid state.
            return null;
        }
    }

    // Pipe-separated format: version, flag bits, follow meal timer, flag pos, table pos,
    // stand point, timer, food id, claimed slot, Base64 previous name.
    private PersistedCustomerState decodeCompactCustomerState(String encoded) {
        // The -1 limit keeps trailing empty fields, so a state with no previous name still has 18
        // parts. Fields: 0 version, 1 flag bits, 2 follow timer, 3-6 flag dim/x/y/z, 7-10 table
        // dim/x/y/z, 11-13 stand point, 14 timer, 15 food, 16 slot, 17 name.
        String[] parts = encoded.split("\\|", -1);
        if (parts.length < 18 || !"2".equals(parts[0])) {
            return null;
        }
        // Bit layout: 1 animal, 2 eating, 4 leaving, 8 follow meal, 0x10 special, 0x20 premium,
        // 0x40 automatic random, 0x80 framed, 0x100 speed five star, 0x200 fox chef roll, 0x400
        // dog brewer roll, 0x800 name visible. For example, 0x803 is an eating animal with a
        // visible previous name.
        int flags = Integer.parseInt(parts[1]);
        boolean leaving = (flags & 4) != 0;
        WorldPos flagPos = readWorldPosParts(parts, 3);
        // An empty table dimension means there is no table. The three coordinate fields after it
        // are then not parsed.
        WorldPos tablePos = parts[7].isEmpty() ? null : readWorldPosParts(parts, 7);
        class_2338 standPoint = new class_2338(Integer.parseInt(parts[11]),
                Integer.parseInt(parts[12]), Integer.parseInt(parts[13]));
        class_1792 requestedFood = null;
        if (!leaving) {
            if (parts[15].isEmpty()) {
                return null;
            }
            class_2960 foodId = new class_2960(parts[15]);
            requestedFood = class_7923.field_41178.method_17966(foodId).orElse(null);
            if (requestedFood == null
                    || !TableUtil.isOrderableFood(TableUtil.createOrderStack(requestedFood))) {
                return null;
            }
        }
        return new PersistedCustomerState(
                (flags & 1) != 0,
                (flags & 2) != 0,
                leaving,
                (flags & 8) != 0,
                Integer.parseInt(parts[2]),
                flagPos,
                tablePos,
                standPoint,
                Integer.parseInt(parts[14]),
                requestedFood,
                Integer.parseInt(parts[16]),
                (flags & 0x10) != 0,
                (flags & 0x20) != 0,
                (flags & 0x40) != 0,
                (flags & 0x80) != 0,
                (flags & 0x100) != 0,
                (flags & 0x200) != 0,
                (flags & 0x400) != 0,
                decodeCompactNullableString(parts[17]),
                (flags & 0x800) != 0);
    }

    private WorldPos readWorldPosParts(String[] parts, int offset) {
        return new WorldPos(
                class_5321.method_29179(class_7924.field_41223,
                        new class_2960(parts[offset])),
                new class_2338(Integer.parseInt(parts[offset + 1]),
                        Integer.parseInt(parts[offset + 2]),
                        Integer.parseInt(parts[offset + 3])));
    }

    /**
     * An empty field stands for a missing name.
     */
    private String decodeCompactNullableString(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /**
     * Rebuilds a LEAVING assignment without touching any table. An existing assignment for the
     * entity wins, so goals are never added twice.
     */
    private void restoreLeavingCustomerState(class_1297 entity,
                                             PersistedCustomerState state) {
        if (state.animal()) {
            class_1308 animal = (class_1308) entity;
            UUID uuid = animal.method_5667();
            if (animalAssignments.containsKey(uuid)) return;
            AnimalAssignment assignment = new AnimalAssignment(state.flagPos());
            assignment.standPoint = state.standPoint();
            assignment.timer = state.timer();
            assignment.previousCustomName =
                    customNameFromPersistence(state.previousCustomName());
            assignment.previousCustomNameVisible = state.previousCustomNameVisible();
            assignment.state = AnimalAssignment.State.LEAVING;
            animalAssignments.put(uuid, assignment);
            AnimalCustomerGoal goal = new AnimalCustomerGoal(animal);
            animalGoals.put(uuid, goal);
            ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6277(0, goal);
            setAnimalWaitingPosture(animal, false);
            // While a review effect is running, it holds the previous name, so the name is left
            // for that effect to restore.
            if (!animalReviewEffects.containsKey(uuid)) {
                restoreAnimalCustomerName(animal, assignment.previousCustomName,
                        assignment.previousCustomNameVisible);
            }
            return;
        }

        class_1646 villager = (class_1646) entity;
        UUID uuid = villager.method_5667();
        if (assignments.containsKey(uuid)) return;
        VillagerAssignment assignment = new VillagerAssignment(state.flagPos());
        assignment.standPoint = state.standPoint();
        assignment.timer = state.timer();
        assignment.previousCustomName =
                customNameFromPersistence(state.previousCustomName());
        assignment.previousCustomNameVisible = state.previousCustomNameVisible();
        assignment.state = VillagerAssignment.State.LEAVING;
        assignments.put(uuid, assignment);
        ShopVillagerGoal goal = new ShopVillagerGoal(villager);
        goals.put(uuid, goal);
        ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6277(0, goal);
        villager.method_5673(class_1304.field_6169, class_1799.field_8037);
        if (!villagerReviewEffects.containsKey(uuid)) {
            restoreCustomName(villager, assignment.previousCustomName,
                    assignment.previousCustomNameVisible);
        }
    }

    private void restoreVillagerCustomerState(class_1646 villager,
                                              PersistedCustomerState state) {
        UUID uuid = villager.method_5667();
        if (assignments.containsKey(uuid)) return;

        // Table data and the active mark are recreated here because the entity can load before
        // anything else has touched this table.
        TableData table = tables.computeIfAbsent(state.tablePos(), TableData::new);
        activeTables.add(state.tablePos());
        // A villager already seated keeps its slot. Otherwise it needs a free one, and a full
        // table cancels the restore.
        int tableSlot = table.slotIndexOf(uuid);
        if (tableSlot < 0) {
            if (!table.occupy(uuid)) {
                clearInvalidCustomerState(villager, state);
                return;
            }
            tableSlot = table.slotIndexOf(uuid);
        }
        table.standPoints[tableSlot] = state.standPoint();
        if (state.eating()) {
            // The claimed display item is marked again so that no other customer can take the food
            // this one is eating.
            table.displayItemClaimed[state.claimedSlot()] = true;
        }

        VillagerAssignment assignment = new VillagerAssignment(state.flagPos());
        assignment.tablePos = state.tablePos();
        assignment.standPoint = state.standPoint();
        assignment.timer = state.timer();
        assignment.requestedFood = state.requestedFood();
        assignment.claimedSlot = state.claimedSlot();
        assignment.specialOrder = state.specialOrder();
        assignment.premiumSpecialOrder = state.premiumSpecialOrder();
        assignment.automaticRandomOrder = state.automaticRandomOrder();
        assignment.framedRandomOrder = state.framedRandomOrder();
        assignment.speedFiveStarGuaranteed = state.speedFiveStarGuaranteed();
        assignment.foxChefRollAttempted = state.foxChefRollAttempted();
        assignment.dogBrewerRollAttempted = state.dogBrewerRollAttempted();
        assignment.followAssistantMeal = state.followAssistantMeal();
        assignment.followMealTimer = state.followMealTimer();
        assignment.previousCustomName =
                customNameFromPersistence(state.previousCustomName());
        assignment.previousCustomNameVisible = state.previousCustomNameVisible();
        // Only EATING and WAITING_ITEM can be restored; every other stored case was rejected or
        // returned earlier.
        assignment.state = state.eating()
                ? VillagerAssignment.State.EATING
                : VillagerAssignment.State.WAITING_ITEM;
        assignments.put(uuid, assignment);

        ShopVillagerGoal goal = new ShopVillagerGoal(villager);
        goals.put(uuid, goal);
        ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6277(0, goal);
        if (state.eating()) {
            // An eating villager shows no order: the equipment slot that normally holds the order
            // stack is emptied and the nameplate is cleared.
            villager.method_5673(class_1304.field_6169, class_1799.field_8037);
            villager.method_5665(null);
            villager.method_5880(false);
        } else {
            if (state.followAssistantMeal()) {
                showAssistantFollowMealRequest(villager);
            } else {
                villager.method_5673(class_1304.field_6169,
                        TableUtil.createOrderStack(state.requestedFood()));
                // Timed orders show a countdown nameplate. Plain orders show the food's name.
                if (state.specialOrder() || state.automaticRandomOrder()) {
                    updateTimedOrderNameplate(villager, assignment.requestedFood,
                            assignment.timer, assignment.specialOrder);
                } else {
                    villager.method_5665(TableUtil.createOrderStack(
                            state.requestedFood()).method_7964());
                    villager.method_5880(true);
                }
            }
        }
    }

    private void restoreAnimalCustomerState(class_1308 animal,
                                            PersistedCustomerState state) {
        UUID uuid = animal.method_5667();
        if (animalAssignments.containsKey(uuid)) return;

        TableData table = tables.computeIfAbsent(state.tablePos(), TableData::new);
        activeTables.add(state.tablePos());
        // A table seats only one animal. If another animal already holds the slot, this state is
        // dropped.
        if (table.animalSlot != null && !uuid.equals(table.animalSlot)) {
            clearInvalidCustomerState(animal, state);
            return;
        }
        table.occupyAnimal(uuid);
        table.animalStandPoint = state.standPoint();
        if (state.eating()) {
            table.displayItemClaimed[state.claimedSlot()] = true;
        }

        AnimalAssignment assignment = new AnimalAssignment(state.flagPos());
        assignment.tablePos = state.tablePos();
        assignment.standPoint = state.standPoint();
        assignment.timer = state.timer();
        assignment.requestedFood = state.requestedFood();
        assignment.claimedSlot = state.claimedSlot();
        assignment.previousCustomName =
                customNameFromPersistence(state.previousCustomName());
        assignment.previousCustomNameVisible = state.previousCustomNameVisible();
        assignment.state = state.eating()
                ? AnimalAssignment.State.EATING
                : AnimalAssignment.State.WAITING_ITEM;
        animalAssignments.put(uuid, assignment);

        AnimalCustomerGoal goal = new AnimalCustomerGoal(animal);
        animalGoals.put(uuid, goal);
        ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6277(0, goal);
        if (state.eating()) {
            setAnimalWaitingPosture(animal, true);
            animal.method_5665(null);
            animal.method_5880(false);
        } else {
            setAnimalWaitingPosture(animal, assignment);
            animal.method_5665(TableUtil.createOrderStack(
                    state.requestedFood()).method_7964());
            animal.method_5880(true);
        }
    }

    /**
     * A saved reward takes priority over any customer state restored for this animal. A snapshot
     * that is empty, expired or from another dimension is deleted instead.
     */
    private void restoreAnimalRewardState(class_1308 animal, class_3218 world) {
        if (persistentState == null) {
            return;
        }
        EvneZaPersistentState.AnimalRewardSnapshot snapshot =
                persistentState.animalRewards.get(animal.method_5667());
        if (snapshot == null) {
            return;
        }
        if (snapshot.stack() == null || snapshot.stack().method_7960()
                || snapshot.timer() <= 0 || snapshot.flagPos() == null
                || !snapshot.flagPos().dimension.equals(world.method_27983())) {
            removePersistedAnimalReward(animal.method_5667());
            return;
        }

        UUID uuid = animal.method_5667();
        // The old assignment's claimed food and animal slot are released first, so the table can
        // be taken again below and no display item stays claimed.
        AnimalAssignment oldAssignment = animalAssignments.remove(uuid);
        if (oldAssignment != null && oldAssignment.tablePos != null) {
            TableData oldTable = tables.get(oldAssignment.tablePos);
            if (oldTable != null) {
                releaseClaimedTableFood(oldTable, oldAssignment.claimedSlot);
                oldTable.releaseAnimal(uuid);
            }
        }
        AnimalCustomerGoal oldGoal = animalGoals.remove(uuid);
        if (oldGoal != null) {
            ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6280(oldGoal);
        }
        // The customer tags are cleared so a later load does not restore the meal on top of the
        // reward.
        clearCustomerStateTags(animal);
        AnimalAssignment assignment = new AnimalAssignment(snapshot.flagPos());
        assignment.state = AnimalAssignment.State.REWARD_WAIT;
        assignment.timer = snapshot.timer();
        assignment.previousCustomName =
                customNameFromPersistence(snapshot.previousCustomName());
        assignment.previousCustomNameVisible = snapshot.previousCustomNameVisible();
        // With no stored name, the name held by a running review effect is used instead.
        if (assignment.previousCustomName == null) {
            AnimalReviewEffectState reviewState = animalReviewEffects.get(uuid);
            if (reviewState != null) {
                assignment.previousCustomName = reviewState.previousCustomName;
                assignment.previousCustomNameVisible = reviewState.previousCustomNameVisible;
            }
        }
        // Assistants never get a temporary nameplate back as their name; they fall back to their
        // default assistant name, kept hidden.
        if (isAnimalShopAssistant(animal)
                && (assignment.previousCustomName == null
                || isAnimalAssistantTemporaryNameplate(assignment.previousCustomName))) {
            assignment.previousCustomName = getDefaultAnimalAssistantName(animal);
            assignment.previousCustomNameVisible = false;
        }
        // Without a saved stand point, the animal waits where it currently stands.
        assignment.standPoint = snapshot.standPoint() == null
                ? animal.method_24515().method_10062()
                : snapshot.standPoint();
        // The table is optional. The reward is still restored when the table is gone, unusable or
        // held by another animal.
        if (snapshot.tablePos() != null
                && snapshot.tablePos().dimension.equals(world.method_27983())
                && isValidTableForUse(world, snapshot.tablePos().pos)) {
            TableData table = tables.computeIfAbsent(snapshot.tablePos(), TableData::new);
            if (table.animalSlot == null || uuid.equals(table.animalSlot)) {
                table.occupyAnimal(uuid);
                table.animalStandPoint = assignment.standPoint;
                assignment.tablePos = snapshot.tablePos();
                activeTables.add(snapshot.tablePos());
            }
        }
        animalMouthRewards.put(uuid, snapshot.stack().method_7972());
        animalAssignments.put(uuid, assignment);
        AnimalCustomerGoal goal = new AnimalCustomerGoal(animal);
        animalGoals.put(uuid, goal);
        ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6277(0, goal);
        setAnimalWaitingPosture(animal, false);
        // Existing followers are cleared before spawning, so only one reward follower remains per
        // animal.
        clearExistingAnimalRewardFollowers(world, animal);
        spawnAnimalRewardFollower(world, animal, snapshot.stack());
    }

    /**
     * Only a REWARD_WAIT assignment with a non-empty reward is written. Any other call leaves the
     * stored snapshot as it is.
     */
    private void syncAnimalRewardState(class_1308 animal, AnimalAssignment assignment) {
        if (persistentState == null || assignment == null
                || assignment.state != AnimalAssignment.State.REWARD_WAIT) {
            return;
        }
        class_1799 reward = animalMouthRewards.get(animal.method_5667());
        if (reward == null || reward.method_7960()) {
            return;
        }
        persistentState.animalRewards.put(animal.method_5667(),
                new EvneZaPersistentState.AnimalRewardSnapshot(
                        reward.method_7972(),
                        assignment.flagPos,
                        assignment.tablePos,
                        assignment.standPoint,
                        assignment.timer,
                        customNameForPersistence(assignment.previousCustomName),
                        assignment.previousCustomNameVisible));
        // The persistent state is flagged as changed so that the new snapshot is saved with the
        // world.
        persistentState.method_80();
    }

}
