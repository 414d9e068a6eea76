package com.evneza.manager;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_11;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4019;

public class ShopManager {
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, WorldPos> protectedAssistantBeds = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Random random = new Random();

    /**
     * Drives one tick of bed rest. Every guard here must hold each tick: the bed is in this
     * dimension, in flag range and not missing, and the anchor matches it. If any guard fails, the
     * rest is interrupted and a retry is scheduled for today.
     */
    private void tickActiveAnimalAssistantBedRest(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment) {
        WorldPos bed = protectedAssistantBeds.get(assistant.method_5667());
        if (bed != null && bed.dimension.equals(world.method_27983())
                && isAnimalAssistantBedActiveInFlagRange(world, assistant, assignment, bed)
                && !isProtectedBedMissing(world.method_8503(), bed) && assignment.bedRestAnchorPos != null
                && assignment.bedRestAnchorPos.equals(bed.pos)) {
            class_2338 bedPos = bed.pos;
            double targetX = bedPos.method_10263() + 0.5;
            // The same target point is used while walking and while resting, so the assistant is
            // pinned where arrival was measured. The target is the block centre, 0.5625 above the
            // block's base.
            double targetY = bedPos.method_10264() + 0.5625;
            double targetZ = bedPos.method_10260() + 0.5;
            setAnimalAssistantServingMovementControl(assistant, true);
            if (assignment.bedRestStage == ShopAssistantAssignment.BedRestStage.MOVING_TO_BED) {
                restoreAnimalAssistantBedRestPose(assistant);
                double dx = assistant.method_23317() - targetX;
                double dy = assistant.method_23318() - targetY;
                double dz = assistant.method_23321() - targetZ;
                // Reached means within 1 block horizontally (squared distance 1.0) and within 1.5
                // vertically.
                boolean reached = dx * dx + dz * dz <= 1.0 && Math.abs(dy) <= 1.5;
                // Keep walking toward the bed until it is reached or the move times out
                if (!reached && ++assignment.bedRestMoveTicks < 1200) {
                    // The post-decrement means a fresh move is issued every 21 ticks, or sooner
                    // when the second condition holds.
                    if (assignment.bedRestPathRefreshTicks-- <= 0 || assistant.method_5942().method_6357()) {
                        moveToExact(assistant, targetX, targetY, targetZ, 0.85);
                        assignment.bedRestPathRefreshTicks = 20;
                    }
                    return;
                }
                // The block is checked again on arrival. A bed that is unloaded or replaced
                // interrupts the rest instead of starting it.
                if (world.method_22340(bedPos) && world.method_8320(bedPos).method_26204() instanceof class_2244) {
                    assistant.method_5942().method_6340();
                    assistant.method_5808(targetX, targetY, targetZ, assistant.method_36454(), assistant.method_36455());
                    assistant.method_18800(0.0, 0.0, 0.0);
                    assignment.bedRestStage = ShopAssistantAssignment.BedRestStage.RESTING;
                    // Rest lasts 1200 to 2400 ticks inclusive.
                    assignment.bedRestTicks = 1200 + random.nextInt(1201);
                    assignment.bedRestWaxOffTicks = 200;
                    applyAnimalAssistantBedRestPose(assistant, assignment);
                    return;
                }
                interruptAnimalAssistantBedRest(world, assistant, assignment, true);
                return;
            }
            // Any stage other than MOVING_TO_BED or RESTING interrupts the rest.
            if (assignment.bedRestStage != ShopAssistantAssignment.BedRestStage.RESTING) {
                interruptAnimalAssistantBedRest(world, assistant, assignment, true);
                return;
            }
            // Resting: pin the assistant onto the bed
            assignment.animalWanderTarget = null;
            assistant.method_5942().method_6340();
            assistant.method_5814(targetX, targetY, targetZ);
            assistant.method_18800(0.0, 0.0, 0.0);
            assistant.field_6037 = true;
            applyAnimalAssistantBedRestPose(assistant, assignment);
            tickAnimalAssistantBedWaxOff(world, assistant, assignment);
            // Completion runs on the tick the counter reaches 0, after the pose and wax-off for
            // that tick have been applied.
            if (--assignment.bedRestTicks <= 0) {
                completeAnimalAssistantBedRest(world, assistant, assignment);
            }
            return;
        }
        interruptAnimalAssistantBedRest(world, assistant, assignment, true);
    }

