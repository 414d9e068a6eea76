package com.evneza.manager;
import com.evneza.TraderChatterHandler;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3989;
import net.minecraft.class_4019;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Map<WorldPos, Set<WorldPos>> tablePositionsByFlag = new HashMap<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private int tickCounter = 0;

    /**
     * Shop assistants get their system name and status name back. Any other villager has its
     * custom name cleared and hidden.
     */
    private void restoreVillagerBaseIdentity(class_1646 villager) {
        if (isShopAssistant(villager)) {
            restoreHumanAssistantSystemName(villager);
            refreshAssistantStatusName(villager);
        } else {
            villager.method_5665(null);
            villager.method_5880(false);
        }
    }

    private void releaseAllForFlag(MinecraftServer server, WorldPos flagKey) {
        // This loops over a copy so that the calls below can remove or replace assignments without
        // breaking the loop.
        for (Map.Entry<UUID, VillagerAssignment> entry : new HashMap<>(assignments).entrySet()) {
            VillagerAssignment assignment = entry.getValue();
            if (!assignment.flagPos.equals(flagKey)) continue;
            class_1646 villager = findVillager(server, entry.getKey());
            // A loaded villager that arrived by an attraction route is sent back along it rather
            // than released on the spot.
            if (assignment.attractionRoute != null && villager != null) {
                beginAttractionReturn(villager, assignment);
                continue;
            }
            forceReleaseByUuid(server, entry.getKey());
        }
    }

    /**
     * True only while the villager is LEAVING this same flag. Any other state or flag gives false.
     */
    private boolean isVillagerCompletingFlagDeparture(WorldPos flagKey, UUID uuid) {
        VillagerAssignment assignment = assignments.get(uuid);
        return assignment != null
                && assignment.state == VillagerAssignment.State.LEAVING
                && flagKey.equals(assignment.flagPos);
    }

    private void beginDepartureForAllVillagersAtFlag(MinecraftServer server, WorldPos flagKey) {
        for (Map.Entry<UUID, VillagerAssignment> entry : new HashMap<>(assignments).entrySet()) {
            VillagerAssignment assignment = entry.getValue();
            if (assignment == null || !flagKey.equals(assignment.flagPos)) continue;
            // Villagers already leaving or routing out are skipped, so their departure is not
            // started a second time.
            if (assignment.state == VillagerAssignment.State.LEAVING
                    || assignment.state == VillagerAssignment.State.ROUTING_OUT) continue;

            class_1646 villager = findVillager(server, entry.getKey());
            // A villager that cannot be found, or that is not in a class_3218 world, cannot walk
            // away, so its assignment is dropped at once.
            if (villager == null || !(villager.method_37908() instanceof class_3218 world)) {
                forceReleaseByUuid(server, entry.getKey());
                continue;
            }

            // A villager still routing in goes back along its route instead of taking the normal
            // departure.
            if (assignment.state == VillagerAssignment.State.ROUTING_IN) {
                beginAttractionReturn(villager, assignment);
            } else {
                beginVillagerDeparture(world, villager, assignment);
            }
        }
    }

    private void cancelAnimalAssistantMealsForFlag(class_3218 world, WorldPos flagKey, boolean applyCooldown) {
        // This loops over a copy because cancelling a meal may change the assistant map.
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : new HashMap<>(shopAssistantAssignments).entrySet()) {
            ShopAssistantAssignment assignment = entry.getValue();
            if (assignment == null || assignment.flagPos == null || !assignment.flagPos.equals(flagKey) || !assignment.hasCatMealTask()) {
                continue;
            }
            class_1308 assistant = findLivingEntity(world.method_8503(), entry.getKey()) instanceof class_1308 mob ? mob : null;
            if (assistant != null) {
                cancelAnimalAssistantMeal(world, assistant, assignment, applyCooldown);
            } else {
                assignment.clearCatMealTask();
            }
        }
    }

    private void cancelAnimalAssistantMealsForTable(class_3218 world, WorldPos tablePos, boolean applyCooldown) {
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : new HashMap<>(shopAssistantAssignments).entrySet()) {
            ShopAssistantAssignment assignment = entry.getValue();
            if (assignment == null || assignment.catMealTablePos == null || !assignment.catMealTablePos.equals(tablePos) || !assignment.hasCatMealTask()) {
                continue;
            }
            class_1308 assistant = findLivingEntity(world.method_8503(), entry.getKey()) instanceof class_1308 mob ? mob : null;
            if (assistant != null) {
                cancelAnimalAssistantMeal(world, assistant, assignment, applyCooldown);
            } else {
                assignment.clearCatMealTask();
            }
        }
    }

    /**
     * A table with a free chair stand point is returned at once. Otherwise the first table with
     * only a table stand point is the fallback. Returns null if no table fits. Set iteration order
     * is unspecified, so which table counts as "first" is arbitrary.
     */
    private TableData findFreeTableNear(class_3218 world, WorldPos flagKey, class_1308 customer) {
        TableData regularFallback = null;
        for (WorldPos tablePos : tablePositionsByFlag.getOrDefault(flagKey, Set.of())) {
            if (!world.method_22340(tablePos.pos)) {
                continue;
            }
            TableData table = tables.get(tablePos);
            if (table == null) continue;
            // Capacity is refreshed before the free-slot check so the check reflects the world as
            // it is now.
            refreshTableCapacity(world, table);
            // A table that another customer is still walking to counts as taken. The customer's
            // own UUID is excluded so its own target does not block it.
            if (!table.hasFreeSlot() || isTableTemporarilyReservedByMovingCustomer(tablePos, customer.method_5667())) continue;
            if (hasAvailableVillagerChairStandPoint(world, table, customer)) {
                return table;
            }
            if (regularFallback == null && hasAvailableVillagerTableStandPoint(world, table, customer)) {
                regularFallback = table;
            }
        }
        return regularFallback;
    }

    /**
     * Both regular and legendary gourmet assignments in MOVING state reserve a table. The customer
     * given as exceptCustomer is ignored.
     */
    private boolean isTableTemporarilyReservedByMovingCustomer(WorldPos tablePos, UUID exceptCustomer) {
        for (Map.Entry<UUID, VillagerAssignment> entry : assignments.entrySet()) {
            if (entry.getKey().equals(exceptCustomer)) continue;
            VillagerAssignment assignment = entry.getValue();
            if (assignment.state == VillagerAssignment.State.MOVING && tablePos.equals(assignment.tablePos)) {
                return true;
            }
        }
        for (Map.Entry<UUID, LegendaryGourmetAssignment> entry : legendaryGourmetAssignments.entrySet()) {
            if (entry.getKey().equals(exceptCustomer)) continue;
            LegendaryGourmetAssignment assignment = entry.getValue();
            if (assignment.state == LegendaryGourmetAssignment.State.MOVING && tablePos.equals(assignment.tablePos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Animal tables have no fallback tier. The first table with a free animal slot and a usable
     * stand point wins, and the result is null if none fits.
     */
    private TableData findFreeAnimalTableNear(class_3218 world, WorldPos flagKey, class_1308 customer) {
        for (WorldPos tablePos : tablePositionsByFlag.getOrDefault(flagKey, Set.of())) {
            if (!world.method_22340(tablePos.pos)) {
                continue;
            }
            TableData table = tables.get(tablePos);
            if (table == null) continue;
            refreshTableCapacity(world, table);
            if (table.hasFreeAnimalSlot() && hasAvailableAnimalTableStandPoint(world, table, customer)) {
                return table;
            }
        }
        return null;
    }

    private class_1646 findVillager(MinecraftServer server, UUID uuid) {
        // Every server world is searched, and the first entity of the right type wins. An entity
        // of another type with this UUID yields null.
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e instanceof class_1646 v) return v;
        }
        return null;
    }

    private class_3989 findLegendaryGourmet(MinecraftServer server, UUID uuid) {
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e instanceof class_3989 trader) return trader;
        }
        return null;
    }

    private class_1308 findAnimalByUuid(MinecraftServer server, UUID uuid) {
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e instanceof class_1308 m) return m;
        }
        return null;
    }

    private class_1309 findLivingEntity(MinecraftServer server, UUID uuid) {
        // Unlike the other lookups, this one accepts a null UUID and returns null for it.
        if (uuid == null) return null;
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e instanceof class_1309 living) return living;
        }
        return null;
    }

    public VillagerAssignment getAssignment(UUID uuid) {
        return assignments.get(uuid);
    }

    public LegendaryGourmetAssignment getLegendaryGourmetAssignment(UUID uuid) {
        return legendaryGourmetAssignments.get(uuid);
    }

    public AnimalAssignment getAnimalAssignment(UUID uuid) {
        return animalAssignments.get(uuid);
    }

    public boolean isLegendaryGourmet(class_1297 entity) {
        return entity != null && entity.method_5752().contains("evneza.legendary_gourmet");
    }

    public boolean isShopAssistant(class_1297 entity) {
        return ShopAssistantHelper.isShopAssistant(entity);
    }

    public boolean isFoxAssistantServing(class_4019 fox) {
        if (!ShopAssistantHelper.isFoxShopAssistant(fox)) return false;
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(fox.method_5667());
        // A fox counts as serving only while it has a task and carries a non-empty stack.
        return assignment != null && assignment.hasTask() && !assignment.carriedStack.method_7960();
    }

    private boolean isAnimalAssistantManuallySitting(class_1297 entity) {
        return entity != null && entity.method_5752().contains("evneza.animal_assistant_manual_sit");
    }

    /**
     * Returns true when a manually sitting assistant was held in place this tick. Returns false
     * when it is not sitting, when its follow was just cancelled, or when the sit was broken off.
     */
    private boolean holdManuallySittingAnimalAssistant(MinecraftServer server, class_3218 world,
                                                       class_1308 assistant, ShopAssistantAssignment assignment) {
        if (!isAnimalAssistantManuallySitting(assistant)) return false;
        // During a follow start or stop, the transition keeps ticking while the animal shows the
        // sitting posture.
        if (assignment.followState == ShopAssistantAssignment.FollowState.STARTING
                || assignment.followState == ShopAssistantAssignment.FollowState.STOPPING) {
            setAnimalWaitingPosture(assistant, true);
            tickAssistantFollowTransition(server, world, assistant, assignment);
            return true;
        }

        if (assignment.isFollowingOrTransitioning()) {
            cancelAnimalAssistantFollowForManualSit(world, assistant, assignment);
            return false;
        }

        // Combat, fleeing or critical injury end the manual sit. Both tags are dropped, including
        // the follow-restore tag, so the assistant will not resume following later.
        if (assignment.isInCombat() || assignment.fleeTicks > 0 || isAssistantCriticallyInjured(assistant)) {
            assistant.method_5738("evneza.animal_assistant_manual_sit");
            assistant.method_5738("evneza.animal_assistant_manual_sit_restore_follow");
            setAnimalWaitingPosture(assistant, false);
            return false;
        }

        // Before the hold, all other activity is cleared: the meal (without cooldown), serving,
        // forage, idle behaviors and navigation.
        if (assignment.hasCatMealTask()) {
            cancelAnimalAssistantMeal(world, assistant, assignment, false);
        }
        if (assignment.hasTask() || !assignment.carriedStack.method_7960()) {
            interruptAssistantServeTask(world, assistant, assignment, true);
        }
        clearAssistantForage(assistant, assignment);
        if (assistant instanceof class_1451 cat && assignment.hasCatIdleBehavior()) {
            cancelCatAssistantIdleBehavior(cat, assignment);
        } else if (assistant instanceof class_1493 dog && assignment.hasDogIdleBehavior()) {
            cancelDogAssistantIdleBehavior(dog, assignment);
        }
        cancelAnimalAssistantQuietIdle(assistant, assignment);
        assistant.method_5942().method_6340();
        // Horizontal velocity is zeroed, but the vertical part is kept so the assistant still
        // falls or lands.
        assistant.method_18800(0.0D, assistant.method_18798().field_1351, 0.0D);
        setAnimalWaitingPosture(assistant, true);
        return true;
    }

    public boolean tryToggleAnimalAssistantSitting(class_3222 player, class_1308 assistant, class_1268 hand) {
        // Only class_1451 and class_1493 assistants can sit. The class_1321 casts below rely on
        // this check.
        if (!(assistant instanceof class_1451) && !(assistant instanceof class_1493)) return false;
        // Sneaking, a non-empty hand, being a customer or having a review effect all leave the
        // click to other handlers.
        if (!isAnimalShopAssistant(assistant) || player.method_5715()
                || !player.method_5998(hand).method_7960()
                || animalAssignments.containsKey(assistant.method_5667())
                || animalReviewEffects.containsKey(assistant.method_5667())) {
            return false;
        }

        ShopAssistantAssignment assignment = shopAssistantAssignments.computeIfAbsent(assistant.method_5667(),
                uuid -> new ShopAssistantAssignment());
        // Toggling is refused during a follow transition or any idle behavior, so those sequences
        // are never cut off halfway.
        if (assignment.followState == ShopAssistantAssignment.FollowState.STARTING
                || assignment.followState == ShopAssistantAssignment.FollowState.STOPPING) {
            return false;
        }
        if (assignment.hasCatIdleBehavior() || assignment.hasDogIdleBehavior() || assignment.hasFoxIdleBehavior()
                || assignment.hasQuietIdleBehavior()) {
            return false;
        }

        if (isAnimalAssistantManuallySitting(assistant)) {
            assistant.method_5738("evneza.animal_assistant_manual_sit");
            if (assistant instanceof class_1451 cat) {
                cat.method_6179(false);
            }
            ((class_1321) assistant).method_24346(false);
            // Standing up resumes following only when the restore tag was set as the sit began.
            if (assistant.method_5752().contains("evneza.animal_assistant_manual_sit_restore_follow")) {
                assistant.method_5738("evneza.animal_assistant_manual_sit_restore_follow");
                toggleAssistantFollow(player, assistant);
            } else {
                assistant.method_5738("evneza.animal_assistant_manual_sit_restore_follow");
            }
            player.method_23667(hand, true);
            return true;
        }

        // The sit starts by dropping every task, combat and flee state. This way nothing pulls the
        // animal up again on the next tick.
        if (assignment.hasCatMealTask()) {
            cancelAnimalAssistantMeal((class_3218) assistant.method_37908(), assistant, assignment, false);
        }
        if (assignment.hasTask() || !assignment.carriedStack.method_7960()) {
            interruptAssistantServeTask((class_3218) assistant.method_37908(), assistant, assignment, true);
        }
        clearAssistantForage(assistant, assignment);
        clearAssistantCombat(assistant, assignment);
        assignment.fleeTicks = 0;
        assignment.fleeFromPos = null;

        if (assistant instanceof class_1451 cat && assignment.hasCatIdleBehavior()) {
            cancelCatAssistantIdleBehavior(cat, assignment);
        }
        if (assistant instanceof class_1493 dog && assignment.hasDogIdleBehavior()) {
            cancelDogAssistantIdleBehavior(dog, assignment);
        }
        // The follow is cancelled before the sit tag is added. The cancel decides whether the
        // restore tag is set.
        cancelAnimalAssistantFollowForManualSit((class_3218) assistant.method_37908(), assistant, assignment);
        assistant.method_5780("evneza.animal_assistant_manual_sit");
        if (assistant instanceof class_1451 cat) {
            cat.method_6179(true);
        }
        ((class_1321) assistant).method_24346(true);
        assistant.method_5942().method_6340();
        player.method_23667(hand, true);
        return true;
    }

    private void cancelAnimalAssistantFollowForManualSit(class_3218 world, class_1308 assistant,
                                                         ShopAssistantAssignment assignment) {
        if (!(assistant instanceof class_1451) && !(assistant instanceof class_1493)) return;
        if (assignment.followState == ShopAssistantAssignment.FollowState.NONE
                || assignment.followState == ShopAssistantAssignment.FollowState.STOPPING) {
            return;
        }
        // If the assistant is outside every registered flag, it is marked to resume following once
        // it stands up. Inside a flag it stays home.
        if (findNearbyRegisteredFlag(world, assistant.method_24515()) == null) {
            assistant.method_5780("evneza.animal_assistant_manual_sit_restore_follow");
        } else {
            assistant.method_5738("evneza.animal_assistant_manual_sit_restore_follow");
        }
        assignment.followState = ShopAssistantAssignment.FollowState.STOPPING;
        // The 30-tick value matches the transition length used by beginAssistantFollowStop.
        assignment.followTransitionTicks = 30;
        assignment.followAnchorPos = assistant.method_24515().method_10062();
        assistant.method_5942().method_6340();
    }

    // Stops following a short while after the assistant comes back into a registered flag's range.
    private boolean tickAssistantFollowFlagEntryAutoStop(class_3218 world, class_1308 assistant,
                                                         ShopAssistantAssignment assignment) {
        if (assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE) {
            assignment.followWasOutsideFlagRange = false;
            assignment.followFlagEntryClearAt = -1L;
            clearAssistantFollowFlagEntryTracking(assistant);
            return false;
        }

        // Both the field and the entity tag count as "was outside". The tag keeps the state on the
        // entity even when a fresh assignment starts with the field false.
        boolean insideFlag = findNearbyRegisteredFlag(world, assistant.method_24515()) != null;
        boolean wasOutsideFlag = assignment.followWasOutsideFlagRange
                || assistant.method_5752().contains("evneza.follow_outside_flag");
        // Leaving range again before the delay runs out clears the scheduled stop.
        if (!insideFlag) {
            assignment.followWasOutsideFlagRange = true;
            assignment.followFlagEntryClearAt = -1L;
            assistant.method_5780("evneza.follow_outside_flag");
            clearAssistantFollowFlagEntryClearAt(assistant);
            return false;
        }

        if (wasOutsideFlag) {
            assignment.followWasOutsideFlagRange = false;
            assistant.method_5738("evneza.follow_outside_flag");
            // The stop is scheduled only once per re-entry. For example, re-entering at
            // tickCounter 100 stops following at tick 120 or later.
            if (assignment.followFlagEntryClearAt < 0L) {
                assignment.followFlagEntryClearAt = tickCounter + 20;
            }
            return false;
        }

        // Returns true only on the tick the follow stop actually begins.
        if (assignment.followFlagEntryClearAt >= 0L && tickCounter >= assignment.followFlagEntryClearAt) {
            assignment.followWasOutsideFlagRange = false;
            assignment.followFlagEntryClearAt = -1L;
            clearAssistantFollowFlagEntryTracking(assistant);
            showAssistantReturnedHomeLine(world, assistant, assignment);
            beginAssistantFollowStop(assistant, assignment);
            return true;
        }
        return false;
    }

    private void showAssistantReturnedHomeLine(class_3218 world, class_1308 assistant,
                                               ShopAssistantAssignment assignment) {
        // The line is shown only to an owner who is online, passes the method_14239 check and is
        // in the assistant's world.
        if (assignment.followOwnerUuid == null) return;
        class_3222 owner = world.method_8503().method_3760().method_14602(assignment.followOwnerUuid);
        if (owner == null || owner.method_14239() || owner.method_51469() != world) return;

        // Animal assistants are named by their system name, not their display name.
        class_2561 assistantName = isAnimalShopAssistant(assistant)
                ? getAnimalAssistantSystemNameForCapture(assistant)
                : assistant.method_5477();
        TraderChatterHandler.showActionBarLine(owner, class_2561.method_43469(
                "evneza.assistant.follow.returned_home", assistantName));
    }

    private void beginAssistantFollowStop(class_1308 assistant, ShopAssistantAssignment assignment) {
        // This does nothing unless the assistant is actively following.
        if (assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE) return;
        assignment.followState = ShopAssistantAssignment.FollowState.STOPPING;
        assignment.followTransitionTicks = 30;
        assignment.followAnchorPos = assistant.method_24515().method_10062();
        assistant.method_5942().method_6340();
    }

    /**
     * Returns the first tag value that parses. Malformed values are skipped, and null means no tag
     * was found.
     */
    private Long getAssistantFollowFlagEntryClearAt(class_1308 assistant) {
        for (String tag : assistant.method_5752()) {
            if (!tag.startsWith("evneza.follow_flag_entry_clear_at:")) continue;
            try {
                return Long.parseLong(tag.substring("evneza.follow_flag_entry_clear_at:".length()));
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    private void setAssistantFollowFlagEntryClearAt(class_1308 assistant, long clearAt) {
        // Old entries are removed first, so at most one clear-at tag exists.
        clearAssistantFollowFlagEntryClearAt(assistant);
        assistant.method_5780("evneza.follow_flag_entry_clear_at:" + clearAt);
    }

    private void clearAssistantFollowFlagEntryClearAt(class_1308 assistant) {
        // This loops over a copy because it removes tags from the set it reads.
        for (String tag : new HashSet<>(assistant.method_5752())) {
            if (tag.startsWith("evneza.follow_flag_entry_clear_at:")) {
                assistant.method_5738(tag);
            }
        }
    }

    private void clearAssistantFollowFlagEntryTracking(class_1308 assistant) {
        assistant.method_5738("evneza.follow_outside_flag");
        clearAssistantFollowFlagEntryClearAt(assistant);
    }

    public boolean tryPetAnimalAssistant(class_3222 player, class_1308 assistant, class_1268 hand) {
        // The player and the assistant must share a world, the player must not be sneaking, and
        // the hand must be empty.
        if (player == null || assistant == null || assistant.method_37908() != player.method_37908()
                || !isAnimalShopAssistant(assistant) || player.method_5715()
                || !player.method_5998(hand).method_7960()) {
            return false;
        }

        if (!(assistant instanceof class_1451) && !(assistant instanceof class_1493) && !(assistant instanceof class_4019)) {
            return false;
        }

        ShopAssistantAssignment assignment = shopAssistantAssignments.get(assistant.method_5667());
        if (assistant instanceof class_1451 cat && assignment != null) {
            // Petting the player the cat is following for its head trick makes it jump now. While
            // it is jumping or on the head, the pet is consumed with no other effect.
            if (assignment.catIdleStage == ShopAssistantAssignment.CatIdleStage.FOLLOWING_PLAYER_FOR_HEAD
                    && player.method_5667().equals(assignment.catIdleTargetUuid)) {
                beginCatAssistantJumpToPlayerHead((class_3218) assistant.method_37908(), cat, player, assignment);
                player.method_23667(hand, true);
                return true;
            }
            if (assignment.catIdleStage == ShopAssistantAssignment.CatIdleStage.JUMPING_TO_PLAYER_HEAD
                    || assignment.catIdleStage == ShopAssistantAssignment.CatIdleStage.ON_PLAYER_HEAD) {
                player.method_23667(hand, true);
                return true;
            }
        }
        // A dog waiting for meat swallows the interaction without a swing, sound or particles.
        if (assistant instanceof class_1493 && assignment != null
                && assignment.dogIdleStage == ShopAssistantAssignment.DogIdleStage.WAITING_FOR_MEAT) {
            return true;
        }

        if (assistant instanceof class_4019 fox) {
            // A fox accepts petting only while it sleeps by this same player. The pet runs for 5
            // ticks, and the sound counter restarts from 0.
            if (assignment == null || assignment.foxIdleStage != ShopAssistantAssignment.FoxIdleStage.SLEEPING_BY_PLAYER
                    || !player.method_5667().equals(assignment.foxIdlePlayerUuid)) {
                return false;
            }
            assignment.foxPettingTicks = 5;
            assignment.foxPettingSoundTicks = 0;
            player.method_23667(hand, true);
            return true;
        }

        // Other assistants react only during an idle behavior, and otherwise the click is left
        // unhandled.
        boolean lowProbabilityBehavior = assignment != null && (assignment.hasCatIdleBehavior()
                || assignment.hasDogIdleBehavior() || assignment.hasFoxIdleBehavior());
        if (!lowProbabilityBehavior) {
            return false;
        }

        class_3218 world = (class_3218) assistant.method_37908();
        player.method_23667(hand, true);

        // This spawns 2 particles spread 0.2/0.25/0.2 around a point 0.7 of the body height up, at
        // speed 0.02.
        world.method_14199(class_2398.field_11201,
                assistant.method_23317(), assistant.method_23323(0.7D), assistant.method_23321(),
                2, 0.2D, 0.25D, 0.2D, 0.02D);
        // Cats play one sound and the other types play another, at volume 0.7 and pitch 1.0.
        world.method_8396(null, assistant.method_24515(),
                assistant instanceof class_1451 ? class_3417.field_14741 : class_3417.field_14922,
                class_3419.field_15254, 0.7F, 1.0F);
        return true;
    }
}
