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
import net.minecraft.class_1308;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4019;
import net.minecraft.class_4140;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps the live assistant and protected-bed state; the bed maps and sets are mirrored wholesale
 * into persistentState by markProtectedBedBindingsDirty.
 */
public class ShopManager {
    private EvneZaPersistentState persistentState;
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    /**
     * Reused by all three tick loops, so they must not run nested. Looping over this copy lets
     * entries be removed from the maps and sets while iterating.
     */
    private final List<UUID> tickUuidSnapshot = new ArrayList<>();
    /**
     * Reused on every call, so the set returned by collectReservedAssistantCustomers is only good
     * until the next call.
     */
    private final Set<UUID> reservedAssistantCustomerScratch = new HashSet<>();
    private final Set<UUID> catShopAssistantUuids = new HashSet<>();

    private final Set<UUID> catAssistantOwnerSleepActive = new HashSet<>();
    private final Set<UUID> dogShopAssistantUuids = new HashSet<>();
    private final Map<UUID, AnimalAssistantIdleWanderGoal> animalAssistantIdleWanderGoals = new HashMap<>();
    
    private final Set<UUID> foxShopAssistantUuids = new HashSet<>();
    private final Map<UUID, WorldPos> protectedPlayerBeds = new HashMap<>();
    private final Map<UUID, WorldPos> protectedAssistantBeds = new HashMap<>();
    private final Set<WorldPos> fluffyAssistantBeds = new HashSet<>();
    private final Set<UUID> invalidatedPlayerBedBindings = new HashSet<>();
    private final Set<UUID> invalidatedAssistantBedBindings = new HashSet<>();
    private final Map<UUID, Integer> assistantFollowTeleportConfirmAt = new HashMap<>();
    private final Map<UUID, Integer> assistantFollowTeleportDeadline = new HashMap<>();

    /**
     * Does nothing unless the villager is in a class_3218 world. The home world is looked up from
     * the home's own dimension, which may differ from the villager's.
     */
    public void enforceProtectedBedMemory(class_1646 villager) {
        if (!(villager.method_37908() instanceof class_3218 currentWorld)) {
            return;
        }

        villager.method_18868().method_18904(class_4140.field_18438).ifPresent(home -> {
            class_3218 homeWorld = currentWorld.method_8503().method_3847(home.method_19442());
            if (homeWorld == null || !isBedProtectedFromVillager(homeWorld, home.method_19446(), villager.method_5667())) {
                return;
            }

            // The home position is handed back in the home world's storage first, then all three
            // memories are erased, so the villager starts looking for a new bed.
            homeWorld.method_19494().method_19129(home.method_19446());
            villager.method_18868().method_18875(class_4140.field_18438);
            villager.method_18868().method_18875(class_4140.field_18445);
            villager.method_18868().method_18875(class_4140.field_18446);
        });
    }

    public void notifyProtectedBedDestroyed(class_3218 world, class_2338 brokenPos, class_2680 brokenState) {
        // Either half of the broken bed maps to the same position, so a bed is matched no matter
        // which half was hit.
        class_2338 bedPos = getCanonicalBedPos(brokenPos, brokenState);
        if (bedPos == null) {
            return;
        }

        WorldPos destroyedBed = new WorldPos(world.method_27983(), bedPos);
        List<UUID> affectedPlayers = new ArrayList<>();
        protectedPlayerBeds.entrySet().removeIf(entry -> {
            boolean matches = entry.getValue().equals(destroyedBed);
            if (matches) {
                affectedPlayers.add(entry.getKey());
            }
            return matches;
        });

        List<UUID> affectedAssistants = new ArrayList<>();
        protectedAssistantBeds.entrySet().removeIf(entry -> {
            boolean matches = entry.getValue().equals(destroyedBed);
            if (matches) {
                affectedAssistants.add(entry.getKey());
            }
            return matches;
        });

        if (affectedPlayers.isEmpty() && affectedAssistants.isEmpty()) {
            return;
        }

        // Owners that are not currently loaded get their binding invalidated for later
        for (UUID playerUuid : affectedPlayers) {
            if (world.method_8503().method_3760().method_14602(playerUuid) == null) {
                invalidatedPlayerBedBindings.add(playerUuid);
            }
        }
        for (UUID assistantUuid : affectedAssistants) {
            if (findVillager(world.method_8503(), assistantUuid) == null) {
                invalidatedAssistantBedBindings.add(assistantUuid);
            }
        }
        // Runs before the online players and assistants are updated, so the saved state already
        // reflects the removal.
        markProtectedBedBindingsDirty();

        for (UUID playerUuid : affectedPlayers) {
            class_3222 player = world.method_8503().method_3760().method_14602(playerUuid);
            if (player != null) {
                // A null position clears the online player's spawn point.
                player.method_26284(class_1937.field_25179, null, 0, false, false);
            }
        }
        for (UUID assistantUuid : affectedAssistants) {
            class_1646 assistant = findVillager(world.method_8503(), assistantUuid);
            if (assistant != null && isShopAssistant(assistant)) {
                forgetVillagerHome(assistant);
            }
        }
    }