    /**
     * Emits one particle every 8 ticks of the 200-tick wax-off window, counting from elapsed 0.
     * That gives elapsed 0, 8, …, 192, so 25 particles in all. It stops for good once
     * bedRestWaxOffTicks reaches 0.
     */
    private void tickAnimalAssistantBedWaxOff(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment) {
        if (assignment.bedRestWaxOffTicks <= 0) {
            return;
        }
        int elapsed = 200 - assignment.bedRestWaxOffTicks;
        if (elapsed % 8 == 0) {
            world.method_14199(class_2398.field_29643, assistant.method_23317(), assistant.method_23318() + 0.45,
                    assistant.method_23321(), 1, 0.04, 0.03, 0.04, 0.003);
        }
        assignment.bedRestWaxOffTicks--;
    }

    private void applyAnimalAssistantBedRestPose(class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assistant instanceof class_1451 cat) {
            if (assignment.bedRestSleeping) {
                setCatAssistantSleeping(cat);
            } else {
                setCatAssistantSitting(cat);
            }
        } else if (assistant instanceof class_1493 dog) {
            setDogAssistantSitting(dog);
        } else if (assistant instanceof class_4019 fox) {
            if (assignment.bedRestSleeping) {
                setFoxAssistantSleeping(fox);
            } else {
                setFoxAssistantSitting(fox);
            }
        }
    }

    private void restoreAnimalAssistantBedRestPose(class_1308 assistant) {
        if (assistant instanceof class_1451 cat) {
            setCatAssistantStanding(cat);
        } else if (assistant instanceof class_1493 dog) {
            setDogAssistantStanding(dog);
        } else if (assistant instanceof class_4019 fox) {
            restoreFoxAssistantPose(fox);
        }
    }

    /**
     * Records today as both completed and scheduled, and clears the scheduled time to -1. The day
     * is also written as an entity tag. Bed behaviour is cleared before the pose is restored and
     * movement control is released.
     */
    private void completeAnimalAssistantBedRest(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment) {
        long currentDay = getAnimalAssistantBedRestDay(world.method_8510());
        assignment.bedRestLastCompletedDay = currentDay;
        assignment.bedRestScheduledDay = currentDay;
        assignment.bedRestScheduledAt = -1L;
        setAnimalAssistantBedRestLastCompletedDayTag(assistant, currentDay);
        assignment.clearBedRestBehavior();
        restoreAnimalAssistantBedRestPose(assistant);
        setAnimalAssistantServingMovementControl(assistant, false);
    }

    /**
     * Does nothing without active bed rest behaviour, so it is safe to call repeatedly. Only
     * retryToday == true schedules a retry.
     */
    private void interruptAnimalAssistantBedRest(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment, boolean retryToday) {
        if (assignment == null || !assignment.hasBedRestBehavior()) {
            return;
        }
        assistant.method_5942().method_6340();
        assignment.clearBedRestBehavior();
        restoreAnimalAssistantBedRestPose(assistant);
        setAnimalAssistantServingMovementControl(assistant, false);
        if (retryToday) {
            scheduleAnimalAssistantBedRestRetry(world, assignment);
        }
    }

    /**
     * The first tag with the prefix that parses as a long wins, and malformed suffixes are
     * skipped. Long.MIN_VALUE means no usable day was found.
     */
    private long readAnimalAssistantBedRestLastCompletedDay(class_1308 assistant) {
        for (String tag : assistant.method_5752()) {
            if (!tag.startsWith("evneza.animal_bed_rest_day:")) {
                continue;
            }
            try {
                return Long.parseLong(tag.substring("evneza.animal_bed_rest_day:".length()));
            } catch (NumberFormatException e) {
                // malformed tag: keep looking
            }
        }
        return Long.MIN_VALUE;
    }

    private void setAnimalAssistantBedRestLastCompletedDayTag(class_1308 assistant, long day) {
        String wanted = "evneza.animal_bed_rest_day:" + day;
        boolean alreadyPresent = false;
        // Keep a single tag for the wanted day and drop every other bed rest day tag
        for (String tag : new HashSet<>(assistant.method_5752())) {
            if (!tag.startsWith("evneza.animal_bed_rest_day:")) {
                continue;
            }
            if (tag.equals(wanted) && !alreadyPresent) {
                alreadyPresent = true;
                continue;
            }
            assistant.method_5738(tag);
        }
        if (!alreadyPresent) {
            assistant.method_5780(wanted);
        }
    }

    /**
     * Returns true only while a quiet idle is running this tick. Leaving the allowed state cancels
     * any running idle.
     */
    private boolean tickAnimalAssistantQuietIdle(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment) {
        // Precedence groups this as "not a cat, dog or fox" OR "not a shop assistant".
        if (!(assistant instanceof class_1451) && !(assistant instanceof class_1493)
                && !(assistant instanceof class_4019) || !isAnimalShopAssistant(assistant)) {
            return false;
        }
        if (!canAnimalAssistantUseQuietIdle(world, assistant, assignment)) {
            cancelAnimalAssistantQuietIdle(assistant, assignment);
            return false;
        }
        if (assignment.hasQuietIdleBehavior()) {
            tickActiveAnimalAssistantQuietIdle(assistant, assignment);
            return true;
        }
        if (assignment.quietIdleCooldown > 0) {
            assignment.quietIdleCooldown--;
            return false;
        }
        // Once the cooldown runs out, a start has a 1 in 4 chance. A miss draws a fresh cooldown
        // instead of retrying next tick.
        if (random.nextInt(4) != 0) {
            assignment.quietIdleCooldown = randomQuietIdleCooldownTicks();
            return false;
        }
        beginAnimalAssistantQuietIdle(assistant, assignment);
        return assignment.hasQuietIdleBehavior();
    }

    private boolean canAnimalAssistantUseQuietIdle(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment) {
        if (assignment != null && !assignment.hasTask() && !assignment.hasCatMealTask() && !assignment.hasForageTask()
                && !assignment.hasBedRestBehavior() && !assignment.isInCombat()
                && !assignment.isFollowingOrTransitioning() && assignment.fleeTicks <= 0
                && !assignment.hasDogIdleBehavior() && !assignment.hasFoxIdleBehavior()
                && !isAssistantCriticallyInjured(assistant) && !(assistant.method_6032() < assistant.method_6063())
                && !isAnimalAssistantManuallySitting(assistant)
                && !animalAssignments.containsKey(assistant.method_5667())
                && !animalReviewEffects.containsKey(assistant.method_5667())) {
            WorldPos flagPos = assignment.flagPos;
            // Only within 17 blocks of an existing flag
            return flagPos != null && flagPos.dimension.equals(world.method_27983())
                    && flags.containsKey(flagPos) && assistant.method_24515().method_10262(flagPos.pos) <= 289.0;
        }
        return false;
    }

    /**
     * Dogs shake for 28 ticks with a 1 in 4 chance, and otherwise sit. Cats and foxes sleep with a
     * 1 in 3 chance, and otherwise sit. Movement is stopped only if a stage was actually set.
     */
    private void beginAnimalAssistantQuietIdle(class_1308 assistant, ShopAssistantAssignment assignment) {
        assignment.animalWanderTarget = null;
        assignment.quietIdleAnchorPos = assistant.method_24515().method_10062();
        assignment.quietIdleBaseYaw = assistant.method_36454();
        if (assistant instanceof class_1493 dog) {
            if (random.nextInt(4) == 0) {
                assignment.quietIdleStage = ShopAssistantAssignment.QuietIdleStage.SHAKING;
                assignment.quietIdleTicks = 28;
                setDogAssistantStanding(dog);
            } else {
                assignment.quietIdleStage = ShopAssistantAssignment.QuietIdleStage.SITTING;
                assignment.quietIdleTicks = randomQuietSitTicks();
                setDogAssistantSitting(dog);
            }
        } else if (assistant instanceof class_1451 cat) {
            if (random.nextInt(3) == 0) {
                assignment.quietIdleStage = ShopAssistantAssignment.QuietIdleStage.SLEEPING;
                assignment.quietIdleTicks = randomQuietSleepTicks();
                setCatAssistantSleeping(cat);
            } else {
                assignment.quietIdleStage = ShopAssistantAssignment.QuietIdleStage.SITTING;
                assignment.quietIdleTicks = randomQuietSitTicks();
                setCatAssistantSitting(cat);
            }
        } else if (assistant instanceof class_4019 fox) {
            if (random.nextInt(3) == 0) {
                assignment.quietIdleStage = ShopAssistantAssignment.QuietIdleStage.SLEEPING;
                assignment.quietIdleTicks = randomQuietSleepTicks();
                setFoxAssistantSleeping(fox);
            } else {
                assignment.quietIdleStage = ShopAssistantAssignment.QuietIdleStage.SITTING;
                assignment.quietIdleTicks = randomQuietSitTicks();
                setFoxAssistantSitting(fox);
            }
        }
        if (assignment.hasQuietIdleBehavior()) {
            assistant.method_5942().method_6340();
            // Horizontal motion is zeroed and the vertical component is kept, so the assistant
            // still falls.
            assistant.method_18800(0.0, assistant.method_18798().field_1351, 0.0);
            setAnimalAssistantServingMovementControl(assistant, true);
        }
    }

    /**
     * The pose is reapplied every tick, so anything that changes it between ticks is overridden.
     * The idle ends with a new cooldown when the counter reaches 0.
     */
    private void tickActiveAnimalAssistantQuietIdle(class_1308 assistant, ShopAssistantAssignment assignment) {
        assistant.method_5942().method_6340();
        assistant.method_18800(0.0, assistant.method_18798().field_1351, 0.0);
        setAnimalAssistantServingMovementControl(assistant, true);
        if (assistant instanceof class_1493 dog) {
            if (assignment.quietIdleStage == ShopAssistantAssignment.QuietIdleStage.SITTING) {
                setDogAssistantSitting(dog);
            } else if (assignment.quietIdleStage == ShopAssistantAssignment.QuietIdleStage.SHAKING) {
                setDogAssistantStanding(dog);
                animateDogAssistantQuietShake(dog, assignment);
            }
        } else if (assistant instanceof class_1451 cat) {
            if (assignment.quietIdleStage == ShopAssistantAssignment.QuietIdleStage.SLEEPING) {
                setCatAssistantSleeping(cat);
            } else {
                setCatAssistantSitting(cat);
            }
        } else if (assistant instanceof class_4019 fox) {
            if (assignment.quietIdleStage == ShopAssistantAssignment.QuietIdleStage.SLEEPING) {
                setFoxAssistantSleeping(fox);
            } else {
                setFoxAssistantSitting(fox);
            }
        }
        if (--assignment.quietIdleTicks <= 0) {
            cancelAnimalAssistantQuietIdle(assistant, assignment);
        }
    }

    private void cancelAnimalAssistantQuietIdle(class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assignment == null || !assignment.hasQuietIdleBehavior()) {
            return;
        }
        assignment.clearQuietIdleBehavior();
        assignment.quietIdleCooldown = randomQuietIdleCooldownTicks();
        if (assistant instanceof class_1451 cat) {
            setCatAssistantStanding(cat);
        } else if (assistant instanceof class_1493 dog) {
            setDogAssistantStanding(dog);
        } else if (assistant instanceof class_4019 fox) {
            restoreFoxAssistantPose(fox);
        }
        setAnimalAssistantServingMovementControl(assistant, false);
    }

    /**
     * 160 to 400 ticks.
     */
    private int randomQuietSitTicks() {
        return 160 + random.nextInt(241);
    }

    /**
     * 400 to 1200 ticks.
     */
    private int randomQuietSleepTicks() {
        return 400 + random.nextInt(801);
    }

    /**
     * 900 to 2400 ticks.
     */
    private int randomQuietIdleCooldownTicks() {
        return 900 + random.nextInt(1501);
    }

    private void animateDogAssistantQuietShake(class_1493 dog, ShopAssistantAssignment assignment) {
        // Swing the body left and right around the base yaw in an 8 tick cycle
        int phase = assignment.quietIdleTicks % 8;
        float offset;
        switch (phase) {
            case 0:
            case 1:
                offset = -24.0F;
                break;
            case 2:
            case 3:
                offset = 24.0F;
                break;
            case 4:
            case 5:
                offset = -16.0F;
                break;
            default:
                offset = 16.0F;
                break;
        }
        float yaw = assignment.quietIdleBaseYaw + offset;
        dog.method_36456(yaw);
        // All four yaw values are set together so the body swing is not smoothed back toward the
        // old heading.
        dog.field_6283 = yaw;
        dog.field_6220 = yaw;
        dog.field_6241 = yaw;
    }

    /**
     * Returns true while a recall is steering the assistant this tick. Any blocking state cancels
     * a recall in progress and returns false.
     */
    private boolean tickAnimalAssistantFlagRecall(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment) {
        if (!isAnimalShopAssistant(assistant) || assignment == null) {
            return false;
        }
        WorldPos flag = assignment.flagPos;
        if (assignment.isFollowingOrTransitioning() || flag == null
                || !flag.dimension.equals(world.method_27983()) || !flags.containsKey(flag)) {
            cancelAnimalAssistantFlagRecall(assistant, assignment);
            return false;
        }
        if (assignment.hasTask() || !assignment.carriedStack.method_7960() || assignment.isInCombat()
                || assignment.fleeTicks > 0 || assignment.hasCatMealTask() || assignment.hasCatMoneyTask()
                || assignment.hasDogBrewerTask() || assignment.hasFoxChefTask()
                || assignment.handFeedNodTicks > 0 || isAssistantCriticallyInjured(assistant)
                || isAnimalAssistantManuallySitting(assistant)
                || animalAssignments.containsKey(assistant.method_5667())
                || animalReviewEffects.containsKey(assistant.method_5667())) {
            cancelAnimalAssistantFlagRecall(assistant, assignment);
            return false;
        }
        class_2338 flagPos = flag.pos;
        // A recall starts once the block offset on X or Z reaches 14. It then continues inside
        // that boundary until the assistant is within range 3 of the flag.
        boolean outsideBoundary = Math.abs(assistant.method_31477() - flagPos.method_10263()) >= 14
                || Math.abs(assistant.method_31479() - flagPos.method_10260()) >= 14;
        if (!assignment.returningToFlag && !outsideBoundary) {
            return false;
        }
        if (assignment.returningToFlag && isWithinHorizontalRange(flagPos, assistant.method_24515(), 3)) {
            cancelAnimalAssistantFlagRecall(assistant, assignment);
            return false;
        }
        if (!assignment.returningToFlag) {
            beginAnimalAssistantFlagRecall(world, assistant, assignment);
        }
        setAnimalAssistantServingMovementControl(assistant, true);
        // The current target is dropped so the walk back is not pulled off course.
        if (assistant.method_5968() != null) {
            assistant.method_5980(null);
        }
        if (assignment.flagRecallPathRefreshTicks > 0) {
            assignment.flagRecallPathRefreshTicks--;
        }
        class_11 currentPath = assistant.method_5942().method_6345();
        // Keeps the existing path while the refresh countdown is positive and a path is present.
        // Otherwise the path is rebuilt.
        if (assignment.flagRecallPathRefreshTicks > 0 && currentPath != null && !currentPath.method_46()) {
            assistant.method_5942().method_6344(0.62);
        } else {
            class_11 path = assistant.method_5942().method_6348(flagPos, 3);
            // Movement is stopped before the new path starts, and a null path leaves the assistant
            // stopped until the next refresh.
            assistant.method_5942().method_6340();
            if (path != null) {
                assistant.method_5942().method_6334(path, 0.62);
            }
            // Stagger path refreshes between assistants
            assignment.flagRecallPathRefreshTicks = 20 + Math.floorMod(assistant.method_5628(), 6);
        }
        return true;
    }

    /**
     * Cancels idle, quiet idle and bed rest first, then forces a standing pose, so the recall
     * never starts from a seated or sleeping stance.
     */
    private void beginAnimalAssistantFlagRecall(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment) {
        assignment.returningToFlag = true;
        assignment.flagRecallPathRefreshTicks = 0;
        assignment.animalWanderTarget = null;
        if (assistant instanceof class_1451 cat && assignment.hasCatIdleBehavior()) {
            cancelCatAssistantIdleBehavior(cat, assignment);
        } else if (assistant instanceof class_1493 dog && assignment.hasDogIdleBehavior()) {
            cancelDogAssistantIdleBehavior(dog, assignment);
        } else if (assistant instanceof class_4019 fox && assignment.hasFoxIdleBehavior()) {
            cancelFoxAssistantIdleBehavior(fox, assignment);
        }
        cancelAnimalAssistantQuietIdle(assistant, assignment);
        if (assignment.hasBedRestBehavior()) {
            interruptAnimalAssistantBedRestForPriority(world, assistant, assignment);
        }
        if (assistant instanceof class_1451 cat) {
            setCatAssistantStanding(cat);
        } else if (assistant instanceof class_1493 dog) {
            setDogAssistantStanding(dog);
        } else if (assistant instanceof class_4019 fox) {
            restoreFoxAssistantPose(fox);
        }
        assistant.method_5942().method_6340();
        setAnimalAssistantServingMovementControl(assistant, true);
    }

    private void cancelAnimalAssistantFlagRecall(class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assignment == null || !assignment.returningToFlag) {
            return;
        }
        assignment.returningToFlag = false;
        assignment.flagRecallPathRefreshTicks = 0;
        assistant.method_5942().method_6340();
        setAnimalAssistantServingMovementControl(assistant, false);
    }

    private class_2338 findFlagRecallTarget(class_2338 assistantPos, class_2338 flagPos) {
        // Clamp the assistant's position into a 3 block square around the flag
        int x = Math.max(flagPos.method_10263() - 3, Math.min(assistantPos.method_10263(), flagPos.method_10263() + 3));
        int z = Math.max(flagPos.method_10260() - 3, Math.min(assistantPos.method_10260(), flagPos.method_10260() + 3));
        return new class_2338(x, flagPos.method_10264(), z);
    }

    /**
     * Leaves an existing owner untouched. Ties keep the first player found, and nothing changes if
     * no non-spectator is in this world.
     */
    private void ensureAnimalAssistantOwner(class_1321 assistant, class_3218 world) {
        if (assistant.method_6139() != null) {
            return;
        }
        // Assign the nearest non-spectator player in the same world as owner
        class_3222 nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            if (player.method_37908() == world && !player.method_7325()) {
                double distanceSq = player.method_5858(assistant);
                if (distanceSq < nearestDistanceSq) {
                    nearest = player;
                    nearestDistanceSq = distanceSq;
                }
            }
        }
        if (nearest != null) {
            assistant.method_6174(nearest.method_5667());
        }
    }

    private void tickAnimalAssistantIdleWander(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment, class_2338 flagPos) {
        if (!canAnimalAssistantIdleWander(assistant)) {
            assignment.animalWanderTarget = null;
            return;
        }
        if (assignment.animalWanderTarget != null) {
            double distanceSq = assistant.method_24515().method_10262(assignment.animalWanderTarget);
            // 2.25 is 1.5 squared: a target within 1.5 blocks counts as reached.
            if (distanceSq <= 2.25) {
                assignment.animalWanderTarget = null;
                assistant.method_5942().method_6340();
                return;
            }
            moveTowards(assistant, assignment.animalWanderTarget, assistant instanceof class_1451 ? 0.85 : 0.8);
            class_11 path = assistant.method_5942().method_6345();
            // A missing or finished path drops the target and waits 20 ticks.
            if (path == null || path.method_46()) {
                assignment.animalWanderTarget = null;
                assignment.wanderCooldown = 20;
            }
            return;
        }
        // The cooldown is only read here, not decremented.
        if (assignment.wanderCooldown > 0) {
            return;
        }
        class_2338 target = findAnimalAssistantWanderTarget(world, assistant, flagPos);
        // Targets within 2 blocks (squared distance 4.0) are ignored and retried after 20 ticks.
        if (target != null && !(target.method_10262(assistant.method_24515()) <= 4.0)) {
            if (assistant instanceof class_1451 cat) {
                setCatAssistantStanding(cat);
            } else if (assistant instanceof class_1493 dog) {
                setDogAssistantStanding(dog);
            }
            assignment.animalWanderTarget = target;
            moveTowards(assistant, target, assistant instanceof class_1451 ? 0.85 : 0.8);
            // 40 to 79 ticks before the next pick.
            assignment.wanderCooldown = 40 + random.nextInt(40);
            return;
        }
        assignment.wanderCooldown = 20;
    }
}
