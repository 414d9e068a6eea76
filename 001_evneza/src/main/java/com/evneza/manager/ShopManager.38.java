package com.evneza.manager;
import com.evneza.ModSounds;
import com.evneza.TraderChatterHandler;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_11;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_4019;
import net.minecraft.class_9;

/**
 * Drives the fox assistant's cooking task. It finds a campfire near the flag and a free tile
 * beside it, then rolls for one special food order. The fox walks to the tile, sits and counts
 * down, and finally drops the food. Every cancel path ends in finishFoxAssistantChefTask.
 */
public class ShopManager {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    // When set, the next fox-chef roll succeeds without the random chance.
    private boolean forceNextFoxChef = false;

    /**
     * Only Boolean.TRUE counts as active in tryStartFoxAssistantChefTask. A missing key and false
     * are treated alike.
     */
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    /**
     * A key here widens the campfire search from -6..6 to -5..20 blocks in height around the flag.
     */
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    /**
     * Maps a fox UUID to a tickCounter value. It is set to tickCounter + 100 when cooked food is
     * dropped.
     */
    private final Map<UUID, Integer> foxChefWaxOnUntil = new HashMap<>();
    private record BarrelFetchTarget(class_2338 barrelPos, class_2338 standPoint) {}
    private record FoxChefTarget(UUID customerUuid, class_1792 food, class_2338 campfirePos, class_2338 standPoint) {}
    private final Random random = new Random();

    private int tickCounter = 0;