    /**
     * Returns true only when the world exists, the chunk is loaded and the block is no longer a
     * class_2244. A bed in an unloaded world or chunk is never reported missing.
     */
    private boolean isProtectedBedMissing(MinecraftServer server, WorldPos protectedBed) {
        class_3218 world = server.method_3847(protectedBed.dimension);
        return world != null && world.method_22340(protectedBed.pos)
                && !(world.method_8320(protectedBed.pos).method_26204() instanceof class_2244);
    }

    private class_2338 getCanonicalBedPos(class_3218 world, class_2338 pos) {
        if (!world.method_22340(pos)) {
            return null;
        }
        return getCanonicalBedPos(pos, world.method_8320(pos));
    }

    private class_2338 getCanonicalBedPos(class_2338 pos, class_2680 state) {
        if (!(state.method_26204() instanceof class_2244)) {
            return null;
        }
        // The field_12557 half is moved one block along the bed's facing to reach the other half.
        // The other half's position is used as it stands.
        return state.method_11654(class_2244.field_9967) == class_2742.field_12557
                ? pos.method_10093((class_2350) state.method_11654(class_2244.field_11177))
                : pos.method_10062();
    }

    private void forgetVillagerHome(class_1646 villager) {
        villager.method_18868().method_18875(class_4140.field_18438);
        villager.method_18868().method_18875(class_4140.field_18445);
        villager.method_18868().method_18875(class_4140.field_18446);
    }

    /**
     * Does nothing until persistentState is set. Each persisted collection is fully replaced, so
     * removals are saved too, and method_80 is called after every copy.
     */
    private void markProtectedBedBindingsDirty() {
        if (persistentState == null) {
            return;
        }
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
        persistentState.method_80();
    }

    private Set<UUID> collectReservedAssistantCustomers() {
        Set<UUID> reservedCustomerUuids = reservedAssistantCustomerScratch;
        reservedCustomerUuids.clear();
        for (ShopAssistantAssignment assignment : shopAssistantAssignments.values()) {
            if (assignment.hasTask() && assignment.targetCustomerUuid != null) {
                reservedCustomerUuids.add(assignment.targetCustomerUuid);
            }
        }
        return reservedCustomerUuids;
    }

    private void tickShopAssistants(MinecraftServer server, Set<UUID> reservedCustomerUuids) {
        tickUuidSnapshot.clear();
        tickUuidSnapshot.addAll(shopAssistantAssignments.keySet());
        for (UUID uuid : tickUuidSnapshot) {
            // Animal assistants share shopAssistantAssignments but are ticked by their own loops.
            if (catShopAssistantUuids.contains(uuid) || dogShopAssistantUuids.contains(uuid) || foxShopAssistantUuids.contains(uuid)) continue;

            ShopAssistantAssignment assignment = shopAssistantAssignments.get(uuid);
            class_1646 assistant = findVillager(server, uuid);
            if (assistant == null || !assistant.method_5805() || assistant.method_31481() || !isShopAssistant(assistant)) {
                // An unloaded assistant that is following keeps its assignment for a grace period
                if (assistant != null || assignment == null || !assignment.isFollowingOrTransitioning()
                        || ++assignment.missingEntityTicks > 200) {
                    shopAssistantAssignments.remove(uuid);
                    assistantFollowTeleportConfirmAt.remove(uuid);
                    assistantFollowTeleportDeadline.remove(uuid);
                }
                continue;
            }

            // Any tick where the entity is found restarts the grace count.
            assignment.missingEntityTicks = 0;
            class_3218 world = (class_3218) assistant.method_37908();
            tickShopAssistant(server, world, assistant, reservedCustomerUuids);
        }
    }

