package com.evneza.manager;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1548;
import net.minecraft.class_1588;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5354;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Map<UUID, Integer> retreatAggroSuppressedUntil = new HashMap<>();
    private final Random random = new Random();
    private int tickCounter = 0;

    private static final int[][] TABLE_RING_OFFSETS = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1},
        {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };

    private boolean tickDogAssistantCombat(MinecraftServer server, class_3218 world, class_1493 dog, ShopAssistantAssignment assignment) {
        class_1309 target = findLivingEntity(server, assignment.attackTargetUuid);
        // Any invalid target ends combat with false, meaning combat did not handle this tick. A
        // true return means the assistant's tick was consumed here.
        if (target == null || target instanceof class_1657 || isShopAssistant(target) || !target.method_5805() || target.method_31481() || target.method_37908() != world) {
            clearAssistantCombat(dog, assignment);
            return false;
        }
        // A distanceSq above 400.0 means the owner is more than 20 blocks away. Combat is dropped
        // and following resumes, but the tick still counts as handled.
        if (assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE) {
            class_3222 owner = assignment.followOwnerUuid == null ? null : server.method_3760().method_14602(assignment.followOwnerUuid);
            if (owner == null || owner.method_14239() || owner.method_7325()
                || owner.method_51469() != world || dog.method_5858(owner) > 400.0) {
                clearAssistantCombat(dog, assignment);
                tickActiveAssistantFollow(server, dog, assignment);
                return true;
            }
        }
        // The threshold is at or below 20% of method_6063. For example, 20 gives 4 or less.
        if (isAssistantCriticallyInjured(dog)) {
            beginAssistantRetreat(dog, assignment, target.method_24515());
            return true;
        }
        // An enderman target is dropped once tickCounter passes attackHitDeadlineTick. Every
        // landed hit pushes the deadline 80 ticks further out.
        boolean endermanTarget = target.method_5864() == class_1299.field_6091;
        if (endermanTarget && tickCounter >= assignment.attackHitDeadlineTick) {
            clearAssistantCombat(dog, assignment);
            return false;
        }
        // From level 30 on, a 200-tick lifesteal window opens only when both the previous window
        // and its cooldown have run out.
        if (assignment.level >= 30 && assignment.dogLifestealTicks <= 0 && assignment.dogLifestealCooldown <= 0) {
            assignment.dogLifestealTicks = 200;
            assignment.dogLifestealSoundTicks = 0;
        }
        dog.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        // The cooldowns do not count down during windup. The 20-tick attackCooldown set after the
        // strike therefore starts only once damage is dealt.
        if (assignment.attackWindupTicks > 0) {
            dog.method_5942().method_6340();
            if (!tickAnimalAssistantAttackWindup(dog, target, assignment)) {
                return true;
            }
            float damage = getAssistantSwordDamage(assignment.level);
            boolean damaged = target.method_5643(world.method_48963().method_48812(dog), damage);
            if (damaged) {
                applyAnimalAssistantAttackKnockback(dog, target);
            }
            if (damaged && assignment.level >= 20) {
                CustomCombatManager.INSTANCE.triggerWolfBite(target, dog);
            }
            if (damaged && endermanTarget) {
                assignment.attackHitDeadlineTick = tickCounter + 80;
            }
            if (assignment.dogAttackGrowlCooldown <= 0) {
                world.method_8396(null, dog.method_24515(), class_3417.field_14575, class_3419.field_15254, 0.8F, 1.0F);
                assignment.dogAttackGrowlCooldown = 60;
            }
            world.method_14199(class_2398.field_11227, target.method_23317(), target.method_23323(0.5), target.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            world.method_14199(class_2398.field_11205, target.method_23317(), target.method_23323(0.6), target.method_23321(), 5, 0.2, 0.2, 0.2, 0.1);
            assignment.attackCooldown = 20;
            return true;
        }
        double distanceSq = dog.method_5858(target);
        if (assignment.attackCooldown > 0) {
            assignment.attackCooldown--;
        }
        if (assignment.dogAttackGrowlCooldown > 0) {
            assignment.dogAttackGrowlCooldown--;
        }
        // Within a distanceSq of 9.0 (3 blocks), the assistant swings, hops and sets a 4-tick
        // windup. The windup ticks down 3, 2, 1, 0, so damage lands on the fourth following tick.
        if (distanceSq <= 9.0) {
            dog.method_5942().method_6340();
            if (assignment.attackCooldown <= 0) {
                dog.method_23667(class_1268.field_5808, true);
                applyAnimalAssistantAttackHop(dog, target);
                assignment.attackWindupTicks = 4;
            }
        } else {
            moveTowards(dog, target.method_24515(), 1.2);
        }
        return true;
    }

    private void applyAnimalAssistantAttackHop(class_1308 assistant, class_1309 target) {
        class_243 direction = target.method_19538().method_1020(assistant.method_19538());
        class_243 horizontal = new class_243(direction.field_1352, 0.0, direction.field_1350);
        // When the two positions nearly coincide (squared horizontal length under 0.0001), a
        // vector from the assistant's method_36454 is used instead. This keeps the next step from
        // working on a zero-length vector.
        if (horizontal.method_37268() < 0.0001) {
            horizontal = class_243.method_1030(0.0F, assistant.method_36454());
        }
        horizontal = horizontal.method_1029();
        assistant.method_18800(
            horizontal.field_1352 * 0.22,
            assistant.method_24828() ? 0.28 : Math.max(assistant.method_18798().field_1351, 0.12),
            horizontal.field_1350 * 0.22
        );
        assistant.field_6037 = true;
    }

    private void applyAnimalAssistantAttackKnockback(class_1308 assistant, class_1309 target) {
        class_243 away = target.method_19538().method_1020(assistant.method_19538());
        class_243 horizontal = new class_243(away.field_1352, 0.0, away.field_1350);
        if (horizontal.method_37268() < 0.0001) {
            horizontal = class_243.method_1030(0.0F, assistant.method_36454());
        }
        horizontal = horizontal.method_1029();
        target.method_5762(horizontal.field_1352 * 0.22, 0.08, horizontal.field_1350 * 0.22);
        target.field_6037 = true;
    }

    /**
     * This returns true only on the tick the windup reaches zero. The reset to 0 keeps the counter
     * from going negative.
     */
    private boolean tickAnimalAssistantAttackWindup(class_1308 assistant, class_1309 target, ShopAssistantAssignment assignment) {
        assistant.method_5942().method_6340();
        assistant.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        if (assignment.attackWindupTicks > 0) {
            assignment.attackWindupTicks--;
        }
        if (assignment.attackWindupTicks > 0) {
            return false;
        }
        assignment.attackWindupTicks = 0;
        return true;
    }

    private boolean tickCatAssistantCombat(MinecraftServer server, class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        // During a leap windup or an active leap, the stored leap target is used instead of
        // attackTargetUuid. This keeps the leap on the entity it began on.
        boolean leapingOrWindingUp = assignment.catLeapTicks > 0 || assignment.catLeapWindupTicks > 0;
        UUID targetUuid = leapingOrWindingUp && assignment.catLeapTargetUuid != null
            ? assignment.catLeapTargetUuid
            : assignment.attackTargetUuid;
        class_1309 target = findLivingEntity(server, targetUuid);
        if (target == null || target instanceof class_1657 || isShopAssistant(target) || !target.method_5805() || target.method_31481() || target.method_37908() != world) {
            // The leap is finished even when the target is gone. This undoes the two flags set
            // true when the leap started and moves the cat out. The target may be null here, and
            // finishCatAssistantLeap then uses the cat's own position.
            if (leapingOrWindingUp) {
                finishCatAssistantLeap(world, cat, target, assignment);
            }
            clearAssistantCombat(cat, assignment);
            return false;
        }
        boolean activeLeap = assignment.catLeapTicks > 0;
        // The owner range check is skipped while a leap is active, so moving away from the owner
        // cannot break a leap midway.
        if (!activeLeap && assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE) {
            class_3222 owner = assignment.followOwnerUuid == null ? null : server.method_3760().method_14602(assignment.followOwnerUuid);
            if (owner == null || owner.method_14239() || owner.method_7325()
                || owner.method_51469() != world || cat.method_5858(owner) > 400.0) {
                clearAssistantCombat(cat, assignment);
                tickActiveAssistantFollow(server, cat, assignment);
                return true;
            }
        }
        if (isAssistantCriticallyInjured(cat)) {
            beginAssistantRetreat(cat, assignment, target.method_24515());
            return true;
        }
        if (assignment.catLeapTicks > 0 || assignment.catLeapWindupTicks > 0) {
            tickCatAssistantLeap(world, cat, target, assignment);
            return true;
        }
        cat.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        double distanceSq = cat.method_5858(target);
        if (assignment.attackWindupTicks > 0) {
            cat.method_5942().method_6340();
            if (!tickAnimalAssistantAttackWindup(cat, target, assignment)) {
                return true;
            }
            float damage = getAssistantSwordDamage(assignment.level);
            boolean damaged = target.method_5643(world.method_48963().method_48812(cat), damage);
            if (damaged) {
                applyAnimalAssistantAttackKnockback(cat, target);
            }
            if (damaged && assignment.level >= 20) {
                CustomCombatManager.INSTANCE.triggerScratchEchoes(target, cat, damage);
            }
            world.method_8396(null, cat.method_24515(), class_3417.field_14840, class_3419.field_15254, 0.7F, 1.15F);
            playCatAssistantFlopSound(world, target);
            world.method_14199(class_2398.field_11227, target.method_23317(), target.method_23323(0.5), target.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            assignment.attackCooldown = 20;
            return true;
        }
        // The leap needs level 30, an expired leap cooldown and a distanceSq within 64.0 (8
        // blocks). It returns before attackCooldown is decremented.
        if (assignment.level >= 30 && assignment.catLeapCooldown <= 0 && distanceSq <= 64.0) {
            assignment.catLeapTargetUuid = target.method_5667();
            assignment.catLeapWindupTicks = 8;
            cat.method_5942().method_6340();
            cat.method_18800(0.0, 0.25, 0.0);
            world.method_8396(null, cat.method_24515(), class_3417.field_15091, class_3419.field_15254, 0.9F, 1.0F);
            return true;
        }
        if (assignment.attackCooldown > 0) {
            assignment.attackCooldown--;
        }
        if (distanceSq <= 9.0) {
            cat.method_5942().method_6340();
            if (assignment.attackCooldown <= 0) {
                cat.method_23667(class_1268.field_5808, true);
                applyAnimalAssistantAttackHop(cat, target);
                assignment.attackWindupTicks = 4;
            }
        } else {
            moveTowards(cat, target.method_24515(), 1.2);
        }
        return true;
    }

    private void playCatAssistantFlopSound(class_3218 world, class_1309 target) {
        world.method_8396(null, target.method_24515(), class_3417.field_14563, class_3419.field_15254,
            0.75F, 1.1F + this.random.nextFloat() * 0.2F);
    }

    /**
     * The 8-tick windup keeps chasing the target. When it ends, the 100-tick leap starts and the
     * 1200-tick cooldown is set at the same moment.
     */
    private void tickCatAssistantLeap(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        if (assignment.catLeapWindupTicks > 0) {
            moveTowards(cat, target.method_24515(), 1.2);
            assignment.catLeapWindupTicks--;
            if (assignment.catLeapWindupTicks <= 0) {
                assignment.catLeapTicks = 100;
                assignment.catLeapCooldown = 1200;
                cat.method_5648(true);
                cat.method_5875(true);
                cat.method_5942().method_6340();
            }
            return;
        }
        if (!target.method_5805() || target.method_31481()) {
            finishCatAssistantLeap(world, cat, target, assignment);
            clearAssistantCombat(cat, assignment);
            return;
        }

        // Each leap tick pins the cat 0.45 above the target and zeroes its motion, so it rides the
        // target instead of following physics.
        cat.method_5814(target.method_23317(), target.method_23318() + 0.45D, target.method_23321());
        cat.method_18800(0.0, 0.0, 0.0);
        // A hit lands whenever catLeapTicks is a multiple of 20. From 100 these are 100, 80, 60,
        // 40 and 20, so five hits. The count reaches 0 only after the decrement, which ends the
        // leap.
        if (assignment.catLeapTicks % 20 == 0) {
            world.method_14199(class_2398.field_11203, target.method_23317(), target.method_23323(0.5), target.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            world.method_8396(null, target.method_24515(), class_3417.field_14693, class_3419.field_15254, 0.75F, 1.15F);
            playCatAssistantFlopSound(world, target);
            float damage = getAssistantSwordDamage(assignment.level);
            boolean damaged = target.method_5643(world.method_48963().method_48812(cat), damage);
            if (damaged && assignment.level >= 20) {
                CustomCombatManager.INSTANCE.triggerScratchEchoes(target, cat, damage);
            }
            if (!target.method_5805() || target.method_31481()) {
                finishCatAssistantLeap(world, cat, target, assignment);
                clearAssistantCombat(cat, assignment);
                return;
            }
        }
        assignment.catLeapTicks--;
        if (assignment.catLeapTicks <= 0) {
            finishCatAssistantLeap(world, cat, target, assignment);
        }
    }

    private void finishCatAssistantLeap(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        // The cat reappears near the target only if the target exists in this world. Otherwise it
        // reappears near its own position.
        class_2338 origin = target != null && target.method_37908() == world ? target.method_24515() : cat.method_24515();
        class_2338 reappear = findCatAssistantReappearPos(world, origin);
        cat.method_5648(false);
        cat.method_5875(false);
        cat.method_5808(reappear.method_10263() + 0.5, reappear.method_10264(), reappear.method_10260() + 0.5, cat.method_36454(), cat.method_36455());
        cat.method_18800(0.0, 0.0, 0.0);
        assignment.catLeapTicks = 0;
        assignment.catLeapWindupTicks = 0;
        assignment.catLeapTargetUuid = null;
        world.method_14199(class_2398.field_43379, cat.method_23317(), cat.method_23318() + 0.45, cat.method_23321(), 12, 0.25, 0.25, 0.25, 0.02);
    }

    /**
     * The eight offsets times 3 give spots 3 blocks away, axes first, then diagonals. A candidate
     * sits one block above the surface and needs two clear, fluid-free blocks. The fallback above
     * origin is not checked.
     */
    private class_2338 findCatAssistantReappearPos(class_3218 world, class_2338 origin) {
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 ground = origin.method_10069(offset[0] * 3, 0, offset[1] * 3);
            class_2338 standPos = world.method_8598(class_2902.class_2903.field_13203, ground);
            class_2338 candidate = standPos.method_10084();
            if (isSafeAssistantFollowTeleportPos(world, standPos)
                && world.method_8320(candidate).method_26220(world, candidate).method_1110()
                && world.method_8320(candidate.method_10084()).method_26220(world, candidate.method_10084()).method_1110()
                && world.method_8316(candidate).method_15769()
                && world.method_8316(candidate.method_10084()).method_15769()) {
                return candidate;
            }
        }
        return world.method_8598(class_2902.class_2903.field_13203, origin).method_10084();
    }

    private void beginAssistantRetreat(class_1308 assistant, ShopAssistantAssignment assignment, class_2338 threatPos) {
        // Cat idle behaviour, foraging and combat are all cancelled before fleeing, so no other
        // state drives the assistant during its 60 flee ticks.
        if (assistant instanceof class_1451 cat && assignment.hasCatIdleBehavior()) {
            cancelCatAssistantIdleBehavior(cat, assignment);
        }
        clearAssistantForage(assistant, assignment);
        clearAssistantCombat(assistant, assignment);
        assignment.shieldTicks = 0;
        assignment.criticalRetreatStarted = true;
        assignment.fleeTicks = 60;
        // With no threat position, the cat flees from the block one step in +x.
        assignment.fleeFromPos = threatPos == null ? assistant.method_24515().method_10069(1, 0, 0).method_10062() : threatPos.method_10062();
        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        assistant.method_5942().method_6340();
        clearMobAggroFromRetreatingAssistant(assistant);
    }

    private void clearMobAggroFromRetreatingAssistant(class_1308 assistant) {
        if (!(assistant.method_37908() instanceof class_3218 world)) {
            return;
        }
        // Only mobs within 48 blocks that currently target the assistant, or hold it in
        // method_6065, have their aggro cleared.
        class_238 searchBox = assistant.method_5829().method_1014(48.0);
        for (class_1308 mob : world.method_8390(class_1308.class, searchBox,
            entity -> entity != assistant && (entity.method_5968() == assistant || entity.method_6065() == assistant))) {
            clearMobAggroFromAssistant(mob, assistant);
        }
    }

    public boolean shouldMobIgnoreRetreatingAssistant(class_1308 mob, class_1309 target) {
        if (!(target instanceof class_1308 assistant) || !isShopAssistant(assistant) || mob == assistant) {
            return false;
        }
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(assistant.method_5667());
        return assignment != null && assignment.fleeTicks > 0;
    }

    public void clearMobAggroFromAssistant(class_1308 mob, class_1309 assistant) {
        if (assistant instanceof class_1308 mobAssistant) {
            ShopAssistantAssignment assignment = shopAssistantAssignments.get(mobAssistant.method_5667());
            if (assignment != null && assignment.fleeTicks > 0) {
                // Suppression runs until the assistant's remaining flee ticks end. It is recorded
                // only while the assistant is fleeing. Targets are cleared either way.
                retreatAggroSuppressedUntil.put(mob.method_5667(), tickCounter + assignment.fleeTicks);
            }
        }
        if (mob.method_5968() == assistant) {
            mob.method_5980(null);
        }
        if (mob.method_6065() == assistant) {
            mob.method_6015(null);
        }
        if (mob instanceof class_5354 angerable
            && assistant.method_5667().equals(angerable.method_29508())) {
            angerable.method_29922();
        }
    }

    private void tickAssistantRetreat(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        if (assignment.fleeFromPos != null) {
            // The retreat spot is recomputed from the current position every tick, so the
            // assistant keeps moving away.
            class_2338 retreatPos = findAssistantRetreatSpot(world, assistant.method_24515(), assignment.fleeFromPos);
            moveTowards(assistant, retreatPos, 0.72);
        }
        assignment.fleeTicks--;
        if (assignment.fleeTicks <= 0) {
            assignment.fleeTicks = 0;
            assignment.fleeFromPos = null;
        }
    }

    private class_2338 findAssistantRetreatSpot(class_3218 world, class_2338 assistantPos, class_2338 threatPos) {
        // Each step is the sign of the offset from the threat on that axis. If both are 0, the
        // step defaults to +z. The preferred spot is 6 blocks out, diagonal when both axes differ.
        int stepX = Integer.compare(assistantPos.method_10263() - threatPos.method_10263(), 0);
        int stepZ = Integer.compare(assistantPos.method_10260() - threatPos.method_10260(), 0);
        if (stepX == 0 && stepZ == 0) {
            stepZ = 1;
        }
        class_2338 preferred = assistantPos.method_10069(stepX * 6, 0, stepZ * 6);
        if (isStandable(world, preferred)) {
            return preferred;
        }
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 candidate = assistantPos.method_10069(offset[0] * 3, 0, offset[1] * 3);
            if (isStandable(world, candidate)) {
                return candidate;
            }
        }
        // With no standable spot, the assistant keeps its own position.
        return assistantPos;
    }

    private void clearAssistantCombat(class_1308 assistant, ShopAssistantAssignment assignment) {
        assignment.clearCombat();
        // This staggers the next scan to 0..19 ticks by entity id, so assistants do not all rescan
        // on one tick. Example: tick 37, id 5 gives 42 mod 20 = 2. floorMod keeps the result
        // non-negative.
        assignment.combatScanCooldown = Math.floorMod(tickCounter + assistant.method_5628(), 20);
        // The hand is kept while fleeing or carrying a stack, so clearing combat never drops
        // carried goods.
        if (assignment.fleeTicks <= 0 && assignment.carriedStack.method_7960()) {
            assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        }
    }

    private boolean isAssistantCriticallyInjured(class_1308 assistant) {
        return assistant.method_6032() <= assistant.method_6063() * 0.2F;
    }

    private class_2338 findAssistantThreatPos(MinecraftServer server, class_1308 assistant, ShopAssistantAssignment assignment) {
        class_1309 target = findLivingEntity(server, assignment.attackTargetUuid);
        if (target != null && target.method_37908() == assistant.method_37908()) {
            return target.method_24515();
        }
        // With no live target in the same world, the last flee-from position is used, else one
        // block in +x.
        return assignment.fleeFromPos == null
            ? assistant.method_24515().method_10069(1, 0, 0)
            : assignment.fleeFromPos;
    }

    private void acquireNearbyHostileForFollowingAssistant(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assignment.isInCombat()) {
            return;
        }
        // Scanning runs every 20 ticks. The box is 8 horizontal by 4 vertical. Only hostiles
        // strictly within 8 blocks (distanceSq below 64) are chosen, the nearest winning.
        if (assignment.combatScanCooldown > 0) {
            assignment.combatScanCooldown--;
            return;
        }
        assignment.combatScanCooldown = 20;
        class_238 box = assistant.method_5829().method_1009(8.0, 4.0, 8.0);
        class_1588 nearest = null;
        double nearestDistanceSq = 64.0;
        for (class_1588 hostile : world.method_8390(class_1588.class, box,
            entity -> entity.method_5805()
                && !entity.method_31481()
                && entity.method_5864() != class_1299.field_6050
                && entity.method_5864() != class_1299.field_6091
                && !(entity.method_5864() == class_1299.field_22281 && isFollowingOwnerWearingGold(world, assignment)))) {
            double distanceSq = assistant.method_5858(hostile);
            if (distanceSq < nearestDistanceSq) {
                nearest = hostile;
                nearestDistanceSq = distanceSq;
            }
        }
        if (nearest != null) {
            assignment.attackTargetUuid = nearest.method_5667();
            assignment.attackCooldown = 0;
            // Any new target gets the same 80-tick hit deadline as an enderman target.
            assignment.attackHitDeadlineTick = tickCounter + 80;
        }
    }

    public void onCreeperFuseStarted(class_1548 creeper) {
        if (!(creeper.method_37908() instanceof class_3218 world) || !creeper.method_5805() || creeper.method_31481()) {
            return;
        }
        class_238 searchBox = creeper.method_5829().method_1014(3.0);
        // The 3.0 box is narrowed by the strict distanceSq below 9.0, so only assistants within 3
        // blocks react.
        for (class_1646 assistant : world.method_8390(class_1646.class, searchBox,
            entity -> isShopAssistant(entity) && entity.method_5805() && !entity.method_31481() && entity.method_5858(creeper) < 9.0)) {
            // An assistant without an assignment gets a fresh one. Its level is then whatever a
            // new assignment starts at, which startAssistantShield checks.
            ShopAssistantAssignment assignment = shopAssistantAssignments.computeIfAbsent(
                assistant.method_5667(), uuid -> new ShopAssistantAssignment()
            );
            // The creeper becomes the target only if the 200-tick shield actually starts.
            if (startAssistantShield(world, assistant, assignment, 200)) {
                assignment.attackTargetUuid = creeper.method_5667();
                assignment.attackHitDeadlineTick = tickCounter + 80;
            }
        }
    }

    private boolean startAssistantShield(class_3218 world, class_1646 assistant, ShopAssistantAssignment assignment, int durationTicks) {
        // The shield needs level 20 or more, no cooldown, no running shield and no critical
        // injury.
        if (assignment.level < 20 || assignment.shieldCooldown > 0 || assignment.shieldTicks > 0 || isAssistantCriticallyInjured(assistant)) {
            return false;
        }
        // A running serve task is interrupted so it cannot compete with the shield.
        if (assignment.hasTask()) {
            interruptAssistantServeTask(world, assistant, assignment, true);
        }
        clearAssistantForage(assistant, assignment);
        assignment.shieldTicks = durationTicks;
        assignment.attackCooldown = 0;
        assistant.method_5942().method_6340();
        assistant.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8255));
        return true;
    }
}
