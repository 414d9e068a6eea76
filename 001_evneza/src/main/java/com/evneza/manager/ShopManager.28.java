package com.evneza.manager;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Manages all shop flags and their associated tables, villager assignments, and orders.
 */
public class ShopManager {

    /**
     * Ticket type ordered by its Integer key. keepAssistantFollowChunkLoaded keys it with the
     * assistant's method_5628 value, so each assistant keeps its own ticket.
     */
    private static final class_3230<Integer> SHOP_ASSISTANT_FOLLOW_CHUNK_TICKET = class_3230.method_14291(
            "evneza_assistant_follow", Comparator.naturalOrder());
    /**
     * A key being present means the flag is registered. Only a TRUE value lets assistants pick up
     * serve tasks; with any other value they idle near the flag.
     */
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> goals = new HashMap<>();
    private final Map<UUID, class_2338> bellGatherTarget = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    /**
     * tickCounter value at which the next post-teleport check runs. It is set together with the
     * deadline below and always removed together with it.
     */
    private final Map<UUID, Integer> assistantFollowTeleportConfirmAt = new HashMap<>();
    /**
     * tickCounter value after which tracking is resynced even if the owner's chunk check still
     * fails.
     */
    private final Map<UUID, Integer> assistantFollowTeleportDeadline = new HashMap<>();

    private record AssistantServeTask(UUID customerUuid, boolean animalTarget,
                                      WorldPos tablePos, class_2338 tableStandPoint, UUID droppedFoodUuid,
                                      class_2338 barrelPos, class_2338 barrelStandPoint,
                                      class_1792 wantedItem, ShopAssistantAssignment.OrderSource orderSource) {}

    /**
     * Clock for the teleport confirmation and chunk-ticket refresh. It is compared with plain <
     * against stored tick values.
     */
    private int tickCounter = 0;