    private void tickCatShopAssistants(MinecraftServer server, Set<UUID> reservedCustomerUuids) {
        tickUuidSnapshot.clear();
        tickUuidSnapshot.addAll(catShopAssistantUuids);

        for (UUID uuid : tickUuidSnapshot) {
            ShopAssistantAssignment assignment = shopAssistantAssignments.get(uuid);
            class_1451 cat = findCatAssistant(server, uuid);

            if (cat == null || !cat.method_5805() || cat.method_31481() || !ShopAssistantHelper.isCatShopAssistant(cat)) {
                // An empty branch keeps the assignment during the same 200-tick grace. Anything
                // else clears all cat state, including displays and the idle goal.
                if (cat == null && assignment != null && assignment.isFollowingOrTransitioning()
                        && ++assignment.missingEntityTicks <= 200) {
                } else {
                    clearCatAssistantDisplays(server, uuid);
                    animalAssistantIdleWanderGoals.remove(uuid);
                    catShopAssistantUuids.remove(uuid);
                    catAssistantOwnerSleepActive.remove(uuid);
                    shopAssistantAssignments.remove(uuid);
                    clearAssistantFollowTeleportConfirmation(uuid);
                }
                continue;
            }

            assignment.missingEntityTicks = 0;
            tickCatShopAssistant(server, (class_3218) cat.method_37908(), cat, assignment, reservedCustomerUuids);
            updateCatAssistantDisplays((class_3218) cat.method_37908(), cat, assignment);
        }
    }

    private void tickDogShopAssistants(MinecraftServer server, Set<UUID> reservedCustomerUuids) {
        tickUuidSnapshot.clear();
        tickUuidSnapshot.addAll(dogShopAssistantUuids);

        for (UUID uuid : tickUuidSnapshot) {
            ShopAssistantAssignment assignment = shopAssistantAssignments.get(uuid);
            class_1493 dog = findDogAssistant(server, uuid);

            if (dog == null || !dog.method_5805() || dog.method_31481() || !ShopAssistantHelper.isDogShopAssistant(dog)) {
                // Same grace rule as for cats. Dogs have no owner-sleep entry to clear.
                if (dog == null && assignment != null && assignment.isFollowingOrTransitioning()
                        && ++assignment.missingEntityTicks <= 200) {
                } else {
                    clearDogAssistantDisplays(server, uuid);
                    animalAssistantIdleWanderGoals.remove(uuid);
                    dogShopAssistantUuids.remove(uuid);
                    shopAssistantAssignments.remove(uuid);
                    clearAssistantFollowTeleportConfirmation(uuid);
                }
                continue;
            }

            assignment.missingEntityTicks = 0;
            tickDogShopAssistant(server, (class_3218) dog.method_37908(), dog, assignment, reservedCustomerUuids);
            updateDogAssistantDisplays((class_3218) dog.method_37908(), dog, assignment);
        }
    }

    /**
     * Returns true only when there is no task, the resume delay is zero and no cooldown is
     * pending. For example, after a task ends, 200 idle ticks count the delay down. The 201st tick
     * sets the 9600-tick cooldown for the assistant's class. From the 202nd tick it returns true.
     */
    private boolean tickAnimalAssistantIdleSchedule(class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assignment.hasTask()) {
            // Every tick with a task restarts the delay, so short gaps between tasks never reach
            // the cooldown.
            assignment.animalIdleResumeDelay = 200;
            assignment.animalIdleCooldownPending = true;
            return false;
        }
        if (assignment.animalIdleResumeDelay > 0) {
            assignment.animalIdleResumeDelay--;
            return false;
        }
        if (assignment.animalIdleCooldownPending) {
            if (assistant instanceof class_1451) {
                assignment.catIdleCooldown = 9600;
            } else if (assistant instanceof class_1493) {
                assignment.dogIdleCooldown = 9600;
            } else if (assistant instanceof class_4019) {
                assignment.foxIdleCooldown = 9600;
            }
            // Cleared even for classes other than the three checked, which then get no cooldown.
            assignment.animalIdleCooldownPending = false;
            return false;
        }
        return true;
    }
}
