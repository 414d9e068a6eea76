package com.evneza.manager;
import com.evneza.EvneZa;
import com.evneza.TraderChatterHandler;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.TableUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1422;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_173;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4076;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_8567;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Set<class_1792> cookingIngredientItems = new HashSet<>();
    /**
     * An empty Optional means the loot table was inspected and gave nothing useful. A null from
     * get means it was never inspected.
     */
    private final Map<class_2960, Optional<class_1792>> forageFishIngredientCache = new HashMap<>();
    private final Map<ForageSectionKey, ForageSectionIndex> forageSectionIndexes = new HashMap<>();
    private final ArrayDeque<ForageSectionKey> pendingForageSectionIndexes = new ArrayDeque<>();
    /**
     * Mirrors the keys in pendingForageSectionIndexes. The key is removed here when it is
     * dequeued, so that section can be queued again.
     */
    private final Set<ForageSectionKey> queuedForageSectionIndexes = new HashSet<>();

    private record AssistantForageTarget(class_2338 sourcePos, class_2338 standPoint, class_2248 sourceBlock,
                                         class_1792 ingredient, double distanceSq) {
    }

    private record AssistantForageSearchResult(AssistantForageTarget target, boolean indexing) {
    }

    private record ForageSectionKey(class_5321<class_1937> dimension, long sectionPos) {
    }

    private static final class ForageSectionIndex {
        private final List<class_2338> sourcePositions = new ArrayList<>();
        private int nextBlockIndex;
        private boolean complete;
        private long refreshAt;
    }

    private record AssistantFishForageTarget(UUID fishUuid, class_2561 fishName, double distanceSq,
                                             boolean modded, String historyKey) {
    }

    private final Random random = new Random();

    /**
     * Returns false when no feeding is in progress or it was just cancelled. A gap of more than 6
     * ticks since dogMeatFeedLastTick, a different player, no meat in either hand, or a distance
     * over 4 blocks (16 squared) resets all feeding state.
     */
    private boolean tickDogAssistantMeatFeeding(class_3218 world, class_1493 dog,
                                                ShopAssistantAssignment assignment,
                                                class_3222 player) {
        if (assignment.dogMeatFeedTicks <= 0) return false;
        if (assignment.dogMeatFeedLastTick < 0L || world.method_8510() - assignment.dogMeatFeedLastTick > 6L) {
            assignment.dogMeatFeedTicks = 0;
            assignment.dogMeatFeedLastTick = -1L;
            assignment.dogMeatFeedPlayerUuid = null;
            return false;
        }
        class_1268 feedingHand = findDogAssistantMeatHand(player);
        if (!player.method_5667().equals(assignment.dogMeatFeedPlayerUuid) || feedingHand == null || player.method_5858(dog) > 16.0) {
            assignment.dogMeatFeedTicks = 0;
            assignment.dogMeatFeedLastTick = -1L;
            assignment.dogMeatFeedPlayerUuid = null;
            return false;
        }

        class_1799 handFood = player.method_5998(feedingHand);
        // Capped at 60, which is the tick on which the feeding completes.
        assignment.dogMeatFeedTicks = Math.min(60, assignment.dogMeatFeedTicks + 1);
        setDogAssistantSitting(dog);
        dog.method_5942().method_6340();
        dog.method_18800(0.0, dog.method_18798().field_1351, 0.0);
        forceFaceEntityWithNod(dog, player);

        // Crumbs and sound play every 5th tick and on tick 60. The hand swing plays only on
        // multiples of 5, and 60 is also one.
        if (assignment.dogMeatFeedTicks % 5 == 0 || assignment.dogMeatFeedTicks >= 60) {
            // A one-item copy feeds the particle, leaving the player's stack unchanged.
            class_1799 feedingStack = handFood.method_7972();
            feedingStack.method_7939(1);
            world.method_14199(new class_2392(class_2398.field_11218, feedingStack),
                    dog.method_23317(), dog.method_23320() - 0.08, dog.method_23321(), 4, 0.1, 0.1, 0.1, 0.035);
            world.method_8396(null, dog.method_24515(), class_3417.field_20614,
                    class_3419.field_15254, 0.65F, 0.90F + random.nextFloat() * 0.15F);
        }

        if (assignment.dogMeatFeedTicks % 5 == 0) {
            player.method_23667(feedingHand, true);
        }

        if (assignment.dogMeatFeedTicks < 60) return true;

        // Food is consumed only after the full 60 ticks. Finishing also drops any fetched item and
        // starts the idle cooldown.
        consumeAnimalAssistantHandFood(player, dog, assignment, feedingHand, handFood);
        world.method_8396(null, dog.method_24515(), class_3417.field_19149,
                class_3419.field_15254, 0.80F, 1.10F);
        world.method_14199(class_2398.field_11201, dog.method_23317(), dog.method_23320(), dog.method_23321(), 7, 0.25, 0.30, 0.25, 0.03);
        finishDogAssistantIdleBehavior(world, dog, assignment);
        return true;
    }

    /**
     * The main hand is checked first. Null means neither hand holds meat.
     */
    private class_1268 findDogAssistantMeatHand(class_3222 player) {
        if (isDogAssistantMeatFood(player.method_5998(class_1268.field_5808))) return class_1268.field_5808;
        if (isDogAssistantMeatFood(player.method_5998(class_1268.field_5810))) return class_1268.field_5810;
        return null;
    }

    /**
     * The world is taken from the dog and may be absent. In that case the fetched item is not
     * dropped, but the rest of the teardown still runs.
     */
    private void cancelDogAssistantIdleBehavior(class_1493 dog, ShopAssistantAssignment assignment) {
        class_3218 world = dog.method_37908() instanceof class_3218 sw ? sw : null;
        if (world != null && assignment.dogHasFetchedItem && !assignment.dogFetchedStack.method_7960()) {
            dropStack(world, dog.method_24515(), assignment.dogFetchedStack.method_7972());
        }
        setDogAssistantStanding(dog);
        dog.method_5875(false);
        dog.method_5942().method_6340();
        assignment.clearDogIdleBehavior();
        // 20 * 60 * 8 = 9600 ticks before the next idle behavior.
        assignment.dogIdleCooldown = 20 * 60 * 8;
        setAnimalAssistantServingMovementControl(dog, false);
    }

    private void finishDogAssistantIdleBehavior(class_3218 world, class_1493 dog,
                                                ShopAssistantAssignment assignment) {
        if (assignment.dogHasFetchedItem && !assignment.dogFetchedStack.method_7960()) {
            dropStack(world, dog.method_24515(), assignment.dogFetchedStack.method_7972());
        }
        setDogAssistantStanding(dog);
        dog.method_5875(false);
        dog.method_5942().method_6340();
        assignment.clearDogIdleBehavior();
        assignment.dogIdleCooldown = 20 * 60 * 8;
        setAnimalAssistantServingMovementControl(dog, false);
    }

    /**
     * Only meals flagged followAssistantMeal are cancelled. The optional cooldown is 6000 ticks.
     */
    private void cancelAssistantFollowMeal(class_3218 world, class_1646 assistant, boolean applyCooldown) {
        VillagerAssignment meal = assignments.get(assistant.method_5667());
        if (meal == null || !meal.followAssistantMeal) return;
        if (applyCooldown) setVillagerCooldown(world, assistant.method_5667(), 6000);
        releaseVillager(assistant, meal);
    }

    /**
     * Returns true while foraging is driving the assistant this tick. It returns false when idle,
     * waiting or abandoned. Any change of follow state or owner validity drops the task first.
     */
    private boolean tickAssistantForaging(MinecraftServer server, class_3218 world,
                                          class_1308 assistant, ShopAssistantAssignment assignment) {
        if (assignment.followState != ShopAssistantAssignment.FollowState.ACTIVE) {
            clearAssistantForage(assistant, assignment);
            return false;
        }

        class_3222 owner = assignment.followOwnerUuid == null
                ? null
                : server.method_3760().method_14602(assignment.followOwnerUuid);
        if (owner == null || owner.method_14239() || owner.method_7325() || owner.method_51469() != world) {
            clearAssistantForage(assistant, assignment);
            return false;
        }

        if (assignment.hasForageTask()) {
            if (assignment.forageFishUuid != null) {
                return tickAssistantFishForaging(world, owner, assistant, assignment);
            }

            // 400.0 is 20 blocks squared. The task is abandoned if the owner strays farther or the
            // source block has changed.
            if (owner.method_24515().method_10262(assignment.forageSourcePos) > 400.0
                    || world.method_8320(assignment.forageSourcePos).method_26204() != assignment.forageSourceBlock) {
                clearAssistantForage(assistant, assignment);
                return false;
            }

            if (assignment.forageStage == ShopAssistantAssignment.ForageStage.MOVING) {
                double distanceSq = assistant.method_24515().method_10262(assignment.forageStandPoint);
                // 2.25 is 1.5 blocks squared, the arrival radius at the stand point. The move
                // gives up after forageMoveTimeout (600) ticks.
                if (distanceSq > 2.25) {
                    moveTowards(assistant, assignment.forageStandPoint, 0.62);
                    assistant.method_5988().method_20248(assignment.forageSourcePos.method_10263() + 0.5,
                            assignment.forageSourcePos.method_10264() + 0.5,
                            assignment.forageSourcePos.method_10260() + 0.5);
                    assignment.forageMoveTimeout--;
                    if (assignment.forageMoveTimeout <= 0) {
                        clearAssistantForage(assistant, assignment);
                        return false;
                    }
                    return true;
                }

                assistant.method_5942().method_6340();
                assignment.forageStage = ShopAssistantAssignment.ForageStage.OBSERVING;
                // On arrival the assistant observes for 100 ticks, showing particles every 5th
                // tick, and then the task ends.
                assignment.forageObserveTicks = 100;
            }

            if (assignment.forageStage == ShopAssistantAssignment.ForageStage.OBSERVING) {
                holdPosition(assistant, assignment.forageStandPoint, 1.0, 0.4);
                assistant.method_5988().method_20248(assignment.forageSourcePos.method_10263() + 0.5,
                        assignment.forageSourcePos.method_10264() + 0.45,
                        assignment.forageSourcePos.method_10260() + 0.5);
                if (assignment.forageObserveTicks % 5 == 0) {
                    world.method_14199(class_2398.field_29642,
                            assignment.forageSourcePos.method_10263() + 0.5,
                            assignment.forageSourcePos.method_10264() + 0.6,
                            assignment.forageSourcePos.method_10260() + 0.5,
                            3, 0.25, 0.3, 0.25, 0.02);
                }
                assignment.forageObserveTicks--;
                if (assignment.forageObserveTicks <= 0) {
                    clearAssistantForage(assistant, assignment);
                    return false;
                }
                return true;
            }
        }

        // The retry countdown is spent before forageReadyAt is checked, and both must pass before
        // a new search.
        if (assignment.forageRetryTicks > 0) {
            assignment.forageRetryTicks--;
            return false;
        }
        if (world.method_8510() < assignment.forageReadyAt) return false;

        pruneAssistantForageHistory(assistant, assignment, world.method_8510());
        AssistantFishForageTarget fishTarget = findNearbyAssistantFishForageTarget(world, assistant, assignment);
        // A modded fish always wins, so the plant search is skipped entirely in that case.
        AssistantForageSearchResult plantSearch = fishTarget != null && fishTarget.modded()
                ? new AssistantForageSearchResult(null, false)
                : findNearbyAssistantForageTarget(world, assistant, assignment);
        // Plant sections are still being indexed, so retry soon (20 to 119 ticks) instead of
        // treating this as nothing found.
        if (plantSearch.indexing()) {
            assignment.forageRetryTicks = getStaggeredAssistantForageRetryTicks(assistant, 20);
            return false;
        }

        AssistantForageTarget plantTarget = plantSearch.target();
        // Otherwise the fish is chosen only when there is no plant target or the fish is strictly
        // nearer.
        boolean chooseFish = fishTarget != null
                && (fishTarget.modded() || plantTarget == null || fishTarget.distanceSq() < plantTarget.distanceSq());
        if (!chooseFish && plantTarget == null) {
            // Nothing to forage: wait 400 to 499 ticks before searching again.
            assignment.forageRetryTicks = getStaggeredAssistantForageRetryTicks(
                    assistant, 400);
            return false;
        }

        assignment.forageStage = ShopAssistantAssignment.ForageStage.MOVING;
        assignment.forageMoveTimeout = 600;
        assignment.forageObserveTicks = 0;
        // The next search is allowed 6000 ticks after this start. The value is also stored on the
        // entity tag.
        assignment.forageReadyAt = world.method_8510() + 6000L;
        setAssistantForageReadyTag(assistant, assignment.forageReadyAt);

        // A non-null forageFishUuid sends later ticks down the fish branch, so the plant fields
        // are cleared here.
        if (chooseFish) {
            assignment.forageFishUuid = fishTarget.fishUuid();
            assignment.forageSourcePos = null;
            assignment.forageStandPoint = null;
            assignment.forageSourceBlock = null;
            assignment.forageIngredient = null;
            rememberAssistantForageTarget(assistant, assignment, fishTarget.historyKey(), world.method_8510());
            TraderChatterHandler.showActionBarLine(owner,
                    class_2561.method_43469(getAssistantForageDialogueKey(assistant, true),
                            new Object[]{fishTarget.fishName()}));
            class_1297 fish = world.method_14190(fishTarget.fishUuid());
            if (fish != null) moveAssistantTowardsWaterTarget(assistant, fish);
            return true;
        }

        AssistantForageTarget target = plantTarget;
        assignment.forageFishUuid = null;
        assignment.forageSourcePos = target.sourcePos();
        assignment.forageStandPoint = target.standPoint();
        assignment.forageSourceBlock = target.sourceBlock();
        assignment.forageIngredient = target.ingredient();
        rememberAssistantForageTarget(assistant, assignment,
                getAssistantIngredientHistoryKey(target.ingredient()), world.method_8510());
        TraderChatterHandler.showActionBarLine(owner,
                class_2561.method_43469(getAssistantForageDialogueKey(assistant, false),
                        new Object[]{new class_1799(target.ingredient()).method_7964()}));
        moveTowards(assistant, target.standPoint(), 0.62);
        return true;
    }

    /**
     * floorMod keeps the stagger in 0..99 even for a negative hashCode. For example, hash -7 gives
     * 93, so base 20 becomes 113 ticks.
     */
    private int getStaggeredAssistantForageRetryTicks(class_1308 assistant, int baseTicks) {
        return baseTicks + Math.floorMod(assistant.method_5667().hashCode(), 100);
    }

    /**
     * Cat, dog and fox keys ignore the fish flag. Only other assistants get a fish-specific line.
     */
    private String getAssistantForageDialogueKey(class_1308 assistant, boolean fish) {
        if (ShopAssistantHelper.isCatShopAssistant(assistant)) return "evneza.cat_assistant.forage_found";
        if (ShopAssistantHelper.isDogShopAssistant(assistant)) return "evneza.dog_assistant.forage_found";
        if (ShopAssistantHelper.isFoxShopAssistant(assistant)) return "evneza.fox_assistant.forage_found";
        return fish ? "evneza.assistant.forage_fish_found" : "evneza.assistant.forage_found";
    }

    private boolean tickAssistantFishForaging(class_3218 world, class_3222 owner,
                                              class_1308 assistant, ShopAssistantAssignment assignment) {
        class_1297 entity = world.method_14190(assignment.forageFishUuid);
        // The target is dropped if the entity is not a fish, is dead or removed, has left the
        // water, or is over 20 blocks (400 squared) from the owner.
        if (!(entity instanceof class_1422 fish) || !fish.method_5805() || fish.method_31481()
                || (!fish.method_5799() && !fish.method_5869())
                || owner.method_5858(fish) > 400.0) {
            clearAssistantForage(assistant, assignment);
            return false;
        }

        double distanceSq = assistant.method_5858(fish);
        if (assignment.forageStage == ShopAssistantAssignment.ForageStage.MOVING) {
            if (distanceSq > 2.25) {
                moveAssistantTowardsWaterTarget(assistant, fish);
                assistant.method_5988().method_20248(fish.method_23317(), fish.method_23320(), fish.method_23321());
                assignment.forageMoveTimeout--;
                if (assignment.forageMoveTimeout <= 0) {
                    clearAssistantForage(assistant, assignment);
                    return false;
                }
                return true;
            }
            assignment.forageStage = ShopAssistantAssignment.ForageStage.OBSERVING;
            assignment.forageObserveTicks = 100;
        }

        // While observing, the assistant still chases a fish that drifts past 1.5 blocks. Within
        // range it stops and scales its velocity by 0.35.
        if (distanceSq > 2.25) {
            moveAssistantTowardsWaterTarget(assistant, fish);
        } else {
            assistant.method_5942().method_6340();
            assistant.method_18799(assistant.method_18798().method_1021(0.35));
        }
        assistant.method_5988().method_20248(fish.method_23317(), fish.method_23320(), fish.method_23321());
        if (assignment.forageObserveTicks % 5 == 0) {
            world.method_14199(class_2398.field_29642, fish.method_23317(), fish.method_23323(0.55),
                    fish.method_23321(), 3, 0.25, 0.25, 0.25, 0.02);
        }
        assignment.forageObserveTicks--;
        if (assignment.forageObserveTicks <= 0) {
            clearAssistantForage(assistant, assignment);
            return false;
        }
        return true;
    }

    private AssistantFishForageTarget findNearbyAssistantFishForageTarget(class_3218 world, class_1308 assistant,
                                                                          ShopAssistantAssignment assignment) {
        // The box reaches 15 blocks on each axis, so corners lie farther than 15. The 225.0 check
        // (15 squared) trims the box to a sphere.
        class_238 searchBox = assistant.method_5829().method_1014(15.0);
        AssistantFishForageTarget nearestModded = null;
        AssistantFishForageTarget nearestVanilla = null;
        List<class_1422> fish = world.method_8390(class_1422.class, searchBox,
                candidate -> candidate.method_5805()
                        && !candidate.method_31481()
                        && candidate.method_5864() != class_1299.field_6070
                        && candidate.method_5864() != class_1299.field_6073
                        && (candidate.method_5799() || candidate.method_5869())
                        && assistant.method_5858(candidate) <= 225.0);
        for (class_1422 candidate : fish) {
            class_1792 fishIngredient = findFishCookingIngredient(world, candidate);
            if (fishIngredient == null) continue;

            String historyKey = getAssistantIngredientHistoryKey(fishIngredient);
            // Ingredients found within their history window are skipped.
            if (isAssistantForageRecentlyFound(assignment, historyKey)) continue;
            double distanceSq = assistant.method_5858(candidate);
            // Any registry namespace other than "minecraft" counts as modded. A modded fish is
            // returned over a nearer vanilla one.
            boolean modded = !"minecraft".equals(class_7923.field_41177.method_10221(candidate.method_5864())
                    .method_12836());
            AssistantFishForageTarget target = new AssistantFishForageTarget(candidate.method_5667(),
                    candidate.method_5477(), distanceSq, modded, historyKey);
            if (modded) {
                if (nearestModded == null || distanceSq < nearestModded.distanceSq()) nearestModded = target;
            } else if (nearestVanilla == null || distanceSq < nearestVanilla.distanceSq()) {
                nearestVanilla = target;
            }
        }
        return nearestModded != null ? nearestModded : nearestVanilla;
    }

    /**
     * The result is cached per loot table id, including null results and results after an
     * exception. A table that fails is therefore not inspected again.
     */
    private class_1792 findFishCookingIngredient(class_3218 world, class_1422 fish) {
        ensurePreparedOrderFoods(world.method_8503());
        class_2960 lootId = fish.method_5989();
        Optional<class_1792> cached = forageFishIngredientCache.get(lootId);
        if (cached != null) return cached.orElse(null);

        class_1792 usefulIngredient = null;
        try {
            class_8567 context = new class_8567.class_8568(world)
                    .method_51874(class_181.field_1226, fish)
                    .method_51874(class_181.field_24424, fish.method_19538())
                    .method_51874(class_181.field_1231, world.method_48963().method_48830())
                    .method_51875(class_173.field_1173);
            class_52 lootTable = world.method_8503().method_3857().getLootTable(fish.method_5989());
            // Seeds depend only on the loot table id plus the sample number, so repeated
            // inspection of one table rolls the same drops.
            long baseSeed = 31L * lootId.hashCode();
            // Up to 16 rolls. The first roll that yields an orderable food or a cooking ingredient
            // ends the search.
            for (int sample = 0; sample < 16 && usefulIngredient == null; sample++) {
                for (class_1799 drop : lootTable.method_51879(context, baseSeed + sample)) {
                    if (TableUtil.isOrderableFood(drop) || cookingIngredientItems.contains(drop.method_7909())) {
                        usefulIngredient = drop.method_7909();
                        break;
                    }
                }
            }
        } catch (RuntimeException exception) {
            EvneZa.LOGGER.debug("[EvneZa] Could not inspect forage fish drops for {}", lootId, exception);
        }
        forageFishIngredientCache.put(lootId, Optional.ofNullable(usefulIngredient));
        return usefulIngredient;
    }

    private String getAssistantIngredientHistoryKey(class_1792 ingredient) {
        return "item:" + class_7923.field_41178.method_10221(ingredient);
    }

    private boolean isAssistantForageRecentlyFound(ShopAssistantAssignment assignment, String historyKey) {
        return assignment.forageHistory.containsKey(historyKey);
    }

    private void rememberAssistantForageTarget(class_1308 assistant, ShopAssistantAssignment assignment,
                                               String historyKey, long now) {
        // A history entry expires 24000 ticks after it is found. Pruning removes entries whose
        // expiry is at or before now.
        assignment.forageHistory.put(historyKey, now + 24000L);
        writeAssistantForageHistoryTags(assistant, assignment);
    }

    private void pruneAssistantForageHistory(class_1308 assistant, ShopAssistantAssignment assignment, long now) {
        boolean changed = assignment.forageHistory.entrySet()
                .removeIf(entry -> entry.getValue() <= now);
        // Tags are rewritten only when pruning actually removed something.
        if (changed) writeAssistantForageHistoryTags(assistant, assignment);
    }

    /**
     * Scans up to 1024 block positions per call, spread over queued sections. Each section gets at
     * most 128 per visit, so a full section of 4096 positions needs 32 visits. Keys skipped by
     * continue use none of the budget.
     */
    private void tickForageSectionIndexes(MinecraftServer server) {
        int budget = 1024;
        while (budget > 0 && !pendingForageSectionIndexes.isEmpty()) {
            ForageSectionKey key = pendingForageSectionIndexes.removeFirst();
            queuedForageSectionIndexes.remove(key);
            ForageSectionIndex index = forageSectionIndexes.get(key);
            // A key can still be dequeued after its index was removed or completed, so such
            // entries are skipped.
            if (index == null || index.complete) continue;

            class_3218 world = server.method_3847(key.dimension());
            int sectionX = class_4076.method_18686(key.sectionPos());
            int sectionY = class_4076.method_18689(key.sectionPos());
            int sectionZ = class_4076.method_18690(key.sectionPos());
            // A section whose world is missing, fails the chunk check, or whose Y falls outside
            // the two bounds loses its index entirely and is not requeued.
            if (world == null || !world.method_37116(class_1923.method_8331(sectionX, sectionZ))
                    || sectionY < world.method_32891()
                    || sectionY >= world.method_31597()) {
                forageSectionIndexes.remove(key);
                continue;
            }

            class_2818 chunk = world.method_14178().method_21730(sectionX, sectionZ);
            class_2826 section = chunk.method_38259(world.method_31603(sectionY));
            int sectionBudget = Math.min(budget, 128);
            int processed = 0;
            while (processed < sectionBudget && index.nextBlockIndex < 16 * 16 * 16) {
                // Bits 0-3 hold x, bits 4-7 hold z and bits 8-11 hold y inside the section.
                int packed = index.nextBlockIndex++;
                int localX = packed & 15;
                int localZ = (packed >> 4) & 15;
                int localY = (packed >> 8) & 15;
                if (isAssistantForageSource(section.method_12254(localX, localY, localZ))) {
                    // Shifting a section coordinate left by 4 gives its first block. For example,
                    // sectionX -2 with localX 3 gives block x -32 + 3 = -29.
                    index.sourcePositions.add(new class_2338((sectionX << 4) + localX,
                            (sectionY << 4) + localY,
                            (sectionZ << 4) + localZ));
                }
                processed++;
            }
            budget -= processed;
            // An unfinished section is requeued until all 4096 positions are scanned. Once
            // complete, refreshAt is set 1200 ticks ahead.
            if (index.nextBlockIndex >= 16 * 16 * 16) {
                index.complete = true;
                index.refreshAt = world.method_8510() + 1200L;
            } else {
                enqueueForageSectionIndex(key);
            }
        }
    }

}