    /**
     * The checks run in priority order: retreat, critical injury, shield, follow transition,
     * active follow, table assignment, combat, flag lookup, current task, then a new task. Each
     * stage returns, so later stages only run when earlier ones are idle. reservedCustomerUuids is
     * shared by every assistant ticked in the same pass.
     */
    private void tickShopAssistant(MinecraftServer server, class_3218 world, class_1646 assistant,
                                   Set<UUID> reservedCustomerUuids) {
        // Assistants never keep a bell gathering target.
        if (bellGatherTarget.containsKey(assistant.method_5667())) {
            stopBellGathering(assistant.method_5667(), assistant);
        }
        ShopAssistantHelper.suppressBellBehavior(assistant);
        updateAssistantBedBinding(server, world, assistant);
        ShopAssistantAssignment assignment = shopAssistantAssignments.computeIfAbsent(
                assistant.method_5667(), uuid -> new ShopAssistantAssignment());
        tickAssistantPassiveRegeneration(world, assistant);
        // The ticket is refreshed before the confirmation check can return, so the chunk stays
        // loaded during transitions too.
        if (assignment.isFollowingOrTransitioning()) {
            keepAssistantFollowChunkLoaded(world, assistant, assignment, false);
        }
        if (tickAssistantFollowTeleportConfirmation(server, assistant, assignment)) {
            return;
        }
        VillagerAssignment currentAssignment = assignments.get(assistant.method_5667());
        // A follow meal is abandoned as soon as the assistant must flee, is critically hurt,
        // shields or fights.
        if (currentAssignment != null && currentAssignment.followAssistantMeal
                && (assignment.fleeTicks > 0 || isAssistantCriticallyInjured(assistant)
                || assignment.shieldTicks > 0 || assignment.isInCombat())) {
            cancelAssistantFollowMeal(world, assistant, true);
            currentAssignment = null;
        }
        if (assignment.shieldCooldown > 0) {
            assignment.shieldCooldown--;
        }
        // Resetting this once health recovers lets a later critical injury start a fresh retreat.
        if (!isAssistantCriticallyInjured(assistant)) {
            assignment.criticalRetreatStarted = false;
        }
        if (assignment.fleeTicks > 0) {
            tickAssistantRetreat(world, assistant, assignment);
            return;
        }
        // The retreat starts once per critical spell. While fleeTicks remain, the branch above
        // handles it.
        if (isAssistantCriticallyInjured(assistant) && !assignment.criticalRetreatStarted) {
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, assistant, assignment, true);
            }
            beginAssistantRetreat(assistant, assignment, findAssistantThreatPos(server, assistant, assignment));
            tickAssistantRetreat(world, assistant, assignment);
            return;
        }
        if (assignment.shieldTicks > 0) {
            tickAssistantShield(server, world, assistant, assignment);
            return;
        }
        // During STARTING and STOPPING the assistant stands frozen and does nothing else.
        if (assignment.followState == ShopAssistantAssignment.FollowState.STARTING
                || assignment.followState == ShopAssistantAssignment.FollowState.STOPPING) {
            tickAssistantFollowTransition(server, world, assistant, assignment);
            return;
        }

        if (assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE) {
            keepFollowingAssistantBreathingUnderwater(assistant);
            if (tickAssistantFollowFlagEntryAutoStop(world, assistant, assignment)) {
                return;
            }
            VillagerAssignment followAssignment = assignments.get(assistant.method_5667());
            // A follow meal in progress is driven by its goal, so the follow logic stands down and
            // armour is removed.
            if (followAssignment != null && followAssignment.followAssistantMeal) {
                assignment.flagPos = null;
                assignment.idleAnchorPos = null;
                removeAssistantFollowArmor(assistant);
                return;
            }
            if (followAssignment != null) {
                releaseVillager(assistant, followAssignment);
            }
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, assistant, assignment, true);
            }
            assignment.flagPos = null;
            assignment.idleAnchorPos = null;
            ensureAssistantFollowArmor(assistant);
            // A meal is tried before combat and foraging, but only when no danger flag is set (see
            // tryStartAssistantFollowMeal).
            if (tryStartAssistantFollowMeal(world, assistant, assignment)) {
                return;
            }
            acquireNearbyHostileForFollowingAssistant(world, assistant, assignment);
            // Combat takes precedence over foraging. The forage state is cleared so it does not
            // resume stale.
            if (assignment.isInCombat() && tickAssistantCombat(server, world, assistant, assignment)) {
                clearAssistantForage(assistant, assignment);
                return;
            }
            if (tickAssistantForaging(server, world, assistant, assignment)) {
                return;
            }
            tickActiveAssistantFollow(server, assistant, assignment);
            return;
        }

        removeAssistantFollowArmor(assistant);
        // Any VillagerAssignment outside follow mode blocks all shop work. The task, combat, flee
        // state and the field_6173 slot are cleared.
        if (assignments.containsKey(assistant.method_5667())) {
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, assistant, assignment, true);
            }
            clearAssistantCombat(assistant, assignment);
            assignment.fleeTicks = 0;
            assignment.fleeFromPos = null;
            assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
            return;
        }

        if (assignment.isInCombat() && tickAssistantCombat(server, world, assistant, assignment)) {
            return;
        }

        // The flag is re-resolved when there is none, it is in another dimension, or it is no
        // longer registered.
        if (assignment.flagPos == null || !assignment.flagPos.dimension.equals(world.method_27983())
                || !flags.containsKey(assignment.flagPos)) {
            WorldPos nearestFlag = findNearbyRegisteredFlag(world, assistant.method_24515());
            if (nearestFlag != null) {
                assignment.flagPos = nearestFlag;
            } else {
                assignment.flagPos = null;
            }
        }

        // Without a flag the assistant freezes at the spot captured on the first such tick.
        // Carried food is returned only if the stack is non-empty.
        if (assignment.flagPos == null) {
            assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, assistant, assignment, !assignment.carriedStack.method_7960());
            }
            if (assignment.idleAnchorPos == null) {
                assignment.idleAnchorPos = assistant.method_24515().method_10062();
            }
            freezeAssistantAtAnchor(assistant, assignment.idleAnchorPos);
            return;
        }

        assignment.idleAnchorPos = null;

        if (assignment.hasTask()) {
            // Watching an animal and returning food skip the validity check, so a return completes
            // even after the customer is gone.
            if (assignment.stage == ShopAssistantAssignment.TaskStage.WATCHING_ANIMAL) {
                tickAssistantServeTask(world, assistant, assignment);
                return;
            }
            if (assignment.isReturningFood()) {
                tickAssistantServeTask(world, assistant, assignment);
                return;
            }
            if (!isAssistantTaskStillValid(server, world, assignment)) {
                // Food still on its way to the table goes back. Any other invalid task is dropped.
                if (!assignment.carriedStack.method_7960()
                        && assignment.stage == ShopAssistantAssignment.TaskStage.MOVING_TO_TABLE) {
                    beginAssistantFoodReturn(world, assistant, assignment);
                } else {
                    interruptAssistantServeTask(world, assistant, assignment, true);
                }
                return;
            }
            tickAssistantServeTask(world, assistant, assignment);
            return;
        }

        if (!Boolean.TRUE.equals(flags.get(assignment.flagPos))) {
            // The cooldown is zeroed so a search runs on the first tick after the flag turns TRUE.
            assignment.thinkCooldown = 0;
            assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
            idleAssistantNearFlag(world, assistant, assignment);
            return;
        }

        if (assignment.thinkCooldown > 0) {
            assignment.thinkCooldown--;
            idleAssistantNearFlag(world, assistant, assignment);
            return;
        }
        // A search runs every 11 ticks. The value is set to 10 at tick T, counts down on T+1 to
        // T+10, and the next search is at T+11.
        assignment.thinkCooldown = 10;

        AssistantServeTask task = findAssistantServeTask(server, world, assistant.method_5667(), assignment.flagPos,
                reservedCustomerUuids);
        // add returns false if another assistant reserved this customer earlier in the same pass,
        // so one customer is never served twice.
        if (task != null && reservedCustomerUuids.add(task.customerUuid())) {
            beginAssistantServeTask(world, assistant, assignment, task);
            return;
        }

        idleAssistantNearFlag(world, assistant, assignment);
    }

    /**
     * The assistant stands frozen facing the owner while followTransitionTicks counts down. At
     * zero, STARTING becomes ACTIVE and STOPPING becomes NONE. The decrement comes before the
     * check, so a value of N gives N ticks.
     */
    private void tickAssistantFollowTransition(MinecraftServer server, class_3218 world,
                                               class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assistant instanceof class_1493) {
            resetDogOwnerFollowMovement(assignment);
        }
        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        // The anchor is captured once per transition and cleared when it ends.
        if (assignment.followAnchorPos == null) {
            assignment.followAnchorPos = assistant.method_24515().method_10062();
        }
        freezeAssistantAtAnchor(assistant, assignment.followAnchorPos);

        class_3222 owner = assignment.followOwnerUuid == null ? null
                : server.method_3760().method_14602(assignment.followOwnerUuid);
        if (owner != null && owner.method_37908() == world) {
            forceFaceEntityWithNod(assistant, owner);
        }

        assignment.followTransitionTicks--;
        if (assignment.followTransitionTicks > 0) {
            return;
        }

        if (assignment.followState == ShopAssistantAssignment.FollowState.STARTING) {
            assignment.followState = ShopAssistantAssignment.FollowState.ACTIVE;
            assignment.followTransitionTicks = 0;
            assignment.followAnchorPos = null;
            assignment.idleAnchorPos = null;
            setAssistantFollowOwnerTag(assistant, assignment.followOwnerUuid);
            ensureAssistantFollowArmor(assistant);
            world.method_8396(null, assistant.method_24515(), class_3417.field_14862,
                    class_3419.field_15254, 1.0f, 1.0f);
            return;
        }

        // Ending STOPPING resets every follow field. The assistant then falls back to the nearest
        // registered flag, or anchors where it stands if there is none.
        assignment.followState = ShopAssistantAssignment.FollowState.NONE;
        assignment.followTransitionTicks = 0;
        assignment.followOwnerUuid = null;
        assignment.followAnchorPos = null;
        assignment.followWasOutsideFlagRange = false;
        assignment.followFlagEntryClearAt = -1L;
        clearAssistantFollowFlagEntryTracking(assistant);
        assignment.flagPos = findNearbyRegisteredFlag(world, assistant.method_24515());
        assignment.idleAnchorPos = assignment.flagPos == null ? assistant.method_24515().method_10062() : null;
        clearAssistantFollowOwnerTags(assistant);
        removeAssistantFollowArmor(assistant);
        world.method_8396(null, assistant.method_24515(), class_3417.field_14883,
                class_3419.field_15254, 0.9f, 0.72f);
    }

    private void tickActiveAssistantFollow(MinecraftServer server, class_1308 assistant,
                                           ShopAssistantAssignment assignment) {
        class_3222 owner = assignment.followOwnerUuid == null ? null
                : server.method_3760().method_14602(assignment.followOwnerUuid);
        // A missing owner, or one failing either check, leaves the assistant anchored in place
        // until the owner is back.
        if (owner == null || owner.method_14239() || owner.method_7325()) {
            if (assignment.idleAnchorPos == null) {
                assignment.idleAnchorPos = assistant.method_24515().method_10062();
            }
            freezeAssistantAtAnchor(assistant, assignment.idleAnchorPos);
            return;
        }
        assignment.idleAnchorPos = null;

        class_3218 ownerWorld = owner.method_51469();
        boolean differentWorld = assistant.method_37908() != ownerWorld;
        // 144 is 12 squared. Beyond 12 blocks, or in another world, the assistant teleports
        // instead of walking.
        if (differentWorld || assistant.method_5858(owner) > 144.0) {
            teleportFollowingAssistantToOwner(owner, assistant, assignment, true);
            return;
        }

        if (assistant instanceof class_1493 dog) {
            tickTamedWolfStyleFollow(dog, owner, assignment);
        } else {
            // 9 is 3 squared. Within 3 blocks navigation stops, and in water the velocity is
            // scaled by 0.35 each tick to damp drift.
            if (assistant.method_5858(owner) > 9.0) {
                moveFollowingAssistantTowards(assistant, owner);
            } else {
                assistant.method_5942().method_6340();
                if (assistant.method_5799() || assistant.method_5869()) {
                    assistant.method_18799(assistant.method_18798().method_1021(0.35));
                }
            }
        }
        assistant.method_5988().method_20248(owner.method_23317(), owner.method_23320(), owner.method_23321());
    }

    /**
     * Hysteresis: movement starts at 10 blocks (100) and stops at 2 blocks (4). Between them the
     * previous state is kept, so the dog does not jitter at one threshold.
     */
    private void tickTamedWolfStyleFollow(class_1493 dog, class_3222 owner,
                                          ShopAssistantAssignment assignment) {
        double distanceSq = dog.method_5858(owner);
        if (distanceSq >= 100.0D) {
            assignment.dogOwnerFollowMoving = true;
        }

        if (distanceSq <= 4.0D) {
            resetDogOwnerFollowMovement(assignment);
            dog.method_5942().method_6340();
            return;
        }

        if (!assignment.dogOwnerFollowMoving) {
            dog.method_5942().method_6340();
            return;
        }
        if (dog.method_5799() || dog.method_5869()) {
            // Swimming aims 0.2 above the owner's position and ignores the repath cooldown.
            swimAssistantTowards(dog, owner.method_19538().method_1031(0.0, 0.2, 0.0));
            return;
        }

        // A path is issued every 10 ticks. The cooldown is set to 10, and the tenth decrement
        // reaches 0 and paths on that same tick.
        if (assignment.dogOwnerFollowRepathCooldown > 0) {
            assignment.dogOwnerFollowRepathCooldown--;
            if (assignment.dogOwnerFollowRepathCooldown > 0) {
                return;
            }
        }
        moveTowards(dog, owner.method_24515(), 1.2D);
        assignment.dogOwnerFollowRepathCooldown = 10;
    }

    private void resetDogOwnerFollowMovement(ShopAssistantAssignment assignment) {
        assignment.dogOwnerFollowMoving = false;
        assignment.dogOwnerFollowRepathCooldown = 0;
    }

    public void onFollowOwnerTeleported(class_3222 owner) {
        // A snapshot of the entries is iterated, so changes to the map while teleporting do not
        // affect the loop.
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : new ArrayList<>(shopAssistantAssignments.entrySet())) {
            ShopAssistantAssignment assignment = entry.getValue();
            if (assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE
                    || !owner.method_5667().equals(assignment.followOwnerUuid)) {
                continue;
            }
            class_1309 found = findLivingEntity(owner.method_5682(), entry.getKey());
            if (!(found instanceof class_1308 assistant)
                    || !isShopAssistant(assistant)
                    || !assistant.method_5805()
                    || assistant.method_31481()) {
                continue;
            }
            // Only assistants in another world or beyond 12 blocks are moved.
            if (assistant.method_37908() == owner.method_51469() && assistant.method_5858(owner) <= 144.0) {
                continue;
            }
            teleportFollowingAssistantToOwner(owner, assistant, assignment, true);
        }
    }

    // After a follow teleport, waits until the owner's client has the assistant's chunk before resyncing tracking.
    private boolean tickAssistantFollowTeleportConfirmation(MinecraftServer server, class_1308 assistant,
                                                            ShopAssistantAssignment assignment) {
        Integer confirmAt = assistantFollowTeleportConfirmAt.get(assistant.method_5667());
        if (confirmAt == null) {
            return false;
        }
        if (assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE) {
            clearAssistantFollowTeleportConfirmation(assistant.method_5667());
            return false;
        }

        class_3222 owner = assignment.followOwnerUuid == null ? null
                : server.method_3760().method_14602(assignment.followOwnerUuid);
        if (owner == null || owner.method_14239() || owner.method_7325()) {
            clearAssistantFollowTeleportConfirmation(assistant.method_5667());
            return false;
        }
        if (tickCounter < confirmAt) {
            return false;
        }

        class_3218 ownerWorld = owner.method_51469();
        // If the owner moved away during the wait, the assistant teleports again, which schedules
        // new check times.
        if (assistant.method_37908() != ownerWorld || assistant.method_5858(owner) > 144.0) {
            teleportFollowingAssistantToOwner(owner, assistant, assignment, true);
            return false;
        }

        assistant.method_5648(false);
        keepAssistantFollowChunkLoaded(ownerWorld, assistant, assignment, false);
        ownerWorld.method_14178().method_14096(owner);
        new class_1923(assistant.method_24515());
        boolean ownerTracksChunk = ownerWorld.method_22340(assistant.method_24515());
        // Without a stored deadline the resync happens at once. Example: a teleport at tick 1000
        // is checked at 1005, 1010 and so on, and stops waiting at 1100.
        int deadline = assistantFollowTeleportDeadline.getOrDefault(assistant.method_5667(), tickCounter);
        if (!ownerTracksChunk && tickCounter < deadline) {
            assistantFollowTeleportConfirmAt.put(assistant.method_5667(), tickCounter + 5);
            return false;
        }
        clearAssistantFollowTeleportConfirmation(assistant.method_5667());
        resetFollowingAssistantTracking(ownerWorld, assistant);
        return false;
    }

    private void clearAssistantFollowTeleportConfirmation(UUID assistantUuid) {
        assistantFollowTeleportConfirmAt.remove(assistantUuid);
        assistantFollowTeleportDeadline.remove(assistantUuid);
    }

    /**
     * The ticket is renewed only when forced, when the dimension or chunk changed, or when 40
     * ticks have passed since the last renewal.
     */
    private void keepAssistantFollowChunkLoaded(class_3218 world, class_1308 assistant,
                                                ShopAssistantAssignment assignment, boolean force) {
        class_1923 chunkPos = new class_1923(assistant.method_24515());
        long chunkLong = chunkPos.method_8324();
        if (!force
                && world.method_27983().equals(assignment.followTicketDimension)
                && assignment.followTicketChunkLong == chunkLong
                && tickCounter < assignment.nextFollowTicketRefreshTick) {
            return;
        }

        world.method_14178().method_17297(
                SHOP_ASSISTANT_FOLLOW_CHUNK_TICKET,
                chunkPos,
                1,
                assistant.method_5628());
        assignment.followTicketDimension = world.method_27983();
        assignment.followTicketChunkLong = chunkLong;
        assignment.nextFollowTicketRefreshTick = tickCounter + 40;
    }

    private void tickAssistantPassiveRegeneration(class_3218 world, class_1308 assistant) {
        if (assistant.method_6032() >= assistant.method_6063()) {
            return;
        }
        // Adding method_5628 staggers the assistants so they do not all heal on the same tick.
        // Each heals 1 point whenever the sum is a multiple of 2400.
        long time = world.method_8510() + assistant.method_5628();
        if (Math.floorMod(time, 2400L) != 0L) {
            return;
        }
        assistant.method_6025(1.0F);
    }

    /**
     * Task, forage, combat, retreat and shield state are cleared before the teleport is attempted.
     * If the teleport fails they stay cleared and the method returns false.
     */
    private boolean teleportFollowingAssistantToOwner(class_3222 owner, class_1308 assistant,
                                                      ShopAssistantAssignment assignment,
                                                      boolean scheduleConfirmation) {
        class_3218 oldWorld = (class_3218) assistant.method_37908();
        if (assistant instanceof class_1646 villager) {
            cancelAssistantFollowMeal(oldWorld, villager, true);
        } else if (isAnimalShopAssistant(assistant) && assignment.hasCatMealTask()) {
            cancelAnimalAssistantMeal(oldWorld, assistant, assignment, true);
        }
        if (assignment.hasTask() || !assignment.carriedStack.method_7960()) {
            interruptAssistantServeTask(oldWorld, assistant, assignment, true);
        }
        clearAssistantForage(assistant, assignment);
        clearAssistantCombat(assistant, assignment);
        assignment.fleeTicks = 0;
        assignment.fleeFromPos = null;
        assignment.criticalRetreatStarted = false;
        assignment.shieldTicks = 0;

        class_3218 ownerWorld = owner.method_51469();
        class_2338 target = findAssistantFollowTeleportPos(ownerWorld, owner);
        UUID assistantUuid = assistant.method_5667();
        assistant.method_5942().method_6340();
        assistant.method_18800(0.0, 0.0, 0.0);
        assistant.method_5648(false);
        // The target is centred on the block with +0.5 on x and z. The yaw is copied from the
        // owner.
        boolean teleported = assistant.method_48105(ownerWorld, target.method_10263() + 0.5, target.method_10264(),
                target.method_10260() + 0.5, Set.of(), owner.method_36454(), assistant.method_36455());
        if (!teleported) {
            return false;
        }

        // The assistant is looked up again by UUID in the owner's world, and settings are applied
        // to that result, since it may be a different object after the move.
        class_1297 movedEntity = ownerWorld.method_14190(assistantUuid);
        if (movedEntity instanceof class_1308 movedAssistant && isShopAssistant(movedAssistant)) {
            movedAssistant.method_5648(false);
            movedAssistant.method_18800(0.0, 0.0, 0.0);
            ensureAssistantFollowArmor(movedAssistant);
            keepAssistantFollowChunkLoaded(ownerWorld, movedAssistant, assignment, true);
        }
        // With confirmation, the tracking reset waits for the owner's chunk check. Without it, the
        // reset happens at once.
        if (scheduleConfirmation) {
            assistantFollowTeleportConfirmAt.put(assistantUuid, tickCounter + 5);
            assistantFollowTeleportDeadline.put(assistantUuid, tickCounter + 100);
        } else if (movedEntity instanceof class_1308 movedAssistant && isShopAssistant(movedAssistant)) {
            resetFollowingAssistantTracking(ownerWorld, movedAssistant);
        }
        return true;
    }

    private void resetFollowingAssistantTracking(class_3218 world, class_1308 assistant) {
        world.method_14178().method_18753(assistant);
        world.method_14178().method_18755(assistant);
    }

    private boolean tryStartAssistantFollowMeal(class_3218 world, class_1646 assistant,
                                                ShopAssistantAssignment assistantAssignment) {
        // A meal needs the assistant below max health, off cooldown, without an existing
        // assignment, and not fighting, fleeing or shielding.
        if (assistant.method_6032() >= assistant.method_6063()) {
            return false;
        }
        if (isOnCooldown(world, assistant.method_5667())
                || assignments.containsKey(assistant.method_5667())
                || assistantAssignment.isInCombat()
                || assistantAssignment.fleeTicks > 0
                || assistantAssignment.shieldTicks > 0) {
            return false;
        }
        if (assistantAssignment.followMealSearchCooldown > 0) {
            assistantAssignment.followMealSearchCooldown--;
            return false;
        }
        // Table searches run every 21 ticks: set to 20, decremented with a return on each of the
        // next 20 ticks.
        assistantAssignment.followMealSearchCooldown = 20;

        TableData table = findNearbyAssistantFollowMealTable(world, assistant);
        // The table must accept the assistant through occupy, otherwise no meal starts.
        if (table == null || !table.occupy(assistant.method_5667())) {
            return false;
        }

        class_1792 mealFood = class_1802.field_8544;
        activeTables.add(table.pos);
        VillagerAssignment meal = new VillagerAssignment(table.pos);
        meal.tablePos = table.pos;
        meal.standPoint = standPointForReachable(world, table, assistant.method_5667(), assistant);
        meal.timer = 1200;
        meal.requestedFood = mealFood;
        meal.followAssistantMeal = true;
        meal.followMealTimer = 1200;
        meal.previousCustomName = getHumanAssistantSystemNameForCapture(assistant);
        meal.previousCustomNameVisible = assistant.method_5807();
        meal.state = VillagerAssignment.State.MOVING;
        assignments.put(assistant.method_5667(), meal);

        // The old goal is removed before the new one is added at priority 0, so each assistant has
        // at most one ShopVillagerGoal.
        ShopVillagerGoal oldGoal = goals.remove(assistant.method_5667());
        if (oldGoal != null) {
            ((MobEntityAccessor) assistant).evneza$getGoalSelector().method_6280(oldGoal);
        }
        ShopVillagerGoal goal = new ShopVillagerGoal(assistant);
        goals.put(assistant.method_5667(), goal);
        ((MobEntityAccessor) assistant).evneza$getGoalSelector().method_6277(0, goal);

        clearAssistantForage(assistant, assistantAssignment);
        clearAssistantCombat(assistant, assistantAssignment);
        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        assistant.method_5942().method_6340();
        return true;
    }

}
