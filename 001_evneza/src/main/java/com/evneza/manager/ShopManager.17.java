package com.evneza.manager;

import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.item.RewardBookHelper;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3719;
import net.minecraft.class_4019;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    private boolean forceNextAnimalReward = false;

    // ── Registered shop flags ──
    private final Map<WorldPos, Boolean> flags = new HashMap<>();

    // ── Animal customer state ──
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();

    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();

    private final Map<UUID, net.minecraft.class_1799> animalMouthRewards = new HashMap<>();
    // Animal UUID -> UUID of the reward follower entity, discarded when the reward is claimed.
    private final Map<UUID, UUID> animalRewardFollowerItem = new HashMap<>();

    private record RewardClaimWatch(boolean wasTamed, boolean wasSitting, int ticksRemaining) {}
    private final Map<UUID, RewardClaimWatch> rewardClaimWatches = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Random random = new Random();

    /**
     * Searches a 10-block box and returns how many assistants actually started a behavior.
     */
    public int forceNearbyAnimalAssistantIdleBehavior(class_3218 world, class_2338 center) {
        int started = 0;
        class_238 box = new class_238(center).method_1014(10.0D);
        for (class_1308 assistant : world.method_8390(class_1308.class, box,
                candidate -> isAnimalShopAssistant(candidate))) {
            // Animals already serving as customers or in a review effect are left alone.
            if (!assistant.method_5805() || assistant.method_31481()
                    || animalAssignments.containsKey(assistant.method_5667())
                    || animalReviewEffects.containsKey(assistant.method_5667())) {
                continue;
            }
            // computeIfAbsent gives any assistant found here an assignment, even if nothing
            // starts.
            ShopAssistantAssignment assignment = shopAssistantAssignments.computeIfAbsent(assistant.method_5667(),
                    u -> new ShopAssistantAssignment());
            if (assignment.isInCombat() || assignment.fleeTicks > 0
                    || assignment.isFollowingOrTransitioning() || assignment.hasTask()
                    || assignment.hasCatMealTask() || assignment.hasForageTask()
                    || isAnimalAssistantManuallySitting(assistant)) {
                continue;
            }
            // An active idle behavior is cancelled first so a new one can be forced in its place.
            if (assistant instanceof class_1451 cat && assignment.hasCatIdleBehavior()) {
                cancelCatAssistantIdleBehavior(cat, assignment);
            } else if (assistant instanceof class_1493 dog && assignment.hasDogIdleBehavior()) {
                cancelDogAssistantIdleBehavior(dog, assignment);
            } else if (assistant instanceof class_4019 fox && assignment.hasFoxIdleBehavior()) {
                cancelFoxAssistantIdleBehavior(fox, assignment);
            }
            // All cooldowns and the resume delay are zeroed before the start attempts below.
            assignment.catIdleCooldown = 0;
            assignment.dogIdleCooldown = 0;
            assignment.foxIdleCooldown = 0;
            assignment.animalIdleResumeDelay = 0;
            assignment.animalIdleCooldownPending = false;
            // Attempts run cat, then dog, then fox; at most one behavior starts per assistant.
            boolean triggered = assistant instanceof class_1451 cat && tryStartCatAssistantIdleBehavior(world, cat, assignment);
            if (!triggered && assistant instanceof class_1493 dog) {
                triggered = tryStartDogAssistantIdleBehavior(world, dog, assignment);
            }
            if (!triggered && assistant instanceof class_4019 fox) {
                triggered = tryStartFoxAssistantIdleBehavior(world, fox, assignment);
            }
            if (triggered) started++;
        }
        return started;
    }

    /**
     * Looks within 16 blocks and starts bed rest for at most one assistant, trying candidates in
     * ascending method_5707 order from center.
     */
    public boolean forceNearestAnimalAssistantBedRest(class_3218 world, class_2338 center) {
        List<class_1308> candidates = new ArrayList<>(world.method_8390(class_1308.class,
                new class_238(center).method_1014(16.0D),
                candidate -> isAnimalShopAssistant(candidate)));
        candidates.sort(Comparator.comparingDouble(candidate -> candidate.method_5707(class_243.method_24953(center))));

        for (class_1308 assistant : candidates) {
            if (!assistant.method_5805() || assistant.method_31481()
                    || animalAssignments.containsKey(assistant.method_5667())
                    || animalReviewEffects.containsKey(assistant.method_5667())) {
                continue;
            }
            ShopAssistantAssignment assignment = shopAssistantAssignments.computeIfAbsent(assistant.method_5667(),
                    u -> new ShopAssistantAssignment());
            // Manual sitting blocks bed rest only when no low-priority idle is active, since an
            // active idle can be cancelled.
            boolean hasLowPriorityIdle = assignment.hasQuietIdleBehavior()
                    || assignment.hasCatIdleBehavior() || assignment.hasDogIdleBehavior()
                    || assignment.hasFoxIdleBehavior();
            if (assignment.isInCombat() || assignment.fleeTicks > 0
                    || assignment.isFollowingOrTransitioning() || assignment.hasTask()
                    || !assignment.carriedStack.method_7960() || assignment.hasCatMealTask()
                    || assignment.hasForageTask() || assignment.hasCatMoneyTask()
                    || assignment.hasDogBrewerTask() || assignment.hasFoxChefTask()
                    || (!hasLowPriorityIdle && isAnimalAssistantManuallySitting(assistant))) {
                continue;
            }

            WorldPos bed = updateAnimalAssistantBedBinding(world.method_8503(), world, assistant, assignment);
            // The bound bed must be in this world's dimension.
            if (bed == null || !bed.dimension.equals(world.method_27983())) {
                continue;
            }

            cancelAnimalAssistantQuietIdle(assistant, assignment);
            if (assistant instanceof class_1451 cat && assignment.hasCatIdleBehavior()) {
                cancelCatAssistantIdleBehavior(cat, assignment);
            } else if (assistant instanceof class_1493 dog && assignment.hasDogIdleBehavior()) {
                cancelDogAssistantIdleBehavior(dog, assignment);
            } else if (assistant instanceof class_4019 fox && assignment.hasFoxIdleBehavior()) {
                cancelFoxAssistantIdleBehavior(fox, assignment);
            }
            if (assignment.hasBedRestBehavior()) {
                interruptAnimalAssistantBedRest(world, assistant, assignment, false);
            }

            // By this point the idle behaviors and any earlier bed rest are already cancelled; on
            // failure the candidate stays that way and the next one is tried.
            if (!canAnimalAssistantUseBedRest(world, assistant, assignment)) {
                continue;
            }

            beginAnimalAssistantBedRest(world, assistant, assignment, bed.pos);
            // Only assistants that are not class_1493 are marked sleeping.
            assignment.bedRestSleeping = !(assistant instanceof class_1493);
            // Ticked once right away so the new bed rest takes effect in this call.
            tickActiveAnimalAssistantBedRest(world, assistant, assignment);
            return true;
        }
        return false;
    }

    /**
     * Animals that are not assistants qualify once they pass isEligibleAnimal and are in no
     * customer or review map.
     */
    private boolean isAnimalCustomerCandidate(class_1308 animal) {
        if (!isEligibleAnimal(animal)) return false;
        if (animalAssignments.containsKey(animal.method_5667())
                || animalReviewEffects.containsKey(animal.method_5667())) return false;
        if (!isAnimalShopAssistant(animal)) return true;

        // An assistant with no assignment never qualifies; one with an assignment must be idle,
        // unfollowed, out of combat, not fleeing and not manually sitting.
        ShopAssistantAssignment assignment = shopAssistantAssignments.get(animal.method_5667());
        return assignment != null
                && assignment.followState == ShopAssistantAssignment.FollowState.NONE
                && !assignment.isInCombat()
                && assignment.fleeTicks <= 0
                && !assignment.hasTask()
                && !assignment.hasCatMealTask()
                && !assignment.hasCatIdleBehavior()
                && !assignment.hasDogIdleBehavior()
                && !assignment.hasFoxIdleBehavior()
                && !isAnimalAssistantManuallySitting(animal);
    }

    /**
     * Does nothing for non-assistants or assistants without an assignment.
     */
    private void prepareAnimalAssistantForCustomer(class_3218 world, class_1308 animal) {
        if (!isAnimalShopAssistant(animal)) return;

        ShopAssistantAssignment assignment = shopAssistantAssignments.get(animal.method_5667());
        if (assignment == null) return;

        if (assignment.hasCatMealTask()) {
            cancelAnimalAssistantMeal(world, animal, assignment, false);
        }
        if (animal instanceof class_1451 cat && assignment.hasCatIdleBehavior()) {
            cancelCatAssistantIdleBehavior(cat, assignment);
        } else if (animal instanceof class_1493 dog && assignment.hasDogIdleBehavior()) {
            cancelDogAssistantIdleBehavior(dog, assignment);
        } else if (animal instanceof class_4019 fox && assignment.hasFoxIdleBehavior()) {
            cancelFoxAssistantIdleBehavior(fox, assignment);
        }
        clearAssistantForage(animal, assignment);
        clearAssistantCombat(animal, assignment);

        assignment.fleeTicks = 0;
        assignment.fleeFromPos = null;
        // Navigation is stopped last, after every task that could have set a path is cleared.
        animal.method_5942().method_6340();
    }

    /**
     * Only assistants with method_6032 below method_6063, not on cooldown and not already a
     * customer can start.
     */
    private boolean tryStartInjuredAnimalAssistantCustomer(class_3218 world, class_1308 animal) {
        if (!isAnimalShopAssistant(animal)
                || animalAssignments.containsKey(animal.method_5667())
                || animalReviewEffects.containsKey(animal.method_5667())
                || isOnAnimalCooldown(world, animal.method_5667())) {
            return false;
        }

        ShopAssistantAssignment assignment = shopAssistantAssignments.get(animal.method_5667());
        if (assignment == null || assignment.isFollowingOrTransitioning()
                || animal.method_6032() >= animal.method_6063() || isAnimalAssistantManuallySitting(animal)) {
            return false;
        }

        if (assignment.hasCatMealTask()) {
            cancelAnimalAssistantMeal(world, animal, assignment, false);
        }
        // A serve task or a carried stack is interrupted here.
        if (assignment.hasTask() || !assignment.carriedStack.method_7960()) {
            interruptAssistantServeTask(world, animal, assignment, true);
        }
        if (animal instanceof class_1451 cat && assignment.hasCatIdleBehavior()) {
            cancelCatAssistantIdleBehavior(cat, assignment);
        } else if (animal instanceof class_1493 dog && assignment.hasDogIdleBehavior()) {
            cancelDogAssistantIdleBehavior(dog, assignment);
        } else if (animal instanceof class_4019 fox && assignment.hasFoxIdleBehavior()) {
            cancelFoxAssistantIdleBehavior(fox, assignment);
        }
        clearAssistantForage(animal, assignment);
        clearAssistantCombat(animal, assignment);
        assignment.fleeTicks = 0;
        assignment.fleeFromPos = null;

        WorldPos flagPos = assignment.flagPos;
        // A cached flag is re-resolved when it is null, in another dimension, or no longer
        // registered; the result is cached even when null.
        if (flagPos == null || !flagPos.dimension.equals(world.method_27983()) || !flags.containsKey(flagPos)) {
            flagPos = findNearbyRegisteredFlag(world, animal.method_24515());
            assignment.flagPos = flagPos;
        }
        // The flag must be within 15 blocks horizontally. By now the assistant's tasks are already
        // cleared, even when this returns false.
        if (flagPos == null || !isWithinHorizontalRange(flagPos.pos, animal.method_24515(), 15)) {
            return false;
        }

        prepareAnimalAssistantForCustomer(world, animal);
        AnimalAssignment aa = new AnimalAssignment(flagPos);
        // The assistant's current system name and visibility are captured into the assignment
        // before it takes the customer role.
        aa.previousCustomName = getAnimalAssistantSystemNameForCapture(animal);
        aa.previousCustomNameVisible = getAnimalAssistantSystemNameVisibleForCapture(animal);
        aa.injuredAssistantMeal = true;
        aa.assistantMealWaitingLineShown = false;
        aa.assistantMealCooldownLineShown = false;
        animalAssignments.put(animal.method_5667(), aa);

        AnimalCustomerGoal goal = new AnimalCustomerGoal(animal);
        animalGoals.put(animal.method_5667(), goal);
        ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6277(0, goal);
        return true;
    }

    private class_1792 pickPreferredAnimalFood(class_3218 world, WorldPos flagPos, class_1308 animal) {
        // About 30% of the time the pick comes straight from the primary menu barrel; otherwise
        // the barrel's orderable foods are filtered by this type's preferences.
        if (random.nextFloat() >= 0.7f) {
            return pickFoodFromPrimaryMenuBarrel(world, flagPos);
        }

        List<class_1792> candidates = new ArrayList<>();
        class_2338 menuBarrel = getOrSelectPrimaryMenuBarrel(world, flagPos, true);
        if (menuBarrel != null && world.method_22340(menuBarrel)) {
            class_2586 be = world.method_8321(menuBarrel);
            if (be instanceof class_3719 barrel) {
                for (int slot = 0; slot < barrel.method_5439(); slot++) {
                    class_1799 stack = barrel.method_5438(slot);
                    if (TableUtil.isOrderableFood(stack)
                            && isPreferredAnimalFood(animal.method_5864(), stack.method_7909())) {
                        candidates.add(stack.method_7909());
                    }
                }
            }
        }
        // Duplicates in the barrel are added once per slot, so an item stocked in more slots is
        // picked more often.
        if (!candidates.isEmpty()) {
            return candidates.get(random.nextInt(candidates.size()));
        }
        // Reached when the barrel is missing, unloaded, not a class_3719, or holds no preferred
        // orderable food.
        return fallbackPreferredAnimalFood(animal.method_5864());
    }

    private boolean isPreferredAnimalFood(net.minecraft.class_1299<?> type, class_1792 item) {
        if (type == net.minecraft.class_1299.field_16281) {
            return item == net.minecraft.class_1802.field_8429 || item == net.minecraft.class_1802.field_8209
                    || item == net.minecraft.class_1802.field_8846 || item == net.minecraft.class_1802.field_8323;
        }
        if (type == net.minecraft.class_1299.field_6055) {
            return item == net.minecraft.class_1802.field_8046 || item == net.minecraft.class_1802.field_8176
                    || item == net.minecraft.class_1802.field_8726 || item == net.minecraft.class_1802.field_8544
                    || item == net.minecraft.class_1802.field_8748 || item == net.minecraft.class_1802.field_8347
                    || item == net.minecraft.class_1802.field_8389 || item == net.minecraft.class_1802.field_8261
                    || item == net.minecraft.class_1802.field_8504 || item == net.minecraft.class_1802.field_8752
                    || item == net.minecraft.class_1802.field_8511;
        }
        if (type == net.minecraft.class_1299.field_17943) {
            return item == net.minecraft.class_1802.field_16998 || item == net.minecraft.class_1802.field_28659
                    || item == net.minecraft.class_1802.field_8726 || item == net.minecraft.class_1802.field_8544
                    || item == net.minecraft.class_1802.field_8504 || item == net.minecraft.class_1802.field_8752;
        }
        return false;
    }

    private class_1792 fallbackPreferredAnimalFood(net.minecraft.class_1299<?> type) {
        if (type == net.minecraft.class_1299.field_16281) {
            return random.nextBoolean() ? net.minecraft.class_1802.field_8429 : net.minecraft.class_1802.field_8209;
        }
        if (type == net.minecraft.class_1299.field_6055) {
            net.minecraft.class_1792[] options = {
                    net.minecraft.class_1802.field_8046,
                    net.minecraft.class_1802.field_8176,
                    net.minecraft.class_1802.field_8726,
                    net.minecraft.class_1802.field_8544,
                    net.minecraft.class_1802.field_8748,
                    net.minecraft.class_1802.field_8347
            };
            return options[random.nextInt(options.length)];
        }
        if (type == net.minecraft.class_1299.field_17943) {
            net.minecraft.class_1792[] options = {
                    net.minecraft.class_1802.field_16998,
                    net.minecraft.class_1802.field_28659,
                    net.minecraft.class_1802.field_8726,
                    net.minecraft.class_1802.field_8504
            };
            return options[random.nextInt(options.length)];
        }
        // Types without a preference list get any random food.
        return TableUtil.pickRandomFood();
    }

    private record AnimalRewardRoll(class_1799 stack, boolean rare) {
        private static final AnimalRewardRoll NONE = new AnimalRewardRoll(class_1799.field_8037, false);
    }

    private AnimalRewardRoll rollAnimalMouthReward(class_1308 animal, int starCount) {
        if (starCount <= 0) return AnimalRewardRoll.NONE;

        // Four stars use their own reward table.
        if (starCount == 4) {
            return rollAnimalFourStarReward(animal);
        }
        // Star counts 1 to 3 give nothing; only 5 or more reaches the table below.
        if (starCount < 5) return AnimalRewardRoll.NONE;

        // A forced reward always yields the rare book for the animal's type.
        net.minecraft.class_1299<?> type = animal.method_5864();

        // The flag is consumed on any five-star roll, even when the type matches none of the three
        // books and NONE is returned.
        if (forceNextAnimalReward) {
            forceNextAnimalReward = false;
            if (type == net.minecraft.class_1299.field_16281) {
                return new AnimalRewardRoll(RewardBookHelper.createScratchBook(), true);
            }
            if (type == net.minecraft.class_1299.field_6055) {
                return new AnimalRewardRoll(RewardBookHelper.createBleedingBook(), true);
            }
            if (type == net.minecraft.class_1299.field_17943) {
                return new AnimalRewardRoll(RewardBookHelper.createWatchfulShieldBook(), true);
            }
            return AnimalRewardRoll.NONE;
        }

        // r is uniform in [0, 90), so the bands are 30/50/5/5 out of 90: about 33.3% and 55.6%
        // common, then about 5.6% each for the two rare results.
        float r = random.nextFloat() * 90.0f;
        if (type == net.minecraft.class_1299.field_16281) {
            if (r < 30.0f) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8054), false);
            } else if (r < 80.0f) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8429), false);
            } else if (r < 85.0f) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8634), true);
            } else {
                return new AnimalRewardRoll(RewardBookHelper.createScratchBook(), true);
            }
        }

        if (type == net.minecraft.class_1299.field_6055) {
            if (r < 30.0f) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_19044), false);
            } else if (r < 80.0f) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8606), false);
            } else if (r < 85.0f) {
                class_1799 potion = new class_1799(net.minecraft.class_1802.field_8436);
                net.minecraft.class_1844.method_8061(potion, net.minecraft.class_1847.field_8963);
                return new AnimalRewardRoll(potion, true);
            } else {
                return new AnimalRewardRoll(RewardBookHelper.createBleedingBook(), true);
            }
        }

        if (type == net.minecraft.class_1299.field_17943) {
            if (r < 30.0f) {
                // Only 20% of this 30-in-90 band gives field_8073, about 6.7% of all five-star
                // rolls for this type.
                return new AnimalRewardRoll(random.nextFloat() < 0.20f
                        ? new class_1799(net.minecraft.class_1802.field_8073)
                        : new class_1799(net.minecraft.class_1802.field_8153), false);
            } else if (r < 80.0f) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_16998), false);
            } else if (r < 85.0f) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8288), true);
            } else {
                return new AnimalRewardRoll(RewardBookHelper.createWatchfulShieldBook(), true);
            }
        }

        return AnimalRewardRoll.NONE;
    }

    private AnimalRewardRoll rollAnimalFourStarReward(class_1308 animal) {
        // r is in [0, 100), so about 30% give the first item, 20% the second, and the remaining
        // 50% give nothing.
        float r = random.nextFloat() * 100.0f;
        net.minecraft.class_1299<?> type = animal.method_5864();
        if (r < 30.0f) {
            if (type == net.minecraft.class_1299.field_16281) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8429), false);
            }
            if (type == net.minecraft.class_1299.field_6055) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8606), false);
            }
            if (type == net.minecraft.class_1299.field_17943) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_16998), false);
            }
            return AnimalRewardRoll.NONE;
        } else if (r < 50.0f) {
            if (type == net.minecraft.class_1299.field_16281) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8713), false);
            }
            if (type == net.minecraft.class_1299.field_6055) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8620), false);
            }
            if (type == net.minecraft.class_1299.field_17943) {
                return new AnimalRewardRoll(new class_1799(net.minecraft.class_1802.field_8695), false);
            }
            return AnimalRewardRoll.NONE;
        }
        return AnimalRewardRoll.NONE;
    }

    public boolean isAnimalWaitingForRewardPickup(UUID uuid) {
        return hasAnimalPendingRewards(uuid);
    }

    /**
     * Tamed and sitting state are read before anything else, so a change made while handing over
     * the reward can be undone.
     */
    public boolean tryClaimAnimalReward(class_3218 world, class_1657 player, class_1308 animal) {
        class_1799 reward = pollNextAnimalReward(animal.method_5667());
        // Empty or missing queued rewards claim nothing and leave the animal untouched.
        if (reward.method_7960()) return false;

        class_1321 tameable = animal instanceof class_1321 t ? t : null;
        boolean wasTamed = tameable != null && tameable.method_6181();
        boolean wasSitting = tameable != null && tameable.method_24345();
        animal.method_5673(class_1304.field_6173, class_1799.field_8037);
        clearAnimalRewardFollower(world.method_8503(), animal.method_5667());

        player.method_7270(reward.method_7972());
        world.method_8396(null, animal.method_24515(), net.minecraft.class_3417.field_15197, net.minecraft.class_3419.field_15248, 0.6f, 1.2f);
        world.method_14199(net.minecraft.class_2398.field_11211, animal.method_23317(), animal.method_23318() + 0.5, animal.method_23321(), 5, 0.3, 0.3, 0.3, 0.1);
        // The reversal runs at once and a 10-call watch keeps checking, since the state can change
        // again after this method returns.
        if (tameable != null) {
            revertUnwantedTameChange(tameable, wasTamed, wasSitting);
            rewardClaimWatches.put(animal.method_5667(), new RewardClaimWatch(wasTamed, wasSitting, 10));
        }
        return true;
    }

    private boolean hasAnimalPendingRewards(UUID animalUuid) {
        class_1799 queued = animalMouthRewards.get(animalUuid);
        // Both a missing entry and an empty stack count as no pending reward.
        return queued != null && !queued.method_7960();
    }

    private class_1799 peekNextAnimalReward(UUID animalUuid) {
        class_1799 queued = animalMouthRewards.get(animalUuid);
        // Never returns null; a missing entry becomes the empty stack.
        return queued == null ? class_1799.field_8037 : queued;
    }

    private class_1799 pollNextAnimalReward(UUID animalUuid) {
        // The queued stack is read before removePersistedAnimalReward runs, so the caller still
        // receives it.
        class_1799 queued = animalMouthRewards.get(animalUuid);
        removePersistedAnimalReward(animalUuid);
        return queued == null ? class_1799.field_8037 : queued;
    }

    /**
     * Empty rewards are ignored. Only one reward per animal is held, so queueing again replaces
     * the previous one.
     */
    private void queueAnimalReward(UUID animalUuid, class_1799 reward) {
        if (reward.method_7960()) return;
        animalMouthRewards.put(animalUuid, reward.method_7972());
    }

    private void clearAnimalRewardFollower(MinecraftServer server, UUID animalUuid) {
        // The mapping is removed even when discarding the follower cannot find it.
        UUID followerUuid = animalRewardFollowerItem.remove(animalUuid);
        if (followerUuid == null) return;
        discardEntityByUuid(server, followerUuid);
    }

    /**
     * An animal that was untamed but is now tamed is fully reset through the four setters.
     * Otherwise only a changed sitting state is put back. Returns whether anything changed.
     */
    private boolean revertUnwantedTameChange(class_1321 tameable, boolean wasTamed, boolean wasSitting) {
        if (!wasTamed && tameable.method_6181()) {
            tameable.method_6173(false);
            tameable.method_6174(null);
            tameable.method_6179(false);
            tameable.method_24346(false);
            return true;
        } else if (tameable.method_24345() != wasSitting) {
            tameable.method_24346(wasSitting);
            return true;
        }
        return false;
    }

    /**
     * Each call counts a watch down by one. A watch ends on its first reversal, when it reaches
     * zero, or when the UUID no longer finds a class_1321.
     */
    private void tickRewardClaimWatches(MinecraftServer server) {
        if (rewardClaimWatches.isEmpty()) return;
        Iterator<Map.Entry<UUID, RewardClaimWatch>> it = rewardClaimWatches.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, RewardClaimWatch> entry = it.next();
            RewardClaimWatch watch = entry.getValue();
            class_1308 animal = findAnimalByUuid(server, entry.getKey());
            if (!(animal instanceof class_1321 tameable)) {
                it.remove();
                continue;
            }

            boolean reverted = revertUnwantedTameChange(tameable, watch.wasTamed(), watch.wasSitting());
            int ticksRemaining = watch.ticksRemaining() - 1;
            if (reverted || ticksRemaining <= 0) {
                it.remove();
            } else {
                entry.setValue(new RewardClaimWatch(watch.wasTamed(), watch.wasSitting(), ticksRemaining));
            }
        }
    }

}
