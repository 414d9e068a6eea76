package com.evneza.manager;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.WorldPos;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public class ShopManager {
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();

    private final Map<WorldPos, Boolean> guideFlags = new HashMap<>();

    private final Set<WorldPos> attractionFlags = new HashSet<>();

    private final Set<WorldPos> boundaryWanderingAllowedFlags = new HashSet<>();
    
    // WorldPos -> TableData containing Item Display UUIDs
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<WorldPos, Set<WorldPos>> tablePositionsByFlag = new HashMap<>();
    /**
     * Refresh tick per flag; like the cache entries, it is pruned once the flag is no longer
     * mapped to true.
     */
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
    
    // Villager UUID -> Buying state info
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> goals = new HashMap<>();
    private final Map<WorldPos, Long> nextLegendaryGourmetRollDay = new HashMap<>();
    private final Map<WorldPos, Integer> legendaryGourmetPlayerReturnSinceTick = new HashMap<>();

    private record PersistedAttractionRoute(VillagerAssignment.State state, WorldPos shopFlag,
            class_2338 origin, int routeIndex, int routeTimer, class_2561 previousCustomName,
            boolean previousCustomNameVisible, List<WorldPos> nodes) {}

    private EvneZaPersistentState persistentState;
    
    private final Map<UUID, Long> feedCooldowns = new HashMap<>();
    private final Map<UUID, RegularCustomerData> regularCustomers = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, Long> animalFeedCooldowns = new HashMap<>();
    private final Map<UUID, WorldPos> protectedPlayerBeds = new HashMap<>();
    private final Map<UUID, WorldPos> protectedAssistantBeds = new HashMap<>();
    private final Set<WorldPos> fluffyAssistantBeds = new HashSet<>();
    private final Set<UUID> invalidatedPlayerBedBindings = new HashSet<>();
    private final Set<UUID> invalidatedAssistantBedBindings = new HashSet<>();
    private final Map<WorldPos, Long> nextAnimalRollTime = new HashMap<>();
    private final Map<WorldPos, Long> animalQueueActiveDays = new HashMap<>();
    /**
     * Only grows; each new assignment takes the next value.
     */
    private long customerQueueSequence;
    private final Map<UUID, class_1799> animalMouthRewards = new HashMap<>();
    
    private record PersistedCustomerState(boolean animal, boolean eating, boolean leaving,
            boolean followAssistantMeal, int followMealTimer, WorldPos flagPos, WorldPos tablePos, class_2338 standPoint,
            int timer, class_1792 requestedFood, int claimedSlot, boolean specialOrder,
            boolean premiumSpecialOrder, boolean automaticRandomOrder,
            boolean framedRandomOrder, boolean speedFiveStarGuaranteed,
            boolean foxChefRollAttempted, boolean dogBrewerRollAttempted, String previousCustomName,
            boolean previousCustomNameVisible) {}
    private int tickCounter = 0;

    /**
     * Does nothing until a persistent state has been attached. Pruning runs first, so entries for
     * removed flags are never copied into the saved state.
     */
    private void syncPersistentState() {
        if (persistentState == null) return;
        pruneRuntimePersistenceCaches();

        persistentState.flags.clear();
        persistentState.flags.putAll(flags);

        persistentState.itemFrameFlags.clear();
        persistentState.itemFrameFlags.putAll(itemFrameFlags);
        persistentState.guideFlags.clear();
        persistentState.guideFlags.putAll(guideFlags);
        persistentState.attractionFlags.clear();
        persistentState.attractionFlags.addAll(attractionFlags);
        // Wander permissions for flags that no longer exist are dropped here, before they are
        // written.
        boundaryWanderingAllowedFlags.retainAll(flags.keySet());
        persistentState.boundaryWanderingAllowedFlags.clear();
        persistentState.boundaryWanderingAllowedFlags.addAll(boundaryWanderingAllowedFlags);

        primaryMenuBarrels.entrySet().removeIf(entry -> !flags.containsKey(entry.getKey()));
        persistentState.primaryMenuBarrels.clear();
        persistentState.primaryMenuBarrels.putAll(primaryMenuBarrels);
        
        persistentState.tables.clear();
        // Only active tables with at least one non-empty stack are saved. Empty slots stay null in
        // the snapshot, whose length follows the display UUID array.
        for (WorldPos tablePos : activeTables) {
            TableData table = tables.get(tablePos);
            if (table == null) continue;
            EvneZaPersistentState.SlotSnapshot[] snap = new EvneZaPersistentState.SlotSnapshot[table.displayItemUuids.length];
            boolean hasFood = false;
            for (int i = 0; i < snap.length; i++) {
                if (table.displayItemStacks[i] != null && !table.displayItemStacks[i].method_7960()) {
                    snap[i] = new EvneZaPersistentState.SlotSnapshot(
                            table.displayItemStacks[i].method_7972(), table.displayItemClaimed[i]);
                    hasFood = true;
                }
            }
            if (hasFood) persistentState.tables.put(tablePos, snap);
        }
        
        // Bereinigte Cooldowns speichern
        long currentTime = getCurrentPersistentTime();
        // Cooldowns that have expired, that is expire at or before the current time, are removed
        // from memory as well as from the save.
        feedCooldowns.entrySet().removeIf(e -> e.getValue() <= currentTime);
        animalFeedCooldowns.entrySet().removeIf(e -> e.getValue() <= currentTime);
        persistentState.villagerCooldowns.clear();
        persistentState.villagerCooldowns.putAll(feedCooldowns);

        persistentState.regularCustomers.clear();
        regularCustomers.forEach((uuid, data) -> {
            // Customers with no meals yet are not written.
            if (data != null && data.mealCount() > 0) {
                persistentState.regularCustomers.put(uuid,
                        new EvneZaPersistentState.RegularCustomerSnapshot(
                                data.mealCount(), data.gaveFiveStar()));
            }
        });
        persistentState.protectedPlayerBeds.clear();
        persistentState.protectedPlayerBeds.putAll(protectedPlayerBeds);
        persistentState.protectedAssistantBeds.clear();
        persistentState.protectedAssistantBeds.putAll(protectedAssistantBeds);
        persistentState.fluffyAssistantBeds.clear();
        persistentState.fluffyAssistantBeds.addAll(fluffyAssistantBeds);
        persistentState.invalidatedPlayerBedBindings.clear();
        persistentState.invalidatedPlayerBedBindings.addAll(invalidatedPlayerBedBindings);
        persistentState.invalidatedAssistantBedBindings.clear();
        persistentState.invalidatedAssistantBedBindings.addAll(invalidatedAssistantBedBindings);

        persistentState.animalCooldowns.clear();
        persistentState.animalCooldowns.putAll(animalFeedCooldowns);
        persistentState.nextAnimalRollTimes.clear();
        persistentState.nextAnimalRollTimes.putAll(nextAnimalRollTime);
        persistentState.animalQueueActiveDays.clear();
        persistentState.animalQueueActiveDays.putAll(animalQueueActiveDays);
        persistentState.nextLegendaryRollDays.clear();
        persistentState.nextLegendaryRollDays.putAll(nextLegendaryGourmetRollDay);

        // Saved rewards whose UUID has no live reward any more are dropped. A live reward is
        // written only while its animal waits in REWARD_WAIT.
        persistentState.animalRewards.keySet().removeIf(uuid -> !animalMouthRewards.containsKey(uuid));
        for (Map.Entry<UUID, class_1799> rewardEntry : animalMouthRewards.entrySet()) {
            AnimalAssignment assignment = animalAssignments.get(rewardEntry.getKey());
            if (assignment != null && assignment.state == AnimalAssignment.State.REWARD_WAIT) {
                persistentState.animalRewards.put(rewardEntry.getKey(),
                        new EvneZaPersistentState.AnimalRewardSnapshot(rewardEntry.getValue().method_7972(),
                                assignment.flagPos, assignment.tablePos, assignment.standPoint,
                                assignment.timer,
                                customNameForPersistence(assignment.previousCustomName),
                                assignment.previousCustomNameVisible));
            }
        }
        persistentState.method_80();
    }

    /**
     * Per-flag runtime data is dropped once its flag is gone.
     */
    private void pruneRuntimePersistenceCaches() {
        primaryMenuBarrels.entrySet().removeIf(entry -> !flags.containsKey(entry.getKey()));
        nextAnimalRollTime.entrySet().removeIf(entry -> !flags.containsKey(entry.getKey()));
        animalQueueActiveDays.entrySet().removeIf(entry -> !flags.containsKey(entry.getKey()));
        nextLegendaryGourmetRollDay.entrySet().removeIf(entry -> !flags.containsKey(entry.getKey()));
        legendaryGourmetPlayerReturnSinceTick.entrySet()
                .removeIf(entry -> !flags.containsKey(entry.getKey()));

        // Table, barrel and cauldron caches are kept only for flags mapped to true.
        tablePositionsByFlag.keySet()
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        nextTableCacheRefresh.keySet()
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        dirtyTableCaches.removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));

        suppressedBarrelsByFlag.keySet()
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        nextBarrelCacheRefresh.keySet()
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        dirtyBarrelCaches.removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        suppressedCauldronsByFlag.keySet()
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        nextCauldronCacheRefresh.keySet()
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        dirtyCauldronCaches.removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        assistantBarrelsByFlag.keySet()
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        nextAssistantBarrelCacheRefresh.keySet()
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
        dirtyAssistantBarrelCaches
                .removeIf(key -> !Boolean.TRUE.equals(flags.get(key)));
    }

    private void syncVillagerCustomerStateTag(class_1646 villager, VillagerAssignment assignment) {
        // A tag is written only while waiting for or eating food with a stand point, a table and a
        // requested food set. Any other case removes the tags.
        if (assignment == null
                || (assignment.state != VillagerAssignment.State.WAITING_ITEM
                        && assignment.state != VillagerAssignment.State.EATING)
                || assignment.standPoint == null || assignment.tablePos == null
                || assignment.requestedFood == null) {
            clearCustomerStateTags(villager);
            return;
        }
        PersistedCustomerState state = new PersistedCustomerState(false,
                assignment.state == VillagerAssignment.State.EATING, false,
                assignment.followAssistantMeal, assignment.followMealTimer, assignment.flagPos,
                assignment.tablePos, assignment.standPoint,
                assignment.timer, assignment.requestedFood, assignment.claimedSlot,
                assignment.specialOrder, assignment.premiumSpecialOrder,
                assignment.automaticRandomOrder,
                assignment.framedRandomOrder, assignment.speedFiveStarGuaranteed,
                assignment.foxChefRollAttempted, assignment.dogBrewerRollAttempted,
                customNameForPersistence(assignment.previousCustomName), assignment.previousCustomNameVisible);
        syncCustomerStateTag(villager, state);
    }

    private void syncAnimalCustomerStateTag(class_1308 animal, AnimalAssignment assignment) {
        if (assignment == null
                || (assignment.state != AnimalAssignment.State.WAITING_ITEM
                        && assignment.state != AnimalAssignment.State.EATING)
                || assignment.standPoint == null || assignment.tablePos == null
                || assignment.requestedFood == null) {
            clearCustomerStateTags(animal);
            return;
        }
        // Animals never leave through this path and never use the villager-only order flags, so
        // those are always written as false or 0.
        PersistedCustomerState state = new PersistedCustomerState(true,
                assignment.state == AnimalAssignment.State.EATING, false, false, 0, assignment.flagPos,
                assignment.tablePos, assignment.standPoint,
                assignment.timer, assignment.requestedFood, assignment.claimedSlot, false,
                false, false, false, false, false, false,
                customNameForPersistence(assignment.previousCustomName), assignment.previousCustomNameVisible);
        syncCustomerStateTag(animal, state);
    }

    private void syncAttractionRouteTag(class_1646 villager, VillagerAssignment assignment) {
        if (assignment == null || assignment.attractionOrigin == null
                || assignment.attractionRoute == null || assignment.attractionRoute.isEmpty()) {
            clearAttractionRouteTags(villager);
            return;
        }
        String wantedTag = "evneza.attraction_route:" + encodeAttractionRoute(assignment);
        boolean alreadyPresent = false;
        // Iterates over a copy because tags are removed inside the loop. Exactly one tag equal to
        // the wanted one is kept, and every other route tag, including duplicates, is removed.
        for (String tag : new HashSet<>(villager.method_5752())) {
            if (!tag.startsWith("evneza.attraction_route:")) continue;
            if (tag.equals(wantedTag) && !alreadyPresent) {
                alreadyPresent = true;
                continue;
            }
            villager.method_5738(tag);
        }
        if (!alreadyPresent) villager.method_5780(wantedTag);
    }

    /**
     * Fixed layout: 0 version "1", 1 state, 2-5 shop flag (dimension, x, y, z), 6-8 origin, 9
     * route index, 10 timer, 11 name visibility, 12 name, 13 node count, then 4 parts per node
     * from index 14. Any change here must be mirrored in decodeAttractionRoute.
     */
    private String encodeAttractionRoute(VillagerAssignment assignment) {
        List<String> parts = new ArrayList<>(14 + assignment.attractionRoute.size() * 4);
        parts.add("1");
        parts.add(assignment.state.name());
        appendWorldPosParts(parts, assignment.flagPos);
        parts.add(Integer.toString(assignment.attractionOrigin.method_10263()));
        parts.add(Integer.toString(assignment.attractionOrigin.method_10264()));
        parts.add(Integer.toString(assignment.attractionOrigin.method_10260()));
        parts.add(Integer.toString(assignment.attractionRouteIndex));
        // A timer below 1 is written as 1; restore clamps it again, so a restored route never
        // starts with a timer of 0.
        parts.add(Integer.toString(Math.max(1, assignment.attractionRouteTimer)));
        parts.add(assignment.previousCustomNameVisible ? "1" : "0");
        parts.add(encodeCompactNullableString(customNameForPersistence(assignment.previousCustomName)));
        parts.add(Integer.toString(assignment.attractionRoute.size()));
        for (WorldPos node : assignment.attractionRoute) {
            appendWorldPosParts(parts, node);
        }
        return String.join("|", parts);
    }

    /**
     * Reads a tag written by encodeAttractionRoute and returns null for any other version, any
     * part count that does not match the node count, or any parse failure. A count outside 1 to
     * 256 is rejected, so a route of 2 nodes needs exactly 14 + 2 * 4 = 22 parts.
     */
    private PersistedAttractionRoute decodeAttractionRoute(String tag) {
        try {
            String[] parts = tag.substring("evneza.attraction_route:".length())
                    .split("\\|", -1);
            if (parts.length < 14 || !"1".equals(parts[0])) return null;
            VillagerAssignment.State state = VillagerAssignment.State.valueOf(parts[1]);
            WorldPos shopFlag = readWorldPosParts(parts, 2);
            class_2338 origin = new class_2338(Integer.parseInt(parts[6]),
                    Integer.parseInt(parts[7]), Integer.parseInt(parts[8]));
            int routeIndex = Integer.parseInt(parts[9]);
            int routeTimer = Integer.parseInt(parts[10]);
            boolean previousVisible = "1".equals(parts[11]);
            class_2561 previousName = customNameFromPersistence(
                    decodeCompactNullableString(parts[12]));
            int count = Integer.parseInt(parts[13]);
            if (count <= 0 || count > 256 || parts.length != 14 + count * 4) return null;
            List<WorldPos> nodes = new ArrayList<>(count);
            for (int i = 0; i < count; i++) nodes.add(readWorldPosParts(parts, 14 + i * 4));
            return new PersistedAttractionRoute(state, shopFlag, origin, routeIndex, routeTimer,
                    previousName, previousVisible, nodes);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private void restoreAttractionRouteFromTag(class_1297 entity, class_3218 world) {
        if (!(entity instanceof class_1646 villager) || isShopAssistant(villager)) return;
        String routeTag = null;
        // Only the first route tag found is used; syncAttractionRouteTag keeps at most one.
        for (String tag : villager.method_5752()) {
            if (tag.startsWith("evneza.attraction_route:")) {
                routeTag = tag;
                break;
            }
        }
        if (routeTag == null) return;
        PersistedAttractionRoute saved = decodeAttractionRoute(routeTag);
        // A route whose flag or any node lies in another dimension than this world is discarded
        // together with its tags.
        if (saved == null || !saved.shopFlag().dimension.equals(world.method_27983())
                || saved.nodes().stream().anyMatch(node -> !node.dimension.equals(world.method_27983()))) {
            clearAttractionRouteTags(villager);
            return;
        }
        VillagerAssignment assignment = assignments.get(villager.method_5667());
        if (assignment == null) {
            assignment = new VillagerAssignment(saved.shopFlag());
            // The counter is pre-incremented, so the first assignment gets sequence 1 and later
            // ones always get a larger value.
            assignment.queueSequence = ++customerQueueSequence;
            assignment.previousCustomName = saved.previousCustomName();
            assignment.previousCustomNameVisible = saved.previousCustomNameVisible();
            // A villager whose shop flag is no longer mapped to true is sent back out, whatever
            // state was saved.
            boolean returning = saved.state() == VillagerAssignment.State.ROUTING_OUT
                    || saved.state() == VillagerAssignment.State.LEAVING
                    || !Boolean.TRUE.equals(flags.get(saved.shopFlag()));
            if (returning) assignment.state = VillagerAssignment.State.ROUTING_OUT;
            else if (saved.state() == VillagerAssignment.State.ROUTING_IN) {
                assignment.state = VillagerAssignment.State.ROUTING_IN;
            } else {
                assignment.state = VillagerAssignment.State.WAITING_SLOT;
            }
            assignments.put(villager.method_5667(), assignment);
            ShopVillagerGoal goal = new ShopVillagerGoal(villager);
            goals.put(villager.method_5667(), goal);
            ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6277(0, goal);
        }
        assignment.attractionOrigin = saved.origin();
        assignment.attractionRoute = new ArrayList<>(saved.nodes());
        assignment.attractionRouteTimer = Math.max(1, saved.routeTimer());
        // The saved index is clamped to the rebuilt route. Example: with 5 nodes and a saved index
        // of 9, an outbound route resumes at 4 and an inbound route at 5. An outbound index may be
        // -1, an inbound one may not go below 0.
        if (assignment.state == VillagerAssignment.State.ROUTING_OUT) {
            assignment.attractionRouteIndex = Math.max(-1, Math.min(saved.routeIndex(),
                    assignment.attractionRoute.size() - 1));
        } else if (assignment.state == VillagerAssignment.State.ROUTING_IN) {
            assignment.attractionRouteIndex = Math.max(0, Math.min(saved.routeIndex(),
                    assignment.attractionRoute.size()));
        } else {
            // Any other state counts as the route being done, and the next table check is due at
            // once.
            assignment.attractionRouteIndex = assignment.attractionRoute.size();
            assignment.nextTableCheckTick = tickCounter;
        }
        // Stand and queue points are dropped in these states so they are chosen again after the
        // restore.
        if (assignment.state == VillagerAssignment.State.ROUTING_IN
                || assignment.state == VillagerAssignment.State.ROUTING_OUT
                || assignment.state == VillagerAssignment.State.WAITING_SLOT) {
            assignment.standPoint = null;
            assignment.queuePoint = null;
        }
        wakeVillagerForShop(villager);
        villager.method_5942().method_6340();
        clearVillagerVanillaWalkTarget(villager);
    }

    private void syncCustomerStateTag(class_1297 entity, PersistedCustomerState state) {
        String wantedTag = "evneza.customer_state:" + encodeCustomerState(state);
        boolean alreadyPresent = false;
        // Same rule as the route tag: one matching customer-state tag survives and all others are
        // removed.
        for (String tag : new HashSet<>(entity.method_5752())) {
            if (!tag.startsWith("evneza.customer_state:")) continue;
            if (tag.equals(wantedTag) && !alreadyPresent) {
                alreadyPresent = true;
                continue;
            }
            entity.method_5738(tag);
        }
        if (!alreadyPresent) entity.method_5780(wantedTag);
    }

    /**
     * Fixed layout of 18 parts: 0 version "2", 1 bit flags, 2 follow-meal timer, 3-6 flag
     * position, 7-10 table position, 11-13 stand point, 14 timer, 15 food id, 16 claimed slot, 17
     * name. The flag position and stand point must be non-null. Example: an animal that is eating
     * gives flags 1 | 2 = 3.
     */
    private String encodeCustomerState(PersistedCustomerState state) {
        // This local shadows the flags field for the rest of the method.
        int flags = 0;
        if (state.animal()) flags |= 1;
        if (state.eating()) flags |= 2;
        if (state.leaving()) flags |= 4;
        if (state.followAssistantMeal()) flags |= 8;
        if (state.specialOrder()) flags |= 0x10;
        if (state.premiumSpecialOrder()) flags |= 0x20;
        if (state.automaticRandomOrder()) flags |= 0x40;
        if (state.framedRandomOrder()) flags |= 0x80;
        if (state.speedFiveStarGuaranteed()) flags |= 0x100;
        if (state.foxChefRollAttempted()) flags |= 0x200;
        if (state.dogBrewerRollAttempted()) flags |= 0x400;
        if (state.previousCustomNameVisible()) flags |= 0x800;

        List<String> parts = new ArrayList<>(18);
        parts.add("2");
        parts.add(Integer.toString(flags));
        parts.add(Integer.toString(state.followMealTimer()));
        appendWorldPosParts(parts, state.flagPos());
        // A missing table still takes four parts, so every part after it keeps its fixed index.
        if (state.tablePos() == null) {
            parts.add("");
            parts.add("0");
            parts.add("0");
            parts.add("0");
        } else {
            appendWorldPosParts(parts, state.tablePos());
        }
        parts.add(Integer.toString(state.standPoint().method_10263()));
        parts.add(Integer.toString(state.standPoint().method_10264()));
        parts.add(Integer.toString(state.standPoint().method_10260()));
        parts.add(Integer.toString(state.timer()));
        parts.add(state.requestedFood() == null ? ""
                : class_7923.field_41178.method_10221(state.requestedFood()).toString());
        parts.add(Integer.toString(state.claimedSlot()));
        parts.add(encodeCompactNullableString(state.previousCustomName()));
        return String.join("|", parts);
    }

    private void appendWorldPosParts(List<String> parts, WorldPos pos) {
        parts.add(pos.dimension.method_29177().toString());
        parts.add(Integer.toString(pos.pos.method_10263()));
        parts.add(Integer.toString(pos.pos.method_10264()));
        parts.add(Integer.toString(pos.pos.method_10260()));
    }

    /**
     * The URL-safe alphabet never contains "|", so an encoded name cannot break the part
     * separator. Null and an empty string both encode to "", so the two cannot be told apart
     * afterwards.
     */
    private String encodeCompactNullableString(String value) {
        return value == null ? ""
                : Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

}