    /**
     * Order matters: strict < in findFoxChefStandPoint keeps the first of equally near tiles. The
     * four diagonal entries always fail isFoxChefSafeFromCampfire, so only the first four can be
     * chosen there.
     */
    private static final int[][] TABLE_RING_OFFSETS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };

    /**
     * Pushes the target 0.24 blocks away from the cauldron. Example: with the stand point one
     * block east, dx=1 and dz=0, so the result is center shifted +0.24 in x.
     */
    private class_243 getDogBrewerOuterStandTargetPos(class_2338 cauldronPos, class_2338 standPoint) {
        class_243 center = class_243.method_24955(standPoint);
        double dx = standPoint.method_10263() - cauldronPos.method_10263();
        double dz = standPoint.method_10260() - cauldronPos.method_10260();
        double length = Math.sqrt(dx * dx + dz * dz);
        // A stand point in the cauldron's own column gives length 0. Dividing by it would give
        // NaN, so the unshifted center is returned.
        if (length <= 0.0) return center;
        return center.method_1031((dx / length) * 0.24, 0.0, (dz / length) * 0.24);
    }

    /**
     * Yaw is atan2 in degrees minus 90. Example: a cauldron straight along +z gives atan2 = 90°,
     * so yaw = 0. Pitch is 8 plus the offset.
     */
    private void faceDogBrewerCauldron(class_1493 dog, ShopAssistantAssignment assignment, float pitchOffset) {
        class_2338 cauldron = assignment.dogBrewerCauldronPos;
        if (cauldron == null) return;
        double dx = cauldron.method_10263() + 0.5 - dog.method_23317();
        double dz = cauldron.method_10260() + 0.5 - dog.method_23321();
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = 8.0F + pitchOffset;
        dog.method_36456(yaw);
        dog.field_6283 = yaw;
        dog.field_6241 = yaw;
        dog.method_36457(pitch);
    }

    private boolean isDrinkOrderItem(class_1792 item) {
        if (item == null) return false;
        // Drink orders are never taken by the fox chef.
        return TableUtil.isSellableDrink(TableUtil.createOrderStack(item));
    }

    private boolean isCauldronBlock(class_3218 world, class_2338 pos) {
        class_2248 block = world.method_8320(pos).method_26204();
        return block == class_2246.field_10593 || block == class_2246.field_27097 || block == class_2246.field_27098 || block == class_2246.field_27878;
    }

    /**
     * Returns true only when a task actually starts. The flag must be active in this dimension and
     * the fox must be free of other tasks, idle behaviour and combat.
     */
    private boolean tryStartFoxAssistantChefTask(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        if (assignment.flagPos == null || !assignment.flagPos.dimension.equals(world.method_27983())) return false;
        if (!Boolean.TRUE.equals(flags.get(assignment.flagPos))) return false;
        if (assignment.hasTask() || assignment.hasCatMealTask() || assignment.hasFoxIdleBehavior() || assignment.isInCombat()) return false;

        FoxChefTarget target = findFoxChefTarget(world, fox, assignment.flagPos);
        if (target == null) return false;
        VillagerAssignment customer = assignments.get(target.customerUuid());
        if (customer == null || customer.foxChefRollAttempted) return false;

        // Each customer gets only one roll, whether it succeeds or not.
        customer.foxChefRollAttempted = true;
        // The entity tag is resynced right after the flag flips, so it reflects the spent roll.
        class_1297 customerEntity = world.method_14190(target.customerUuid());
        if (customerEntity instanceof class_1646 villager) syncVillagerCustomerStateTag(villager, customer);

        // The force flag is consumed only once a roll is reached, giving exactly one guaranteed
        // success.
        boolean forceThisRoll = forceNextFoxChef;
        if (forceThisRoll) forceNextFoxChef = false;
        // nextFloat is in [0,1), so this passes 20% of the time.
        if (!forceThisRoll && random.nextFloat() >= 0.2F) return false;

        assignment.foxChefStage = ShopAssistantAssignment.FoxChefStage.MOVING_TO_CAMPFIRE;
        assignment.foxChefCustomerUuid = target.customerUuid();
        assignment.foxChefFood = target.food();
        assignment.foxChefCampfirePos = target.campfirePos();
        assignment.foxChefStandPoint = target.standPoint();
        // This 400-tick walking budget is only decremented on ticks the fox is not yet at the
        // tile.
        assignment.foxChefMoveTimeout = 400;
        assignment.foxChefTicks = 0;
        assignment.foxChefSoundPlayed = false;
        assignment.animalWanderTarget = null;
        cancelFoxAssistantIdleBehavior(fox, assignment);
        cancelAnimalAssistantQuietIdle(fox, assignment);
        setAnimalAssistantServingMovementControl(fox, true);
        showFoxAssistantChefAcceptedLine(world, fox, target.food());
        moveAssistantForServing(fox, target.standPoint(), 0.55);
        return true;
    }

    private void showFoxAssistantChefAcceptedLine(class_3218 world, class_4019 fox, class_1792 food) {
        class_2561 line = class_2561.method_43469("evneza.fox_assistant.chef.accepted_order", TableUtil.createOrderStack(food).method_7964());
        // 256 is 16 squared, so players within 16 blocks see the line.
        for (class_3222 player : world.method_18766(candidate -> candidate.method_5858(fox) <= 256.0)) {
            TraderChatterHandler.showActionBarLine(player, line);
        }
    }

    private void tickFoxAssistantChefTask(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        // Checked first on every tick, so an order served or changed elsewhere ends the task.
        if (!isFoxChefOrderStillValid(assignment)) {
            cancelFoxAssistantChefTask(world, fox, assignment, false);
            return;
        }
        if (assignment.foxChefStage == ShopAssistantAssignment.FoxChefStage.MOVING_TO_CAMPFIRE) {
            tickFoxAssistantMovingToCampfire(world, fox, assignment);
        } else if (assignment.foxChefStage == ShopAssistantAssignment.FoxChefStage.COOKING) {
            tickFoxAssistantCooking(world, fox, assignment);
        } else {
            // Any other stage, including null, cancels.
            cancelFoxAssistantChefTask(world, fox, assignment, false);
        }
    }

    private void tickFoxAssistantMovingToCampfire(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        if (assignment.foxChefCampfirePos == null || !isCampfireBlock(world, assignment.foxChefCampfirePos)) {
            cancelFoxAssistantChefTask(world, fox, assignment, false);
            return;
        }
        // A tile that is no longer directly beside the campfire gets re-picked. If no tile is
        // left, the task cancels.
        if (assignment.foxChefStandPoint == null || !isFoxChefSafeFromCampfire(world, assignment.foxChefCampfirePos, assignment.foxChefStandPoint)) {
            class_2338 updatedStandPoint = findFoxChefStandPoint(world, assignment.foxChefCampfirePos, fox.method_5667());
            if (updatedStandPoint == null) {
                cancelFoxAssistantChefTask(world, fox, assignment, false);
                return;
            }
            assignment.foxChefStandPoint = updatedStandPoint;
        }
        restoreFoxAssistantPose(fox);
        if (!isFoxAtChefStandPoint(world, fox, assignment)) {
            moveFoxAssistantToChefStandPoint(fox, assignment);
            assignment.foxChefMoveTimeout--;
            if (assignment.foxChefMoveTimeout <= 0) cancelFoxAssistantChefTask(world, fox, assignment, false);
            return;
        }

        // The position lock records the fox's coordinates at this moment, once the stop call has
        // run.
        fox.method_5942().method_6340();
        assignment.foxChefStage = ShopAssistantAssignment.FoxChefStage.COOKING;
        // Cooking always restarts at 200 ticks on arrival, including re-arrival after being pushed
        // off.
        assignment.foxChefTicks = 200;
        lockFoxChefCookingPosition(fox, assignment);
        setFoxAssistantSitting(fox);
        faceFoxChefCampfire(fox, assignment, 0.0F);
        // Plays once per task, even if the fox drifts off and arrives again.
        if (!assignment.foxChefSoundPlayed) {
            world.method_8396(null, assignment.foxChefCampfirePos, ModSounds.FOX_ASSISTANT_COOKING, class_3419.field_15254, 1.0F, 1.0F);
            assignment.foxChefSoundPlayed = true;
        }
    }

    private void tickFoxAssistantCooking(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        if (assignment.foxChefCampfirePos == null || assignment.foxChefStandPoint == null || !isCampfireBlock(world, assignment.foxChefCampfirePos)) {
            cancelFoxAssistantChefTask(world, fox, assignment, false);
            return;
        }
        // If pushed off, the fox goes back to walking with a fresh 400-tick budget.
        if (!isFoxAtChefStandPoint(world, fox, assignment)) {
            restoreFoxAssistantPose(fox);
            assignment.foxChefStage = ShopAssistantAssignment.FoxChefStage.MOVING_TO_CAMPFIRE;
            assignment.foxChefMoveTimeout = 400;
            moveFoxAssistantToChefStandPoint(fox, assignment);
            return;
        }

        fox.method_5942().method_6340();
        applyFoxChefCookingPositionLock(fox, assignment);
        setFoxAssistantSitting(fox);
        // The elapsed tick count drives a sine with a period of about 11.4 ticks (2π/0.55) and an
        // amplitude of ±11 degrees added to pitch. Example: elapsed 3 gives sin(1.65) ≈ 1.0, so
        // the offset is about 11.
        float nod = (float) (Math.sin((200 - assignment.foxChefTicks) * 0.55) * 11.0);
        faceFoxChefCampfire(fox, assignment, nod);
        assignment.foxChefTicks--;
        // Food is dropped only when one is set. The task is finished either way.
        if (assignment.foxChefTicks <= 0) {
            if (assignment.foxChefFood != null) {
                dropStack(world, fox.method_24515(), new class_1799(assignment.foxChefFood));
                world.method_14199(class_2398.field_11211, fox.method_23317(), fox.method_23318() + 0.7, fox.method_23321(), 4, 0.18, 0.15, 0.18, 0.0);
                foxChefWaxOnUntil.put(fox.method_5667(), tickCounter + 100);
            }
            finishFoxAssistantChefTask(fox, assignment);
        }
    }

    /**
     * Only X and Z are captured; height stays free.
     */
    private void lockFoxChefCookingPosition(class_4019 fox, ShopAssistantAssignment assignment) {
        assignment.foxChefPositionLocked = true;
        assignment.foxChefLockX = fox.method_23317();
        assignment.foxChefLockZ = fox.method_23321();
        applyFoxChefCookingPositionLock(fox, assignment);
    }

    private void applyFoxChefCookingPositionLock(class_4019 fox, ShopAssistantAssignment assignment) {
        if (!assignment.foxChefPositionLocked) return;
        // Height is taken from the fox's current Y each tick. Only horizontal velocity is cleared,
        // and the flag is set only when it was non-zero.
        fox.method_5814(assignment.foxChefLockX, fox.method_23318(), assignment.foxChefLockZ);
        class_243 velocity = fox.method_18798();
        if (velocity.field_1352 != 0.0 || velocity.field_1350 != 0.0) {
            fox.method_18800(0.0, velocity.field_1351, 0.0);
            fox.field_6037 = true;
        }
    }

    /**
     * Fails if the fox's own block is forbidden near a campfire, or if the stand point is no
     * longer beside it.
     */
    private boolean isFoxAtChefStandPoint(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        class_2338 standPoint = assignment.foxChefStandPoint;
        if (standPoint == null || assignment.foxChefCampfirePos == null) return false;
        class_2338 foxPos = fox.method_24515();
        if (isCampfireForbiddenStandPos(world, foxPos)) return false;
        if (!isFoxChefSafeFromCampfire(world, assignment.foxChefCampfirePos, standPoint)) return false;
        class_243 target = getFoxChefOuterStandTargetPos(assignment.foxChefCampfirePos, standPoint);
        double dx = fox.method_23317() - target.field_1352;
        double dz = fox.method_23321() - target.field_1350;
        double dy = Math.abs(fox.method_23318() - target.field_1351);
        // Within 0.55 blocks horizontally and 1.1 blocks vertically.
        return dx * dx + dz * dz <= 0.30250000000000005 && dy <= 1.1;
    }

    private void moveFoxAssistantToChefStandPoint(class_4019 fox, ShopAssistantAssignment assignment) {
        if (assignment.foxChefCampfirePos == null || assignment.foxChefStandPoint == null) return;
        class_243 target = getFoxChefOuterStandTargetPos(assignment.foxChefCampfirePos, assignment.foxChefStandPoint);
        // Direct steering is used only when the fox is already on the stand point's side of the
        // campfire centre and within 3 blocks (9 = 3 squared). Otherwise it paths to the block at
        // speed 1.0.
        if (canFoxUseDirectChefApproach(fox, assignment.foxChefCampfirePos, assignment.foxChefStandPoint) && fox.method_5649(target.field_1352, target.field_1351, target.field_1350) <= 9.0) {
            fox.method_5942().method_6340();
            fox.method_5962().method_6239(target.field_1352, target.field_1351, target.field_1350, 0.65);
            return;
        }
        moveTowards(fox, assignment.foxChefStandPoint, 1.0);
    }

    /**
     * Same as the cauldron variant but with a 0.28 offset. Example: a stand point one block west
     * gives center shifted -0.28 in x.
     */
    private class_243 getFoxChefOuterStandTargetPos(class_2338 campfirePos, class_2338 standPoint) {
        class_243 center = class_243.method_24955(standPoint);
        double dx = standPoint.method_10263() - campfirePos.method_10263();
        double dz = standPoint.method_10260() - campfirePos.method_10260();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length <= 0.0) return center;
        return center.method_1031((dx / length) * 0.28, 0.0, (dz / length) * 0.28);
    }

    /**
     * For side tiles exactly one of dx or dz is non-zero. A stand point equal to the campfire
     * returns false.
     */
    private boolean canFoxUseDirectChefApproach(class_4019 fox, class_2338 campfirePos, class_2338 standPoint) {
        int dx = standPoint.method_10263() - campfirePos.method_10263();
        int dz = standPoint.method_10260() - campfirePos.method_10260();
        double campfireCenterX = campfirePos.method_10263() + 0.5;
        double campfireCenterZ = campfirePos.method_10260() + 0.5;
        if (dx > 0) return fox.method_23317() >= campfireCenterX;
        if (dx < 0) return fox.method_23317() <= campfireCenterX;
        if (dz > 0) return fox.method_23321() >= campfireCenterZ;
        if (dz < 0) return fox.method_23321() <= campfireCenterZ;
        return false;
    }

    private void faceFoxChefCampfire(class_4019 fox, ShopAssistantAssignment assignment, float pitchOffset) {
        class_2338 campfire = assignment.foxChefCampfirePos;
        if (campfire == null) return;
        double dx = campfire.method_10263() + 0.5 - fox.method_23317();
        double dz = campfire.method_10260() + 0.5 - fox.method_23321();
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = 18.0F + pitchOffset;
        fox.method_36456(yaw);
        fox.field_6283 = yaw;
        fox.field_6241 = yaw;
        fox.method_36457(pitch);
    }

    private void cancelFoxAssistantChefTask(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment, boolean dropCarriedStack) {
        finishFoxAssistantChefTask(fox, assignment);
    }

    private void finishFoxAssistantChefTask(class_4019 fox, ShopAssistantAssignment assignment) {
        assignment.clearFoxChefTask();
        restoreFoxAssistantPose(fox);
        setAnimalAssistantServingMovementControl(fox, false);
        fox.method_5942().method_6340();
    }

    private boolean isFoxChefOrderStillValid(ShopAssistantAssignment assignment) {
        if (assignment.foxChefCustomerUuid == null || assignment.foxChefFood == null) return false;
        VillagerAssignment customer = assignments.get(assignment.foxChefCustomerUuid);
        // The requested food must still match, so a changed order invalidates the task.
        return customer != null && customer.state == VillagerAssignment.State.WAITING_ITEM && customer.specialOrder && customer.requestedFood == assignment.foxChefFood;
    }

    /**
     * The campfire is chosen before any customer. Customers are then taken in HashMap order, which
     * is not defined, and the first match wins.
     */
    private FoxChefTarget findFoxChefTarget(class_3218 world, class_4019 fox, WorldPos flagPos) {
        class_2338 campfire = findFoxChefCampfire(world, flagPos, fox.method_5667());
        if (campfire == null) return null;
        class_2338 standPoint = findFoxChefStandPoint(world, campfire, fox.method_5667());
        if (standPoint == null) return null;

        for (Map.Entry<UUID, VillagerAssignment> entry : assignments.entrySet()) {
            VillagerAssignment assignment = entry.getValue();
            if (!flagPos.equals(assignment.flagPos)) continue;
            if (assignment.state != VillagerAssignment.State.WAITING_ITEM) continue;
            if (!assignment.specialOrder) continue;
            if (assignment.foxChefRollAttempted) continue;
            if (assignment.requestedFood == null) continue;
            if (isDrinkOrderItem(assignment.requestedFood)) continue;
            if (isSpecialOrderTargetedByFoxChef(fox.method_5667(), entry.getKey())) continue;
            return new FoxChefTarget(entry.getKey(), assignment.requestedFood, campfire, standPoint);
        }
        return null;
    }

    private boolean isSpecialOrderTargetedByFoxChef(UUID foxUuid, UUID customerUuid) {
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : shopAssistantAssignments.entrySet()) {
            // The asking fox's own entry is skipped, so it can keep its own target.
            if (entry.getKey().equals(foxUuid)) continue;
            if (customerUuid.equals(entry.getValue().foxChefCustomerUuid) && entry.getValue().hasFoxChefTask()) return true;
        }
        return false;
    }

    /**
     * Nearest campfire by squared distance to the flag; ties keep the first found. The scan covers
     * 31×31 columns by 13 heights (12,493 blocks), or by 26 heights (24,986) with an item frame.
     * Each campfire found also runs a stand-point search with pathfinding.
     */
    private class_2338 findFoxChefCampfire(class_3218 world, WorldPos flagPos, UUID foxUuid) {
        class_2338.class_2339 mutable = new class_2338.class_2339();
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        int minDy = itemFrameFlags.containsKey(flagPos) ? -5 : -6;
        int maxDy = itemFrameFlags.containsKey(flagPos) ? 20 : 6;
        for (int dx = -15; dx <= 15; dx++) {
            for (int dz = -15; dz <= 15; dz++) {
                for (int dy = minDy; dy <= maxDy; dy++) {
                    // mutable is overwritten every iteration, so the stored best must be a
                    // separate position.
                    mutable.method_10103(flagPos.pos.method_10263() + dx, flagPos.pos.method_10264() + dy, flagPos.pos.method_10260() + dz);
                    if (!world.method_22340(mutable) || !isCampfireBlock(world, mutable)) continue;
                    class_2338 standPoint = findFoxChefStandPoint(world, mutable, foxUuid);
                    if (standPoint == null) continue;
                    double distance = mutable.method_10262(flagPos.pos);
                    if (distance < bestDistance) {
                        best = mutable.method_10062();
                        bestDistance = distance;
                    }
                }
            }
        }
        return best;
    }

    private class_2338 findFoxChefStandPoint(class_3218 world, class_2338 campfirePos, UUID foxUuid) {
        // When the fox is not found, reachability is skipped and tiles are ranked by distance to
        // the campfire instead.
        class_1308 fox = findLivingEntity(world.method_8503(), foxUuid) instanceof class_1308 mob ? mob : null;
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 candidate = campfirePos.method_10069(offset[0], 0, offset[1]);
            if (!isStandable(world, candidate)) continue;
            if (!isFoxChefSafeFromCampfire(world, campfirePos, candidate)) continue;
            if (isCustomerQueuePosition(world, candidate)) continue;
            if (isAssistantWorkPositionReserved(world, foxUuid, candidate)) continue;
            if (fox != null && !canReachFoxChefStandPoint(world, fox, campfirePos, candidate)) continue;
            double distance = fox == null ? candidate.method_10262(campfirePos) : fox.method_5649(candidate.method_10263() + 0.5, candidate.method_10264(), candidate.method_10260() + 0.5);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    private boolean isFoxChefSafeFromCampfire(class_3218 world, class_2338 campfirePos, class_2338 standPoint) {
        if (standPoint == null) return false;
        if (isCampfireForbiddenStandPos(world, standPoint)) return false;
        int dx = Math.abs(standPoint.method_10263() - campfirePos.method_10263());
        int dz = Math.abs(standPoint.method_10260() - campfirePos.method_10260());
        // Only tiles directly beside the campfire, not diagonal ones.
        return dx + dz == 1;
    }

    private boolean canReachFoxChefStandPoint(class_3218 world, class_1308 fox, class_2338 campfirePos, class_2338 target) {
        class_11 path = fox.method_5942().method_6348(target, 0);
        return path != null && path.method_21655() && isFoxChefPathSafeFromCampfire(world, campfirePos, path);
    }

    private boolean isFoxChefPathSafeFromCampfire(class_3218 world, class_2338 campfirePos, class_11 path) {
        class_2338 previous = null;
        for (int i = 0; i < path.method_38(); i++) {
            class_9 node = path.method_40(i);
            class_2338 current = new class_2338(node.field_40, node.field_39, node.field_38);
            // The first node is the start and is not checked. A fox already on a forbidden block
            // can still path out.
            if (i > 0 && isCampfireForbiddenStandPos(world, current)) return false;
            if (previous != null && isFoxChefDiagonalCuttingCampfire(world, previous, current)) return false;
            previous = current;
        }
        return true;
    }

    /**
     * A step that changes both x and z passes two corner blocks, and either one being forbidden
     * rejects it. Example: (0,0) to (1,1) checks (0,1) and (1,0). Straight steps return false.
     */
    private boolean isFoxChefDiagonalCuttingCampfire(class_3218 world, class_2338 previous, class_2338 current) {
        if (previous.method_10263() == current.method_10263() || previous.method_10260() == current.method_10260()) return false;
        class_2338 cornerA = new class_2338(previous.method_10263(), current.method_10264(), current.method_10260());
        class_2338 cornerB = new class_2338(current.method_10263(), previous.method_10264(), previous.method_10260());
        return isCampfireForbiddenStandPos(world, cornerA) || isCampfireForbiddenStandPos(world, cornerB);
    }

    private boolean isCampfireBlock(class_3218 world, class_2338 pos) {
        class_2248 block = world.method_8320(pos).method_26204();
        return block == class_2246.field_17350 || block == class_2246.field_23860;
    }

    /**
     * The barrel must accept a single-item stack, and a stand point must exist; otherwise null.
     */
    private BarrelFetchTarget findCatAssistantMoneyBarrel(class_3218 world, WorldPos flagPos, UUID catUuid) {
        class_2338 barrelPos = getOrSelectPrimaryMenuBarrel(world, flagPos, true);
        if (barrelPos == null || !canInsertStackIntoBarrel(world, barrelPos, new class_1799(class_1802.field_8687, 1))) return null;
        class_2338 standPoint = findBarrelStandPoint(world, barrelPos, catUuid);
        if (standPoint == null) return null;
        return new BarrelFetchTarget(barrelPos, standPoint);
    }

}
