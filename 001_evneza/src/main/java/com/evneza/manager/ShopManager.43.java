package com.evneza.manager;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.mixin.FoxEntityInvoker;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.WorldPos;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_11;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4019;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    /**
     * Tried in this order, so a level spot beats one a block up or down, which beats two.
     */
    private static final int[] ANIMAL_ASSISTANT_WANDER_VERTICAL_OFFSETS = {0, 1, -1, 2, -2};

    // 以台子核心坐标作为唯一键
    private final Map<WorldPos, TableData> tables = new HashMap<>();

    // 客人占用关系：以客人UUID为主键
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();

    private final Map<UUID, ShopVillagerGoal> goals = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private final Random random = new Random();

    private int tickCounter = 0;

    private void tickAssistantShield(MinecraftServer server, class_3218 world, class_1646 assistant, ShopAssistantAssignment assignment) {
        assistant.method_5942().method_6340();
        assistant.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8255));
        class_1309 target = findLivingEntity(server, assignment.attackTargetUuid);
        // The target is looked at only while it is in the same world as the assistant.
        if (target != null && target.method_37908() == world) {
            assistant.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        }
        // Counts down once per call. At zero it clamps, starts a 120-tick cooldown, empties the
        // slot and plays the sound.
        assignment.shieldTicks--;
        if (assignment.shieldTicks <= 0) {
            assignment.shieldTicks = 0;
            assignment.shieldCooldown = 120;
            assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
            world.method_8396(null, assistant.method_24515(), class_3417.field_15239, class_3419.field_15254, 0.9F, 1.0F);
        }
    }

    /**
     * Level thresholds are 35 and 10. getAssistantSwordDamage uses the same ones: 7, 6 or 5.
     */
    private class_1792 getAssistantSword(int level) {
        if (level >= 35) return class_1802.field_8802;
        if (level >= 10) return class_1802.field_8371;
        return class_1802.field_8528;
    }

    private float getAssistantSwordDamage(int level) {
        if (level >= 35) return 7.0F;
        if (level >= 10) return 6.0F;
        return 5.0F;
    }

    private void shootAssistantArrow(class_3218 world, class_1308 assistant, class_1309 target) {
        class_1667 arrow = new class_1667(world, assistant);
        // Shots start 0.12 below method_33571.
        class_243 origin = assistant.method_33571().method_1031(0.0, -0.12, 0.0);
        arrow.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        double dx = target.method_23317() - origin.field_1352;
        double dz = target.method_23321() - origin.field_1350;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // The aim is raised by 0.08 per block of horizontal distance to offset arrow drop. A
        // target 20 blocks away is aimed 1.6 higher.
        double dy = target.method_23323(0.6) - origin.field_1351 + horizontalDistance * 0.08;
        arrow.method_7485(dx, dy, dz, 1.6F, 2.0F);
        arrow.method_7438(3.125);
        arrow.field_7572 = class_1665.class_1666.field_7592;
        world.method_8649(arrow);
    }

    // ======================== 移动帮助方法 ========================

    private void holdPosition(class_1308 mob, class_2338 target, double thresholdSq, double speed) {
        // A seated mob is never pathed, whatever its distance.
        if (ChairManager.INSTANCE.isSeated(mob)) {
            mob.method_5942().method_6340();
            return;
        }
        // The threshold is a squared block distance. thresholdSq 4 keeps the mob still within 2
        // blocks.
        double distSq = mob.method_24515().method_10262(target);
        if (distSq > thresholdSq) {
            moveTowards(mob, target, speed);
        } else {
            mob.method_5942().method_6340();
        }
    }

    /**
     * Every branch that stops the villager zeroes nextPathRefreshTick, so the next move re-paths
     * without waiting for the throttle.
     */
    private void holdVillagerPosition(class_1646 villager, VillagerAssignment assignment, class_2338 target, double thresholdSq, double speed) {
        if (target == null) {
            villager.method_5942().method_6340();
            assignment.nextPathRefreshTick = 0;
            return;
        }
        if (ChairManager.INSTANCE.isSeated(villager)) {
            villager.method_5942().method_6340();
            assignment.nextPathRefreshTick = 0;
            return;
        }
        if (villager.method_24515().method_10262(target) > thresholdSq) {
            moveVillagerWithThrottle(villager, assignment, target, speed);
        } else {
            villager.method_5942().method_6340();
            assignment.nextPathRefreshTick = 0;
        }
    }

    /**
     * The assistant keeps walking until its block position equals the anchor exactly. After that
     * only the second velocity component is kept, so it cannot drift sideways.
     */
    private void freezeAssistantAtAnchor(class_1308 assistant, class_2338 anchor) {
        if (!assistant.method_24515().equals(anchor)) {
            moveTowards(assistant, anchor, 0.4);
            return;
        }
        assistant.method_5942().method_6340();
        assistant.method_18800(0.0, assistant.method_18798().field_1351, 0.0);
    }

    private void forceFaceTable(class_1308 mob, class_2338 tablePos, boolean eating) {
        double targetX = tablePos.method_10263() + 0.5;
        boolean smallAnimal = mob.method_5864() == class_1299.field_16281
                || mob.method_5864() == class_1299.field_6055
                || mob.method_5864() == class_1299.field_17943;
        // The three small entity types aim just above the block base instead of 0.45 up, and get
        // 18 degrees more pitch below.
        double targetY = smallAnimal ? tablePos.method_10264() + 0.05 : tablePos.method_10264() + 0.45;
        double targetZ = tablePos.method_10260() + 0.5;
        double dx = targetX - mob.method_23317();
        double dy = targetY - mob.method_23320();
        double dz = targetZ - mob.method_23321();
        // Subtracting 90 degrees maps atan2 onto the game's yaw, where 0 faces +Z. For example, dx
        // = 0, dz = 1 gives atan2 = 90° and yaw 0.
        float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float horizontal = (float)Math.sqrt(dx * dx + dz * dz);
        float pitch = (float)-(Math.atan2(dy, horizontal) * (180.0 / Math.PI));
        if (smallAnimal) pitch += 18.0F;
        if (eating) pitch += eatingNodOffset();
        mob.method_5988().method_20248(targetX, targetY, targetZ);
        // Every yaw field gets the same value so no part of the mob lags behind the forced facing.
        mob.method_36456(yaw);
        mob.field_6283 = yaw;
        mob.field_6220 = yaw;
        mob.field_6241 = yaw;
        mob.field_6259 = yaw;
        mob.method_36457(pitch);
    }

    private void forceFaceEntityWithNod(class_1308 mob, class_1309 target) {
        double dx = target.method_23317() - mob.method_23317();
        double dy = target.method_23320() - mob.method_23320();
        double dz = target.method_23321() - mob.method_23321();
        float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float horizontal = (float)Math.sqrt(dx * dx + dz * dz);
        float pitch = (float)-(Math.atan2(dy, horizontal) * (180.0 / Math.PI)) + eatingNodOffset();
        mob.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        mob.method_36456(yaw);
        mob.field_6283 = yaw;
        mob.field_6220 = yaw;
        mob.field_6241 = yaw;
        mob.field_6259 = yaw;
        mob.method_36457(pitch);
    }

    /**
     * Repeats every 6 ticks: phase 0 gives -3, phases 1-2 give 8, phases 3-4 give 14, phase 5
     * gives 4 degrees of extra pitch.
     */
    private float eatingNodOffset() {
        int phase = tickCounter % 6;
        if (phase < 1) return -3.0F;
        if (phase < 3) return 8.0F;
        if (phase < 5) return 14.0F;
        return 4.0F;
    }

    /**
     * Phase 3 is the first tick of the deepest nod, so the beat lines up with the head going down.
     */
    private boolean shouldPlayEatingBeat() {
        return tickCounter % 6 == 3;
    }

    /**
     * Each of the three dog helpers called first counts down one of its own counters, so override,
     * speed-boost and pause lengths are counted in calls to this method, not in game ticks.
     */
    private void moveTowards(class_1308 mob, class_2338 target, double speed) {
        target = resolveDogUnstuckOverrideTarget(mob, target);
        double adjustedSpeed = adjustDogUnstuckSpeed(mob, speed);
        if (shouldPauseDogUnstuckNavigation(mob)) {
            mob.method_5942().method_6340();
            return;
        }
        class_11 currentPath = mob.method_5942().method_6345();
        if (shouldReuseCurrentPath(mob, currentPath, target)) {
            mob.method_5942().method_6344(adjustedSpeed);
            tickDogEdgeUnstuck(mob, target);
            return;
        }
        mob.method_5942().method_6337(
                target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5, adjustedSpeed);
        tickDogEdgeUnstuck(mob, target);
    }

    private void moveVillagerWithThrottle(class_1646 villager, VillagerAssignment assignment, class_2338 target, double speed) {
        class_11 currentPath = villager.method_5942().method_6345();
        if (shouldReuseCurrentPath(villager, currentPath, target)) {
            villager.method_5942().method_6344(speed);
            return;
        }
        // A villager with a usable path still gets its speed updated above. Only building a new
        // path is throttled.
        if (tickCounter < assignment.nextPathRefreshTick) {
            return;
        }
        // Re-paths at most every 10 to 12 ticks. floorMod keeps the per-villager spread in 0..2
        // even for negative values. For example, 7 gives a next refresh 11 ticks later, so
        // villagers do not all re-path on the same tick.
        assignment.nextPathRefreshTick = tickCounter + 10 + Math.floorMod(villager.method_5628(), 3);
        moveTowards(villager, target, speed);
    }

    /**
     * Same throttle as moveVillagerWithThrottle, but it paths to the exact coordinates and skips
     * the dog detour logic in moveTowards.
     */
    private void moveVillagerToExactWithThrottle(class_1646 villager, VillagerAssignment assignment, double x, double y, double z, double speed) {
        class_2338 target = class_2338.method_49637(x, y, z);
        class_11 currentPath = villager.method_5942().method_6345();
        if (shouldReuseCurrentPath(villager, currentPath, target)) {
            villager.method_5942().method_6344(speed);
            return;
        }
        if (tickCounter < assignment.nextPathRefreshTick) {
            return;
        }
        assignment.nextPathRefreshTick = tickCounter + 10 + Math.floorMod(villager.method_5628(), 3);
        villager.method_5942().method_6337(x, y, z, speed);
    }

    private void moveToExact(class_1308 mob, double x, double y, double z, double speed) {
        class_2338 target = class_2338.method_49637(x, y, z);
        class_11 currentPath = mob.method_5942().method_6345();
        if (shouldReuseCurrentPath(mob, currentPath, target)) {
            mob.method_5942().method_6344(speed);
            return;
        }
        mob.method_5942().method_6337(x, y, z, speed);
    }

    /**
     * A path is reused only while method_46 does not reject it. For dog assistants, a path ending
     * within 2 blocks (4.0 squared) of the target also counts, so small target shifts do not force
     * a re-path every call.
     */
    private boolean shouldReuseCurrentPath(class_1308 mob, class_11 currentPath, class_2338 target) {
        if (currentPath == null || currentPath.method_46()) return false;
        class_2338 pathTarget = currentPath.method_48();
        if (target.equals(pathTarget)) return true;
        if (!usesAnimalAssistantEdgeUnstuck(mob)) return false;
        return pathTarget != null && pathTarget.method_10262(target) <= 4.0;
    }

    private boolean shouldPauseDogUnstuckNavigation(class_1308 mob) {
        if (!usesAnimalAssistantEdgeUnstuck(mob)) return false;
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(mob.method_5667());
        if (assignment != null && assignment.dogUnstuckPauseTicks > 0) {
            assignment.dogUnstuckPauseTicks--;
            if (assignment.dogUnstuckPauseTicks <= 0) {
                assignment.dogUnstuckProgressTicks = 0;
                assignment.dogUnstuckLastTargetDistanceSq = Double.MAX_VALUE;
            }
            return true;
        }
        return false;
    }

    private class_2338 resolveDogUnstuckOverrideTarget(class_1308 mob, class_2338 target) {
        if (!usesAnimalAssistantEdgeUnstuck(mob)) return target;
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(mob.method_5667());
        class_2338 override = assignment == null ? null : assignment.dogUnstuckOverrideTarget;
        if (override == null) return target;
        // Reaching within 1.5 blocks of the detour ends it and clears the stall counters, so the
        // real target is used again from this call on.
        if (mob.method_24515().method_10262(override) <= 2.25) {
            assignment.dogUnstuckOverrideTarget = null;
            assignment.dogUnstuckOverrideTicks = 0;
            assignment.dogUnstuckTicks = 0;
            assignment.dogUnstuckRerouteTried = false;
            return target;
        }
        // A detour not reached within the 60 calls set by tickDogEdgeUnstuck is dropped. The dog
        // then gets 100 calls at speed 1.20 toward the real target.
        if (--assignment.dogUnstuckOverrideTicks <= 0) {
            assignment.dogUnstuckOverrideTarget = null;
            assignment.dogUnstuckSpeedTicks = 100;
            return target;
        }
        return override;
    }

    private double adjustDogUnstuckSpeed(class_1308 mob, double speed) {
        if (!usesAnimalAssistantEdgeUnstuck(mob)) return speed;
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(mob.method_5667());
        if (assignment != null && assignment.dogUnstuckSpeedTicks > 0) {
            assignment.dogUnstuckSpeedTicks--;
            return 1.20D;
        }
        return speed;
    }

    /**
     * Stall detection for dog assistants. The dog must show no progress for 30 calls, then 12
     * more, before a detour is tried, so the earliest reroute comes after 42 stalled calls. After
     * any reroute or pause, a 20-call cooldown applies.
     */
    private void tickDogEdgeUnstuck(class_1308 mob, class_2338 target) {
        if (!usesAnimalAssistantEdgeUnstuck(mob)) return;
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(mob.method_5667());
        if (assignment == null || target == null || (mob instanceof class_1321 tameable) && tameable.method_6172()) {
            return;
        }
        if (assignment.dogUnstuckCooldown > 0) {
            assignment.dogUnstuckCooldown--;
        }
        assignment.dogUnstuckLastX = mob.method_23317();
        assignment.dogUnstuckLastZ = mob.method_23321();
        double targetDistanceSq = mob.method_24515().method_10262(target);
        // A target more than 4.0 farther in squared distance than last time is treated as a new
        // leg. Counters restart instead of the jump counting as lost progress.
        boolean newFartherTarget = assignment.dogUnstuckLastTargetDistanceSq == Double.MAX_VALUE
                || targetDistanceSq > assignment.dogUnstuckLastTargetDistanceSq + 4.0;
        // Progress means the squared distance fell by more than 0.25 since the previous call.
        // Smaller changes count as standing still.
        boolean makingProgress = targetDistanceSq < assignment.dogUnstuckLastTargetDistanceSq - 0.25;
        if (newFartherTarget) {
            assignment.dogUnstuckProgressTicks = 0;
            assignment.dogUnstuckTicks = 0;
            assignment.dogUnstuckRerouteTried = false;
            assignment.dogUnstuckLastTargetDistanceSq = targetDistanceSq;
            return;
        }
        if (makingProgress) {
            assignment.dogUnstuckProgressTicks = 0;
        } else {
            assignment.dogUnstuckProgressTicks++;
        }
        assignment.dogUnstuckLastTargetDistanceSq = targetDistanceSq;
        // Within 1.5 blocks (2.25 squared) of the target, or when method_24828 is false, all stall
        // tracking is cleared.
        if (targetDistanceSq <= 2.25 || !mob.method_24828()) {
            assignment.dogUnstuckTicks = 0;
            assignment.dogUnstuckRerouteTried = false;
            assignment.dogUnstuckProgressTicks = 0;
            assignment.dogUnstuckLastTargetDistanceSq = Double.MAX_VALUE;
            return;
        }
        if (assignment.dogUnstuckProgressTicks < 30) {
            return;
        }
        assignment.dogUnstuckTicks++;
        if (assignment.dogUnstuckTicks < 12 || assignment.dogUnstuckCooldown > 0) return;
        class_2338 detour = findDogUnstuckDetour((class_3218) mob.method_37908(), mob, target);
        if (detour != null) {
            assignment.dogUnstuckOverrideTarget = detour;
            assignment.dogUnstuckOverrideTicks = 60;
            mob.method_5942().method_6340();
            // The detour path is issued at once, at the boosted speed 1.20, so the dog does not
            // wait for the next moveTowards call.
            mob.method_5942().method_6337(detour.method_10263() + 0.5, detour.method_10264(), detour.method_10260() + 0.5, 1.20D);
        } else {
            mob.method_5942().method_6340();
            // With no reachable detour, the dog stops navigating for 20 calls.
            // shouldPauseDogUnstuckNavigation then resets progress tracking when the pause ends.
            assignment.dogUnstuckPauseTicks = 20;
        }
        assignment.dogUnstuckTicks = 0;
        assignment.dogUnstuckCooldown = 20;
        assignment.dogUnstuckRerouteTried = false;
        assignment.dogUnstuckProgressTicks = 0;
        assignment.dogUnstuckLastTargetDistanceSq = Double.MAX_VALUE;
    }

    private boolean usesAnimalAssistantEdgeUnstuck(class_1308 mob) {
        return mob instanceof class_1493 && ShopAssistantHelper.isDogShopAssistant(mob);
    }

    private final class AnimalAssistantIdleWanderGoal extends class_1352 {
        private final class_1308 assistant;
        private class_2338 targetPos;
        private int startCooldown;

        private AnimalAssistantIdleWanderGoal(class_1308 assistant) {
            this.assistant = assistant;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        private boolean matches(class_1308 mob) {
            return this.assistant == mob;
        }

        @Override
        public boolean method_6264() {
            ShopManager manager = ShopManager.this;
            if (!manager.canAnimalAssistantIdleWander(this.assistant)) {
                return false;
            }
            if (startCooldown > 0) {
                startCooldown--;
                return false;
            }
            // Only 1 in 80 checks may start a wander. After a failed target search, the goal waits
            // 20 checks.
            if (manager.random.nextInt(80) != 0) {
                return false;
            }

            ShopAssistantAssignment assignment = manager.shopAssistantAssignments.get(this.assistant.method_5667());
            if (assignment == null || assignment.flagPos == null) {
                return false;
            }
            class_2338 target = manager.findAnimalAssistantWanderTarget((class_3218) this.assistant.method_37908(), this.assistant, assignment.flagPos.pos);
            if (target == null) {
                startCooldown = 20;
                return false;
            }
            targetPos = target;
            return true;
        }

        @Override
        public boolean method_6266() {
            ShopManager manager = ShopManager.this;
            if (!manager.canAnimalAssistantIdleWander(this.assistant) || this.targetPos == null) {
                return false;
            }
            class_11 path = this.assistant.method_5942().method_6345();
            return path != null && !path.method_46();
        }

        @Override
        public void method_6269() {
            if (this.targetPos == null) return;

            // The assistant is made to stand before the path is issued.
            if (this.assistant instanceof class_1451 cat) {
                ShopManager.this.setCatAssistantStanding(cat);
            } else if (this.assistant instanceof class_1493 dog) {
                ShopManager.this.setDogAssistantStanding(dog);
            }

            this.assistant.method_5942().method_6337(
                    this.targetPos.method_10263() + 0.5,
                this.targetPos.method_10264(),
                this.targetPos.method_10260() + 0.5,
                this.assistant instanceof class_1451 ? 0.85D : 0.80D);
            // After each start, the goal waits 40 to 99 checks before another wander can begin.
            startCooldown = 40 + ShopManager.this.random.nextInt(60);
        }

        @Override
        public void method_6270() {
            this.targetPos = null;
        }
    }

    /**
     * The search looks around the final target first and falls back to points around the dog
     * itself.
     */
    private class_2338 findDogUnstuckDetour(class_3218 world, class_1308 mob, class_2338 finalTarget) {
        class_2338 nearTarget = findReachableAnimalUnstuckPoint(world, mob, finalTarget);
        return nearTarget != null ? nearTarget : findReachableAnimalUnstuckPoint(world, mob, mob.method_24515());
    }

    /**
     * Returns the first hit, so the search prefers the smallest radius, then the four straight
     * directions before diagonals, then the same height before ±1 and ±2. Diagonals at radius r
     * sit at (r, r), so each ring is sampled at 8 points, not every block. At most 120 candidates
     * are checked, each possibly with a path search.
     */
    private class_2338 findReachableAnimalUnstuckPoint(class_3218 world, class_1308 mob, class_2338 center) {
        int[][] directions = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};
        class_2338 mobPos = mob.method_24515();
        for (int radius = 1; radius <= 3; radius++) {
            for (int[] direction : directions) {
                for (int dy : ANIMAL_ASSISTANT_WANDER_VERTICAL_OFFSETS) {
                    class_2338 candidate = center.method_10069(direction[0] * radius, dy, direction[1] * radius);
                    // Candidates within one block of the mob are skipped so the detour actually
                    // moves it.
                    if (candidate.method_10262(mobPos) <= 1.0D) continue;
                    if (!isStandable(world, candidate)) continue;
                    if (!canReachExactPosition(mob, candidate)) continue;
                    return candidate;
                }
            }
        }
        return null;
    }

    private boolean canReachExactPosition(class_1308 mob, class_2338 target) {
        // The path is asked for with range 0 and accepted only when method_21655 holds for it.
        class_11 path = mob.method_5942().method_6348(target, 0);
        return path != null && path.method_21655();
    }

    private void setDogAssistantStanding(class_1493 dog) {
        dog.method_6179(false);
        dog.method_24346(false);
    }

    private void setDogAssistantSitting(class_1493 dog) {
        dog.method_6179(true);
        dog.method_24346(true);
    }

    /**
     * Each pose setter turns the other states off before turning its own on, so two poses are
     * never set at once.
     */
    private void setCatAssistantStanding(class_1451 cat) {
        cat.method_16088(false);
        cat.method_6179(false);
        cat.method_24346(false);
    }

    private void setCatAssistantSitting(class_1451 cat) {
        cat.method_16088(false);
        cat.method_6179(true);
        cat.method_24346(true);
    }

    private void setCatAssistantSleeping(class_1451 cat) {
        cat.method_24346(false);
        cat.method_6179(false);
        cat.method_16088(true);
    }

    private void setFoxAssistantSitting(class_4019 fox) {
        ((FoxEntityInvoker) fox).evneza$setSleeping(false);
        fox.method_18294(true);
    }

    private void setFoxAssistantSleeping(class_4019 fox) {
        fox.method_18294(false);
        ((FoxEntityInvoker) fox).evneza$setSleeping(true);
    }

    // ======================== 释放客人 ========================

    private void releaseVillager(class_1646 villager, VillagerAssignment a) {
        ChairManager.INSTANCE.unseat(villager);
        if (a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) {
                // Order preview and claimed food are cleared before table.release.
                clearOrderPreviewForCustomer((class_3218) villager.method_37908(), table, villager.method_5667());
                releaseClaimedTableFood(table, a.claimedSlot);
                table.release(villager.method_5667());
            }
        }
        villager.method_5673(class_1304.field_6169, class_1799.field_8037);
        clearCustomerStateTags(villager);
        clearAttractionRouteTags(villager);
        // 如果这个客人身上还有评价效果，就不还原它的名字
        if (!villagerReviewEffects.containsKey(villager.method_5667())) {
            // 将名字还原
            if (isShopAssistant(villager)) {
                restoreVillagerBaseIdentity(villager);
            } else {
                restoreCustomName(villager, a.previousCustomName, a.previousCustomNameVisible);
            }
        }
        assignments.remove(villager.method_5667());
        ShopVillagerGoal goal = goals.remove(villager.method_5667());
        if (goal != null) {
            ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6280(goal);
        }
        // Refill is requested last, after this villager's assignment and goal are gone.
        requestFlagCustomerRefill(a.flagPos);
    }

    /**
     * Map cleanup happens even when the villager cannot be found. Entity cleanup runs only if it
     * is found. The world is taken from the assignment's table dimension.
     */
    private void forceReleaseByUuid(MinecraftServer server, UUID uuid) {
        VillagerAssignment a = assignments.remove(uuid);
        if (a != null && a.tablePos != null) {
            TableData table = tables.get(a.tablePos);
            if (table != null) {
                clearOrderPreviewForCustomer(server.method_3847(a.tablePos.dimension), table, uuid);
                releaseClaimedTableFood(table, a.claimedSlot);
                table.release(uuid);
            }
        }
        ShopVillagerGoal goal = goals.remove(uuid);
        class_1646 villager = findVillager(server, uuid);
        if (villager != null) {
            ChairManager.INSTANCE.unseat(villager);
            villager.method_5673(class_1304.field_6169, class_1799.field_8037);
            clearCustomerStateTags(villager);
            clearAttractionRouteTags(villager);

            // 如果这个客人身上还有评价效果，就不还原它的名字
            if (!villagerReviewEffects.containsKey(uuid)) {
                if (isShopAssistant(villager)) {
                    restoreVillagerBaseIdentity(villager);
                } else {
                    // With no assignment, the name is restored with null and false.
                    restoreCustomName(villager, a == null ? null : a.previousCustomName,
                            a != null && a.previousCustomNameVisible);
                }
            }
            if (goal != null) {
                ((MobEntityAccessor) villager).evneza$getGoalSelector().method_6280(goal);
            }
        }
        if (a != null) {
            requestFlagCustomerRefill(a.flagPos);
        }
    }
}
