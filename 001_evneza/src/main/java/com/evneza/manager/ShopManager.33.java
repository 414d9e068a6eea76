package com.evneza.manager;
import com.evneza.TraderChatterHandler;
import com.evneza.item.ShopAssistantHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1680;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    /**
     * Assignments are keyed by assistant UUID; the throw handler skips any dog UUID from the set
     * below that has no entry here.
     */
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    /**
     * Only dogs in this set are considered when a thrown item is matched to a waiting dog.
     */
    private final Set<UUID> dogShopAssistantUuids = new HashSet<>();
    private final Random random = new Random();

    /**
     * Dispatches one tick of the dog's idle routine by stage; any stage not listed ends the
     * routine.
     */
    private void tickDogAssistantIdleBehavior(MinecraftServer server, class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        switch (data.dogIdleStage) {
            case RUNNING_AROUND -> tickDogAssistantRunning(level, dog, data);
            case MOVING_TO_PLAYER_FOR_MEAT, MOVING_TO_PLAYER_FOR_FETCH -> tickDogAssistantApproachPlayer(server, level, dog, data);
            case WAITING_FOR_MEAT -> tickDogAssistantWaitingForMeat(server, level, dog, data);
            case MEAT_TIMEOUT_SMOKE -> tickDogAssistantMeatTimeoutSmoke(level, dog, data);
            case WAITING_FOR_THROW -> tickDogAssistantWaitingForThrow(server, level, dog, data);
            case FETCHING_ITEM -> tickDogAssistantFetchingItem(server, level, dog, data);
            case INSPECTING_FETCHED_ITEM -> tickDogAssistantInspectingItem(level, dog, data);
            case RETURNING_FETCHED_ITEM -> tickDogAssistantReturningItem(server, level, dog, data);
            case DELIVERING_FETCHED_ITEM -> tickDogAssistantDeliveringItem(server, level, dog, data);
            default -> finishDogAssistantIdleBehavior(level, dog, data);
        }
    }

    private void tickDogAssistantRunning(class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        setDogAssistantStanding(dog);
        if (data.dogIdleTicks % 8 == 0) {
            // Runs only when ticks is a multiple of 8, so the division is exact; at 200 ticks the
            // phase is 0, at 184 it is 2. floorMod keeps the phase in 0..5 even when ticks exceed
            // 200.
            int phase = Math.floorMod((100 * 2 - data.dogIdleTicks) / 8, 6);
            class_3414 sound = phase < 2 ? class_3417.field_14724 : class_3417.field_14922;
            // Pitch varies from 1.1 up to 1.45.
            level.method_8396(null, dog.method_24515(), sound, class_3419.field_15254, 1.0f, 1.1f + random.nextFloat() * 0.35f);
        }

        // A new run target is picked once the dog is within 2.25 of the old one, which is 1.5
        // squared.
        if (data.dogIdleMoveTarget == null || dog.method_24515().method_10262(data.dogIdleMoveTarget) <= 2.25) {
            data.dogIdleMoveTarget = pickDogIdleRunTarget(level, dog);
        }
        moveTowards(dog, data.dogIdleMoveTarget, 3.0);

        if (data.dogIdleJumpCooldown <= 0) {
            if (dog.method_24828()) {
                dog.method_5993().method_6233();
            }
            // The next jump comes after 8 to 27 ticks, since nextInt(20) yields 0..19.
            data.dogIdleJumpCooldown = 8 + random.nextInt(20);
        } else {
            data.dogIdleJumpCooldown--;
        }

        class_2394 trailParticle = resolveDogRunningParticle();
        double yaw = Math.toRadians(dog.field_6283);
        // Places the trail 0.45 blocks from the body center at the tail, using the body yaw.
        double tailX = dog.method_23317() + Math.sin(yaw) * 0.45;
        double tailZ = dog.method_23321() - Math.cos(yaw) * 0.45;
        level.method_14199(trailParticle, tailX, dog.method_23318() + 0.2, tailZ, 1, 0.08, 0.08, 0.08, 0.01);

        // Pre-decrement: the routine ends on the tick the counter reaches zero.
        if (--data.dogIdleTicks <= 0) {
            finishDogAssistantIdleBehavior(level, dog, data);
        }
    }

    // Uses the registered particle if present and simple, otherwise a built-in fallback
    private class_2394 resolveDogRunningParticle() {
        class_2960 particleId = new class_2960("minecraft", "geyser_base");
        // Falls back to the built-in particle when the id is not registered or is not a simple
        // particle type.
        if (class_7923.field_41180.method_10250(particleId)) {
            class_2396<?> particle = (class_2396<?>) class_7923.field_41180.method_10223(particleId);
            if (particle instanceof class_2394 simpleParticle) {
                return simpleParticle;
            }
        }
        return class_2398.field_17430;
    }

    /**
     * Looks the sound up by id and falls back to a built-in sound when it is not registered.
     */
    private class_3414 resolveDogLifestealSound() {
        class_2960 soundId = new class_2960("minecraft", "entity.wolf_angry.ambient");
        if (class_7923.field_41172.method_10250(soundId)) {
            return (class_3414) class_7923.field_41172.method_10223(soundId);
        }
        return class_3417.field_14575;
    }

    private void tickDogAssistantApproachPlayer(MinecraftServer server, class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        class_1309 targetEntity = findLivingEntity(server, data.dogIdlePlayerUuid);
        // The routine is abandoned if the player cannot be found, is not a server player, fails
        // either player check, or is in another world.
        if (!(targetEntity instanceof class_3222 targetPlayer) || targetPlayer.method_14239() || targetPlayer.method_7325() || targetPlayer.method_37908() != level) {
            finishDogAssistantIdleBehavior(level, dog, data);
            return;
        }

        setDogAssistantStanding(dog);
        dog.method_5988().method_20248(targetPlayer.method_23317(), targetPlayer.method_23320(), targetPlayer.method_23321());
        // 2.25 is 1.5 squared, on the same squared scale as the 16 * 16 search radius below.
        if (dog.method_5858(targetPlayer) <= 2.25) {
            dog.method_5942().method_6340();
            if (data.dogIdleStage == ShopAssistantAssignment.DogIdleStage.MOVING_TO_PLAYER_FOR_MEAT) {
                setDogAssistantSitting(dog);
                TraderChatterHandler.showActionBarLine(targetPlayer, class_2561.method_43471("evneza.dog_assistant.begging_mutton"));
            } else {
                setDogAssistantStanding(dog);
                TraderChatterHandler.showActionBarLine(targetPlayer, class_2561.method_43471("evneza.dog_assistant.begging_fetch"));
            }
            // Ticks must be set before the stage changes, because both lines read the current
            // stage. 20 * 60 is 1200 ticks, one minute at 20 ticks per second.
            data.dogIdleTicks = data.dogIdleStage == ShopAssistantAssignment.DogIdleStage.MOVING_TO_PLAYER_FOR_MEAT ? 20 * 60 : 20 * 60;
            data.dogIdleStage = data.dogIdleStage == ShopAssistantAssignment.DogIdleStage.MOVING_TO_PLAYER_FOR_MEAT
                ? ShopAssistantAssignment.DogIdleStage.WAITING_FOR_MEAT
                : ShopAssistantAssignment.DogIdleStage.WAITING_FOR_THROW;
            return;
        }

        moveTowards(dog, targetPlayer.method_24515(), 1.0);
        if (--data.dogIdleTicks <= 0) {
            finishDogAssistantIdleBehavior(level, dog, data);
        }
    }

    private void tickDogAssistantWaitingForMeat(MinecraftServer server, class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        class_1309 targetEntity = findLivingEntity(server, data.dogIdlePlayerUuid);
        if (!(targetEntity instanceof class_3222 targetPlayer) || targetPlayer.method_37908() != level) {
            finishDogAssistantIdleBehavior(level, dog, data);
            return;
        }

        setDogAssistantSitting(dog);
        dog.method_5942().method_6340();
        // Clears horizontal velocity but keeps the vertical part, so the sitting dog can still
        // fall.
        dog.method_18800(0.0, dog.method_18798().field_1351, 0.0);
        dog.method_5988().method_20248(targetPlayer.method_23317(), targetPlayer.method_23320(), targetPlayer.method_23321());
        if (data.dogIdleTicks % 5 == 0) {
            level.method_14199(
                class_2398.field_29645,
                dog.method_23317(),
                dog.method_23318() + dog.method_17682() * 0.65,
                dog.method_23321(),
                1,
                0.2,
                0.25,
                0.2,
                0.0
            );
        }

        // A tick spent feeding does not count down the begging timeout.
        if (tickDogAssistantMeatFeeding(level, dog, data, targetPlayer)) {
            return;
        }

        if (--data.dogIdleTicks <= 0) {
            setDogAssistantStanding(dog);
            data.dogIdleStage = ShopAssistantAssignment.DogIdleStage.MEAT_TIMEOUT_SMOKE;
            // The smoke lasts 60 ticks, with a burst of 2 particles every 4 ticks, giving 15
            // bursts.
            data.dogIdleTicks = 60;
        }
    }

    private void tickDogAssistantMeatTimeoutSmoke(class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        setDogAssistantStanding(dog);
        dog.method_5942().method_6340();
        if (data.dogIdleTicks % 4 == 0) {
            level.method_14199(
                class_2398.field_11251,
                dog.method_23317(),
                dog.method_23318() + dog.method_17682() * 0.7,
                dog.method_23321(),
                2,
                0.2,
                0.2,
                0.2,
                0.01
            );
        }
        if (--data.dogIdleTicks <= 0) {
            finishDogAssistantIdleBehavior(level, dog, data);
        }
    }

    private void tickDogAssistantWaitingForThrow(MinecraftServer server, class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        class_1309 targetEntity = findLivingEntity(server, data.dogIdlePlayerUuid);
        if (!(targetEntity instanceof class_3222 targetPlayer) || targetPlayer.method_37908() != level) {
            finishDogAssistantIdleBehavior(level, dog, data);
            return;
        }

        setDogAssistantStanding(dog);
        dog.method_5988().method_20248(targetPlayer.method_23317(), targetPlayer.method_23320(), targetPlayer.method_23321());
        if (dog.method_5858(targetPlayer) > 2.25) {
            moveTowards(dog, targetPlayer.method_24515(), 1.0);
        } else {
            dog.method_5942().method_6340();
        }

        if (data.dogIdleTicks % 5 == 0) {
            level.method_14199(
                class_2398.field_29643,
                dog.method_23317(),
                dog.method_23318() + dog.method_17682() * 0.65,
                dog.method_23321(),
                1,
                0.2,
                0.25,
                0.2,
                0.0
            );
        }

        if (data.dogIdleTicks % 40 == 0) {
            TraderChatterHandler.showActionBarLine(targetPlayer, class_2561.method_43471("evneza.dog_assistant.begging_fetch"));
        }

        if (data.dogIdleStage == ShopAssistantAssignment.DogIdleStage.WAITING_FOR_THROW && data.dogIdleTicks > 20 * 60) {
            data.dogIdleTicks--;
            return;
        }

        if (--data.dogIdleTicks <= 0) {
            finishDogAssistantIdleBehavior(level, dog, data);
        }
    }

    /**
     * Turns a thrown or dropped entity into the stack a waiting dog will bring back, then hands it
     * to the closest eligible dog. Anything else is ignored.
     */
    private void notifyDogAssistantThrownItem(class_1297 entity, class_3218 level) {
        class_1799 fetchedStack;
        if (entity instanceof class_1680 snowball) {
            fetchedStack = new class_1799(class_1802.field_8543);
            class_1297 owner = snowball.method_24921();
            // A snowball thrown by a non-player owner is ignored; an ownerless snowball is
            // accepted.
            if (owner != null && !(owner instanceof class_3222)) {
                return;
            }
        } else if (isRottenTomatoProjectile(entity)) {
            class_2960 entityTypeId = class_7923.field_41177.method_10221(entity.method_5864());
            // The item id reuses the projectile's namespace; when that mod has no rotten_tomato
            // item, the throw is ignored.
            class_2960 tomatoItemId = new class_2960(entityTypeId.method_12836(), "rotten_tomato");
            if (!class_7923.field_41178.method_10250(tomatoItemId)) {
                return;
            }
            fetchedStack = new class_1799((class_1935) class_7923.field_41178.method_10223(tomatoItemId));
        } else if (entity instanceof class_1542 itemEntity) {
            if (hasTableFoodTag(itemEntity) || !isDogFetchItem(itemEntity.method_6983())) {
                return;
            }
            // A copy limited to one item, so the dog returns a single item whatever the ground
            // stack holds.
            fetchedStack = itemEntity.method_6983().method_7972();
            fetchedStack.method_7939(1);
        } else {
            return;
        }

        // Pick the closest waiting dog within 16 blocks whose player is in the same world
        class_1493 bestDog = null;
        ShopAssistantAssignment bestData = null;
        // The search radius is 16 blocks, squared to match method_5858. Because the test below
        // uses <=, a dog at exactly 16 blocks qualifies, and on ties the later dog in set order
        // wins.
        double bestDistanceSq = 16.0 * 16.0;
        for (UUID dogUuid : dogShopAssistantUuids) {
            ShopAssistantAssignment data = shopAssistantAssignments.get(dogUuid);
            if (data == null || data.dogIdleStage != ShopAssistantAssignment.DogIdleStage.WAITING_FOR_THROW) {
                continue;
            }
            class_1493 dog = findDogAssistant(level.method_8503(), dogUuid);
            class_1309 targetEntity = findLivingEntity(level.method_8503(), data.dogIdlePlayerUuid);
            if (dog == null || dog.method_37908() != level || targetEntity == null || targetEntity.method_37908() != level) {
                continue;
            }
            // A snowball with an owner only goes to the dog whose waiting player threw it.
            if (entity instanceof class_1680 snowball && snowball.method_24921() != null && !snowball.method_24921().method_5667().equals(targetEntity.method_5667())) {
                continue;
            }
            double distanceSq = dog.method_5858(entity);
            if (distanceSq <= bestDistanceSq) {
                bestDog = dog;
                bestData = data;
                bestDistanceSq = distanceSq;
            }
        }

        if (bestDog == null || bestData == null) {
            return;
        }

        setDogAssistantStanding(bestDog);
        bestData.dogIdleStage = ShopAssistantAssignment.DogIdleStage.FETCHING_ITEM;
        bestData.dogIdleItemUuid = entity.method_5667();
        bestData.dogIdleMoveTarget = entity.method_24515().method_10062();
        bestData.dogFetchedStack = fetchedStack;
        bestData.dogHasFetchedItem = false;
        // The dog has 400 ticks, 20 seconds, to reach the item.
        bestData.dogIdleTicks = 20 * 20;
    }

    private boolean isDogFetchItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (stack.method_31574(class_1802.field_8543)) {
            return true;
        }
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        return itemId.method_12832().equals("rotten_tomato") || itemId.method_12832().endsWith("_rotten_tomato");
    }

    private boolean isRottenTomatoProjectile(class_1297 entity) {
        if (entity == null || entity instanceof class_1542) {
            return false;
        }
        class_2960 entityTypeId = class_7923.field_41177.method_10221(entity.method_5864());
        return entityTypeId.method_12832().equals("rotten_tomato") || entityTypeId.method_12832().contains("rotten_tomato");
    }

    private void tickDogAssistantFetchingItem(MinecraftServer server, class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        // The entity may be gone by now; the last known target is kept so the dog still goes to
        // that spot.
        class_1297 itemEntity = data.dogIdleItemUuid == null ? null : level.method_14190(data.dogIdleItemUuid);
        if (itemEntity != null && !itemEntity.method_31481()) {
            data.dogIdleMoveTarget = itemEntity.method_24515().method_10062();
        }

        if (data.dogIdleMoveTarget == null) {
            finishDogAssistantIdleBehavior(level, dog, data);
            return;
        }

        setDogAssistantStanding(dog);
        // Pickup range is 4.0, which is 2 squared.
        if (dog.method_24515().method_10262(data.dogIdleMoveTarget) <= 4.0) {
            dog.method_5942().method_6340();
            boolean fetched = false;
            if (itemEntity instanceof class_1542 fetchedItemEntity && !fetchedItemEntity.method_31481()) {
                class_1799 fetchedStack = fetchedItemEntity.method_6983();
                if (!fetchedStack.method_7960() && isDogFetchItem(fetchedStack)) {
                    data.dogFetchedStack = fetchedStack.method_7972();
                    data.dogFetchedStack.method_7939(1);
                    fetched = true;
                    // Exactly one item is taken. The entity is removed when empty; otherwise the
                    // shrunk stack is set back so the rest stays on the ground.
                    fetchedStack.method_7934(1);
                    if (fetchedStack.method_7960()) {
                        fetchedItemEntity.method_31472();
                    } else {
                        fetchedItemEntity.method_6979(fetchedStack);
                    }
                }
            } else if (itemEntity instanceof class_1680 && !itemEntity.method_31481()) {
                itemEntity.method_31472();
                fetched = true;
            } else if (itemEntity != null && !itemEntity.method_31481() && isRottenTomatoProjectile(itemEntity)) {
                itemEntity.method_31472();
                fetched = true;
            } else if (data.dogFetchedStack.method_31574(class_1802.field_8543)) {
                fetched = true;
            } else if (isDogFetchItem(data.dogFetchedStack)) {
                fetched = true;
            }

            if (!fetched) {
                // Cleared so that nothing is delivered after a failed fetch.
                data.dogFetchedStack = class_1799.field_8037;
                finishDogAssistantIdleBehavior(level, dog, data);
                return;
            }

            data.dogHasFetchedItem = true;
            data.dogIdleStage = ShopAssistantAssignment.DogIdleStage.INSPECTING_FETCHED_ITEM;
            data.dogIdleTicks = 60;
            return;
        }

        moveTowards(dog, data.dogIdleMoveTarget, 1.5);
        if (--data.dogIdleTicks <= 0) {
            finishDogAssistantIdleBehavior(level, dog, data);
        }
    }

    private void tickDogAssistantInspectingItem(class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        setDogAssistantStanding(dog);
        dog.method_5942().method_6340();
        if (--data.dogIdleTicks <= 0) {
            data.dogIdleStage = ShopAssistantAssignment.DogIdleStage.RETURNING_FETCHED_ITEM;
            data.dogIdleTicks = 20 * 20;
        }
    }

    private void tickDogAssistantReturningItem(MinecraftServer server, class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        class_1309 targetEntity = findLivingEntity(server, data.dogIdlePlayerUuid);
        if (!(targetEntity instanceof class_3222 targetPlayer) || targetPlayer.method_37908() != level) {
            finishDogAssistantIdleBehavior(level, dog, data);
            return;
        }

        setDogAssistantStanding(dog);
        if (data.dogIdleTicks % 5 == 0) {
            level.method_14199(
                class_2398.field_11201,
                dog.method_23317(),
                dog.method_23318() + dog.method_17682() * 0.7,
                dog.method_23321(),
                1,
                0.15,
                0.2,
                0.15,
                0.01
            );
        }

        if (dog.method_5858(targetPlayer) <= 2.25) {
            dog.method_5942().method_6340();
            setDogAssistantStanding(dog);
            data.dogIdleStage = ShopAssistantAssignment.DogIdleStage.DELIVERING_FETCHED_ITEM;
            // With 1, the pre-decrement in the delivering stage reaches 0 on its first tick, so
            // the item drops at once.
            data.dogIdleTicks = 1;
            return;
        }

        moveTowards(dog, targetPlayer.method_24515(), 1.0);
        if (--data.dogIdleTicks <= 0) {
            finishDogAssistantIdleBehavior(level, dog, data);
        }
    }

    private void tickDogAssistantDeliveringItem(MinecraftServer server, class_3218 level, class_1493 dog, ShopAssistantAssignment data) {
        class_1309 targetEntity = findLivingEntity(server, data.dogIdlePlayerUuid);
        if (!(targetEntity instanceof class_3222 targetPlayer) || targetPlayer.method_37908() != level) {
            finishDogAssistantIdleBehavior(level, dog, data);
            return;
        }

        setDogAssistantStanding(dog);
        dog.method_5942().method_6340();
        dog.method_5988().method_20248(targetPlayer.method_23317(), targetPlayer.method_23320(), targetPlayer.method_23321());
        if (--data.dogIdleTicks > 0) {
            return;
        }

        // Copied before the field is cleared; the item is returned only if the fetch actually
        // succeeded.
        class_1799 returnedStack = data.dogHasFetchedItem ? data.dogFetchedStack.method_7972() : class_1799.field_8037;
        data.dogFetchedStack = class_1799.field_8037;
        data.dogHasFetchedItem = false;
        if (!returnedStack.method_7960()) {
            class_1542 returnedItem = new class_1542(
                level,
                dog.method_23317(),
                dog.method_23320() - 0.1,
                dog.method_23321(),
                returnedStack
            );
            // Toss the item toward the player, or straight up if they overlap
            class_243 toPlayer = targetPlayer.method_19538().method_1031(0.0, 0.5, 0.0).method_1020(dog.method_19538());
            // Below 0.0001 squared length the direction would not normalize well, so the item pops
            // straight up. Otherwise its speed is 0.35 toward the player plus 0.15 upward.
            returnedItem.method_18799(toPlayer.method_1027() > 0.0001
                ? toPlayer.method_1029().method_1021(0.35).method_1031(0.0, 0.15, 0.0)
                : new class_243(0.0, 0.2, 0.0));
            level.method_8649(returnedItem);
        }

        finishDogAssistantIdleBehavior(level, dog, data);
    }

    /**
     * Returns true only when this player owns the wait, the dog is waiting for meat in the same
     * world, and the held stack is meat food. It only records the feed and does not take the item.
     */
    public boolean tryFeedWaitingDogAssistant(class_3222 player, class_1493 dog, class_1268 hand) {
        if (player == null || dog == null || dog.method_37908() != player.method_37908() || !ShopAssistantHelper.isDogShopAssistant(dog)) {
            return false;
        }
        ShopAssistantAssignment data = shopAssistantAssignments.get(dog.method_5667());
        class_1799 stack = player.method_5998(hand);
        if (data == null || data.dogIdleStage != ShopAssistantAssignment.DogIdleStage.WAITING_FOR_MEAT
            || !player.method_5667().equals(data.dogIdlePlayerUuid) || !isDogAssistantMeatFood(stack)) {
            return false;
        }
        // Keeps a feed already in progress rather than restarting it, with a minimum of 1.
        data.dogMeatFeedTicks = Math.max(1, data.dogMeatFeedTicks);
        data.dogMeatFeedLastTick = dog.method_37908().method_8510();
        data.dogMeatFeedPlayerUuid = player.method_5667();
        return true;
    }
}
