package com.evneza.manager;
import com.evneza.ModSounds;
import com.evneza.TraderChatterHandler;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class ShopManager {

    /**
     * One-shot override that skips the 20% roll on the next start attempt that reaches it. It is
     * cleared there, whether or not a brewer task actually starts.
     */
    private boolean forceNextDogBrewer = false;
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();

    /**
     * Snapshot taken when a brewer task is picked: the customer, the drink that customer ordered,
     * the cauldron, and the block the dog stands on beside it.
     */
    private record DogBrewerTarget(UUID customerUuid, class_1792 drink, class_2338 cauldronPos, class_2338 standPoint) {}

    private final Random random = new Random();

    /**
     * Eight neighbour offsets. The brewer stand-point search keeps only the four where |dx| + |dz|
     * == 1.
     */
    private static final int[][] TABLE_RING_OFFSETS = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1},
        {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };



    /**
     * Routes each tick to the current cat money stage. NONE ends the task without dropping
     * anything, and any other stage is ignored.
     */
    private void tickCatAssistantMoneyTask(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        switch (assignment.catMoneyStage) {
            case MOVING_TO_EMERALD -> tickCatAssistantMovingToEmerald(world, cat, assignment);
            case MOVING_TO_BARREL -> tickCatAssistantMovingMoneyToBarrel(world, cat, assignment);
            case DEPOSITING -> tickCatAssistantDepositingMoney(world, cat, assignment);
            case NONE -> cancelCatAssistantMoneyTask(world, cat, assignment, false);
            default -> {
            }
        }
    }



    /**
     * The cat is still walking to the money item on the ground. Every tick it checks that the
     * barrel can still take at least one item and that the item entity still exists and still
     * holds that item. If either check fails, the task ends, and nothing is dropped because the
     * cat carries nothing yet.
     */
    private void tickCatAssistantMovingToEmerald(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        if (assignment.catMoneyItemUuid == null || assignment.catMoneyBarrelPos == null || assignment.catMoneyBarrelStandPoint == null) {
            cancelCatAssistantMoneyTask(world, cat, assignment, false);
            return;
        }

        if (!canInsertStackIntoBarrel(world, assignment.catMoneyBarrelPos, new class_1799(class_1802.field_8687, 1))) {
            cancelCatAssistantMoneyTask(world, cat, assignment, false);
            return;
        }

        class_1297 entity = world.method_14190(assignment.catMoneyItemUuid);
        if (!(entity instanceof class_1542 itemEntity)
                || itemEntity.method_31481()
                || itemEntity.method_6983().method_7960()
                || !itemEntity.method_6983().method_31574(class_1802.field_8687)) {
            cancelCatAssistantMoneyTask(world, cat, assignment, false);
            return;
        }

        double distSq = cat.method_5858(itemEntity);
        // 2.25 is 1.5 blocks squared. The move timeout only counts down on ticks spent out of
        // range.
        if (distSq > 2.25D) {
            moveAssistantForServing(cat, itemEntity.method_24515(), 0.55D);
            assignment.catMoneyMoveTimeout--;
            if (assignment.catMoneyMoveTimeout <= 0) {
                cancelCatAssistantMoneyTask(world, cat, assignment, false);
            }
            return;
        }

        cat.method_5942().method_6340();

        // Capacity is capped at 20, so the cat never takes more than one trip's worth.
        int capacity = getInsertableCount(world, assignment.catMoneyBarrelPos, new class_1799(class_1802.field_8687, 1), 20);
        if (capacity <= 0) {
            cancelCatAssistantMoneyTask(world, cat, assignment, false);
            return;
        }

        class_1799 itemStack = itemEntity.method_6983();
        // The amount taken is min(stack, barrel space, 20). For example, a stack of 64 with room
        // for 12 takes 12 and leaves 52 on the ground.
        int amount = Math.min(Math.min(itemStack.method_7947(), capacity), 20);
        if (amount <= 0) {
            cancelCatAssistantMoneyTask(world, cat, assignment, false);
            return;
        }

        // Splits the taken amount off the ground stack. An emptied entity is discarded. Otherwise
        // the reduced stack is written back so the entity shows the remainder.
        class_1799 carried = itemStack.method_7971(amount);
        if (itemStack.method_7960()) {
            itemEntity.method_31472();
        } else {
            itemEntity.method_6979(itemStack);
        }

        // From here the money exists only in carriedStack. The item UUID is cleared, and the
        // barrel leg gets a fresh 400-tick timeout.
        assignment.carriedStack = carried;
        assignment.catMoneyItemUuid = null;
        assignment.catMoneyStage = ShopAssistantAssignment.CatMoneyStage.MOVING_TO_BARREL;
        assignment.catMoneyMoveTimeout = 400;

        cat.method_5673(class_1304.field_6173, class_1799.field_8037);

        world.method_8396(null,
                cat.method_24515(),
                class_3417.field_15197,
                class_3419.field_15254,
                0.5f,
                1.45f);


        moveAssistantForServing(cat, assignment.catMoneyBarrelStandPoint, 0.5D);
    }

    /**
     * The cat is carrying money to the barrel. If the barrel data is lost, or the timeout runs
     * out, the carried stack is dropped so the money is not lost. An empty carried stack just ends
     * the task.
     */
    private void tickCatAssistantMovingMoneyToBarrel(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        if (assignment.carriedStack.method_7960() || assignment.catMoneyBarrelPos == null || assignment.catMoneyBarrelStandPoint == null) {
            cancelCatAssistantMoneyTask(world, cat, assignment, !assignment.carriedStack.method_7960());
            return;
        }

        // Uses block-to-block squared distance to the stand point, with the same 1.5-block radius
        // as the pickup.
        double distSq = cat.method_24515().method_10262(assignment.catMoneyBarrelStandPoint);
        if (distSq > 2.25D) {
            moveAssistantForServing(cat, assignment.catMoneyBarrelStandPoint, 0.5D);
            assignment.catMoneyMoveTimeout--;
            if (assignment.catMoneyMoveTimeout <= 0) {
                cancelCatAssistantMoneyTask(world, cat, assignment, true);
            }
            return;
        }

        cat.method_5942().method_6340();
        // The cat switches to the 60-tick deposit animation. The open sound is re-armed for it.
        assignment.catMoneyStage = ShopAssistantAssignment.CatMoneyStage.DEPOSITING;
        assignment.catMoneyDepositTicks = 60;
        assignment.catMoneyBarrelOpenPlayed = false;
    }

    /**
     * Deposit countdown. The open sound plays on the first tick and the close sound on the tick
     * where the counter reads 1. The insert only happens once the counter reaches 0.
     */
    private void tickCatAssistantDepositingMoney(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment) {
        cat.method_5942().method_6340();

        class_2338 barrelPos = assignment.catMoneyBarrelPos;
        if (barrelPos == null || assignment.carriedStack.method_7960()) {
            cancelCatAssistantMoneyTask(world, cat, assignment, false);
            return;
        }

        cat.method_5988().method_20248(barrelPos.method_10263() + 0.5D, barrelPos.method_10264() + 0.5D, barrelPos.method_10260() + 0.5D);

        if (!assignment.catMoneyBarrelOpenPlayed) {
            world.method_8396(null, barrelPos, class_3417.field_17604, class_3419.field_15245, 0.8f, 1.15f);
            assignment.catMoneyBarrelOpenPlayed = true;
        }

        if (assignment.catMoneyDepositTicks == 1) {
            world.method_8396(null, barrelPos, class_3417.field_17603, class_3419.field_15245, 0.8f, 1.10f);
        }

        assignment.catMoneyDepositTicks--;
        if (assignment.catMoneyDepositTicks > 0) {
            return;
        }

        // A failed insert drops the whole carried stack. After a successful insert, anything still
        // left in carriedStack is dropped as well. Copies are dropped because finishing the task
        // clears the carried stack afterwards.
        if (!insertStackIntoBarrel(world, barrelPos, assignment.carriedStack)) {
            dropStack(world, cat.method_24515(), assignment.carriedStack.method_7972());
        } else if (!assignment.carriedStack.method_7960()) {
            dropStack(world, cat.method_24515(), assignment.carriedStack.method_7972());
        }

        world.method_14199(class_2398.field_11211,
                cat.method_23317(), cat.method_23318() + 0.6D, cat.method_23321(),
                2, 0.14D, 0.12D, 0.14D, 0.0D);

        finishCatAssistantMoneyTask(cat, assignment);
    }

    /**
     * dropCarriedStack decides whether money the cat is holding goes onto the ground or is
     * discarded with the task.
     */
    private void cancelCatAssistantMoneyTask(class_3218 world, class_1451 cat, ShopAssistantAssignment assignment, boolean dropCarriedStack) {
        if (dropCarriedStack && !assignment.carriedStack.method_7960()) {
            dropStack(world, cat.method_24515(), assignment.carriedStack.method_7972());
        }
        finishCatAssistantMoneyTask(cat, assignment);
    }

    /**
     * Shared teardown for every exit path. It resets the task and wander state, empties the cat's
     * equipment slot, hands movement back from serving control, and stops navigation.
     */
    private void finishCatAssistantMoneyTask(class_1451 cat, ShopAssistantAssignment assignment) {
        assignment.clearCatMoneyTask();
        assignment.animalWanderTarget = null;
        assignment.wanderCooldown = 0;
        cat.method_5673(class_1304.field_6173, class_1799.field_8037);
        setAnimalAssistantServingMovementControl(cat, false);
        cat.method_5942().method_6340();
    }


    /**
     * Starts a brewer task only when the dog's flag is in this world's dimension and is set to
     * true in flags. The dog must also be free of every other task, follow, or combat state.
     */
    private boolean tryStartDogAssistantBrewerTask(class_3218 world, class_1493 dog, ShopAssistantAssignment assignment) {
        if (assignment.flagPos == null || !((Object) assignment.flagPos.dimension).equals(world.method_27983())) return false;
        if (!Boolean.TRUE.equals(flags.get(assignment.flagPos))) return false;

        if (assignment.hasTask()
                || assignment.hasCatMealTask()
                || assignment.hasDogBrewerTask()
                || assignment.hasDogIdleBehavior()
                || assignment.isFollowingOrTransitioning()
                || assignment.isInCombat()) {
            return false;
        }

        DogBrewerTarget target = findDogBrewerTarget(world, dog, assignment.flagPos);
        if (target == null) return false;

        VillagerAssignment customer = assignments.get(target.customerUuid());
        if (customer == null || customer.dogBrewerRollAttempted) return false;

        // The roll counts as used before it is made, and the flag is synced to the villager. A
        // failed 20% roll therefore still uses up this customer's only chance.
        customer.dogBrewerRollAttempted = true;
        if (world.method_14190(target.customerUuid()) instanceof class_1646 villager) {
            syncVillagerCustomerStateTag(villager, customer);
        }

        boolean forced = forceNextDogBrewer;
        if (forced) {
            forceNextDogBrewer = false;
        }

        // One 20% roll per customer order; a forced start skips the roll.
        if (!forced && random.nextFloat() >= 0.20f) {
            return false;
        }

        assignment.dogBrewerStage = ShopAssistantAssignment.DogBrewerStage.MOVING_TO_CAULDRON;
        assignment.dogBrewerCustomerUuid = target.customerUuid();
        assignment.dogBrewerDrink = target.drink();
        assignment.dogBrewerCauldronPos = target.cauldronPos();
        assignment.dogBrewerStandPoint = target.standPoint();
        assignment.dogBrewerMoveTimeout = 400;
        assignment.dogBrewerTicks = 0;
        assignment.dogBrewerSoundPlayed = false;
        assignment.animalWanderTarget = null;
        // Idle behaviours are cancelled before serving movement control is taken, so they cannot
        // override the walk to the cauldron.
        cancelDogAssistantIdleBehavior(dog, assignment);

        cancelAnimalAssistantQuietIdle(dog, assignment);
        setAnimalAssistantServingMovementControl(dog, true);

        showDogAssistantBrewerAcceptedLine(world, dog, target.drink());
        moveAssistantForServing(dog, target.standPoint(), 0.55D);
        return true;
    }

    private void showDogAssistantBrewerAcceptedLine(class_3218 world, class_1493 dog, class_1792 drink) {
        class_2561 line = class_2561.method_43469("evneza.dog_assistant.brewer.accepted_order",
                new Object[]{new class_1799(drink).method_7964()});
        // Only players within 16 blocks (256 squared) see the action-bar line.
        for (class_3222 player : world.method_18766(candidate -> candidate.method_5858(dog) <= 256.0D)) {
            TraderChatterHandler.showActionBarLine(player, line);
        }
    }

    /**
     * The order is re-checked every tick, so the task stops as soon as the customer is served,
     * leaves, or changes order. An unknown stage also cancels.
     */
    private void tickDogAssistantBrewerTask(class_3218 world, class_1493 dog, ShopAssistantAssignment assignment) {
        if (!isDogBrewerOrderStillValid(assignment)) {
            cancelDogAssistantBrewerTask(world, dog, assignment);
            return;
        }

        if (assignment.dogBrewerStage == ShopAssistantAssignment.DogBrewerStage.MOVING_TO_CAULDRON) {
            tickDogAssistantMovingToCauldron(world, dog, assignment);
        } else if (assignment.dogBrewerStage == ShopAssistantAssignment.DogBrewerStage.BREWING) {
            tickDogAssistantBrewing(world, dog, assignment);
        } else {
            cancelDogAssistantBrewerTask(world, dog, assignment);
        }
    }

    private void tickDogAssistantMovingToCauldron(class_3218 world, class_1493 dog, ShopAssistantAssignment assignment) {
        if (assignment.dogBrewerCauldronPos == null || !isCauldronBlock(world, assignment.dogBrewerCauldronPos)) {
            cancelDogAssistantBrewerTask(world, dog, assignment);
            return;
        }

        // A stand point that has become invalid is searched for again around the same cauldron.
        // Only a failed search cancels the task.
        if (assignment.dogBrewerStandPoint == null || !isDogBrewerValidStandPoint(world, assignment.dogBrewerCauldronPos, assignment.dogBrewerStandPoint)) {
            class_2338 updatedStandPoint = findDogBrewerStandPoint(world, assignment.dogBrewerCauldronPos, dog.method_5667());
            if (updatedStandPoint == null) {
                cancelDogAssistantBrewerTask(world, dog, assignment);
                return;
            }
            assignment.dogBrewerStandPoint = updatedStandPoint;
        }

        setDogAssistantStanding(dog);

        if (!isDogAtBrewerStandPoint(dog, assignment)) {
            moveDogAssistantToBrewerStandPoint(dog, assignment);
            assignment.dogBrewerMoveTimeout--;
            if (assignment.dogBrewerMoveTimeout <= 0) {
                cancelDogAssistantBrewerTask(world, dog, assignment);
            }
            return;
        }

        dog.method_5942().method_6340();
        // Brewing always restarts at 200 ticks. The brewing sound plays at most once per task,
        // because dogBrewerSoundPlayed is only reset when a task starts.
        assignment.dogBrewerStage = ShopAssistantAssignment.DogBrewerStage.BREWING;
        assignment.dogBrewerTicks = 200;
        setDogAssistantSitting(dog);
        faceDogBrewerCauldron(dog, assignment, 0.0f);

        if (!assignment.dogBrewerSoundPlayed) {
            world.method_8396(null,
                    assignment.dogBrewerCauldronPos,
                    ModSounds.DOG_ASSISTANT_BREWING,
                    class_3419.field_15254,
                    0.90f,
                    1.15f);
            assignment.dogBrewerSoundPlayed = true;
        }
    }

    private void tickDogAssistantBrewing(class_3218 world, class_1493 dog, ShopAssistantAssignment assignment) {
        if (assignment.dogBrewerCauldronPos == null || assignment.dogBrewerStandPoint == null || !isCauldronBlock(world, assignment.dogBrewerCauldronPos)) {
            cancelDogAssistantBrewerTask(world, dog, assignment);
            return;
        }

        // If the dog is pushed off its spot, it goes back to MOVING_TO_CAULDRON with a fresh
        // 400-tick timeout. Brewing progress is lost because arrival resets the ticks to 200.
        if (!isDogAtBrewerStandPoint(dog, assignment)) {
            setDogAssistantStanding(dog);
            assignment.dogBrewerStage = ShopAssistantAssignment.DogBrewerStage.MOVING_TO_CAULDRON;
            assignment.dogBrewerMoveTimeout = 400;
            moveDogAssistantToBrewerStandPoint(dog, assignment);
            return;
        }

        dog.method_5942().method_6340();
        setDogAssistantSitting(dog);
        // The head nod swings about ±9 with a period of roughly 2π / 0.58 ≈ 10.8 ticks.
        float nod = (float) (Math.sin((200 - assignment.dogBrewerTicks) * 0.58D) * 9.0D);
        faceDogBrewerCauldron(dog, assignment, nod);

        // The check runs before the decrement, so bursts fall on ticks 200, 180, … 20. That gives
        // ten bursts in all.
        if (assignment.dogBrewerTicks % 20 == 0) {
            world.method_14199(class_2398.field_11241,
                    assignment.dogBrewerCauldronPos.method_10263() + 0.5D,
                    assignment.dogBrewerCauldronPos.method_10264() + 0.90D,
                    assignment.dogBrewerCauldronPos.method_10260() + 0.5D,
                    3,
                    0.18D, 0.08D, 0.18D,
                    0.0D);
        }

        assignment.dogBrewerTicks--;
        if (assignment.dogBrewerTicks <= 0) {
            // The drink drops at the dog's feet. The task finishes even if no drink is set.
            if (assignment.dogBrewerDrink != null) {
                dropStack(world, dog.method_24515(), new class_1799(assignment.dogBrewerDrink));
                world.method_14199(class_2398.field_11202,
                        dog.method_23317(),
                        dog.method_23318() + 0.55D,
                        dog.method_23321(),
                        8,
                        0.18D, 0.15D, 0.18D,
                        0.0D);
                world.method_8396(null,
                        dog.method_24515(),
                        class_3417.field_20613,
                        class_3419.field_15254,
                        0.80f,
                        1.25f);
            }
            finishDogAssistantBrewerTask(dog, assignment);
        }
    }

    /**
     * Cancelling produces no drink and drops nothing.
     */
    private void cancelDogAssistantBrewerTask(class_3218 world, class_1493 dog, ShopAssistantAssignment assignment) {
        finishDogAssistantBrewerTask(dog, assignment);
    }

    private void finishDogAssistantBrewerTask(class_1493 dog, ShopAssistantAssignment assignment) {
        assignment.clearDogBrewerTask();
        setDogAssistantStanding(dog);
        setAnimalAssistantServingMovementControl(dog, false);
        dog.method_5942().method_6340();
    }

    private boolean isDogBrewerOrderStillValid(ShopAssistantAssignment assignment) {
        if (assignment.dogBrewerCustomerUuid == null || assignment.dogBrewerDrink == null) return false;
        VillagerAssignment customer = assignments.get(assignment.dogBrewerCustomerUuid);
        // The drink is compared by item identity. The customer must still be waiting on that exact
        // special order.
        return customer != null
                && customer.state == VillagerAssignment.State.WAITING_ITEM
                && customer.specialOrder
                && customer.requestedFood == assignment.dogBrewerDrink;
    }

    /**
     * The cauldron and stand point are resolved before any customer is chosen. The first matching
     * customer wins, and HashMap iteration gives that "first" no defined order.
     */
    private DogBrewerTarget findDogBrewerTarget(class_3218 world, class_1493 dog, WorldPos flagPos) {
        class_2338 cauldron = findDogBrewerCauldron(world, flagPos, dog.method_5667());
        if (cauldron == null) return null;

        class_2338 standPoint = findDogBrewerStandPoint(world, cauldron, dog.method_5667());
        if (standPoint == null) return null;

        for (Map.Entry<UUID, VillagerAssignment> entry : assignments.entrySet()) {
            VillagerAssignment assignment = entry.getValue();
            if (!flagPos.equals(assignment.flagPos)) continue;
            if (assignment.state != VillagerAssignment.State.WAITING_ITEM) continue;
            if (!assignment.specialOrder) continue;
            if (assignment.dogBrewerRollAttempted) continue;
            if (assignment.requestedFood == null || !isDrinkOrderItem(assignment.requestedFood)) continue;
            if (isSpecialOrderTargetedByDogBrewer(dog.method_5667(), entry.getKey())) continue;

            return new DogBrewerTarget(entry.getKey(), assignment.requestedFood, cauldron, standPoint);
        }

        return null;
    }

    /**
     * The asking dog's own assignment is skipped. Only other assistants with a live brewer task
     * count as already holding the order.
     */
    private boolean isSpecialOrderTargetedByDogBrewer(UUID dogUuid, UUID customerUuid) {
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : shopAssistantAssignments.entrySet()) {
            if (entry.getKey().equals(dogUuid)) continue;
            if (customerUuid.equals(entry.getValue().dogBrewerCustomerUuid) && entry.getValue().hasDogBrewerTask()) {
                return true;
            }
        }
        return false;
    }

    private class_2338 findDogBrewerCauldron(class_3218 world, WorldPos flagPos, UUID dogUuid) {
        class_2338.class_2339 mutable = new class_2338.class_2339();
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;

        // Item-frame flags scan 5 blocks down to 20 up. Other flags scan ±6. Combined with the
        // 31×31 horizontal square, that is up to 24,986 or 12,493 blocks, and every cauldron found
        // also runs a stand-point search.
        int minDy = itemFrameFlags.containsKey(flagPos) ? -5 : -6;
        int maxDy = itemFrameFlags.containsKey(flagPos) ? 20 : 6;

        for (int dx = -15; dx <= 15; dx++) {
            for (int dz = -15; dz <= 15; dz++) {
                for (int dy = minDy; dy <= maxDy; dy++) {
                    mutable.method_10103(
                            flagPos.pos.method_10263() + dx,
                            flagPos.pos.method_10264() + dy,
                            flagPos.pos.method_10260() + dz
                    );
                    // Unloaded positions are skipped so the scan does not load chunks.
                    if (!world.method_22340(mutable)) continue;
                    if (!isCauldronBlock(world, mutable)) continue;

                    class_2338 standPoint = findDogBrewerStandPoint(world, mutable, dogUuid);
                    if (standPoint == null) continue;

                    double distance = mutable.method_10262(flagPos.pos);
                    // The strict < keeps the earliest scanned cauldron when distances tie. The
                    // mutable position must be copied because it is reused.
                    if (distance < bestDistance) {
                        best = mutable.method_10062();
                        bestDistance = distance;
                    }
                }
            }
        }

        return best;
    }

    /**
     * Only the four orthogonal neighbours at the cauldron's own height are tried. Queue spots,
     * spots reserved by other assistants, and spots the loaded dog cannot reach are excluded.
     */
    private class_2338 findDogBrewerStandPoint(class_3218 world, class_2338 cauldronPos, UUID dogUuid) {
        class_1308 dogEntity = findLivingEntity(world.method_8503(), dogUuid) instanceof class_1308 mob ? mob : null;
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int[] offset : TABLE_RING_OFFSETS) {
            if (Math.abs(offset[0]) + Math.abs(offset[1]) != 1) continue;

            class_2338 candidate = cauldronPos.method_10069(offset[0], 0, offset[1]);
            if (!isDogBrewerValidStandPoint(world, cauldronPos, candidate)) continue;
            if (isCustomerQueuePosition(world, candidate)) continue;
            if (isAssistantWorkPositionReserved(world, dogUuid, candidate)) continue;
            if (dogEntity != null && !canReachExactPosition(dogEntity, candidate)) continue;

            double distance;
            // Without a loaded dog, every candidate is 1 from the cauldron, so the first valid one
            // in +x, −x, +z, −z order wins.
            if (dogEntity == null) {
                distance = candidate.method_10262(cauldronPos);
            } else {
                distance = dogEntity.method_5649(
                        candidate.method_10263() + 0.5D,
                        candidate.method_10264(),
                        candidate.method_10260() + 0.5D
                );
            }

            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }

        return best;
    }

    private boolean isDogBrewerValidStandPoint(class_3218 world, class_2338 cauldronPos, class_2338 standPoint) {
        if (standPoint == null || standPoint.equals(cauldronPos)) return false;
        if (!isStandable(world, standPoint)) return false;

        int dx = Math.abs(standPoint.method_10263() - cauldronPos.method_10263());
        int dz = Math.abs(standPoint.method_10260() - cauldronPos.method_10260());
        // Height is not compared here, only the one-block orthogonal offset.
        return dx + dz == 1;
    }

    private boolean isDogAtBrewerStandPoint(class_1493 dog, ShopAssistantAssignment assignment) {
        class_2338 standPoint = assignment.dogBrewerStandPoint;
        if (standPoint == null || assignment.dogBrewerCauldronPos == null) return false;

        class_243 target = getDogBrewerOuterStandTargetPos(assignment.dogBrewerCauldronPos, standPoint);
        double dx = dog.method_23317() - target.field_1352;
        double dz = dog.method_23321() - target.field_1350;
        double dy = Math.abs(dog.method_23318() - target.field_1351);

        // Arrival means within 0.55 blocks horizontally and 1.1 vertically of the outer stand
        // target.
        return dx * dx + dz * dz <= 0.55D * 0.55D && dy <= 1.1D;
    }

    private void moveDogAssistantToBrewerStandPoint(class_1493 dog, ShopAssistantAssignment assignment) {
        if (assignment.dogBrewerCauldronPos == null || assignment.dogBrewerStandPoint == null) return;

        class_243 target = getDogBrewerOuterStandTargetPos(
                assignment.dogBrewerCauldronPos,
                assignment.dogBrewerStandPoint
        );

        // Nine is 3 blocks squared. Beyond that, the dog pathfinds to the stand block at speed
        // 1.0.
        if (dog.method_5649(target.field_1352, target.field_1351, target.field_1350) <= 9.0D) {
            // Close by, steer straight to the target instead of pathfinding.
            dog.method_5942().method_6340();
            dog.method_5962().method_6239(target.field_1352, target.field_1351, target.field_1350, 0.65D);
            return;
        }

        moveTowards(dog, assignment.dogBrewerStandPoint, 1.0D);
    }

}
