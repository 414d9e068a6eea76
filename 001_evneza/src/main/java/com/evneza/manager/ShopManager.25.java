package com.evneza.manager;

import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1493;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_4019;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final List<UUID> tickUuidSnapshot = new ArrayList<>();
    private final Set<UUID> foxShopAssistantUuids = new HashSet<>();
    private final Map<UUID, Integer> foxChefWaxOnUntil = new HashMap<>();

    private record AssistantServeTask(UUID customerUuid, boolean animalTarget, WorldPos tablePos,
            class_2338 tableStandPoint, UUID droppedFoodUuid, class_2338 barrelPos, class_2338 barrelStandPoint,
            class_1792 wantedItem, ShopAssistantAssignment.OrderSource orderSource) {}
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private int tickCounter = 0;

    private void tickDogShopAssistant(MinecraftServer server, class_3218 world, class_1493 dog, ShopAssistantAssignment assignment, Set<UUID> reservedCustomerUuids) {
        if (!ShopAssistantHelper.isDogShopAssistant(dog)) {
            ShopAssistantHelper.markAsDogShopAssistant(dog);
        }
        ShopAssistantHelper.enforceAnimalAssistantAge(dog);
        tickAssistantPassiveRegeneration(world, dog);
        if (dog.method_6479()) {
            dog.method_6477();
        }
        if (!dog.method_6181()) {
            dog.method_6173(true);
        }
        ensureAnimalAssistantOwner(dog, world);
        // Hand feeding takes priority over every other behaviour, including the assignment and
        // review-effect pause below.
        if (tickAnimalAssistantHandFeed(world, dog, assignment)) {
            interruptAnimalAssistantBedRest(world, dog, assignment, true);
            return;
        }
        // Assistant duties pause while the dog has an animal assignment or a review effect.
        if (animalAssignments.containsKey(dog.method_5667()) || animalReviewEffects.containsKey(dog.method_5667())) {
            interruptAnimalAssistantBedRest(world, dog, assignment, true);
            setAnimalAssistantServingMovementControl(dog, false);
            return;
        }
        interruptAnimalAssistantBedRestIfBusy(world, dog, assignment);
        // Serving movement control stays on while any assistant activity is running.
        setAnimalAssistantServingMovementControl(dog,
                assignment.hasTask() || assignment.hasDogBrewerTask() || assignment.hasQuietIdleBehavior() || assignment.hasBedRestBehavior()
                        || assignment.hasDogIdleBehavior() || assignment.hasCatMealTask()
                        || assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE
                        || assignment.returningToFlag);
        // A value of 0 means no meal is pending; the stored value is cleared once the value from
        // method_8510 reaches it.
        if (assignment.catMealReadyAt > 0L && world.method_8510() >= assignment.catMealReadyAt) {
            assignment.catMealReadyAt = 0L;
            setAnimalAssistantMealReadyAt(dog, assignment, 0L);
        }
        if (holdManuallySittingAnimalAssistant(server, world, dog, assignment)) {
            return;
        }
        if (!assignment.hasDogIdleBehavior() && !assignment.hasQuietIdleBehavior() && !assignment.hasBedRestBehavior() && !assignment.hasCatMealTask() && !assignment.hasDogBrewerTask()) {
            setDogAssistantStanding(dog);
        }
        if (!assignment.isInCombat() && dog.method_5968() != null) {
            dog.method_5980(null);
        }

        // Cooldowns are counted in ticks.
        if (tickAnimalAssistantIdleSchedule(dog, assignment) && assignment.dogIdleCooldown > 0) {
            assignment.dogIdleCooldown--;
        }
        if (assignment.dogLifestealCooldown > 0) {
            assignment.dogLifestealCooldown--;
        }

        // Active lifesteal: repeat the sound periodically, show particles, and start the cooldown once it ends.
        if (assignment.dogLifestealTicks > 0) {
            assignment.dogLifestealTicks--;
            // When the counter is at zero the sound plays and the counter is set to 66; the sound
            // then repeats on every 67th tick.
            if (assignment.dogLifestealSoundTicks <= 0) {
                world.method_8396(null, dog.method_24515(), resolveDogLifestealSound(), class_3419.field_15254, 0.8F, 1.0F);
                assignment.dogLifestealSoundTicks = 66; // about 3.3 s
            } else {
                assignment.dogLifestealSoundTicks--;
            }
            world.method_14199(class_2398.field_11214, dog.method_23317(), dog.method_23318() + dog.method_17682() * 0.65, dog.method_23321(), 1, 0.25, 0.35, 0.25, 0.0);
            // The cooldown starts only when the lifesteal runs out. Resetting the sound counter
            // makes the next lifesteal play its sound on its first tick.
            if (assignment.dogLifestealTicks <= 0) {
                assignment.dogLifestealCooldown = 1200; // 60 s cooldown after lifesteal ends.
                assignment.dogLifestealSoundTicks = 0;
            }
        }
        if (assignment.isFollowingOrTransitioning()) {
            keepAssistantFollowChunkLoaded(world, dog, assignment, false);
        }
        if (tickAssistantFollowTeleportConfirmation(server, dog, assignment)) return;
        // While fleeing, only the retreat runs.
        if (assignment.fleeTicks > 0) {
            resetDogOwnerFollowMovement(assignment);
            if (assignment.hasCatMealTask()) cancelAnimalAssistantMeal(world, dog, assignment, true);
            if (assignment.hasDogBrewerTask()) cancelDogAssistantBrewerTask(world, dog, assignment);
            tickAssistantRetreat(world, dog, assignment);
            return;
        }
        // criticalRetreatStarted keeps a retreat from being restarted on every tick while the dog
        // stays critically injured.
        if (isAssistantCriticallyInjured(dog) && !assignment.criticalRetreatStarted) {
            resetDogOwnerFollowMovement(assignment);
            if (assignment.hasTask()) interruptAssistantServeTask(world, dog, assignment, true);
            if (assignment.hasCatMealTask()) cancelAnimalAssistantMeal(world, dog, assignment, true);
            if (assignment.hasDogBrewerTask()) cancelDogAssistantBrewerTask(world, dog, assignment);
            cancelDogAssistantIdleBehavior(dog, assignment);
            beginAssistantRetreat(dog, assignment, findAssistantThreatPos(server, dog, assignment));
            tickAssistantRetreat(world, dog, assignment);
            return;
        }
        // Clearing the marker once the dog is out of critical state lets a later injury start a
        // new retreat.
        if (!isAssistantCriticallyInjured(dog)) assignment.criticalRetreatStarted = false;
        if (assignment.hasQuietIdleBehavior() && !canAnimalAssistantUseQuietIdle(world, dog, assignment)) {
            cancelAnimalAssistantQuietIdle(dog, assignment);
        }
        if (assignment.hasDogBrewerTask()) {
            // The brewer task yields to combat and following.
            if (!assignment.isInCombat() && !assignment.isFollowingOrTransitioning()) {
                tickDogAssistantBrewerTask(world, dog, assignment);
                return;
            }
            cancelDogAssistantBrewerTask(world, dog, assignment);
        }
        if (assignment.hasCatMealTask()) {
            if (!assignment.isInCombat()) {
                tickAnimalAssistantMeal(world, dog, assignment);
                return;
            }
            cancelAnimalAssistantMeal(world, dog, assignment, true);
        }
        if (tryStartInjuredAnimalAssistantCustomer(world, dog)) return;
        // Idle behaviour also stops when method_6032 is below method_6063.
        if (assignment.hasDogIdleBehavior() && (assignment.isInCombat() || assignment.isFollowingOrTransitioning() || assignment.hasTask() || dog.method_6032() < dog.method_6063())) {
            cancelDogAssistantIdleBehavior(dog, assignment);
        }

        // Follow transitions bypass the rest of the assistant logic.
        if (assignment.followState == ShopAssistantAssignment.FollowState.STARTING || assignment.followState == ShopAssistantAssignment.FollowState.STOPPING) {
            tickAssistantFollowTransition(server, world, dog, assignment);
            return;
        }

        if (assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE) {
            // Following drops the flag and anchor, so once following ends the flag is looked up
            // from the dog's new position.
            assignment.flagPos = null;
            assignment.idleAnchorPos = null;
            ensureAssistantFollowArmor(dog);
            if (tickAssistantFollowFlagEntryAutoStop(world, dog, assignment)) return;
            if (assignment.hasTask()) interruptAssistantServeTask(world, dog, assignment, true);
            if (assignment.hasDogBrewerTask()) cancelDogAssistantBrewerTask(world, dog, assignment);
            if (tryStartAnimalAssistantMeal(world, dog, assignment)) {
                resetDogOwnerFollowMovement(assignment);
                return;
            }
            acquireNearbyHostileForFollowingAssistant(world, dog, assignment);
            if (assignment.isInCombat()) {
                if (tickDogAssistantCombat(server, world, dog, assignment)) {
                    resetDogOwnerFollowMovement(assignment);
                    clearAssistantForage(dog, assignment);
                    return;
                }
            }
            if (tickAssistantForaging(server, world, dog, assignment)) {
                resetDogOwnerFollowMovement(assignment);
                return;
            }
            tickActiveAssistantFollow(server, dog, assignment);
            return;
        }

        if (tickAnimalAssistantFlagRecall(world, dog, assignment)) return;

        // Outside active following the follow armor is removed.
        resetDogOwnerFollowMovement(assignment);
        removeAssistantFollowArmor(dog);
        if (assignment.isInCombat() && tickDogAssistantCombat(server, world, dog, assignment)) return;
        if (tryStartAnimalAssistantMeal(world, dog, assignment)) return;
        if (assignment.hasDogIdleBehavior()) {
            tickDogAssistantIdleBehavior(server, world, dog, assignment);
            return;
        }

        // The flag is looked up again when none is stored, when it is in another dimension, or
        // when it is no longer registered.
        if (assignment.flagPos == null || !assignment.flagPos.dimension.equals(world.method_27983()) || !flags.containsKey(assignment.flagPos)) {
            assignment.flagPos = findNearbyRegisteredFlag(world, dog.method_24515());
        }
        if (assignment.flagPos == null) {
            if (tickAnimalAssistantLowPriorityRest(world, dog, assignment)) return;
            if (assignment.hasTask()) interruptAssistantServeTask(world, dog, assignment, !assignment.carriedStack.method_7960());
            // The anchor is set only once, so the dog stays where it first lost its flag until a
            // flag is found again.
            if (assignment.idleAnchorPos == null) assignment.idleAnchorPos = dog.method_24515().method_10062();
            freezeAssistantAtAnchor(dog, assignment.idleAnchorPos);
            return;
        }

        // Clearing the anchor means that a later loss of the flag anchors at the dog's position at
        // that time.
        assignment.idleAnchorPos = null;
        if (assignment.hasTask()) {
            // Returning food and watching an animal continue even when the task is no longer
            // valid.
            if (assignment.isReturningFood() || assignment.stage == ShopAssistantAssignment.TaskStage.WATCHING_ANIMAL) {
                tickAssistantServeTask(world, dog, assignment);
                return;
            }
            if (!isAssistantTaskStillValid(server, world, assignment)) {
                // Food already carried toward a table is brought back rather than the task being
                // interrupted with the item still held.
                if (!assignment.carriedStack.method_7960() && assignment.stage == ShopAssistantAssignment.TaskStage.MOVING_TO_TABLE) {
                    beginAssistantFoodReturn(world, dog, assignment);
                } else {
                    interruptAssistantServeTask(world, dog, assignment, true);
                }
                return;
            }
            tickAssistantServeTask(world, dog, assignment);
            return;
        }

        // New serve tasks are only searched for while the flag is active.
        if (!Boolean.TRUE.equals(flags.get(assignment.flagPos))) {
            if (tryStartDogAssistantIdleBehavior(world, dog, assignment)) return;
            if (tickAnimalAssistantLowPriorityRest(world, dog, assignment)) return;
            idleAssistantNearFlag(world, dog, assignment);
            return;
        }
        if (assignment.thinkCooldown > 0) {
            assignment.thinkCooldown--;
            if (tickAnimalAssistantLowPriorityRest(world, dog, assignment)) return;
            idleAssistantNearFlag(world, dog, assignment);
            return;
        }
        // After a search, the next 10 ticks only count down, so a new search runs at most once
        // every 11 ticks.
        assignment.thinkCooldown = 10;

        if (tryStartDogAssistantBrewerTask(world, dog, assignment)) return;

        AssistantServeTask task = findAssistantServeTask(server, world, dog.method_5667(), assignment.flagPos, reservedCustomerUuids);
        // The reserved set is shared by all assistants in this tick; add returns false when
        // another assistant already claimed the customer, so each customer gets at most one
        // assistant.
        if (task != null && reservedCustomerUuids.add(task.customerUuid())) {
            beginAssistantServeTask(world, dog, assignment, task);
            return;
        }

        if (tryStartDogAssistantIdleBehavior(world, dog, assignment)) return;
        if (tickAnimalAssistantLowPriorityRest(world, dog, assignment)) return;
        idleAssistantNearFlag(world, dog, assignment);
    }

    private void tickFoxShopAssistants(MinecraftServer server, Set<UUID> reservedCustomerUuids) {
        // Iterate over a copy, because the loop removes entries from foxShopAssistantUuids and
        // removing from the set while iterating it would throw ConcurrentModificationException.
        tickUuidSnapshot.clear();
        tickUuidSnapshot.addAll(foxShopAssistantUuids);
        for (UUID uuid : tickUuidSnapshot) {
            ShopAssistantAssignment assignment = shopAssistantAssignments.get(uuid);
            class_4019 fox = findFoxAssistant(server, uuid);
            if (fox == null || !fox.method_5805() || fox.method_31481() || !ShopAssistantHelper.isFoxShopAssistant(fox)) {
                // A fox that is only unloaded (null) while following or transitioning is kept for
                // up to 200 consecutive ticks before its state is dropped; a dead, removed or
                // unmarked fox is dropped on the first tick. Because the counter is incremented
                // before the comparison, cleanup happens on the 201st missing tick.
                if (fox == null && assignment != null && assignment.isFollowingOrTransitioning() && ++assignment.missingEntityTicks <= 200) continue;
                clearFoxAssistantDisplays(server, uuid);
                foxChefWaxOnUntil.remove(uuid);
                foxShopAssistantUuids.remove(uuid);
                shopAssistantAssignments.remove(uuid);
                clearAssistantFollowTeleportConfirmation(uuid);
                continue;
            }
            // Any tick where the fox is found resets the grace count, so only an unbroken run of
            // missing ticks leads to cleanup.
            assignment.missingEntityTicks = 0;
            tickFoxShopAssistant(server, (class_3218) fox.method_37908(), fox, assignment, reservedCustomerUuids);
            tickFoxChefWaxOnEffect((class_3218) fox.method_37908(), fox);
            updateFoxAssistantDisplays((class_3218) fox.method_37908(), fox, assignment);
        }
    }

    private void tickFoxChefWaxOnEffect(class_3218 world, class_4019 fox) {
        Integer until = foxChefWaxOnUntil.get(fox.method_5667());
        if (until == null) return;
        // until holds an absolute tickCounter value; the entry is removed once that tick is
        // reached.
        if (tickCounter >= until) {
            foxChefWaxOnUntil.remove(fox.method_5667());
            return;
        }
        // Particles appear only on even ticks.
        if (tickCounter % 2 != 0) return;
        world.method_14199(class_2398.field_29642, fox.method_23317(), fox.method_23318() + fox.method_17682() * 0.65, fox.method_23321(), 2, 0.24, 0.22, 0.24, 0.02);
    }
}
