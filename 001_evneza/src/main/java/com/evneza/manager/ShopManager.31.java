package com.evneza.manager;
import com.evneza.TraderChatterHandler;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.mixin.FoxEntityInvoker;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2488;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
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
     * Decides whether the cat drops off the player's head. The idle case needs at least 40 idle
     * ticks with pitch of 55 or more, and it returns before the anchor below is refreshed.
     */
    private boolean shouldCatAssistantFallFromHead(class_3222 player, ShopAssistantAssignment assignment) {
        int headIdleTicks = assignment.catIdleTicks;
        if (headIdleTicks >= 40 && player.method_36455() >= 55f) {
            return true;
        }

        // Movement is measured against the position stored on the previous call, so each call sees
        // one step of travel.
        double dx = player.method_23317() - assignment.catHeadRideAnchorX;
        double dy = player.method_23318() - assignment.catHeadRideAnchorY;
        double dz = player.method_23321() - assignment.catHeadRideAnchorZ;
        double movedSq = dx * dx + dy * dy + dz * dz;
        assignment.catHeadRideAnchorX = player.method_23317();
        assignment.catHeadRideAnchorY = player.method_23318();
        assignment.catHeadRideAnchorZ = player.method_23321();
        // More than 1 block in a single step, such as a teleport or a fast fall, drops the cat at
        // once.
        if (movedSq > 1.0D) return true;
        // 0.003025 is 0.055 squared, so any step longer than 0.055 blocks counts as moving. Moving
        // adds 1 and standing still removes 2, floored at 0. Six moving steps in a row reach the
        // limit, but alternating move and still never builds up.
        if (movedSq > 0.003025D) assignment.catHeadRideFastMoveTicks++;
        else assignment.catHeadRideFastMoveTicks = Math.max(0, assignment.catHeadRideFastMoveTicks - 2);
        return assignment.catHeadRideFastMoveTicks >= 6;
    }

    /**
     * The other two flags are always set opposite to the lying flag.
     */
    private void setCatAssistantHeadRidePose(class_1451 cat, boolean lying) {
        cat.method_16088(lying);
        cat.method_24346(!lying);
        cat.method_6179(!lying);
    }

    /**
     * Stages follow catIdleTicks. Hearts show from 800 to 999, smoke from 1600 to 1799, and lying
     * starts at 2400. At 20 ticks per second that is 40 s, 80 s and 120 s.
     */
    private void tickCatAssistantHeadRideEffects(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        int headIdleTicks = assignment.catIdleTicks;
        boolean heartStage = headIdleTicks >= 800 && headIdleTicks < 1000;
        boolean smokeStage = headIdleTicks >= 1600 && headIdleTicks < 1800;
        boolean lyingStage = headIdleTicks >= 2400;

        // Particles are spawned only on every fifth idle tick.
        if (heartStage && headIdleTicks % 5 == 0) {
            world.method_14199(class_2398.field_11201,
                cat.method_23317(), cat.method_23323(0.75D), cat.method_23321(),
                3, 0.18D, 0.20D, 0.18D, 0.02D);
        }
        if (smokeStage && headIdleTicks % 5 == 0) {
            world.method_14199(class_2398.field_11251,
                cat.method_23317(), cat.method_23323(0.65D), cat.method_23321(),
                4, 0.16D, 0.16D, 0.16D, 0.01D);
        }
        // Once lying, particles may still run but no sound plays and the sound cooldown stops
        // counting down.
        if (lyingStage) return;
        // The smoke sound and the normal sound share catIdleSoundCooldown. Smoke repeats every 30
        // calls, the normal sound every 20 with a pitch between 0.95 and 1.05.
        if (smokeStage) {
            if (assignment.catIdleSoundCooldown <= 0) {
                world.method_8396(null, cat.method_24515(),
                    class_3417.field_14938, class_3419.field_15254, 0.6f, 1.15f);
                assignment.catIdleSoundCooldown = 30;
            } else {
                assignment.catIdleSoundCooldown--;
            }
            return;
        }
        if (assignment.catIdleSoundCooldown <= 0) {
            world.method_8396(null, cat.method_24515(),
                class_3417.field_14741, class_3419.field_15254, 0.55f, 0.95f + random.nextFloat() * 0.1f);
            assignment.catIdleSoundCooldown = 20;
        } else {
            assignment.catIdleSoundCooldown--;
        }
    }

    /**
     * Places the cat 0.34 blocks from the point given by method_33571, along an "up" vector tilted
     * forward by the pitch. At pitch 0 it sits straight above. At 55 the offset is about 0.28
     * forward and 0.195 up, since sin 55 ≈ 0.819 and cos 55 ≈ 0.574.
     */
    private class_243 getCatAssistantHeadRidePos(class_3222 player, boolean calmPose) {
        double yaw = Math.toRadians(player.method_36454());
        float playerPitch = player.method_36455();
        // Unless calmPose is set, pitch is capped at 55 so the cat does not swing too far forward.
        if (!calmPose && playerPitch > 55f) playerPitch = 55f;
        double pitch = Math.toRadians(playerPitch);
        class_243 headToward = new class_243(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        class_243 up = new class_243(headToward.field_1352 * Math.sin(pitch), Math.cos(pitch),
            headToward.field_1350 * Math.sin(pitch));
        if (up.method_1027() < 1.0E-4D) up = new class_243(0.0D, 1.0D, 0.0D);
        else up = up.method_1029();
        return player.method_33571().method_1019(up.method_1021(0.34D));
    }

    /**
     * Clears every pose flag first. If the player is known and in the same world, the cat is put
     * 0.8 blocks ahead of the player's facing and 1 block up, then pushed forward at 0.25 and up
     * at 0.24. The shared finish step always runs, even without a player.
     */
    private void finishCatAssistantHeadRide(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment,
            class_3222 player, boolean keepRidingCooldown) {
        cat.method_5875(false);
        cat.method_24346(false);
        cat.method_6179(false);
        cat.method_16088(false);
        if (player != null && player.method_37908() == cat.method_37908()) {
            double yaw = Math.toRadians(player.method_36454());
            double fallX = -Math.sin(yaw);
            double fallZ = Math.cos(yaw);
            cat.method_5808(player.method_23317() + fallX * 0.8D, player.method_23318() + 1.0D,
                player.method_23321() + fallZ * 0.8D, cat.method_36454(), cat.method_36455());
            cat.method_18800(fallX * 0.25D, 0.24D, fallZ * 0.25D);
            // Only this path adds the burst of particles and deals zero damage to the player.
            if (keepRidingCooldown) {
                world.method_14199(class_2398.field_43379,
                    cat.method_23317(), cat.method_23318() + 0.35D, cat.method_23321(),
                    12, 0.25D, 0.25D, 0.25D, 0.02D);
                player.method_5643(world.method_48963().method_48820(), 0.0f);
                world.method_8421(player, (byte)2);
            }
        }
        finishCatAssistantIdleBehavior(cat, assignment);
    }

    /**
     * Leaves exactly the same state as finishCatAssistantIdleBehavior. Both start the 8-minute
     * cooldown, which is 9600 ticks.
     */
    private void cancelCatAssistantIdleBehavior(class_1451 cat, ShopAssistantAssignment assignment) {
        cat.method_5875(false);
        cat.method_24346(false);
        cat.method_6179(false);
        cat.method_16088(false);
        cat.method_5942().method_6340();
        assignment.clearCatIdleBehavior();
        assignment.catIdleCooldown = 20 * 60 * 8;
    }

    private void finishCatAssistantIdleBehavior(class_1451 cat, ShopAssistantAssignment assignment) {
        cat.method_5875(false);
        cat.method_24346(false);
        cat.method_6179(false);
        cat.method_16088(false);
        cat.method_5942().method_6340();
        assignment.clearCatIdleBehavior();
        assignment.catIdleCooldown = 20 * 60 * 8;
    }

    /**
     * Every check must pass: same world, cat is a shop assistant, its assignment is in
     * WAITING_FOR_FISH, this player is the target, and the given hand holds begging food. Progress
     * already made is kept, because feeding only starts at 1 if it is still 0.
     */
    public boolean tryFeedBeggingCatAssistant(class_3222 player, class_1451 cat, class_1268 hand) {
        if (player == null || cat == null || cat.method_37908() != player.method_37908()) return false;
        if (!ShopAssistantHelper.isCatShopAssistant(cat)) return false;
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(cat.method_5667());
        if (assignment == null || assignment.catIdleStage != ShopAssistantAssignment.CatIdleStage.WAITING_FOR_FISH
            || !player.method_5667().equals(assignment.catIdleTargetUuid)) return false;
        if (!isCatAssistantBeggingFood(player.method_5998(hand))) return false;
        assignment.catFishFeedTicks = Math.max(1, assignment.catFishFeedTicks);
        // The time of this interaction is stored so the feeding tick can detect when the player
        // stops.
        assignment.catFishFeedLastTick = cat.method_37908().method_8510();
        assignment.catFishFeedPlayerUuid = player.method_5667();
        return true;
    }

    /**
     * Feeding only advances while tryFeedBeggingCatAssistant keeps refreshing it. A gap of more
     * than 6 ticks resets all progress.
     */
    private boolean tickCatAssistantFishFeeding(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment,
            class_3222 player) {
        if (assignment.catFishFeedTicks <= 0) return false;
        long now = world.method_8510();
        if (assignment.catFishFeedLastTick < 0L || now - assignment.catFishFeedLastTick > 6L) {
            assignment.catFishFeedTicks = 0;
            assignment.catFishFeedLastTick = -1L;
            assignment.catFishFeedPlayerUuid = null;
            return false;
        }

        // The hand is looked up again each tick, so food in the other hand also keeps feeding
        // going.
        class_1268 hand = findCatAssistantFishHand(player);
        if (!player.method_5667().equals(assignment.catFishFeedPlayerUuid)
            || hand == null
            || player.method_5858(cat) > 16.0D) {
            assignment.catFishFeedTicks = 0;
            assignment.catFishFeedLastTick = -1L;
            assignment.catFishFeedPlayerUuid = null;
            return false;
        }

        class_1799 stack = player.method_5998(hand);
        // Capped at 60. At 20 ticks per second a full feed takes 3 seconds of uninterrupted use.
        assignment.catFishFeedTicks = Math.min(60, assignment.catFishFeedTicks + 1);
        setCatAssistantSitting(cat);
        cat.method_5942().method_6340();
        // Horizontal motion is zeroed but vertical motion is kept, so the cat can still fall.
        cat.method_18800(0.0D, cat.method_18798().field_1351, 0.0D);
        forceFaceEntityWithNod(cat, player);

        if (assignment.catFishFeedTicks % 5 == 0 || assignment.catFishFeedTicks >= 60) {
            // A one-item copy feeds the particles, and the held stack is not touched here.
            class_1799 eatenStack = stack.method_7972();
            eatenStack.method_7939(1);
            world.method_14199(new class_2392(class_2398.field_11218, eatenStack),
                cat.method_23317(), cat.method_23320() - 0.08D, cat.method_23321(),
                4, 0.10D, 0.10D, 0.10D, 0.035D);
            world.method_8396(null, cat.method_24515(), class_3417.field_16439,
                class_3419.field_15254, 0.65f, 0.90f + random.nextFloat() * 0.15f);
        }
        if (assignment.catFishFeedTicks % 5 == 0) {
            player.method_23667(hand, true);
        }

        // Food is consumed only once 60 ticks are reached.
        if (assignment.catFishFeedTicks < 60) return true;
        consumeAnimalAssistantHandFood(player, cat, assignment, hand, stack);
        world.method_14199(class_2398.field_11201,
            cat.method_23317(), cat.method_23320(), cat.method_23321(),
            7, 0.25D, 0.30D, 0.25D, 0.03D);
        finishCatAssistantIdleBehavior(cat, assignment);
        return true;
    }

    /**
     * The first hand checked wins when both hold begging food.
     */
    private class_1268 findCatAssistantFishHand(class_3222 player) {
        if (isCatAssistantBeggingFood(player.method_5998(class_1268.field_5808))) return class_1268.field_5808;
        if (isCatAssistantBeggingFood(player.method_5998(class_1268.field_5810))) return class_1268.field_5810;
        return null;
    }

    /**
     * Any ongoing behavior, cooldown, pending delay, combat, following or task blocks a start.
     * Choice 0 of 3 runs around for 200 ticks, with a jump cooldown of 5 to 20, and needs no
     * player.
     */
    private boolean tryStartDogAssistantIdleBehavior(class_3218 world, class_1493 dog,
            ShopAssistantAssignment assignment) {
        if (assignment.hasDogIdleBehavior() || assignment.hasBedRestBehavior() || assignment.dogIdleCooldown > 0
                || assignment.animalIdleResumeDelay > 0 || assignment.animalIdleCooldownPending
                || assignment.isInCombat() || assignment.isFollowingOrTransitioning() || assignment.hasTask()) return false;
        int choice = random.nextInt(3);
        if (choice == 0) {
            assignment.dogIdleStage = ShopAssistantAssignment.DogIdleStage.RUNNING_AROUND;
            assignment.dogIdleTicks = 20 * 10;
            assignment.dogIdleJumpCooldown = 5 + random.nextInt(16);
            assignment.dogIdleMoveTarget = pickDogIdleRunTarget(world, dog);
            assignment.dogIdleCooldown = 20 * 60 * 8;
            setAnimalAssistantServingMovementControl(dog, true);
            setDogAssistantStanding(dog);
            return true;
        }
        class_3222 player = findNearbyDogAssistantPlayer(world, dog);
        // With no player nearby, only a 200-tick retry delay is set, so another choice can be
        // rolled later.
        if (player == null) {
            assignment.animalIdleResumeDelay = 20 * 10;
            return false;
        }
        assignment.dogIdlePlayerUuid = player.method_5667();
        // 300 ticks to bring meat, 1200 ticks to wait for a throw.
        assignment.dogIdleTicks = choice == 1 ? 20 * 15 : 20 * 60;
        assignment.dogIdleStage = choice == 1
            ? ShopAssistantAssignment.DogIdleStage.MOVING_TO_PLAYER_FOR_MEAT
            : ShopAssistantAssignment.DogIdleStage.WAITING_FOR_THROW;
        assignment.dogIdleCooldown = 20 * 60 * 8;
        setAnimalAssistantServingMovementControl(dog, true);
        setDogAssistantStanding(dog);
        return true;
    }

    private boolean tryStartFoxAssistantIdleBehavior(class_3218 world, class_4019 fox,
            ShopAssistantAssignment assignment) {
        if (assignment.hasFoxIdleBehavior() || assignment.hasBedRestBehavior() || assignment.foxIdleCooldown > 0
                || assignment.animalIdleResumeDelay > 0 || assignment.animalIdleCooldownPending
                || assignment.isInCombat() || assignment.isFollowingOrTransitioning() || assignment.hasTask()) return false;
        // Choices 0 and 2 approach the player to sleep or to beg for food. Choice 1 follows the
        // player for snow. Every choice needs a nearby player.
        int choice = random.nextInt(3);
        class_3222 player = findNearbyFoxAssistantPlayer(world, fox);
        if (choice == 0 || choice == 2) {
            if (player == null) {
                assignment.animalIdleResumeDelay = 20 * 10;
                return false;
            }
            assignment.foxIdlePlayerUuid = player.method_5667();
            assignment.foxIdleTicks = 20 * 15;
            assignment.foxIdleStage = choice == 0
                ? ShopAssistantAssignment.FoxIdleStage.MOVING_TO_SLEEP_BY_PLAYER
                : ShopAssistantAssignment.FoxIdleStage.MOVING_TO_PLAYER_FOR_FOOD;
            assignment.foxIdleCooldown = 20 * 60 * 8;
            setAnimalAssistantServingMovementControl(fox, true);
            restoreFoxAssistantPose(fox);
            return true;
        }
        if (player == null) {
            assignment.animalIdleResumeDelay = 20 * 10;
            return false;
        }
        assignment.foxIdlePlayerUuid = player.method_5667();
        // Clears any earlier snow target so a new one is searched.
        assignment.foxSnowPos = null;
        assignment.foxSnowSurfaceY = 0.0D;
        assignment.foxIdleTicks = 20 * 60;
        assignment.foxIdleStage = ShopAssistantAssignment.FoxIdleStage.FOLLOWING_PLAYER_FOR_SNOW;

        assignment.foxIdleCooldown = 20 * 60 * 8;
        setAnimalAssistantServingMovementControl(fox, true);
        restoreFoxAssistantPose(fox);
        TraderChatterHandler.showActionBarLine(player,
            class_2561.method_43471("evneza.fox_assistant.begging_snow"));
        return true;
    }

    /**
     * Searches within 10 blocks, where 100 is 10 squared. Because the test is <=, a later player
     * at equal distance replaces an earlier one.
     */
    private class_3222 findNearbyFoxAssistantPlayer(class_3218 world, class_4019 fox) {
        class_3222 nearest = null;
        double nearestDistanceSq = 100.0D;
        for (class_3222 candidate : world.method_18766(p -> !p.method_7325() && !p.method_14239())) {
            double distanceSq = fox.method_5858(candidate);
            if (distanceSq <= nearestDistanceSq) {
                nearest = candidate;
                nearestDistanceSq = distanceSq;
            }
        }
        return nearest;
    }

    /**
     * Scans a 31 by 13 by 31 box around the flag, but keeps only blocks within 15 blocks of the
     * fox. Distance is taken to the block's x/z center at its bottom y. A flag in another
     * dimension gives null.
     */
    private class_2338 findNearbyFoxSnow(class_3218 world, class_4019 fox, WorldPos flagPos) {
        if (flagPos == null || !flagPos.dimension.equals(world.method_27983())) return null;
        class_2338 center = flagPos.pos;
        class_2338 best = null;
        double bestDistanceSq = 15.0D * 15.0D;
        for (int dx = -15; dx <= 15; dx++) {
            for (int dz = -15; dz <= 15; dz++) {
                if (Math.abs(dx) > 15 || Math.abs(dz) > 15) continue;
                for (int dy = -6; dy <= 6; dy++) {
                    class_2338 candidate = center.method_10069(dx, dy, dz);
                    if (!isFoxSnowBlock(world, candidate)) continue;
                    double distanceSq = fox.method_5649(candidate.method_10263() + 0.5D,
                        candidate.method_10264(), candidate.method_10260() + 0.5D);
                    if (distanceSq <= bestDistanceSq) {
                        bestDistanceSq = distanceSq;
                        best = candidate;
                    }
                }
            }
        }
        return best;
    }

    private boolean isFoxSnowBlock(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        return state.method_27852(class_2246.field_10477)
            || state.method_27852(class_2246.field_10491)
            || state.method_27852(class_2246.field_27879);
    }

    /**
     * A layered block's surface is its y plus layers over 8. For example, 3 layers at y 64 give
     * 64.375. Any other accepted block counts as a full block.
     */
    private double getFoxSnowSurfaceY(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_27852(class_2246.field_10477)) {
            return pos.method_10264() + state.method_11654(class_2488.field_11518) / 8.0D;
        }
        return pos.method_10264() + 1.0D;
    }

    private void tickFoxAssistantIdleBehavior(MinecraftServer server, class_3218 world, class_4019 fox,
            ShopAssistantAssignment assignment) {
        switch (assignment.foxIdleStage) {
            case MOVING_TO_SLEEP_BY_PLAYER, MOVING_TO_PLAYER_FOR_FOOD -> tickFoxAssistantApproachPlayer(server, world, fox, assignment);
            case SLEEPING_BY_PLAYER -> tickFoxAssistantSleeping(world, fox, assignment);
            case FOLLOWING_PLAYER_FOR_SNOW -> tickFoxAssistantFollowingPlayerForSnow(server, world, fox, assignment);
            case RETREATING_FROM_SNOW -> tickFoxAssistantRetreatingFromSnow(world, fox, assignment);
            case MOVING_TO_SNOW -> tickFoxAssistantMovingToSnow(world, fox, assignment);
            case PREPARING_SNOW_JUMP -> tickFoxAssistantPreparingSnowJump(world, fox, assignment);
            case JUMPING_INTO_SNOW -> tickFoxAssistantJumpingIntoSnow(world, fox, assignment);
            case IN_SNOW -> tickFoxAssistantInSnow(world, fox, assignment);
            case LEAVING_SNOW -> tickFoxAssistantLeavingSnow(world, fox, assignment);
            case WAITING_FOR_FOOD -> tickFoxAssistantWaitingForFood(world, fox, assignment);
            // An unknown stage ends the behavior.
            default -> finishFoxAssistantIdleBehavior(world, fox, assignment);
        }
    }

    private void tickFoxAssistantApproachPlayer(MinecraftServer server, class_3218 world, class_4019 fox,
            ShopAssistantAssignment assignment) {
        class_1309 target = findLivingEntity(server, assignment.foxIdlePlayerUuid);
        // The behavior ends if the stored player is gone, not a server player, excluded by either
        // check, or in another world.
        if (!(target instanceof class_3222 player) || player.method_14239() || player.method_7325() || player.method_37908() != world) {
            finishFoxAssistantIdleBehavior(world, fox, assignment);
            return;
        }
        fox.method_18294(false);
        fox.method_5988().method_20248(player.method_23317(), player.method_23320(), player.method_23321());
        if (fox.method_5858(player) <= 1.5D * 1.5D) {
            fox.method_5942().method_6340();
            // This must be set before foxIdleStage, because it reads the old stage. Sleeping lasts
            // 400 ticks and waiting for food 1200.
            assignment.foxIdleTicks = assignment.foxIdleStage == ShopAssistantAssignment.FoxIdleStage.MOVING_TO_SLEEP_BY_PLAYER
                ? 20 * 20 : 20 * 60;
            assignment.foxIdleStage = assignment.foxIdleStage == ShopAssistantAssignment.FoxIdleStage.MOVING_TO_SLEEP_BY_PLAYER
                ? ShopAssistantAssignment.FoxIdleStage.SLEEPING_BY_PLAYER
                : ShopAssistantAssignment.FoxIdleStage.WAITING_FOR_FOOD;
            fox.method_18294(true);
            if (assignment.foxIdleStage == ShopAssistantAssignment.FoxIdleStage.SLEEPING_BY_PLAYER) {
                ((FoxEntityInvoker)fox).evneza$setSleeping(true);
            } else {
                TraderChatterHandler.showActionBarLine(player,
                    class_2561.method_43469("evneza.fox_assistant.begging_berries",
                        fox.method_5477()));
            }
            return;
        }
        // Walks at speed 0.45 and spends the approach budget of 300 ticks.
        moveTowards(fox, player.method_24515(), 0.45D);
        assignment.foxIdleTicks--;
        if (assignment.foxIdleTicks <= 0) finishFoxAssistantIdleBehavior(world, fox, assignment);
    }

    /**
     * Sleeping is re-applied every tick in case something else woke the fox.
     */
    private void tickFoxAssistantSleeping(class_3218 world, class_4019 fox, ShopAssistantAssignment assignment) {
        fox.method_5942().method_6340();
        fox.method_18294(false);
        ((FoxEntityInvoker)fox).evneza$setSleeping(true);
        if (assignment.foxPettingTicks > 0) {
            // Hearts appear when foxPettingTicks is a multiple of 4.
            if (assignment.foxPettingTicks % 4 == 0) {
                world.method_14199(class_2398.field_11201,
                    fox.method_23317(), fox.method_23323(0.65D), fox.method_23321(),
                    2, 0.20D, 0.20D, 0.20D, 0.02D);
            }
            if (assignment.foxPettingSoundTicks <= 0) {
                world.method_8396(null, fox.method_24515(), class_3417.field_18056,
                    class_3419.field_15254, 0.7f, 1.0f);
                assignment.foxPettingSoundTicks = 20;
            }
        }
        assignment.foxIdleTicks--;
        if (assignment.foxIdleTicks <= 0) finishFoxAssistantIdleBehavior(world, fox, assignment);
    }

}
