package com.evneza.manager;
import com.evneza.item.ShopAssistantHelper;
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
import net.minecraft.class_1308;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    /**
     * Stores the barrel to take from and the block to stand on while doing so.
     */
    private record BarrelFetchTarget(class_2338 barrelPos, class_2338 standPoint) {
    }
    // 存储所有旗帜: key=(dimension, pos)
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    // 存储所有餐桌: key=(dimension, pos)
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    // 村民分配记录: key=villager UUID
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Set<UUID> catAssistantOwnerSleepActive = new HashSet<>();
    private final Set<WorldPos> fluffyAssistantBeds = new HashSet<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Random random = new Random();

    /**
     * Returns the nearest emerald item near the cat that also lies within the flag range and is
     * not claimed by another cat. Returns null if there is none. The 12/4/12 box only narrows the
     * query; the 15/6 flag range is the actual limit.
     */
    private class_1542 findCatAssistantEmeraldTarget(class_3218 world, class_1451 cat, WorldPos flagPos) {
        class_238 searchBox = cat.method_5829().method_1009(12.0D, 4.0D, 12.0D);
        class_1542 nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;
        for (class_1542 itemEntity : world.method_8390(
                class_1542.class,
                searchBox,
                item -> !item.method_31481()
                        && !item.method_6983().method_7960()
                        && item.method_6983().method_31574(class_1802.field_8687)
                        && !hasTableFoodTag(item))) {
            class_2338 itemPos = itemEntity.method_24515();
            if (!isWithinFlagRange(flagPos, itemPos, 15, 6)) {
                continue;
            }
            if (isEmeraldTargetedByOtherCatAssistant(cat.method_5667(), itemEntity.method_5667())) {
                continue;
            }
            double distanceSq = cat.method_5858(itemEntity);
            if (distanceSq < nearestDistanceSq) {
                nearest = itemEntity;
                nearestDistanceSq = distanceSq;
            }
        }
        return nearest;
    }

    /**
     * The assistant's own assignment is skipped so it keeps its own claim.
     */
    private boolean isEmeraldTargetedByOtherCatAssistant(UUID assistantUuid, UUID itemUuid) {
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : shopAssistantAssignments.entrySet()) {
            if (entry.getKey().equals(assistantUuid)) {
                continue;
            }
            if (itemUuid.equals(entry.getValue().catMoneyItemUuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Either droppedFoodUuid or the two barrel fields are set, never both.
     */
    private record AssistantServeTask(UUID customerUuid, boolean animalTarget, WorldPos tablePos, class_2338 tableStandPoint,
                                      UUID droppedFoodUuid, class_2338 barrelPos, class_2338 barrelStandPoint,
                                      class_1792 wantedItem,
                                      ShopAssistantAssignment.OrderSource orderSource) {
    }

    /**
     * Villager customers are always tried before animal customers, and the first task that fully
     * resolves is returned. Returns null when no customer at this flag can be served.
     */
    private AssistantServeTask findAssistantServeTask(MinecraftServer server, class_3218 world, UUID assistantUuid, WorldPos flagPos,
                                                      Set<UUID> reservedCustomerUuids) {
        List<Map.Entry<UUID, VillagerAssignment>> villagerCustomers = new ArrayList<>(assignments.entrySet().stream()
                .filter(entry -> flagPos.equals(entry.getValue().flagPos))
                .toList());
        // Stream.toList() returns an unmodifiable list, so it is copied into an ArrayList before
        // sorting. Villagers for which method_6109 returns true sort first, then queueSequence
        // ascending, so earlier customers are served first. A villager that cannot be found sorts
        // as 1.
        villagerCustomers.sort(Comparator
                .comparingInt((Map.Entry<UUID, VillagerAssignment> entry) -> {
                    class_1646 customer = findVillager(server, entry.getKey());
                    return customer != null && customer.method_6109() ? 0 : 1;
                })
                .thenComparingLong(entry -> entry.getValue().queueSequence));

        for (Map.Entry<UUID, VillagerAssignment> entry : villagerCustomers) {
            VillagerAssignment villagerAssignment = entry.getValue();
            if (villagerAssignment.state != VillagerAssignment.State.WAITING_ITEM
                    || villagerAssignment.requestedFood == null
                    || villagerAssignment.tablePos == null) {
                continue;
            }

            class_1646 villager = findVillager(server, entry.getKey());
            if (villager == null || !villager.method_5805() || villager.method_31481()) {
                continue;
            }
            // Customers already reserved by the caller are left for whoever holds the reservation.
            if (reservedCustomerUuids.contains(entry.getKey())) {
                continue;
            }

            TableData table = tables.get(villagerAssignment.tablePos);
            // A table with no empty food slot cannot take the delivery, so that customer is
            // skipped.
            if (table == null || table.findEmptyFoodSlot() < 0) {
                continue;
            }
            // A table that already holds the requested food needs no second delivery.
            if (tableHasMatchingFood(world, table, villagerAssignment.requestedFood)) {
                continue;
            }

            // A dropped item is preferred. The barrel is searched only when no dropped item
            // qualifies, so at most one of droppedFoodUuid and the barrel fields is set, and never
            // neither.
            class_1542 droppedFood = findDroppedFoodForAssistant(world, assistantUuid, flagPos, villagerAssignment.requestedFood);
            BarrelFetchTarget barrelTarget = droppedFood == null
                    ? findSpecificFoodBarrel(world, flagPos, villagerAssignment.requestedFood, assistantUuid)
                    : null;
            if (droppedFood == null && barrelTarget == null) {
                continue;
            }

            class_2338 standPoint = findAssistantStandPoint(world, table, assistantUuid);
            if (standPoint == null) {
                continue;
            }

            return new AssistantServeTask(
                    entry.getKey(),
                    false,
                    villagerAssignment.tablePos,
                    standPoint,
                    droppedFood == null ? null : droppedFood.method_5667(),
                    barrelTarget == null ? null : barrelTarget.barrelPos(),
                    barrelTarget == null ? null : barrelTarget.standPoint(),
                    villagerAssignment.requestedFood,
                    resolveAssistantOrderSource(villagerAssignment)
            );
        }

        // Animal customers always get OrderSource.BARREL, whatever their source. HashMap iteration
        // order is unspecified, so which animal is chosen first is not stable.
        for (Map.Entry<UUID, AnimalAssignment> entry : animalAssignments.entrySet()) {
            AnimalAssignment animalAssignment = entry.getValue();
            if (!flagPos.equals(animalAssignment.flagPos)
                    || animalAssignment.state != AnimalAssignment.State.WAITING_ITEM
                    || animalAssignment.requestedFood == null
                    || animalAssignment.tablePos == null) {
                continue;
            }

            class_1308 animal = findAnimalByUuid(server, entry.getKey());
            if (animal == null || !animal.method_5805() || animal.method_31481()) {
                continue;
            }
            if (reservedCustomerUuids.contains(entry.getKey())) {
                continue;
            }

            TableData table = tables.get(animalAssignment.tablePos);
            if (table == null || table.findEmptyFoodSlot() < 0) {
                continue;
            }
            if (tableHasMatchingFood(world, table, animalAssignment.requestedFood)) {
                continue;
            }

            class_1542 droppedFood = findDroppedFoodForAssistant(world, assistantUuid, flagPos, animalAssignment.requestedFood);
            BarrelFetchTarget barrelTarget = droppedFood == null
                    ? findSpecificFoodBarrel(world, flagPos, animalAssignment.requestedFood, assistantUuid)
                    : null;
            if (droppedFood == null && barrelTarget == null) {
                continue;
            }

            class_2338 standPoint = findAssistantStandPoint(world, table, assistantUuid);
            if (standPoint == null) {
                continue;
            }

            return new AssistantServeTask(
                    entry.getKey(),
                    true,
                    animalAssignment.tablePos,
                    standPoint,
                    droppedFood == null ? null : droppedFood.method_5667(),
                    barrelTarget == null ? null : barrelTarget.barrelPos(),
                    barrelTarget == null ? null : barrelTarget.standPoint(),
                    animalAssignment.requestedFood,
                    ShopAssistantAssignment.OrderSource.BARREL
            );
        }
        return null;
    }

    /**
     * Returns null when the assistant is missing or not a class_1308. The search box extends 8
     * blocks each way, and results are further limited to the 15/6 flag range.
     */
    private class_1542 findDroppedFoodForAssistant(class_3218 world, UUID assistantUuid, WorldPos flagPos, class_1792 wantedItem) {
        class_1297 assistant = world.method_14190(assistantUuid);
        if (!(assistant instanceof class_1308)) {
            return null;
        }

        class_238 searchBox = assistant.method_5829().method_1014(8.0D);
        class_1542 nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;
        for (class_1542 itemEntity : world.method_8390(
                class_1542.class,
                searchBox,
                item -> !item.method_31481()
                        && !item.method_6983().method_7960()
                        && matchesRequestedOrderItem(item.method_6983(), wantedItem)
                        && !isOrderPreviewItem(item)
                        && !hasTableFoodTag(item))) {
            class_2338 itemPos = itemEntity.method_24515();
            if (!isWithinFlagRange(flagPos, itemPos, 15, 6)) {
                continue;
            }
            if (isDroppedFoodTargetedByOtherAssistant(assistantUuid, itemEntity.method_5667())) {
                continue;
            }
            double distanceSq = assistant.method_5858(itemEntity);
            if (distanceSq < nearestDistanceSq) {
                nearest = itemEntity;
                nearestDistanceSq = distanceSq;
            }
        }
        return nearest;
    }

    private boolean isDroppedFoodTargetedByOtherAssistant(UUID assistantUuid, UUID itemUuid) {
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : shopAssistantAssignments.entrySet()) {
            if (entry.getKey().equals(assistantUuid)) {
                continue;
            }
            if (itemUuid.equals(entry.getValue().sourceDroppedFoodUuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A task stays valid only while the customer still waits for the same item at the same table
     * and is alive. It ends as soon as the table holds matching food.
     */
    private boolean isAssistantTaskStillValid(MinecraftServer server, class_3218 world, ShopAssistantAssignment assignment) {
        if (assignment.targetCustomerUuid == null
                || assignment.targetTablePos == null
                || assignment.targetStandPoint == null
                || assignment.wantedItem == null) {
            return false;
        }

        if (assignment.targetAnimal) {
            AnimalAssignment animalAssignment = animalAssignments.get(assignment.targetCustomerUuid);
            if (animalAssignment == null
                    || animalAssignment.state != AnimalAssignment.State.WAITING_ITEM
                    || animalAssignment.tablePos == null
                    || !animalAssignment.tablePos.equals(assignment.targetTablePos)
                    || animalAssignment.requestedFood != assignment.wantedItem) {
                return false;
            }
            class_1308 animal = findAnimalByUuid(server, assignment.targetCustomerUuid);
            if (animal == null || !animal.method_5805() || animal.method_31481()) {
                return false;
            }
            TableData table = tables.get(assignment.targetTablePos);
            return table != null && !tableHasMatchingFood(world, table, assignment.wantedItem);
        }

        VillagerAssignment villagerAssignment = assignments.get(assignment.targetCustomerUuid);
        if (villagerAssignment == null
                || villagerAssignment.state != VillagerAssignment.State.WAITING_ITEM
                || villagerAssignment.tablePos == null
                || !villagerAssignment.tablePos.equals(assignment.targetTablePos)
                || villagerAssignment.requestedFood != assignment.wantedItem) {
            return false;
        }

        class_1646 villager = findVillager(server, assignment.targetCustomerUuid);
        if (villager == null || !villager.method_5805() || villager.method_31481()) {
            return false;
        }

        TableData table = tables.get(assignment.targetTablePos);
        return table != null && !tableHasMatchingFood(world, table, assignment.wantedItem);
    }

    private void idleAssistantNearFlag(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assignment.wanderCooldown > 0) assignment.wanderCooldown--;
        class_2338 flagPos = assignment.flagPos.pos;
        boolean animalAssistant = isAnimalShopAssistant(assistant);
        // Animal assistants handle recall in tickAnimalAssistantFlagRecall and skip the checks
        // below.
        if (animalAssistant && tickAnimalAssistantFlagRecall(world, assistant, assignment)) {
            return;
        }
        // Non-animal assistants 14 or more blocks from the flag on either horizontal axis are
        // recalled at once, ignoring the cooldown.
        if (!animalAssistant && (Math.abs(assistant.method_31477() - flagPos.method_10263()) >= 14
                || Math.abs(assistant.method_31479() - flagPos.method_10260()) >= 14)) {
            moveTowards(assistant, findFlagRecallTarget(assistant.method_24515(), flagPos), 0.72D);
            return;
        }

        double distSq = assistant.method_24515().method_10262(flagPos);
        double softRangeSq = 16.0 * 16.0;
        // Past the 16-block soft range (squared, 256), the assistant is nudged back at most once
        // every 80 ticks.
        if (!animalAssistant && distSq > softRangeSq && assignment.wanderCooldown <= 0) {
            moveTowards(assistant, flagPos, 0.45);
            assignment.wanderCooldown = 80;
            return;
        }

        if (!animalAssistant) return;

        if (!(assistant instanceof class_1451) && !(assistant instanceof class_1493)) {
            assignment.animalWanderTarget = null;
            return;
        }

        // Any animal wander target is cleared, whichever branch is taken.
        assignment.animalWanderTarget = null;
    }

    private boolean tickAnimalAssistantLowPriorityRest(class_3218 world, class_1308 assistant,
                                                       ShopAssistantAssignment assignment) {
        // While the owner of this cat sleeps, the cat holds still and the tick is consumed.
        if (assistant instanceof class_1451 && catAssistantOwnerSleepActive.contains(assistant.method_5667())) {
            return true;
        }

        ensureAnimalAssistantBedRestSchedule(world, assistant, assignment);
        // An active rest continues only while every condition still holds. Otherwise it ends, and
        // false lets the caller run higher-priority work this tick.
        if (assignment.hasBedRestBehavior()) {
            if (!canAnimalAssistantUseBedRest(world, assistant, assignment)) {
                interruptAnimalAssistantBedRestForPriority(world, assistant, assignment);
                return false;
            }
            tickActiveAnimalAssistantBedRest(world, assistant, assignment);
            return true;
        }

        long currentDay = getAnimalAssistantBedRestDay(world.method_8510());
        // A rest starts only if none has completed today, one is scheduled, its tick has come, and
        // the assistant is free.
        if (assignment.bedRestLastCompletedDay < currentDay
                && assignment.bedRestScheduledAt >= 0L
                && world.method_8510() >= assignment.bedRestScheduledAt
                && canAnimalAssistantUseBedRest(world, assistant, assignment)) {
            WorldPos bed = updateAnimalAssistantBedBinding(
                    world.method_8503(), world, assistant, assignment);
            // A bound bed in another dimension cannot be used, so a retry is scheduled instead.
            if (bed != null && bed.dimension.equals(world.method_27983())) {
                beginAnimalAssistantBedRest(world, assistant, assignment, bed.pos);
                tickActiveAnimalAssistantBedRest(world, assistant, assignment);
                return true;
            }
            scheduleAnimalAssistantBedRestRetry(world, assignment);
        }

        return tickAnimalAssistantQuietIdle(world, assistant, assignment);
    }

    private void ensureAnimalAssistantBedRestSchedule(class_3218 world, class_1308 assistant,
                                                      ShopAssistantAssignment assignment) {
        long now = world.method_8510();
        long currentDay = getAnimalAssistantBedRestDay(now);
        // This runs once per day. A day change drops any rest still in progress from the previous
        // day without counting it as completed.
        if (assignment.bedRestScheduledDay == currentDay) {
            return;
        }

        if (assignment.hasBedRestBehavior()) {
            interruptAnimalAssistantBedRest(world, assistant, assignment, false);
        }

        assignment.bedRestScheduledDay = currentDay;
        // -1 marks "no rest today". The start check requires bedRestScheduledAt >= 0.
        if (assignment.bedRestLastCompletedDay >= currentDay) {
            assignment.bedRestScheduledAt = -1L;
            return;
        }

        // One rest is picked at a random tick within the current day. Example: now=30000 gives day
        // 1, so the range is 24000..47999. If the pick has already passed, it is redrawn within
        // the next min(1200, ticks left) ticks. A draw of 26000 becomes 30000..31199.
        long dayStart = currentDay * 24000L;
        long dayEnd = dayStart + 24000L;
        long scheduledAt = dayStart + random.nextInt(24000);
        if (scheduledAt <= now) {
            // The max(1, ...) keeps the nextInt bound positive on the last tick of the day. With
            // now=47999, dayEnd-now-1 is 0, so the bound is 1 and the rest is scheduled at now.
            int remaining = (int) Math.max(1L, Math.min(1200L, dayEnd - now - 1L));
            scheduledAt = now + random.nextInt(remaining);
        }
        // The clamp keeps the rest inside the current day. A new day reschedules it anyway.
        assignment.bedRestScheduledAt = Math.min(scheduledAt, dayEnd - 1L);
    }

    private long getAnimalAssistantBedRestDay(long worldTime) {
        // floorDiv maps negative times to the earlier day, so -1 is day -1, not day 0 as plain
        // division would give.
        return Math.floorDiv(worldTime, 24000L);
    }

    private void scheduleAnimalAssistantBedRestRetry(class_3218 world, ShopAssistantAssignment assignment) {
        long now = world.method_8510();
        long currentDay = getAnimalAssistantBedRestDay(now);
        if (assignment.bedRestLastCompletedDay >= currentDay) {
            assignment.bedRestScheduledAt = -1L;
            return;
        }

        long dayEnd = (currentDay + 1L) * 24000L;
        // The retry waits 400..1800 ticks and is clamped to the last tick of the day.
        int delay = 400 + random.nextInt(1401);
        assignment.bedRestScheduledDay = currentDay;
        assignment.bedRestScheduledAt = Math.min(now + delay, dayEnd - 1L);
    }

    /**
     * Any pending work, movement, combat or review blocks the owner's sleep. Cats that are not
     * shop assistants, or have no assignment, never block it.
     */
    public boolean shouldBlockCatAssistantOwnerSleep(class_1451 cat) {
        if (!ShopAssistantHelper.isCatShopAssistant(cat)) {
            return false;
        }
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(cat.method_5667());
        return assignment != null && (assignment.hasBedRestBehavior() || assignment.hasTask()
                || !assignment.carriedStack.method_7960()
                || assignment.hasCatMealTask()
                || assignment.hasCatMoneyTask()
                || assignment.hasForageTask()
                || assignment.hasQuietIdleBehavior()
                || assignment.hasCatIdleBehavior()
                || assignment.isInCombat()
                || assignment.isFollowingOrTransitioning()
                || assignment.returningToFlag
                || assignment.fleeTicks > 0
                || assignment.handFeedNodTicks > 0
                || animalAssignments.containsKey(cat.method_5667())
                || animalReviewEffects.containsKey(cat.method_5667()));
    }

    public void setCatAssistantOwnerSleepActive(class_1451 cat, boolean active) {
        // Cats that are not shop assistants are always removed, so the set holds only assistant
        // cats at the time of the call.
        if (!ShopAssistantHelper.isCatShopAssistant(cat)) {
            catAssistantOwnerSleepActive.remove(cat.method_5667());
            return;
        }
        if (active) {
            catAssistantOwnerSleepActive.add(cat.method_5667());
        } else {
            catAssistantOwnerSleepActive.remove(cat.method_5667());
        }
    }

    /**
     * Every busy state disqualifies rest. The assistant must also be in this world, have
     * method_6032 at least method_6063, and stand within its flag's range.
     */
    private boolean canAnimalAssistantUseBedRest(class_3218 world, class_1308 assistant,
                                                 ShopAssistantAssignment assignment) {
        return assignment != null
                && assistant.method_5805()
                && !assistant.method_31481()
                && isAnimalShopAssistant(assistant)
                && !assignment.hasTask()
                && assignment.carriedStack.method_7960()
                && !assignment.hasCatMealTask()
                && !assignment.hasForageTask()
                && !assignment.hasCatMoneyTask()
                && !assignment.hasDogBrewerTask()
                && !assignment.hasFoxChefTask()
                && !assignment.hasQuietIdleBehavior()
                && !assignment.hasCatIdleBehavior()
                && !assignment.hasDogIdleBehavior()
                && !assignment.hasFoxIdleBehavior()
                && !(assistant instanceof class_1451 && catAssistantOwnerSleepActive.contains(assistant.method_5667()))
                && !assignment.isInCombat()
                && !assignment.isFollowingOrTransitioning()
                && assignment.fleeTicks <= 0
                && assignment.handFeedNodTicks <= 0
                && !isAssistantCriticallyInjured(assistant)
                && assistant.method_6032() >= assistant.method_6063()
                && !isAnimalAssistantManuallySitting(assistant)
                && !animalAssignments.containsKey(assistant.method_5667())
                && !animalReviewEffects.containsKey(assistant.method_5667())
                && assistant.method_37908() == world
                && isAnimalAssistantWithinAssignedFlagRange(world, assistant, assignment);
    }

    private boolean isAnimalAssistantWithinAssignedFlagRange(class_3218 world, class_1308 assistant,
                                                             ShopAssistantAssignment assignment) {
        WorldPos flagPos = assignment == null ? null : assignment.flagPos;
        // The flag must still be registered and in this dimension. Only horizontal distance is
        // checked, up to 15 blocks.
        return flagPos != null
                && flagPos.dimension.equals(world.method_27983())
                && flags.containsKey(flagPos)
                && isWithinHorizontalRange(flagPos.pos, assistant.method_24515(), 15);
    }

    private boolean isAnimalAssistantBedActiveInFlagRange(class_3218 world, class_1308 assistant,
                                                          ShopAssistantAssignment assignment, WorldPos bed) {
        WorldPos flagPos = assignment == null ? null : assignment.flagPos;
        // The bed must be registered in fluffyAssistantBeds, share the flag's dimension, and lie
        // within 15 blocks of the flag, as must the assistant.
        return bed != null
                && fluffyAssistantBeds.contains(bed)
                && flagPos != null
                && flags.containsKey(flagPos)
                && flagPos.dimension.equals(world.method_27983())
                && bed.dimension.equals(flagPos.dimension)
                && isWithinHorizontalRange(flagPos.pos, assistant.method_24515(), 15)
                && isWithinHorizontalRange(flagPos.pos, bed.pos, 15);
    }

    private void interruptAnimalAssistantBedRestIfBusy(class_3218 world, class_1308 assistant,
                                                       ShopAssistantAssignment assignment) {
        if (assignment != null
                && assignment.hasBedRestBehavior()
                && !canAnimalAssistantUseBedRest(world, assistant, assignment)) {
            interruptAnimalAssistantBedRestForPriority(world, assistant, assignment);
        }
    }

    private void interruptAnimalAssistantBedRestForPriority(class_3218 world, class_1308 assistant,
                                                            ShopAssistantAssignment assignment) {
        // A rest already in the RESTING stage is completed. Earlier stages are interrupted with
        // the flag set to true.
        if (assignment.bedRestStage == ShopAssistantAssignment.BedRestStage.RESTING) {
            completeAnimalAssistantBedRest(world, assistant, assignment);
        } else {
            interruptAnimalAssistantBedRest(world, assistant, assignment, true);
        }
    }

    private void beginAnimalAssistantBedRest(class_3218 world, class_1308 assistant,
                                             ShopAssistantAssignment assignment, class_2338 bedPos) {
        assignment.animalWanderTarget = null;
        assignment.bedRestStage = ShopAssistantAssignment.BedRestStage.MOVING_TO_BED;
        assignment.bedRestAnchorPos = bedPos.method_10062();
        assignment.bedRestMoveTicks = 0;
        assignment.bedRestTicks = 0;
        assignment.bedRestPathRefreshTicks = 0;
        // A class_1493 assistant never gets bedRestSleeping. Others get it with even chance.
        assignment.bedRestSleeping = !(assistant instanceof class_1493) && random.nextBoolean();
        restoreAnimalAssistantBedRestPose(assistant);
        setAnimalAssistantServingMovementControl(assistant, true);
        assistant.method_5942().method_6340();
    }

}
