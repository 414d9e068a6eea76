package com.evneza.manager;
import com.evneza.block.ModBlocks;
import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.item.ModItems;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();
    private final Map<WorldPos, Boolean> guideFlags = new HashMap<>();
    private final Set<WorldPos> attractionFlags = new HashSet<>();
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    private final Map<UUID, WorldPos> legendaryGourmetFlags = new HashMap<>();
    private final Map<UUID, Long> feedCooldowns = new HashMap<>();
    private final Map<UUID, class_2338> bellGatherTarget = new HashMap<>();
    private final Map<UUID, Integer> bellGatherUntil = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> bellGoals = new HashMap<>();
    private final Map<WorldPos, Integer> bellGatherWindowEnd = new HashMap<>();
    private final Map<WorldPos, class_3213> bellProgressBars = new HashMap<>();
    private final Map<UUID, Integer> bellGatherDeadline = new HashMap<>();
    private final Set<UUID> bellRepelling = new HashSet<>();
    private final Map<UUID, class_2338> bellRepelTarget = new HashMap<>();
    private final Map<UUID, class_2338> bellAnimalGatherTarget = new HashMap<>();
    private final Map<UUID, Integer> bellAnimalGatherUntil = new HashMap<>();
    private final Map<UUID, Integer> bellAnimalGatherDeadline = new HashMap<>();
    private final Set<UUID> bellAnimalRepelling = new HashSet<>();
    private final Map<UUID, class_2338> bellAnimalRepelTarget = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();
    private final Map<UUID, Long> animalFeedCooldowns = new HashMap<>();

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private final Map<UUID, VillagerReviewEffectState> legendaryGourmetReviewEffects = new HashMap<>();
    /**
     * -1 lets no villager pass the bell luck roll.
     */
    private int luckRollPercent = -1;
    private final Random random = new Random();
    private int tickCounter = 0;

    private void gatherVillagersNearBell(class_3218 world, class_2338 bellPos) {
        class_238 box = new class_238(bellPos).method_1009(50, 50, 50);

        // This filter keeps any villager from being gathered twice, and skips shop assistants,
        // those on cooldown, those already assigned and those under a review effect.
        List<class_1646> candidates = world.method_8390(
                class_1646.class, box,
                v -> !isShopAssistant(v)
                        && !isOnCooldown(world, v.method_5667())
                        && !assignments.containsKey(v.method_5667())
                        && !villagerReviewEffects.containsKey(v.method_5667())
                        && !bellGatherTarget.containsKey(v.method_5667()));

        for (class_1646 villager : candidates) {
            // nextInt(100) yields 0 to 99, so a villager joins with a chance of luckRollPercent in
            // 100. At 30, about 30 of 100 candidates come. While the field holds its initial -1,
            // every candidate is skipped.
            if (random.nextInt(100) >= luckRollPercent) continue;

            UUID uuid = villager.method_5667();
            bellGatherTarget.put(uuid, bellPos.method_10062());
            // -1 = still moving toward the bell
            bellGatherUntil.put(uuid, -1);
            // 20 * 20 = 400 ticks, i.e. 20 seconds at the usual 20 ticks per second, to reach the
            // bell.
            bellGatherDeadline.put(uuid, tickCounter + 20 * 20);

            ShopVillagerGoal goal = new ShopVillagerGoal(villager);
            bellGoals.put(uuid, goal);
            ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6277(0, goal);
        }
    }

    private void gatherAnimalsNearBell(class_3218 world, class_2338 bellPos) {
        class_238 box = new class_238(bellPos).method_1009(50, 50, 50);

        // Animals get no luck roll, so every matching animal in range is gathered.
        List<class_1308> candidates = world.method_8390(
                class_1308.class, box,
                a -> isAnimalCustomerCandidate(a)
                        && !bellAnimalGatherTarget.containsKey(a.method_5667())
                        && !isOnAnimalCooldown(world, a.method_5667()));

        for (class_1308 animal : candidates) {
            UUID uuid = animal.method_5667();
            bellAnimalGatherTarget.put(uuid, bellPos.method_10062());
            bellAnimalGatherUntil.put(uuid, -1);
            bellAnimalGatherDeadline.put(uuid, tickCounter + 20 * 20);

            AnimalCustomerGoal goal = new AnimalCustomerGoal(animal);
            animalGoals.put(uuid, goal);
            ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6277(0, goal);
        }
    }

    /**
     * Returns the number of villagers and animals who started repelling.
     */
    private int repelBellGatheredCustomers(class_3218 world, class_2338 bellPos) {
        int startedRepelling = 0;

        for (UUID uuid : new ArrayList<>(bellGatherTarget.keySet())) {
            class_2338 target = bellGatherTarget.get(uuid);
            // Only customers gathered to this bell are affected. Those already repelling are
            // skipped, so ringing again does not reset their deadline.
            if (!bellPos.equals(target) || bellRepelling.contains(uuid)) continue;

            class_1297 entity = world.method_14190(uuid);
            if (!(entity instanceof class_1646 villager) || isShopAssistant(villager)) continue;

            bellRepelling.add(uuid);
            // Give a fresh 400-tick deadline and clear any old repel target, so a new one is
            // picked on the next tick.
            bellGatherUntil.put(uuid, -1);
            bellGatherDeadline.put(uuid, tickCounter + 20 * 20);
            bellRepelTarget.remove(uuid);
            villager.method_5942().method_6340();
            startedRepelling++;
        }

        for (UUID uuid : new ArrayList<>(bellAnimalGatherTarget.keySet())) {
            class_2338 target = bellAnimalGatherTarget.get(uuid);
            if (!bellPos.equals(target) || bellAnimalRepelling.contains(uuid)) continue;

            class_1297 entity = world.method_14190(uuid);
            if (!(entity instanceof class_1308 animal)) continue;

            bellAnimalRepelling.add(uuid);
            bellAnimalGatherUntil.put(uuid, -1);
            bellAnimalGatherDeadline.put(uuid, tickCounter + 20 * 20);
            bellAnimalRepelTarget.remove(uuid);
            animal.method_5942().method_6340();
            startedRepelling++;
        }

        return startedRepelling;
    }

    private void tickBellRepellingVillager(UUID uuid, class_1646 villager, class_2338 bellPos) {
        // A missing deadline falls back to tickCounter itself, which counts as already expired, so
        // repelling without a deadline stops at once.
        if (hasLeftBellRepelRadius(villager, bellPos) || tickCounter >= bellGatherDeadline.getOrDefault(uuid, tickCounter)) {
            stopBellGathering(uuid, villager);
            return;
        }

        class_2338 target = bellRepelTarget.get(uuid);
        if (target == null) {
            // The repel target is chosen once and cached until gathering stops.
            target = findBellRepelTarget((class_3218) villager.method_37908(), villager, bellPos);
            if (target == null) {
                stopBellGathering(uuid, villager);
                return;
            }
            bellRepelTarget.put(uuid, target);
        }

        moveTowards(villager, target, 0.5);
    }

    private void tickBellRepellingAnimal(UUID uuid, class_1308 animal, class_2338 bellPos) {
        if (hasLeftBellRepelRadius(animal, bellPos) || tickCounter >= bellAnimalGatherDeadline.getOrDefault(uuid, tickCounter)) {
            stopBellGatheringAnimal(uuid, animal);
            return;
        }

        class_2338 target = bellAnimalRepelTarget.get(uuid);
        if (target == null) {
            target = findBellRepelTarget((class_3218) animal.method_37908(), animal, bellPos);
            if (target == null) {
                stopBellGatheringAnimal(uuid, animal);
                return;
            }
            bellAnimalRepelTarget.put(uuid, target);
        }

        moveTowards(animal, target, 0.5);
    }

    private boolean hasLeftBellRepelRadius(class_1308 mob, class_2338 bellPos) {
        double dx = mob.method_23317() - (bellPos.method_10263() + 0.5);
        double dz = mob.method_23321() - (bellPos.method_10260() + 0.5);
        // Only horizontal distance counts, from the bell block's centre. 100 is 10 squared, so a
        // radius of 10 blocks.
        return dx * dx + dz * dz >= 100.0;
    }

    private class_2338 findBellRepelTarget(class_3218 world, class_1308 mob, class_2338 bellPos) {
        double centerX = bellPos.method_10263() + 0.5;
        double centerZ = bellPos.method_10260() + 0.5;

        double dx = mob.method_23317() - centerX;
        double dz = mob.method_23321() - centerZ;
        // Within 0.5 blocks of the bell centre (0.25 = 0.5 squared) the direction from atan2 means
        // little. The UUID hash then picks one of eight fixed 45 degree headings. floorMod keeps
        // negative hashes in 0 to 7, e.g. -3 gives 5, i.e. 225 degrees.
        double baseAngle = dx * dx + dz * dz > 0.25
                ? Math.atan2(dz, dx)
                : Math.floorMod(mob.method_5667().hashCode(), 8) * Math.PI / 4.0;

        // Try straight away from the bell first, then 30, 60 and 90 degrees to either side, and
        // the opposite direction last.
        double[] angleOffsets = {
                0.0,
                Math.PI / 6.0,
                -Math.PI / 6.0,
                Math.PI / 3.0,
                -Math.PI / 3.0,
                Math.PI / 2.0,
                -Math.PI / 2.0,
                Math.PI
        };
        // Every ring lies beyond the 10-block repel radius.
        double[] distances = {12.0, 14.0, 16.0};

        class_2338 fallback = null;
        for (double distance : distances) {
            for (double offset : angleOffsets) {
                double angle = baseAngle + offset;
                int x = (int) Math.floor(centerX + Math.cos(angle) * distance);
                int z = (int) Math.floor(centerZ + Math.sin(angle) * distance);
                class_2338 candidate = findSafeStandPoint(world, x, mob.method_31478(), z);
                if (candidate == null) continue;

                double candidateDx = candidate.method_10263() + 0.5 - centerX;
                double candidateDz = candidate.method_10260() + 0.5 - centerZ;
                // The stand point found may lie nearer the bell than the ring it came from. Points
                // inside 10 blocks are rejected, using the same bound as hasLeftBellRepelRadius,
                // so reaching the target always ends repelling.
                if (candidateDx * candidateDx + candidateDz * candidateDz < 100.0) continue;

                // The first valid point is kept even if unreachable, and the first reachable one
                // wins at once. With no valid point at all the result is null, and the caller
                // stops the gathering.
                if (fallback == null) {
                    fallback = candidate;
                }
                if (canReachExactPosition(mob, candidate)) {
                    return candidate;
                }
            }
        }

        return fallback;
    }

    private class_2561 luckMessageFor(int luckRollPercent) {
        String key;
        // Below 20 is bad, 20 to 27 average, 28 to 37 good, and 38 or more amazing. The initial -1
        // counts as bad.
        if (luckRollPercent < 20) {
            key = "evneza.bell.luck_bad";
        } else if (luckRollPercent < 28) {
            key = "evneza.bell.luck_average";
        } else if (luckRollPercent < 38) {
            key = "evneza.bell.luck_good";
        } else {
            key = "evneza.bell.luck_amazing";
        }
        return class_2561.method_43471(key);
    }

    private void tickBellGathering(MinecraftServer server) {
        if (bellGatherTarget.isEmpty()) return;
        // Iterate over a copy, since stopBellGathering removes keys from bellGatherTarget during
        // the loop.
        for (UUID uuid : new ArrayList<>(bellGatherTarget.keySet())) {
            class_1646 v = findVillager(server, uuid);
            class_2338 target = bellGatherTarget.get(uuid);
            // With the villager not found, the state is cleared with a null entity, so its goal is
            // dropped from bellGoals but not removed from any selector.
            if (v == null || target == null) {
                stopBellGathering(uuid, null);
                continue;
            }
            if (isShopAssistant(v)) {
                stopBellGathering(uuid, v);
                continue;
            }
            if (bellRepelling.contains(uuid)) {
                tickBellRepellingVillager(uuid, v, target);
                continue;
            }
            // -1 means still walking. Any other value is the tick at which waiting at the bell
            // ends.
            int until = bellGatherUntil.getOrDefault(uuid, -1);
            if (until == -1) {
                double distSq = v.method_24515().method_10262(target);
                // This compares squared distance between block positions. 2.5 accepts the same
                // block, a face neighbour (1) and a horizontal diagonal (2), but not a full 3D
                // diagonal (3).
                if (distSq > 2.5) {
                    // The deadline applies only while walking, and a missing deadline lets the
                    // walk go on until arrival.
                    Integer deadline = bellGatherDeadline.get(uuid);
                    if (deadline != null && tickCounter >= deadline) {
                        stopBellGathering(uuid, v);
                        continue;
                    }
                    moveTowards(v, target, 0.4);
                } else {
                    v.method_5942().method_6340();
                    // Arrived: wait 40 ticks at the bell, then stop gathering
                    bellGatherDeadline.remove(uuid);
                    bellGatherUntil.put(uuid, tickCounter + 40);
                }
            } else {
                // Stand still until the wait ends
                v.method_5942().method_6340();
                if (tickCounter >= until) stopBellGathering(uuid, v);
            }
        }
    }

    /**
     * All five per-villager bell entries are cleared together, so no partial state survives.
     */
    private void stopBellGathering(UUID uuid, class_1646 v) {
        bellGatherTarget.remove(uuid);
        bellGatherUntil.remove(uuid);
        bellGatherDeadline.remove(uuid);
        bellRepelling.remove(uuid);
        bellRepelTarget.remove(uuid);
        ShopVillagerGoal goal = bellGoals.remove(uuid);
        if (goal != null && v != null) {
            ((MobEntityAccessor) v).evneza$getGoalSelector().method_6280(goal);
        }
    }

    private void tickBellGatheringAnimals(MinecraftServer server) {
        if (bellAnimalGatherTarget.isEmpty()) return;
        for (UUID uuid : new ArrayList<>(bellAnimalGatherTarget.keySet())) {
            class_1308 a = findAnimalByUuid(server, uuid);
            class_2338 target = bellAnimalGatherTarget.get(uuid);
            if (a == null || target == null) {
                stopBellGatheringAnimal(uuid, null);
                continue;
            }
            if (bellAnimalRepelling.contains(uuid)) {
                tickBellRepellingAnimal(uuid, a, target);
                continue;
            }
            int until = bellAnimalGatherUntil.getOrDefault(uuid, -1);
            if (until == -1) {
                double distSq = a.method_24515().method_10262(target);
                if (distSq > 2.5) {
                    Integer deadline = bellAnimalGatherDeadline.get(uuid);
                    if (deadline != null && tickCounter >= deadline) {
                        stopBellGatheringAnimal(uuid, a);
                        continue;
                    }
                    moveTowards(a, target, 0.4);
                } else {
                    a.method_5942().method_6340();
                    bellAnimalGatherDeadline.remove(uuid);
                    bellAnimalGatherUntil.put(uuid, tickCounter + 40);
                }
            } else {
                a.method_5942().method_6340();
                if (tickCounter >= until) stopBellGatheringAnimal(uuid, a);
            }
        }
    }

    private void stopBellGatheringAnimal(UUID uuid, class_1308 a) {
        bellAnimalGatherTarget.remove(uuid);
        bellAnimalGatherUntil.remove(uuid);
        bellAnimalGatherDeadline.remove(uuid);
        bellAnimalRepelling.remove(uuid);
        bellAnimalRepelTarget.remove(uuid);
        AnimalCustomerGoal goal = animalGoals.remove(uuid);
        if (goal != null && a != null) {
            ((MobEntityAccessor) a).evneza$getGoalSelector().method_6280(goal);
        }
    }

    public boolean isBellGathering(UUID uuid) {
        return bellGatherTarget.containsKey(uuid);
    }

    public boolean isAnimalBellGathering(UUID uuid) {
        return bellAnimalGatherTarget.containsKey(uuid);
    }

    // ── Bell gathering progress bars ──────────────────────────────────────────

    private void tickBellProgressBars() {
        if (bellProgressBars.isEmpty()) return;
        Iterator<Map.Entry<WorldPos, class_3213>> it = bellProgressBars.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<WorldPos, class_3213> entry = it.next();
            WorldPos key = entry.getKey();
            class_3213 bar = entry.getValue();
            Integer windowEnd = bellGatherWindowEnd.get(key);
            // A bar whose window is missing or over is finished and dropped through the iterator,
            // which is safe during iteration.
            if (windowEnd == null || tickCounter >= windowEnd) {
                bar.method_14094();
                it.remove();
                continue;
            }
            int ticksLeft = windowEnd - tickCounter;
            // Progress starts at 0 and fills up to 1 as the window ends
            float progress = 1f - (float) ticksLeft / 100f;
            bar.method_5408(Math.max(0f, Math.min(1f, progress)));
            // The last 40 ticks of the window show the warning text instead of the invitation.
            String barKey = ticksLeft > 40
                    ? "evneza.bell.charge_bar_invite"
                    : "evneza.bell.charge_bar_warning";
            bar.method_5413(class_2561.method_43471(barKey));
        }
    }

    public void notifyTableDestroyed(class_3218 world, class_2338 brokenPos) {
        WorldPos plateKey = new WorldPos(world.method_27983(), brokenPos.method_10062());
        WorldPos fetKeyWhenFenceBroken = new WorldPos(world.method_27983(), brokenPos.method_10084().method_10062());

        // The table may be stored under the broken position itself or under the neighbouring
        // position built from it. The broken position is tried first.
        TableData table = tables.remove(plateKey);
        if (table == null) {
            table = tables.remove(fetKeyWhenFenceBroken);
        }
        if (table == null) return;

        activeTables.remove(table.pos);
        removeTableFromFlagCaches(table.pos);
        cleanupTable(world, table);
        cancelAnimalAssistantMealsForTable(world, table.pos, false);
        releaseLegendaryGourmetsForTable(world, table.pos);
    }

    private void releaseLegendaryGourmetsForTable(class_3218 world, WorldPos tablePos) {
        // Iterate over a copy, because entries may be removed while releasing.
        for (Map.Entry<UUID, LegendaryGourmetAssignment> entry : new HashMap<>(legendaryGourmetAssignments).entrySet()) {
            LegendaryGourmetAssignment assignment = entry.getValue();
            if (assignment != null && tablePos.equals(assignment.tablePos)) {
                forceReleaseLegendaryGourmetByUuid(world.method_8503(), entry.getKey());
                legendaryGourmetFlags.remove(entry.getKey());
                legendaryGourmetReviewEffects.remove(entry.getKey());
            }
        }
    }

    private void cleanupTable(class_3218 world, TableData table) {
        removeTableFromFlagCaches(table.pos);
        clearAllOrderPreviews(world, table);

        for (int i = 0; i < table.displayItemUuids.length; i++) {
            if (table.displayItemUuids[i] == null) continue;

            class_1297 e = world.method_14190(table.displayItemUuids[i]);
            if (e instanceof class_1542 dropped && !dropped.method_31481()) {
                dropped.method_5875(false);
                dropped.method_6982(10);
            }

            // Each slot is cleared whether or not its dropped item was found.
            table.displayItemUuids[i] = null;
            table.displayItemStacks[i] = null;
            clearTableFoodPlacement(table, i);
            table.displayItemClaimed[i] = false;
        }

        // Loop over a copy of the slots, since releasing a villager may change the table's own
        // array.
        UUID[] villagerSlots = table.villagerSlots.clone();
        for (UUID vUuid : villagerSlots) {
            if (vUuid == null) continue;

            VillagerAssignment assignment = assignments.get(vUuid);
            class_1297 e = world.method_14190(vUuid);
            class_1646 v = e instanceof class_1646 villager ? villager : null;

            if (v != null) {
                world.method_14199(class_2398.field_11251,
                        v.method_23317(), v.method_23318() + 1.5, v.method_23321(), 6, 0.3, 0.3, 0.3, 0.02);
                if (assignment != null) {
                    releaseVillager(v, assignment);
                }
            } else if (assignment != null) {
                forceReleaseByUuid(world.method_8503(), vUuid);
            }

            // 20 * 60 * 5 = 6000 ticks, five minutes. The cooldown is set even for villagers not
            // found in the world or without an assignment.
            setVillagerCooldown(world, vUuid, 20 * 60 * 5);
        }

        UUID animalUuid = table.animalSlot;
        if (animalUuid != null) {
            AnimalAssignment assignment = animalAssignments.get(animalUuid);
            class_1297 e = world.method_14190(animalUuid);
            class_1308 a = e instanceof class_1308 animal ? animal : null;

            if (a != null) {
                world.method_14199(class_2398.field_11251,
                        a.method_23317(), a.method_23318() + 1.0, a.method_23321(), 6, 0.3, 0.3, 0.3, 0.02);
                if (assignment != null) {
                    releaseAnimal(a, assignment);
                }
            } else if (assignment != null) {
                forceReleaseAnimalByUuid(world.method_8503(), animalUuid);
            }

            setAnimalCooldown(world, animalUuid, 20 * 60 * 5);
        }
    }

    public void notifyFlagDestroyed(class_3218 world, class_2338 brokenPos) {
        WorldPos key = new WorldPos(world.method_27983(), brokenPos.method_10062());
        // Check the attraction flags first, then the guide flags. Anything else is treated as a
        // core flag.
        if (attractionFlags.remove(key)) { syncAttractionFlagsToPersistentState(); return; }
        if (guideFlags.remove(key) != null) { return; }
        // Item frame core flags: clean up now, then reassign the guide flags left without a core
        boolean wasItemFrame = itemFrameFlags.remove(key) != null;
        // Core flag cleanup runs for block banners too, but guide flags are reassigned only when
        // an item frame flag was lost.
        removeCoreFlag(world.method_8503(), key);
        if (wasItemFrame) promoteOrphanedGuideFlags(world);
    }

    private class_1533 findItemFrameFlagEntity(class_3218 world, WorldPos flagKey) {
        UUID frameUuid = itemFrameFlags.get(flagKey);
        if (frameUuid == null) return null;

        class_1297 entity = world.method_14190(frameUuid);
        // A frame that has moved from the recorded position no longer counts as the flag.
        if (entity instanceof class_1533 frame && frame.method_6896().equals(flagKey.pos)) {
            return frame;
        }

        return null;
    }

    private class_1767 getItemFrameFlagColor(class_1533 frame) {
        class_1799 stack = frame.method_6940();
        if (ModItems.isOpenShopBanner(stack)) return class_1767.field_7942;
        if (stack.method_31574(ModItems.CLOSED_SHOP_BANNER)) return class_1767.field_7947;
        return null;
    }

    private void scanFlag(MinecraftServer server, WorldPos flagKey, boolean open) {
        class_3218 world = server.method_3847(flagKey.dimension);
        if (world == null || !world.method_22340(flagKey.pos)) return;

        class_2338 flagPos = flagKey.pos;

        class_1767 actualColor;
        if (itemFrameFlags.containsKey(flagKey)) {
            class_1533 frame = findItemFrameFlagEntity(world, flagKey);
            // A frame that is not found leaves the flag registered. Only a wrong item in a found
            // frame removes it, below.
            if (frame == null) return;
            demoteOrdinaryFlagsWithinFrame(world, flagKey);
            actualColor = getItemFrameFlagColor(frame);
        } else {
            class_2680 state = world.method_8320(flagPos);
            actualColor = ModBlocks.isOpenShopBanner(state.method_26204()) ? class_1767.field_7942
                    : ModBlocks.isClosedShopBanner(state.method_26204()) ? class_1767.field_7947 : null;
        }

        // Neither open nor closed banner means the flag is gone: it is removed, and for an item
        // frame the orphaned guide flags are reassigned.
        if (actualColor != class_1767.field_7942 && actualColor != class_1767.field_7947) {
            boolean wasItemFrame = itemFrameFlags.remove(flagKey) != null;
            removeCoreFlag(server, flagKey);
            if (wasItemFrame) promoteOrphanedGuideFlags(world);
            return;
        }

        boolean actualOpen = (actualColor == class_1767.field_7942);
        // The stored state follows the banner actually placed.
        if (open != actualOpen) {
            flags.put(flagKey, actualOpen);
            open = actualOpen;
        }

        rollLegendaryGourmetIfDue(world, flagKey, flagPos);

        // Always check for departure at night — even for closed flags that are skipped below
        boolean nighttime = isNightTime(world);
        if (nighttime) {
            beginDepartureForAllVillagersAtFlag(server, flagKey);
        }

        if (!open) {
            // Closed flag: send any stragglers home and make animal customers leave, then stop here.
            beginDepartureForAllVillagersAtFlag(server, flagKey);
            releaseAllAnimalsForFlag(server, flagKey);
            return;
        }

        refreshTableCacheIfNeeded(world, flagKey);

        // Expired cooldowns are pruned only while scanning an open flag.
        feedCooldowns.values().removeIf(v -> v <= world.method_8510());
        animalFeedCooldowns.values().removeIf(v -> v <= world.method_8510());

        // No new villagers come at night, but animal customers are still rolled.
        if (!nighttime) {
            refillVillagerCustomers(world, flagKey);
        }
        rollAnimalCustomersIfDue(world, flagKey);
    }

}
