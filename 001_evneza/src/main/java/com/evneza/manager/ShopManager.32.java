package com.evneza.manager;
import com.evneza.TraderChatterHandler;
import com.evneza.mixin.FoxEntityInvoker;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4019;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();

    private final Random random = new Random();

    /**
     * Follow stage of the fox idle state machine. It ends when the linked player is missing, fails
     * any of the checks below or is in another world, and when the countdown reaches zero. It
     * moves to RETREATING_FROM_SNOW as soon as snow is found nearby.
     */
    private void tickFoxAssistantFollowingPlayerForSnow(MinecraftServer server, class_3218 world, class_4019 fox,
                                                        ShopAssistantAssignment assignment) {
        class_1309 idleEntity = findLivingEntity(server, assignment.foxIdlePlayerUuid);
        if (!(idleEntity instanceof class_3222 player)
                || player.method_14239()
                || player.method_7325()
                || player.method_37908() != world) {
            finishFoxAssistantIdleBehavior(world, fox, assignment);
            return;
        }

        restoreFoxAssistantPose(fox);
        fox.method_5988().method_20248(player.method_23317(), player.method_23320(), player.method_23321());
        // Squared distances are compared: the fox walks until it is within 1.5 blocks (2.25), then
        // stops navigating.
        if (fox.method_5858(player) > 1.5D * 1.5D) {
            moveTowards(fox, player.method_24515(), 1.0D);
        } else {
            fox.method_5942().method_6340();
        }

        // The countdown is checked before it is decremented, so the first tick fires whenever
        // foxIdleTicks is a multiple of 5 or 40.
        if (assignment.foxIdleTicks % 5 == 0) {
            world.method_14199(class_2398.field_29643, fox.method_23317(), fox.method_23323(0.7),
                    fox.method_23321(), 1, 0.20D, 0.25D, 0.20D, 0.0D);
        }
        if (assignment.foxIdleTicks % 40 == 0) {
            TraderChatterHandler.showActionBarLine(player,
                    class_2561.method_43471("evneza.fox_assistant.begging_snow"));
        }

        // The 7x7x3 scan covers 147 blocks, so it runs only on every fifth tick.
        class_2338 nearbySnow = assignment.foxIdleTicks % 5 == 0 ? findNearbyFoxSnowLayer(world, fox) : null;
        if (nearbySnow != null) {
            assignment.foxSnowPos = nearbySnow.method_10062();
            assignment.foxSnowSurfaceY = getFoxSnowSurfaceY(world, nearbySnow);
            // 6 * 20 = 120 ticks of budget for the retreat stage.
            assignment.foxIdleTicks = 6 * 20;
            assignment.foxIdleStage = ShopAssistantAssignment.FoxIdleStage.RETREATING_FROM_SNOW;
            world.method_8396(null, fox.method_24515(), class_3417.field_18056,
                    class_3419.field_15254, 0.8F, 1.2F);
            return;
        }

        assignment.foxIdleTicks--;
        if (assignment.foxIdleTicks <= 0) finishFoxAssistantIdleBehavior(world, fox, assignment);
    }

    private class_2338 findNearbyFoxSnowLayer(class_3218 world, class_4019 fox) {
        class_2338 center = fox.method_24515();
        class_2338 nearest = null;
        // Only snow within 3 blocks (9 squared) is accepted. Because the test is <=, a later block
        // at equal distance replaces an earlier one.
        double nearestDistanceSq = 9.0D;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = -1; y <= 1; y++) {
                    pos.method_10103(center.method_10263() + x, center.method_10264() + y, center.method_10260() + z);
                    if (!world.method_8320(pos).method_27852(class_2246.field_10477)) continue;
                    // The distance is taken to the block's horizontal centre at the block's bottom
                    // Y.
                    double distanceSq = fox.method_5649(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D);
                    if (distanceSq <= nearestDistanceSq) {
                        nearest = pos.method_10062();
                        nearestDistanceSq = distanceSq;
                    }
                }
            }
        }
        return nearest;
    }

    private void tickFoxAssistantRetreatingFromSnow(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        // Every snow stage re-checks that the stored block is still field_10477 and ends the idle
        // behaviour if it is not.
        if (assignment.foxSnowPos == null || !world.method_8320(assignment.foxSnowPos).method_27852(class_2246.field_10477)) {
            finishFoxAssistantIdleBehavior(world, fox, assignment);
            return;
        }

        restoreFoxAssistantPose(fox);
        double targetX = assignment.foxSnowPos.method_10263() + 0.5D;
        double targetZ = assignment.foxSnowPos.method_10260() + 0.5D;
        double distanceSq = fox.method_5649(targetX, fox.method_23318(), targetZ);
        // Distance is measured at the fox's own Y, so only horizontal distance counts. The retreat
        // ends at 5 blocks (25 squared) or when the 120-tick budget runs out.
        if (distanceSq >= 5.0D * 5.0D || assignment.foxIdleTicks <= 0) {
            beginFoxAssistantSnowJumpPreparation(world, fox, assignment);
            return;
        }

        class_2338 retreatPos = findFoxSnowRetreatTarget(world, fox, assignment.foxSnowPos);
        moveTowards(fox, retreatPos, 1.2D);
        assignment.foxIdleTicks--;
    }

    private class_2338 findFoxSnowRetreatTarget(class_3218 world, class_4019 fox, class_2338 snowPos) {
        // The away vector is flattened to the horizontal plane. When the fox stands on the snow
        // block's centre its length is near zero, so +X is used to keep the normalisation from
        // dividing by zero.
        class_243 away = fox.method_19538().method_1020(class_243.method_24953(snowPos));
        away = new class_243(away.field_1352, 0.0D, away.field_1350);
        if (away.method_37268() < 0.0001D) away = new class_243(1.0D, 0.0D, 0.0D);
        away = away.method_1029();
        // This is the away direction turned 90 degrees in the horizontal plane, used for sideways
        // offsets.
        class_243 side = new class_243(-away.field_1350, 0.0D, away.field_1352);

        // Candidates are tried farthest first (5, 4, then 3 blocks), straight back before
        // alternating sides. Each is tried at the fox's height, then one block up, then one down:
        // 45 checks at most. If none can be stood on, the fox's current block is returned and it
        // stays put.
        double[] distances = new double[]{5.0D, 4.0D, 3.0D};
        int[] sideOffsets = new int[]{0, 1, -1, 2, -2};
        for (double distance : distances) {
            for (int sideOffset : sideOffsets) {
                class_2338 candidate = class_2338.method_49637(
                        snowPos.method_10263() + 0.5D + away.field_1352 * distance + side.field_1352 * sideOffset,
                        fox.method_23318(),
                        snowPos.method_10260() + 0.5D + away.field_1350 * distance + side.field_1350 * sideOffset);
                for (int yOffset : new int[]{0, 1, -1}) {
                    class_2338 safe = candidate.method_10086(yOffset);
                    if (isStandable(world, safe)) return safe;
                }
            }
        }
        return fox.method_24515();
    }

    /**
     * This is shared by the retreat and move-to-snow stages. It stops all motion, aims at the
     * block centre with pitch 18 and gives 16 ticks of preparation.
     */
    private void beginFoxAssistantSnowJumpPreparation(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        restoreFoxAssistantPose(fox);
        fox.method_5942().method_6340();
        fox.method_18799(class_243.field_1353);
        fox.method_18297(true);
        if (assignment.foxSnowPos != null) {
            faceFoxSnowDive(fox, assignment.foxSnowPos.method_10263() + 0.5D, assignment.foxSnowPos.method_10260() + 0.5D, 18.0F);
        }
        assignment.foxIdleTicks = 16;
        assignment.foxIdleStage = ShopAssistantAssignment.FoxIdleStage.PREPARING_SNOW_JUMP;
    }

    private void tickFoxAssistantPreparingSnowJump(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        if (assignment.foxSnowPos == null || !world.method_8320(assignment.foxSnowPos).method_27852(class_2246.field_10477)) {
            finishFoxAssistantIdleBehavior(world, fox, assignment);
            return;
        }

        fox.field_5960 = false;
        fox.method_5875(false);
        fox.method_5942().method_6340();
        // Horizontal velocity is zeroed each tick while vertical velocity is kept, so the fox
        // still falls if it is airborne.
        fox.method_18800(0.0D, fox.method_18798().field_1351, 0.0D);
        fox.method_18294(false);
        fox.method_18297(true);
        faceFoxSnowDive(fox, assignment.foxSnowPos.method_10263() + 0.5D, assignment.foxSnowPos.method_10260() + 0.5D, 18.0F);

        if (assignment.foxIdleTicks % 4 == 0) {
            world.method_14199(class_2398.field_28013, fox.method_23317(), fox.method_23323(0.35D),
                    fox.method_23321(), 2, 0.18D, 0.04D, 0.18D, 0.01D);
        }

        assignment.foxIdleTicks--;
        // The start position recorded here is what the 24-tick jump interpolates from, so it must
        // be stored before the stage switch.
        if (assignment.foxIdleTicks <= 0) {
            assignment.foxSnowJumpStartX = fox.method_23317();
            assignment.foxSnowJumpStartY = fox.method_23318();
            assignment.foxSnowJumpStartZ = fox.method_23321();
            assignment.foxIdleTicks = 24;
            assignment.foxIdleStage = ShopAssistantAssignment.FoxIdleStage.JUMPING_INTO_SNOW;
            fox.method_18297(false);
            fox.method_5993().method_6233();
        }
    }

    private void tickFoxAssistantMovingToSnow(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        if (assignment.foxSnowPos == null || !isFoxSnowBlock(world, assignment.foxSnowPos)) {
            finishFoxAssistantIdleBehavior(world, fox, assignment);
            return;
        }

        double distanceSq = fox.method_5649(assignment.foxSnowPos.method_10263() + 0.5D, fox.method_23318(),
                assignment.foxSnowPos.method_10260() + 0.5D);
        // Approach ends at 5 blocks horizontally (25 squared), the same threshold at which the
        // retreat stage stops.
        if (distanceSq <= 5.0D * 5.0D) {
            beginFoxAssistantSnowJumpPreparation(world, fox, assignment);
            return;
        }

        moveTowards(fox, assignment.foxSnowPos, 0.55D);
        assignment.foxIdleTicks--;
        if (assignment.foxIdleTicks <= 0) finishFoxAssistantIdleBehavior(world, fox, assignment);
    }

    private void tickFoxAssistantJumpingIntoSnow(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        fox.field_5960 = true;
        fox.method_5875(true);
        fox.method_18799(class_243.field_1353);
        if (assignment.foxSnowPos == null || !world.method_8320(assignment.foxSnowPos).method_27852(class_2246.field_10477)) {
            finishFoxAssistantIdleBehavior(world, fox, assignment);
            return;
        }

        double targetX = assignment.foxSnowPos.method_10263() + 0.5D;
        double targetZ = assignment.foxSnowPos.method_10260() + 0.5D;
        // The fox is sunk below the snow surface by 0.45 of its height. For example, a height of
        // 0.7 puts it 0.315 below foxSnowSurfaceY.
        double targetY = assignment.foxSnowSurfaceY - (double) fox.method_17682() * 0.45D;
        double startX = assignment.foxSnowJumpStartX;
        double startY = assignment.foxSnowJumpStartY;
        double startZ = assignment.foxSnowJumpStartZ;
        double midX = (startX + targetX) * 0.5D;
        double midZ = (startZ + targetZ) * 0.5D;
        // The apex is 3 blocks above the highest of the start, the target and the snow surface, so
        // the arc always rises before it drops.
        double midY = Math.max(Math.max(startY, targetY), assignment.foxSnowSurfaceY) + 3.0D;
        // Progress runs from 0 on the first tick (foxIdleTicks 24) to about 0.958 on the last
        // (foxIdleTicks 1). It never reaches 1 here, so the final position is snapped to the
        // target once the countdown ends.
        double progress = 1.0D - (double) assignment.foxIdleTicks / 24.0D;
        double x;
        double y;
        double z;
        float pitch;

        // Arc: ease up to the apex, hang briefly, then accelerate nose-first into the snow.
        if (progress < 0.45D) {
            double t = progress / 0.45D;
            // Cubic ease-out on the way up. For example, t = 0.5 gives eased = 0.875, so most of
            // the climb happens early. Pitch goes from -18 to 0 over this part.
            double eased = 1.0D - Math.pow(1.0D - t, 3.0D);
            x = startX + (midX - startX) * eased;
            y = startY + (midY - startY) * eased;
            z = startZ + (midZ - startZ) * eased;
            pitch = (float) (-18.0D + eased * 18.0D);
        } else if (progress < 0.55D) {
            x = midX;
            y = midY;
            z = midZ;
            pitch = 0.0F;
        } else {
            double t = (progress - 0.55D) / 0.45D;
            // Quadratic ease-in on the way down, so the fox speeds up as it falls. Pitch grows
            // toward 72 so it ends nose-first.
            double eased = t * t;
            x = midX + (targetX - midX) * eased;
            y = midY + (targetY - midY) * eased;
            z = midZ + (targetZ - midZ) * eased;
            pitch = (float) (Math.min(1.0D, eased) * 72.0D);
        }

        faceFoxSnowDive(fox, targetX, targetZ, pitch);
        fox.method_5814(x, y, z);
        if (assignment.foxIdleTicks % 3 == 0) {
            world.method_14199(class_2398.field_28013, targetX, assignment.foxSnowSurfaceY + 0.05D,
                    targetZ, 6, 0.25D, 0.08D, 0.25D, 0.03D);
        }

        assignment.foxIdleTicks--;
        if (assignment.foxIdleTicks <= 0) {
            // This snap is needed because the arc stops one step short of its end. It places the
            // fox exactly at the sunk target before the IN_SNOW stage re-pins it there every tick.
            fox.method_5814(targetX, targetY, targetZ);
            fox.method_18294(false);
            fox.method_18297(true);
            faceFoxSnowDive(fox, targetX, targetZ);
            assignment.foxIdleTicks = 12 * 20;
            assignment.foxIdleStage = ShopAssistantAssignment.FoxIdleStage.IN_SNOW;
            world.method_8396(null, assignment.foxSnowPos, class_3417.field_14945,
                    class_3419.field_15245, 0.8F, 1.05F);
            world.method_8396(null, assignment.foxSnowPos, class_3417.field_15226,
                    class_3419.field_15245, 0.55F, 1.25F);
            world.method_14199(class_2398.field_28013, targetX, assignment.foxSnowSurfaceY + 0.05D,
                    targetZ, 20, 0.30D, 0.12D, 0.30D, 0.04D);
        }
    }

    private void faceFoxSnowDive(class_4019 fox, double targetX, double targetZ) {
        faceFoxSnowDive(fox, targetX, targetZ, 72.0F);
    }

    private void faceFoxSnowDive(class_4019 fox, double targetX, double targetZ, float pitch) {
        double dx = targetX - fox.method_23317();
        double dz = targetZ - fox.method_23321();
        // atan2 measures from +X. Subtracting 90 converts that to entity yaw, where 0 faces +Z.
        // For example, a target straight along +Z gives 90 - 90 = 0.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        fox.method_36456(yaw);
        // The same yaw is written to all four fields so none of them lags behind the others.
        fox.field_6283 = yaw;
        fox.field_6220 = yaw;
        fox.field_6241 = yaw;
        fox.field_6259 = yaw;
        fox.method_36457(pitch);
    }

    /**
     * The fox is re-pinned every tick to the sunk position. If foxSnowPos is null, only the
     * 240-tick countdown runs.
     */
    private void tickFoxAssistantInSnow(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        fox.field_5960 = true;
        fox.method_5875(true);
        fox.method_32317(0);
        fox.method_18294(false);
        fox.method_18297(true);
        if (assignment.foxSnowPos != null) {
            double targetX = assignment.foxSnowPos.method_10263() + 0.5D;
            double targetZ = assignment.foxSnowPos.method_10260() + 0.5D;
            fox.method_5814(targetX, assignment.foxSnowSurfaceY - (double) fox.method_17682() * 0.45D,
                    targetZ);
            faceFoxSnowDive(fox, targetX, targetZ);
            if (assignment.foxIdleTicks % 4 == 0) {
                world.method_14199(class_2398.field_28013, targetX, assignment.foxSnowSurfaceY + 0.05D,
                        targetZ, 5, 0.22D, 0.08D, 0.22D, 0.025D);
            }
        }
        assignment.foxIdleTicks--;
        if (assignment.foxIdleTicks <= 0) {
            restoreFoxAssistantPose(fox);
            assignment.foxIdleTicks = 2 * 20;
            assignment.foxIdleStage = ShopAssistantAssignment.FoxIdleStage.LEAVING_SNOW;
        }
    }

    private void tickFoxAssistantLeavingSnow(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        fox.field_5960 = false;
        fox.method_5875(false);
        fox.method_18294(false);
        fox.method_18297(false);
        if (assignment.foxIdleTicks % 4 == 0) {
            world.method_14199(class_2398.field_28013, fox.method_23317(), fox.method_23323(0.7),
                    fox.method_23321(), 3, 0.20D, 0.25D, 0.20D, 0.02D);
        }
        if (assignment.foxSnowPos != null) {
            // The fox walks toward the block one step +X from the snow for the 40 leaving ticks.
            moveTowards(fox, assignment.foxSnowPos.method_10069(1, 0, 0), 0.4D);
        }
        assignment.foxIdleTicks--;
        if (assignment.foxIdleTicks <= 0) {
            world.method_14199(class_2398.field_11201, fox.method_23317(), fox.method_23323(0.7),
                    fox.method_23321(), 5, 0.22D, 0.25D, 0.22D, 0.02D);
            finishFoxAssistantIdleBehavior(world, fox, assignment);
        }
    }

    private void tickFoxAssistantWaitingForFood(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        fox.method_18294(true);
        fox.method_5942().method_6340();
        if (assignment.foxIdleTicks % 5 == 0) {
            world.method_14199(class_2398.field_29645, fox.method_23317(), fox.method_23323(0.7),
                    fox.method_23321(), 2, 0.20D, 0.25D, 0.20D, 0.01D);
        }

        class_1309 idleEntity = findLivingEntity(world.method_8503(), assignment.foxIdlePlayerUuid);
        // While feeding is in progress this returns early, so the waiting countdown pauses.
        if (idleEntity instanceof class_3222 player && tickFoxAssistantFoodFeeding(world, fox, assignment, player)) {
            return;
        }

        assignment.foxIdleTicks--;
        if (assignment.foxIdleTicks <= 0) finishFoxAssistantIdleBehavior(world, fox, assignment);
    }

    /**
     * The body matches finishFoxAssistantIdleBehavior. Both set a cooldown of 8 * 60 * 20 = 9600
     * ticks and keep movement control on if the assistant still has a task, a cat meal task, an
     * active follow or a return to its flag.
     */
    private void cancelFoxAssistantIdleBehavior(class_4019 fox, ShopAssistantAssignment assignment) {
        restoreFoxAssistantPose(fox);
        fox.method_5942().method_6340();
        assignment.clearFoxIdleBehavior();
        assignment.foxIdleCooldown = 8 * 60 * 20;
        setAnimalAssistantServingMovementControl(fox, assignment.hasTask() || assignment.hasCatMealTask()
                || assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE || assignment.returningToFlag);
    }

    private void finishFoxAssistantIdleBehavior(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        restoreFoxAssistantPose(fox);
        fox.method_5942().method_6340();
        assignment.clearFoxIdleBehavior();
        assignment.foxIdleCooldown = 8 * 60 * 20;
        setAnimalAssistantServingMovementControl(fox, assignment.hasTask() || assignment.hasCatMealTask()
                || assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE || assignment.returningToFlag);
    }

    /**
     * Every pose flag is reset here. Each stage calls this before leaving or before moving the fox
     * normally, so no dive or sleep pose leaks into the next stage.
     */
    private void restoreFoxAssistantPose(class_4019 fox) {
        fox.field_5960 = false;
        fox.method_5875(false);
        fox.method_18294(false);
        fox.method_18297(false);
        fox.method_32317(0);
        fox.method_36457(0.0F);
        ((FoxEntityInvoker) fox).evneza$setSleeping(false);
    }

    /**
     * Only the player linked to the idle behaviour can pet the fox, and only with an empty hand,
     * while it is in SLEEPING_BY_PLAYER.
     */
    public boolean tryPetSleepingFoxAssistant(class_3222 player, class_4019 fox, class_1268 hand) {
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(fox.method_5667());
        if (assignment == null || assignment.foxIdleStage != ShopAssistantAssignment.FoxIdleStage.SLEEPING_BY_PLAYER) return false;
        if (!player.method_5667().equals(assignment.foxIdlePlayerUuid)) return false;
        if (!player.method_5998(hand).method_7960()) return false;

        assignment.foxPettingTicks = 5;
        assignment.foxPettingSoundTicks = 0;
        player.method_23667(hand, true);
        return true;
    }

    public boolean tryFeedWaitingFoxAssistant(class_3222 player, class_4019 fox, class_1268 hand) {
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(fox.method_5667());
        class_1799 stack = player.method_5998(hand);
        if (assignment == null || assignment.foxIdleStage != ShopAssistantAssignment.FoxIdleStage.WAITING_FOR_FOOD) return false;
        if (!player.method_5667().equals(assignment.foxIdlePlayerUuid)) return false;
        if (!isFoxAssistantFood(stack)) return false;

        // Math.max keeps progress already made instead of restarting it. The timestamp starts the
        // 6-tick gap check in tickFoxAssistantFoodFeeding.
        assignment.foxFoodFeedTicks = Math.max(1, assignment.foxFoodFeedTicks);
        assignment.foxFoodFeedLastTick = fox.method_37908().method_8510();
        assignment.foxFoodFeedPlayerUuid = player.method_5667();
        return true;
    }

    private boolean tickFoxAssistantFoodFeeding(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment,
                                                class_3222 player) {
        if (assignment.foxFoodFeedTicks <= 0) return false;

        long now = world.method_8510();
        // The feed interaction must repeat within 6 game ticks, or progress resets. A value of -1
        // marks no feeding in progress.
        if (assignment.foxFoodFeedLastTick < 0L || now - assignment.foxFoodFeedLastTick > 6L) {
            assignment.foxFoodFeedTicks = 0;
            assignment.foxFoodFeedLastTick = -1L;
            assignment.foxFoodFeedPlayerUuid = null;
            return false;
        }

        class_1268 foodHand = findFoxAssistantFoodHand(player);
        // Progress resets if a different player is ticking, no hand holds accepted food, or the
        // player is more than 4 blocks (16 squared) away.
        if (!player.method_5667().equals(assignment.foxFoodFeedPlayerUuid)
                || foodHand == null
                || player.method_5858(fox) > 4.0D * 4.0D) {
            assignment.foxFoodFeedTicks = 0;
            assignment.foxFoodFeedLastTick = -1L;
            assignment.foxFoodFeedPlayerUuid = null;
            return false;
        }

        class_1799 stack = player.method_5998(foodHand);
        // Progress is capped at 60 ticks. Effects fire every 5 ticks and once more at 60, and the
        // food is consumed only at 60.
        assignment.foxFoodFeedTicks = Math.min(60, assignment.foxFoodFeedTicks + 1);
        fox.method_18294(true);
        fox.method_5942().method_6340();
        fox.method_18800(0.0D, fox.method_18798().field_1351, 0.0D);
        forceFaceEntityWithNod(fox, player);

        if (assignment.foxFoodFeedTicks % 5 == 0 || assignment.foxFoodFeedTicks >= 60) {
            class_1799 eatingStack = stack.method_7972();
            // The particle uses a single-item stack built from the held one.
            eatingStack.method_7939(1);
            world.method_14199(new class_2392(class_2398.field_11218, eatingStack), fox.method_23317(),
                    fox.method_23320() - 0.08D, fox.method_23321(), 4, 0.10D, 0.10D, 0.10D, 0.035D);
            world.method_8396(null, fox.method_24515(), class_3417.field_18060, class_3419.field_15254,
                    0.65F, 0.9F + random.nextFloat() * 0.15F);
        }
        if (assignment.foxFoodFeedTicks % 5 == 0) {
            player.method_23667(foodHand, true);
        }
        // Returning true while feeding continues tells tickFoxAssistantFoodFeeding's caller to
        // skip its countdown.
        if (assignment.foxFoodFeedTicks < 60) return true;

        consumeAnimalAssistantHandFood(player, fox, assignment, foodHand, stack);
        world.method_8396(null, fox.method_24515(), class_3417.field_19149, class_3419.field_15254, 0.8F, 1.1F);
        world.method_14199(class_2398.field_11201, fox.method_23317(), fox.method_23323(0.7),
                fox.method_23321(), 7, 0.25D, 0.30D, 0.25D, 0.03D);
        finishFoxAssistantIdleBehavior(world, fox, assignment);
        return true;
    }

    private class_1268 findFoxAssistantFoodHand(class_3222 player) {
        // The first hand checked wins when both hold accepted food.
        if (isFoxAssistantFood(player.method_5998(class_1268.field_5808))) return class_1268.field_5808;
        if (isFoxAssistantFood(player.method_5998(class_1268.field_5810))) return class_1268.field_5810;
        return null;
    }

    private boolean isFoxAssistantFood(class_1799 stack) {
        return stack.method_31574(class_1802.field_16998)
                || stack.method_31574(class_1802.field_28659)
                || stack.method_31574(class_1802.field_8726)
                || stack.method_31574(class_1802.field_8544);
    }

    private class_3222 findNearbyDogAssistantPlayer(class_3218 world, class_1493 dog) {
        class_3222 nearest = null;
        // Only players within 10 blocks are considered. With <=, a later player at equal distance
        // replaces an earlier one.
        double nearestDistanceSq = 10.0D * 10.0D;
        for (class_3222 player : world.method_18766(p -> !p.method_7325() && !p.method_14239())) {
            double distanceSq = dog.method_5858(player);
            if (distanceSq <= nearestDistanceSq) {
                nearest = player;
                nearestDistanceSq = distanceSq;
            }
        }
        return nearest;
    }

    private class_2338 pickDogIdleRunTarget(class_3218 world, class_1493 dog) {
        class_2338 center = dog.method_24515();
        // Up to 8 random tries in a box of -6..6, -1..1, -6..6 around the dog. If none is
        // standable and reachable, the dog's own block is returned.
        for (int i = 0; i < 8; i++) {
            class_2338 candidate = center.method_10069(
                    random.nextInt(13) - 6,
                    random.nextInt(3) - 1,
                    random.nextInt(13) - 6);
            if (isStandable(world, candidate) && canReachExactPosition(dog, candidate)) return candidate;
        }
        return center;
    }

}
