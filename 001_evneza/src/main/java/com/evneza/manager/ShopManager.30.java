package com.evneza.manager;
import com.evneza.TraderChatterHandler;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Set<UUID> catAssistantOwnerSleepActive = new HashSet<>();
    private final Random random = new Random();

    private boolean tryStartCatAssistantIdleBehavior(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        if (catAssistantOwnerSleepActive.contains(cat.method_5667())
                || assignment.hasCatIdleBehavior()
                || assignment.hasBedRestBehavior()
                || assignment.catIdleCooldown > 0
                || assignment.animalIdleResumeDelay > 0
                || assignment.animalIdleCooldownPending
                || assignment.isInCombat()
                || assignment.isFollowingOrTransitioning()
                || assignment.hasTask()
                || assignment.catMealStage != ShopAssistantAssignment.CatMealStage.NONE) {
            return false;
        }

        WorldPos flagPos = assignment.flagPos;
        // A stored flag counts only if it is in this world and still registered. Otherwise the
        // nearest registered flag replaces it. That result may be null, and null is stored too.
        if (flagPos == null || !flagPos.dimension.equals(world.method_27983()) || !flags.containsKey(flagPos)) {
            flagPos = findNearbyRegisteredFlag(world, cat.method_24515());
            assignment.flagPos = flagPos;
        }

        class_1321 companion = flagPos == null ? null : findNearbyCatAssistantCompanion(world, cat, flagPos);
        // Pick 0, 1 or 2 evenly, but with a companion present half the rolls are forced to 0. That
        // makes a prank 1/2 + 1/2 × 1/3 = 2/3 likely.
        int behavior = random.nextInt(3);
        if (companion != null && random.nextInt(2) == 0) {
            behavior = 0;
        }

        if (behavior == 0) {
            // A prank needs a registered flag. Without one, behavior 0 is rerolled evenly to 1 or
            // 2, so it falls through to the player branches below.
            if (flagPos == null) {
                behavior = 1 + random.nextInt(2);
            } else if (companion != null) {
                beginCatAssistantCompanionPrank(cat, assignment, companion);
                return true;
            } else {
                assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.SEARCHING_COMPANION;
                assignment.catIdleTargetUuid = null;
                assignment.catIdleMoveTarget = null;
                // 3600 ticks is 180 s at 20 ticks per second. It is divisible by 20, so the first
                // search tick already scans for a companion.
                assignment.catIdleTicks = 20 * 180;
                setCatAssistantStanding(cat);
                return true;
            }
        }

        class_3222 player = findNearbyCatAssistantPlayer(world, cat);
        if (player == null) {
            // With nobody in range, the cat waits 200 ticks (10 s) before trying again. No stage
            // is set, so the caller sees false.
            assignment.animalIdleResumeDelay = 200;
            return false;
        } else if (behavior == 2 && !player.method_5715()) {
            assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.FOLLOWING_PLAYER_FOR_HEAD;
            assignment.catIdleTargetUuid = player.method_5667();
            assignment.catIdleTicks = 20 * 60;
            assignment.catIdleSoundCooldown = 0;
            // Only the player behaviors set this 9600-tick (8 min) cooldown. The companion
            // branches above leave it untouched.
            assignment.catIdleCooldown = 20 * 480;
            setCatAssistantStanding(cat);
            TraderChatterHandler.showActionBarLine(player, class_2561.method_43471("evneza.cat_assistant.high_perch_warning"));
            return true;
        } else {
            assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.MOVING_TO_PLAYER_FOR_FISH;
            assignment.catIdleTargetUuid = player.method_5667();
            assignment.catIdleTicks = 20 * 15;
            assignment.catIdleSoundCooldown = 40;
            assignment.catIdleCooldown = 20 * 480;
            setCatAssistantStanding(cat);
            world.method_8396(null, cat.method_24515(), class_3417.field_16438, class_3419.field_15254, 0.75f, 1.0f);
            return true;
        }
    }

    private void beginCatAssistantCompanionPrank(class_1451 cat, ShopAssistantAssignment assignment, class_1321 companion) {
        assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.APPROACHING_COMPANION;
        assignment.catIdleTargetUuid = companion.method_5667();
        assignment.catIdleMoveTarget = null;
        assignment.catIdleTicks = 20 * 20;
        setCatAssistantStanding(cat);
    }

    private class_1321 findNearbyCatAssistantCompanion(class_3218 world, class_1451 cat, WorldPos flagPos) {
        if (flagPos == null || !flagPos.dimension.equals(world.method_27983())) return null;
        // The search box is centred on the flag block, not the cat: 15 blocks out horizontally and
        // 6 vertically.
        class_238 box = new class_238(flagPos.pos).method_1009(15.0, 6.0, 15.0);
        class_1321 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1321 companion : world.method_8390(class_1321.class, box,
                entity -> entity != cat
                        && entity.method_5805()
                        && !entity.method_31481()
                        && entity.method_6181()
                        && (entity instanceof class_1451 || entity instanceof class_1493))) {
            double distance = cat.method_5858(companion);
            // Strict <, so on a tie the first companion found is kept.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = companion;
            }
        }
        return best;
    }

    private class_3222 findNearbyCatAssistantPlayer(class_3218 world, class_1451 cat) {
        class_3222 best = null;
        // Starts at 100, so only players within 10 blocks (squared 100) count. Because the test is
        // <=, a tie goes to the later player in the list.
        double bestDistance = 100.0;
        for (class_3222 player : world.method_18766(candidate -> !candidate.method_7325() && !candidate.method_14239())) {
            double distance = cat.method_5858(player);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = player;
            }
        }
        return best;
    }

    private void tickCatAssistantIdleBehavior(MinecraftServer server, class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        // The flee and search stages do not track a living target; search clears the target UUID.
        // They must run before the target lookup, which ends the behavior when no target is found.
        if (assignment.catIdleStage == ShopAssistantAssignment.CatIdleStage.FLEEING_FROM_COMPANION) {
            tickCatAssistantFleeFromCompanion(world, cat, assignment);
            return;
        }
        if (assignment.catIdleStage == ShopAssistantAssignment.CatIdleStage.SEARCHING_COMPANION) {
            tickCatAssistantSearchCompanion(world, cat, assignment);
            return;
        }

        class_1309 target = findLivingEntity(server, assignment.catIdleTargetUuid);
        // A target that is missing, dead, removed or in another world ends whatever stage is
        // active.
        if (target == null
                || !target.method_5805()
                || target.method_31481()
                || target.method_37908() != world) {
            finishCatAssistantIdleBehavior(cat, assignment);
            return;
        }

        switch (assignment.catIdleStage) {
            case APPROACHING_COMPANION -> tickCatAssistantApproachCompanion(world, cat, target, assignment);
            case COMPANION_EFFECT -> tickCatAssistantCompanionEffect(world, cat, target, assignment);
            case COMPANION_PAUSE -> {
                cat.method_5942().method_6340();
                // Only horizontal speed is zeroed, so the cat still falls or lands normally.
                cat.method_18800(0.0, cat.method_18798().field_1351, 0.0);
                assignment.catIdleTicks--;
                if (assignment.catIdleTicks <= 0) {
                    assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.RETREATING_COMPANION;
                    // The 80-tick retreat starts only after the pause has counted down.
                    assignment.catIdleTicks = 80;
                }
            }
            case RETREATING_COMPANION -> tickCatAssistantRetreatFromCompanion(world, cat, target, assignment);
            case FLEEING_FROM_COMPANION -> tickCatAssistantFleeFromCompanion(world, cat, assignment);
            case MOVING_TO_PLAYER_FOR_FISH -> tickCatAssistantApproachPlayerForFish(world, cat, target, assignment);
            case WAITING_FOR_FISH, BEGGING_PLAYER -> tickCatAssistantBeggingPlayer(world, cat, target, assignment);
            case FOLLOWING_PLAYER_FOR_HEAD -> tickCatAssistantFollowPlayerForHead(world, cat, target, assignment);
            case JUMPING_TO_PLAYER_HEAD -> tickCatAssistantJumpToPlayerHead(world, cat, target, assignment);
            case ON_PLAYER_HEAD -> tickCatAssistantOnPlayerHead(world, cat, target, assignment);
            default -> finishCatAssistantIdleBehavior(cat, assignment);
        }
    }

    private void tickCatAssistantApproachCompanion(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        if (!(target instanceof class_1321)) {
            finishCatAssistantIdleBehavior(cat, assignment);
            return;
        }

        cat.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        // The swat and its sounds fire on the first tick in reach. The 400-tick (20 s) timeout
        // below applies only while the cat is still walking.
        if (isCatAssistantCompanionPrankReach(cat, target)) {
            cat.method_5942().method_6340();
            cat.method_18800(0.0, 0.0, 0.0);
            cat.method_5993().method_6233();
            world.method_8396(null, cat.method_24515(), class_3417.field_14971, class_3419.field_15254, 0.65f, 1.0f);
            world.method_8396(null, cat.method_24515(), class_3417.field_14867, class_3419.field_15254, 0.75f, 1.25f);
            playCatAssistantHarmlessSwat(world, cat, target);
            assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.COMPANION_EFFECT;
            assignment.catIdleTicks = 40;
            return;
        }

        moveTowards(cat, target.method_24515(), 1.2);
        assignment.catIdleTicks--;
        if (assignment.catIdleTicks <= 0) {
            finishCatAssistantIdleBehavior(cat, assignment);
        }
    }

    private boolean isCatAssistantCompanionPrankReach(class_1451 cat, class_1309 target) {
        // Reach needs block heights within 1 of each other and a horizontal distance of at most 3
        // blocks (9 squared). Vertical distance is kept out of the 9.
        int verticalDiff = Math.abs(cat.method_31478() - target.method_31478());
        if (verticalDiff > 1) return false;

        double dx = cat.method_23317() - target.method_23317();
        double dz = cat.method_23321() - target.method_23321();
        return dx * dx + dz * dz <= 9.0;
    }

    private void tickCatAssistantSearchCompanion(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        setCatAssistantStanding(cat);
        WorldPos flagPos = assignment.flagPos;
        if (flagPos == null || !flagPos.dimension.equals(world.method_27983()) || !flags.containsKey(flagPos)) {
            finishCatAssistantIdleBehavior(cat, assignment);
            return;
        }

        // catIdleTicks drops by one each tick, so this scans every 20 ticks. It starts with 3600,
        // 3580 and so on.
        if (assignment.catIdleTicks % 20 == 0) {
            class_1321 companion = findNearbyCatAssistantCompanion(world, cat, flagPos);
            if (companion != null) {
                beginCatAssistantCompanionPrank(cat, assignment, companion);
                return;
            }
        }

        idleAssistantNearFlag(world, cat, assignment);
        assignment.catIdleTicks--;
        if (assignment.catIdleTicks <= 0) {
            finishCatAssistantIdleBehavior(cat, assignment);
        }
    }

    private void playCatAssistantHarmlessSwat(class_3218 world, class_1451 cat, class_1309 target) {
        // The health is read before the hit so the heal below can be capped at what the hit
        // removed, never more than 3.
        float healthBefore = target.method_6032();
        target.method_5643(world.method_48963().method_48820(), 0.0f);
        // Give back any health the zero-damage hit still took.
        if (target.method_6032() < healthBefore) {
            target.method_6025(Math.min(3.0f, healthBefore - target.method_6032()));
        }
        world.method_8421(target, (byte)2);

        class_243 away = target.method_19538().method_1020(cat.method_19538());
        class_243 horizontal = new class_243(away.field_1352, 0.0, away.field_1350);
        // Cat and target can share the same horizontal spot. The push then falls back to +X,
        // because normalizing a near-zero vector has no usable direction.
        if (horizontal.method_37268() < 0.0001) {
            horizontal = new class_243(1.0, 0.0, 0.0);
        }
        horizontal = horizontal.method_1029();
        target.method_5762(horizontal.field_1352 * 0.18, 0.08, horizontal.field_1350 * 0.18);
        target.field_6037 = true;
        world.method_14199(class_2398.field_11204, target.method_23317(), target.method_23323(0.55), target.method_23321(), 1, 0.08, 0.08, 0.08, 0.0);
    }

    private void tickCatAssistantCompanionEffect(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        cat.method_5942().method_6340();
        cat.method_18800(0.0, cat.method_18798().field_1351, 0.0);
        cat.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());

        // Over the 40-tick effect this fires at 40, 35, …, 5, which is 8 times.
        if (assignment.catIdleTicks % 5 == 0) {
            world.method_14199(class_2398.field_11203, target.method_23317(), target.method_23323(0.5), target.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
        }

        assignment.catIdleTicks--;
        if (assignment.catIdleTicks <= 0) {
            world.method_8396(null, cat.method_24515(), class_3417.field_14938, class_3419.field_15254, 0.8f, 1.2f);
            // The flee target is picked here, before the stage changes. The first flee tick
            // therefore already has somewhere to run.
            assignment.catIdleMoveTarget = pickCatAssistantFleeTarget(world, cat);
            assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.FLEEING_FROM_COMPANION;
            assignment.catIdleTicks = 60;
            showCatAssistantCompanionAttackLine(world, cat);
        }
    }

    private void showCatAssistantCompanionAttackLine(class_3218 world, class_1451 cat) {
        class_2561 line = class_2561.method_43469("evneza.cat_assistant.companion_prank", cat.method_5477());
        for (class_3222 player : world.method_18766(candidate -> !candidate.method_7325()
                && !candidate.method_14239()
                && candidate.method_5858(cat) <= 144.0)) {
            TraderChatterHandler.showActionBarLine(player, line);
        }
    }

    private class_2338 pickCatAssistantFleeTarget(class_3218 world, class_1451 cat) {
        class_2338 origin = cat.method_24515();
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Each try lands 4 to 7 blocks away at a random angle. It is tested at the same
            // height, then one block up, then one down.
            double distance = 4.0 + random.nextDouble() * 3.0;
            class_2338 candidate = class_2338.method_49637(
                    cat.method_23317() + Math.cos(angle) * distance,
                    cat.method_23318(),
                    cat.method_23321() + Math.sin(angle) * distance);
            for (int dy : new int[]{0, 1, -1}) {
                class_2338 adjusted = candidate.method_10086(dy);
                if (isStandable(world, adjusted)) return adjusted;
            }
        }
        // After 8 failed tries, the fallback is a random offset of -3..3 on x and z. Nobody checks
        // it for standing room, and it can equal the cat's own block.
        return origin.method_10069(random.nextInt(7) - 3, 0, random.nextInt(7) - 3);
    }

    private void tickCatAssistantFleeFromCompanion(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        setCatAssistantStanding(cat);
        class_2338 target = assignment.catIdleMoveTarget;
        // Smoke puffs stop for the last 20 ticks. From 60 ticks they appear at 60, 55, …, 25,
        // which is 8 bursts.
        if (assignment.catIdleTicks > 20 && assignment.catIdleTicks % 5 == 0) {
            world.method_14199(class_2398.field_11201, cat.method_23317(), cat.method_23323(0.65), cat.method_23321(), 2, 0.22, 0.18, 0.22, 0.02);
        }
        // Once within 1.5 blocks (2.25 squared) of the spot, a fresh spot is picked. The cat keeps
        // darting about until the 60 ticks run out.
        if (target == null || cat.method_24515().method_10262(target) <= 2.25) {
            assignment.catIdleMoveTarget = pickCatAssistantFleeTarget(world, cat);
            target = assignment.catIdleMoveTarget;
        }

        moveTowards(cat, target, 1.5);
        assignment.catIdleTicks--;
        if (assignment.catIdleTicks <= 0) {
            finishCatAssistantIdleBehavior(cat, assignment);
        }
    }

    private void tickCatAssistantRetreatFromCompanion(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        class_243 away = cat.method_19538().method_1020(target.method_19538());
        away = new class_243(away.field_1352, 0.0, away.field_1350);
        if (away.method_1027() < 0.01) {
            away = new class_243(1.0, 0.0, 0.0);
        }
        away = away.method_1029();
        // The goal is 4 blocks from the target on the side away from it, measured on the
        // horizontal plane only.
        class_243 retreatPos = target.method_19538().method_1019(away.method_1021(4.0));
        moveTowards(cat, class_2338.method_49638(retreatPos), 1.2);
        // This reaches 3.5 blocks away (12.25 squared). Because of short-circuiting, the tick
        // counter is not decremented on the tick the distance check passes.
        if (cat.method_5858(target) >= 12.25 || --assignment.catIdleTicks <= 0) {
            finishCatAssistantIdleBehavior(cat, assignment);
        }
    }

    private void tickCatAssistantApproachPlayerForFish(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        if (!(target instanceof class_3222 player) || player.method_14239() || player.method_7325() || player.method_37908() != world) {
            finishCatAssistantIdleBehavior(cat, assignment);
            return;
        }

        setCatAssistantStanding(cat);
        cat.method_5988().method_20248(player.method_23317(), player.method_23320(), player.method_23321());
        // The cat stops and sits once within 1.5 blocks. Begging then gets a fresh 1200 ticks (60
        // s).
        if (cat.method_5858(player) <= 2.25) {
            cat.method_5942().method_6340();
            setCatAssistantSitting(cat);
            TraderChatterHandler.showActionBarLine(player, class_2561.method_43471("evneza.cat_assistant.begging_fish"));
            assignment.catIdleTicks = 20 * 60;
            assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.WAITING_FOR_FISH;
            return;
        }

        moveTowards(cat, player.method_24515(), 1.2);
        if (--assignment.catIdleTicks <= 0) {
            finishCatAssistantIdleBehavior(cat, assignment);
        }
    }

    private void tickCatAssistantBeggingPlayer(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        if (!(target instanceof class_3222 player)) {
            finishCatAssistantIdleBehavior(cat, assignment);
            return;
        }

        setCatAssistantSitting(cat);
        cat.method_5942().method_6340();
        cat.method_18800(0.0, cat.method_18798().field_1351, 0.0);
        cat.method_5988().method_20248(player.method_23317(), player.method_23320(), player.method_23321());

        if (assignment.catIdleTicks % 5 == 0) {
            world.method_14199(class_2398.field_29645, cat.method_23317(), cat.method_23318() + 0.45, cat.method_23321(), 1, 0.18, 0.18, 0.18, 0.0);
        }
        if (assignment.catIdleTicks % 40 == 0) {
            TraderChatterHandler.showActionBarLine(player, class_2561.method_43471("evneza.cat_assistant.begging_fish"));
        }
        // The sound resets to 40 and plays again once the count passes 0, so it repeats every 41
        // ticks.
        if (assignment.catIdleSoundCooldown <= 0) {
            world.method_8396(null, cat.method_24515(), class_3417.field_16438, class_3419.field_15254, 0.75f, 1.0f);
            assignment.catIdleSoundCooldown = 40;
        } else {
            assignment.catIdleSoundCooldown--;
        }

        // A feeding step that returns true skips the countdown for this tick.
        if (tickCatAssistantFishFeeding(world, cat, assignment, player)) return;

        if (--assignment.catIdleTicks <= 0) {
            finishCatAssistantIdleBehavior(cat, assignment);
        }
    }

    private void tickCatAssistantFollowPlayerForHead(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        if (!(target instanceof class_3222 player)) {
            finishCatAssistantIdleBehavior(cat, assignment);
            return;
        }

        setCatAssistantStanding(cat);
        cat.method_5988().method_20248(player.method_23317(), player.method_23320(), player.method_23321());
        if (assignment.catIdleTicks % 5 == 0) {
            world.method_14199(class_2398.field_29643, cat.method_23317(), cat.method_23323(0.65), cat.method_23321(), 2, 0.22, 0.22, 0.22, 0.02);
        }

        // Beyond 2.5 blocks (6.25 squared) the cat walks. Closer in, horizontal speed is damped to
        // 35% each tick and vertical speed is kept.
        if (cat.method_5858(player) > 6.25) {
            moveTowards(cat, player.method_24515(), 1.2);
        } else {
            cat.method_5942().method_6340();
            cat.method_18799(cat.method_18798().method_18805(0.35, 1.0, 0.35));
        }

        if (--assignment.catIdleTicks <= 0) {
            finishCatAssistantIdleBehavior(cat, assignment);
        }
    }

    private void beginCatAssistantJumpToPlayerHead(class_3218 world, class_1451 cat, class_3222 player, ShopAssistantAssignment assignment) {
        assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.JUMPING_TO_PLAYER_HEAD;
        assignment.catIdleTargetUuid = player.method_5667();
        assignment.catIdleTicks = 8;
        assignment.catIdleSoundCooldown = 0;
        cat.method_5942().method_6340();
        cat.method_5875(true);
        cat.method_24346(true);
        cat.method_6179(true);
        cat.method_18800(0.0, 0.35, 0.0);
        world.method_8396(null, cat.method_24515(), class_3417.field_14741, class_3419.field_15254, 0.75f, 1.05f);
    }

    private void tickCatAssistantJumpToPlayerHead(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        if (!(target instanceof class_3222 player)) {
            finishCatAssistantIdleBehavior(cat, assignment);
            return;
        }

        cat.method_5875(true);
        cat.method_24346(true);
        cat.method_6179(true);
        class_243 head = getCatAssistantHeadRidePos(player, false);
        // Each tick closes 35% of the remaining gap to the head point. After 8 ticks, 0.65^8 ≈
        // 0.03 of the first gap is left.
        cat.method_33574(cat.method_19538().method_35590(head, 0.35));
        cat.method_18800(0.0, 0.18, 0.0);

        if (--assignment.catIdleTicks <= 0) {
            assignment.catIdleStage = ShopAssistantAssignment.CatIdleStage.ON_PLAYER_HEAD;
            assignment.catIdleTicks = 0;
            assignment.catIdleSoundCooldown = 0;
            // The anchor is where the player stood when the cat landed. catIdleTicks now counts up
            // from 0 instead of down.
            assignment.catHeadRideAnchorX = player.method_23317();
            assignment.catHeadRideAnchorY = player.method_23318();
            assignment.catHeadRideAnchorZ = player.method_23321();
            assignment.catHeadRideFastMoveTicks = 0;
        }
    }

    private void tickCatAssistantOnPlayerHead(class_3218 world, class_1451 cat, class_1309 target, ShopAssistantAssignment assignment) {
        if (!(target instanceof class_3222 player)) {
            finishCatAssistantHeadRide(world, cat, assignment, null, false);
            return;
        }
        // Sneaking always drops the cat, whatever the fall check says.
        if (player.method_5715() || shouldCatAssistantFallFromHead(player, assignment)) {
            finishCatAssistantHeadRide(world, cat, assignment, player, false);
            return;
        }

        cat.method_5875(true);
        cat.method_18800(0.0, 0.0, 0.0);
        // The pose switches after 2400 ticks (120 s) on the head. The head position switches after
        // 40 ticks.
        setCatAssistantHeadRidePose(cat, assignment.catIdleTicks >= 20 * 120);
        class_243 head = getCatAssistantHeadRidePos(player, assignment.catIdleTicks >= 40);
        cat.method_5814(head.field_1352, head.field_1351, head.field_1350);
        // The effect lasts only 6 ticks and is renewed every tick, so it runs out within 6 ticks
        // after the ride ends.
        player.method_6092(new class_1293(class_1294.field_5909, 6, 0, false, false, true));
        tickCatAssistantHeadRideEffects(world, cat, assignment);
        assignment.catIdleTicks++;
    }
}
