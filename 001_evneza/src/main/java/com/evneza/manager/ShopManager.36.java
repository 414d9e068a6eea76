package com.evneza.manager;

import com.evneza.block.ModBlocks;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3719;

/**
 * Runs the shop assistants' serving state machine and the cat money task, driven by the per-tick
 * stage of each assignment.
 */
public class ShopManager {

    // Key: WorldPos (dimension + block position)
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    /**
     * Shops are keyed by dimension plus block position, so equal coordinates in different
     * dimensions stay separate.
     */
    private final Map<WorldPos, TableData> tables = new HashMap<>();

    /**
     * Keyed by the assistant entity's UUID.
     */
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();

    private record BarrelFetchTarget(class_2338 barrelPos, class_2338 standPoint) {}

    /**
     * Compared against nextCatMoneyScanTick to throttle cat scans.
     */
    private int tickCounter = 0;

    private void tickAssistantServeTask(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        switch (assignment.stage) {
            case MOVING_TO_DROPPED_FOOD -> {
                class_1297 entity = assignment.sourceDroppedFoodUuid == null
                        ? null
                        : world.method_14190(assignment.sourceDroppedFoodUuid);
                if (!(entity instanceof class_1542 itemEntity)
                        || itemEntity.method_31481()
                        || itemEntity.method_6983().method_7960()
                        || !itemEntity.method_6983().method_31574(assignment.wantedItem)
                        || isOrderPreviewItem(itemEntity)
                        || hasTableFoodTag(itemEntity)) {

                    // Nothing is carried yet at this stage, so there is nothing to drop. Items
                    // that are order previews or already tagged as table food are never picked up.
                    interruptAssistantServeTask(world, assistant, assignment, false);
                    return;
                }

                double distSq = assistant.method_5858(itemEntity);
                // 2.25 is 1.5 squared, so the assistant must be within 1.5 blocks. The timeout
                // counts down only on ticks spent out of range.
                if (distSq > 2.25) {
                    moveAssistantForServing(assistant, itemEntity.method_24515(), 0.55);

                    assignment.moveTimeout--;
                    if (assignment.moveTimeout <= 0) {
                        interruptAssistantServeTask(world, assistant, assignment, false);
                    }
                    return;
                }

                assistant.method_5942().method_6340();

                class_1799 droppedStack = itemEntity.method_6983();
                // Takes one item off the dropped stack. The remainder is written back to the
                // entity, or the entity is removed once the stack is empty, so the item is never
                // counted twice.
                class_1799 carriedStack = droppedStack.method_7971(1);

                if (carriedStack.method_7960()) {
                    interruptAssistantServeTask(world, assistant, assignment, false);
                    return;
                }

                if (droppedStack.method_7960()) {
                    itemEntity.method_31472();
                } else {
                    itemEntity.method_6979(droppedStack);
                }

                assignment.sourceDroppedFoodUuid = null;
                assignment.carriedStack = carriedStack;
                assignment.stage = ShopAssistantAssignment.TaskStage.MOVING_TO_TABLE;
                assignment.moveTimeout = 400;

                assistant.method_5673(class_1304.field_6173, carriedStack.method_7972());
                world.method_8396(null, assistant.method_24515(), class_3417.field_15197, class_3419.field_15254, 0.5f, 1.2f);

                moveAssistantForServing(assistant, assignment.targetStandPoint, 0.55);
            }

            case MOVING_TO_BARREL -> {
                if (assignment.sourceBarrelStandPoint == null || assignment.sourceBarrelPos == null) {
                    interruptAssistantServeTask(world, assistant, assignment, false);
                    return;
                }

                double distSq = assistant.method_24515().method_10262(assignment.sourceBarrelStandPoint);
                if (distSq > 2.25) {
                    moveAssistantForServing(assistant, assignment.sourceBarrelStandPoint, 0.5);

                    assignment.moveTimeout--;
                    if (assignment.moveTimeout <= 0) {
                        interruptAssistantServeTask(world, assistant, assignment, false);
                    }
                    return;
                }

                assistant.method_5942().method_6340();

                // Work at the barrel for a while, then fetch the requested item.
                assignment.stage = ShopAssistantAssignment.TaskStage.FETCHING_FROM_BARREL;
                assignment.barrelWorkTicks = 60;
                assignment.barrelOpenPlayed = false;
            }

            case FETCHING_FROM_BARREL -> {
                assistant.method_5942().method_6340();
                assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
                class_2338 barrelPos = assignment.sourceBarrelPos;
                assistant.method_5988().method_20248(
                        barrelPos.method_10263() + 0.5,
                        barrelPos.method_10264() + 0.5,
                        barrelPos.method_10260() + 0.5
                );

                if (!assignment.barrelOpenPlayed) {
                    world.method_8396(null, barrelPos, class_3417.field_17604, class_3419.field_15245, 0.8f, 1.0f);
                    assignment.barrelOpenPlayed = true;
                }
                // The close sound plays on the last work tick, one tick before the item is taken.
                // The open sound plays once on the first tick, so both fit inside the 60-tick
                // wait.
                if (assignment.barrelWorkTicks == 1) {
                    world.method_8396(null, barrelPos, class_3417.field_17603, class_3419.field_15245, 0.8f, 1.0f);
                }
                assignment.barrelWorkTicks--;
                if (assignment.barrelWorkTicks > 0) {
                    // Leaving the switch ends this tick's work. The fetch happens only on the tick
                    // where the counter reaches 0, which is the 60th tick in this stage.
                    break;
                }

                class_1799 carriedStack = takeSpecificFoodFromBarrel(
                        world,
                        barrelPos,
                        assignment.wantedItem
                );

                if (carriedStack.method_7960()) {
                    interruptAssistantServeTask(world, assistant, assignment, false);
                    return;
                }

                assignment.carriedStack = carriedStack;
                assignment.stage = ShopAssistantAssignment.TaskStage.MOVING_TO_TABLE;
                assignment.moveTimeout = 400;

                assistant.method_5673(class_1304.field_6173, carriedStack.method_7972());
                moveAssistantForServing(assistant, assignment.targetStandPoint, 0.55);
            }

            case MOVING_TO_TABLE -> {
                if (assignment.carriedStack.method_7960()) {
                    interruptAssistantServeTask(world, assistant, assignment, false);
                    return;
                }

                // A copy is put back in the hand every tick. The assignment's carriedStack stays
                // the only stack that counts, and the hand is restored if it was changed.
                assistant.method_5673(class_1304.field_6173, assignment.carriedStack.method_7972());

                double distSq = assistant.method_24515().method_10262(assignment.targetStandPoint);
                if (distSq > 2.25) {
                    moveAssistantForServing(assistant, assignment.targetStandPoint, 0.55);

                    assignment.moveTimeout--;
                    if (assignment.moveTimeout <= 0) {
                        interruptAssistantServeTask(world, assistant, assignment, true);
                    }
                    return;
                }

                assistant.method_5942().method_6340();

                boolean servedByAssistant = false;
                TableData targetTable = tables.get(assignment.targetTablePos);
                boolean tableAlreadyServed = targetTable != null
                        && tableHasMatchingFood(world, targetTable, assignment.wantedItem);

                // If the table already holds the wanted food, the carried item goes back to a
                // barrel instead of being served twice.
                if (tableAlreadyServed) {
                    beginAssistantFoodReturn(world, assistant, assignment);
                    return;
                }

                if (!placeFoodOnTable(world, assignment.targetTablePos.pos, assignment.carriedStack.method_7972())) {
                    // If the food cannot be placed it is dropped at the assistant's feet.
                    // servedByAssistant then stays false, so no experience is given and no animal
                    // watch follows.
                    dropStack(world, assistant.method_24515(), assignment.carriedStack.method_7972());
                } else {
                    servedByAssistant = true;
                    awardAssistantServingExperience(world, assistant, assignment.orderSource);

                    world.method_8396(
                            null,
                            assignment.targetTablePos.pos,
                            class_3417.field_15197,
                            class_3419.field_15254,
                            0.5f,
                            1.4f
                    );
                }

                assistant.method_5673(class_1304.field_6173, class_1799.field_8037);

                if (assignment.targetAnimal && servedByAssistant) {
                    beginAssistantAnimalWatch(world, assistant, assignment);
                } else {
                    finishAssistantServeTask(assistant, assignment);
                }
            }

            case RETURNING_TO_BARREL -> {
                if (assignment.carriedStack.method_7960() || assignment.sourceBarrelPos == null || assignment.sourceBarrelStandPoint == null) {
                    // The carried stack is passed on only when something is still held. The
                    // interrupt then looks for a barrel again, including the flag's barrels when
                    // the source barrel is unknown.
                    interruptAssistantServeTask(world, assistant, assignment, !assignment.carriedStack.method_7960());
                    return;
                }

                double distSq = assistant.method_24515().method_10262(assignment.sourceBarrelStandPoint);
                if (distSq > 2.25) {
                    assistant.method_5673(class_1304.field_6173, assignment.carriedStack.method_7972());
                    moveAssistantForServing(assistant, assignment.sourceBarrelStandPoint, 0.5);

                    assignment.moveTimeout--;
                    if (assignment.moveTimeout <= 0) {
                        // The interrupt calls tryReturnAssistantFoodToBarrel again. That picks a
                        // barrel and restarts the walk with a fresh 400-tick timeout. The stack is
                        // dropped only when no barrel with room and a stand point is found.
                        interruptAssistantServeTask(world, assistant, assignment, true);
                    }
                    return;
                }

                assistant.method_5942().method_6340();
                assignment.stage = ShopAssistantAssignment.TaskStage.RETURNING_ITEM_TO_BARREL;
                assignment.barrelWorkTicks = 60;
                assignment.barrelOpenPlayed = false;
            }

            case RETURNING_ITEM_TO_BARREL -> {
                assistant.method_5942().method_6340();
                class_2338 barrelPos = assignment.sourceBarrelPos;
                assistant.method_5988().method_20248(
                        barrelPos.method_10263() + 0.5,
                        barrelPos.method_10264() + 0.5,
                        barrelPos.method_10260() + 0.5
                );

                if (!assignment.barrelOpenPlayed) {
                    world.method_8396(null, barrelPos, class_3417.field_17604, class_3419.field_15245, 0.8f, 1.0f);
                    assignment.barrelOpenPlayed = true;
                }
                if (assignment.barrelWorkTicks == 1) {
                    world.method_8396(null, barrelPos, class_3417.field_17603, class_3419.field_15245, 0.8f, 1.0f);
                }
                assignment.barrelWorkTicks--;
                if (assignment.barrelWorkTicks > 0) {
                    break;
                }

                if (!insertFoodIntoBarrel(world, barrelPos, assignment.carriedStack)) {
                    dropStack(world, assistant.method_24515(), assignment.carriedStack.method_7972());
                }
                assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
                finishAssistantServeTask(assistant, assignment);
            }

            case WATCHING_ANIMAL -> tickAssistantAnimalWatch(world, assistant, assignment);

            case IDLE -> finishAssistantServeTask(assistant, assignment);

            default -> {
            }
        }
    }

    private void beginAssistantFoodReturn(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        if (!tryReturnAssistantFoodToBarrel(world, assistant, assignment)) {
            interruptAssistantServeTask(world, assistant, assignment, true);
        }
    }

    private boolean tryReturnAssistantFoodToBarrel(
            class_3218 world,
            class_1308 assistant,
            ShopAssistantAssignment assignment
    ) {
        if (assignment.carriedStack.method_7960()) {
            // An empty hand means nothing has to be returned, which counts as success.
            return true;
        }

        BarrelFetchTarget returnTarget = findAssistantReturnBarrel(world, assignment, assistant.method_5667());
        if (returnTarget == null) {
            return false;
        }

        assignment.sourceBarrelPos = returnTarget.barrelPos();
        assignment.sourceBarrelStandPoint = returnTarget.standPoint();
        assignment.stage = ShopAssistantAssignment.TaskStage.RETURNING_TO_BARREL;
        assignment.moveTimeout = 400;
        // Reset to 0 here. RETURNING_TO_BARREL sets 60 once the assistant arrives.
        assignment.barrelWorkTicks = 0;
        assignment.barrelOpenPlayed = false;
        assistant.method_5673(class_1304.field_6173, assignment.carriedStack.method_7972());
        moveAssistantForServing(assistant, assignment.sourceBarrelStandPoint, 0.5);
        return true;
    }

    private BarrelFetchTarget findAssistantReturnBarrel(
            class_3218 world,
            ShopAssistantAssignment assignment,
            UUID assistantUuid
    ) {
        if (assignment.sourceBarrelPos != null) {
            // The old stand point is reused only while it is still standable, is not a customer
            // queue spot and is not reserved by another assistant. Otherwise a new stand point is
            // searched around the same barrel.
            class_2338 standPoint = assignment.sourceBarrelStandPoint != null
                    && isStandable(world, assignment.sourceBarrelStandPoint)
                    && !isCustomerQueuePosition(world, assignment.sourceBarrelStandPoint)
                    && !isAssistantWorkPositionReserved(world, assistantUuid, assignment.sourceBarrelStandPoint)
                    ? assignment.sourceBarrelStandPoint
                    : findBarrelStandPoint(world, assignment.sourceBarrelPos, assistantUuid);
            if (standPoint != null && canInsertFoodIntoBarrel(world, assignment.sourceBarrelPos, assignment.carriedStack)) {
                return new BarrelFetchTarget(assignment.sourceBarrelPos, standPoint);
            }
        }

        if (assignment.flagPos == null) {
            return null;
        }

        // Fallback: the first of the flag's barrels, in getAssistantBarrels order, that has room
        // and a free stand point wins.
        for (class_2338 barrelPos : getAssistantBarrels(world, assignment.flagPos)) {
            if (!canInsertFoodIntoBarrel(world, barrelPos, assignment.carriedStack)) {
                continue;
            }
            class_2338 standPoint = findBarrelStandPoint(world, barrelPos, assistantUuid);
            if (standPoint != null) {
                return new BarrelFetchTarget(barrelPos, standPoint);
            }
        }
        return null;
    }

    private void moveAssistantForServing(class_1308 assistant, class_2338 target, double defaultSpeed) {
        // Cats move at 1.2 and other animal assistants at 1.0. Only non-animal assistants use the
        // caller's speed.
        double speed = assistant instanceof class_1451
                ? 1.2
                : isAnimalShopAssistant(assistant)
                ? 1.0
                : defaultSpeed;
        moveTowards(assistant, target, speed);
    }

    private void setAnimalAssistantServingMovementControl(class_1308 assistant, boolean serving) {
        if (!isAnimalShopAssistant(assistant)) {
            return;
        }

        ShopAssistantAssignment assignment = shopAssistantAssignments.get(assistant.method_5667());
        boolean moveEnabled = !serving;
        // Serving normally turns off the goal selector's move control. These two animal types keep
        // it when they have an assignment and may idle-wander.
        if (!moveEnabled && (assistant instanceof class_1451 || assistant instanceof class_1493)) {
            moveEnabled = assignment != null && canAnimalAssistantIdleWander(assistant);
        }

        // The last applied value is cached so the control is not switched every tick. A null cache
        // forces the first call to apply. Without an assignment the value is applied every time
        // and nothing is cached.
        if (assignment != null && assignment.animalMoveControlEnabled != null
                && assignment.animalMoveControlEnabled == moveEnabled) {
            return;
        }

        ((MobEntityAccessor) assistant)
                .evneza$getGoalSelector()
                .method_6276(class_1352.class_4134.field_18405, moveEnabled);

        if (assignment != null) {
            assignment.animalMoveControlEnabled = moveEnabled;
        }
    }

    private boolean canInsertFoodIntoBarrel(class_3218 world, class_2338 barrelPos, class_1799 carriedStack) {
        if (carriedStack.method_7960() || !ModBlocks.isMenuBarrel(world.method_8320(barrelPos).method_26204())
                || !(world.method_8321(barrelPos) instanceof class_3719 barrel)) {
            return false;
        }
        for (int slot = 0; slot < barrel.method_5439(); slot++) {
            class_1799 existing = barrel.method_5438(slot);
            // Reads as "empty, or (same item and not full)", because && binds tighter than ||. An
            // empty slot always counts as room.
            if (existing.method_7960() || class_1799.method_31577(existing, carriedStack)
                    && existing.method_7947() < existing.method_7914()) {
                return true;
            }
        }
        return false;
    }

    private boolean canInsertStackIntoBarrel(class_3218 world, class_2338 barrelPos, class_1799 stack) {
        // Math.max keeps maxCount positive. An empty stack still yields 0, because
        // getInsertableCount rejects it.
        return getInsertableCount(world, barrelPos, stack, Math.max(1, stack.method_7947())) > 0;
    }

    private int getInsertableCount(class_3218 world, class_2338 barrelPos, class_1799 stack, int maxCount) {
        if (stack.method_7960() || maxCount <= 0 || !ModBlocks.isMenuBarrel(world.method_8320(barrelPos).method_26204())
                || !(world.method_8321(barrelPos) instanceof class_3719 barrel)) {
            return 0;
        }

        int remainingCapacity = 0;
        for (int slot = 0; slot < barrel.method_5439(); slot++) {
            class_1799 existing = barrel.method_5438(slot);
            if (existing.method_7960()) {
                // Each slot adds at most what is still missing up to maxCount, so the total never
                // overshoots. For example, with maxCount 10, a matching slot at 60 of 64 adds 4,
                // then an empty slot adds min(64, 6) = 6, and 10 is returned.
                remainingCapacity += Math.min(stack.method_7914(), maxCount - remainingCapacity);
            } else if (class_1799.method_31577(existing, stack)) {
                remainingCapacity += Math.min(existing.method_7914() - existing.method_7947(), maxCount - remainingCapacity);
            }

            if (remainingCapacity >= maxCount) {
                return maxCount;
            }
        }

        return Math.max(0, remainingCapacity);
    }

    private boolean insertStackIntoBarrel(class_3218 world, class_2338 barrelPos, class_1799 stack) {
        if (stack.method_7960() || !ModBlocks.isMenuBarrel(world.method_8320(barrelPos).method_26204())
                || !(world.method_8321(barrelPos) instanceof class_3719 barrel)) {
            return false;
        }

        // Work on a copy so the caller's stack changes only once, at the end, and only if
        // something was moved.
        class_1799 remaining = stack.method_7972();
        for (int slot = 0; slot < barrel.method_5439() && !remaining.method_7960(); slot++) {
            class_1799 existing = barrel.method_5438(slot);
            if (!existing.method_7960() && class_1799.method_31577(existing, remaining)
                    && existing.method_7947() < existing.method_7914()) {
                int moved = Math.min(remaining.method_7947(), existing.method_7914() - existing.method_7947());
                existing.method_7933(moved);
                remaining.method_7934(moved);
            }
        }

        // Matching stacks are topped up first and empty slots used second, so partial stacks fill
        // before new slots are taken. Each slot gets at most one full stack.
        for (int slot = 0; slot < barrel.method_5439() && !remaining.method_7960(); slot++) {
            if (barrel.method_5438(slot).method_7960()) {
                class_1799 inserted = remaining.method_7972();
                inserted.method_7939(Math.min(remaining.method_7947(), remaining.method_7914()));
                barrel.method_5447(slot, inserted);
                remaining.method_7934(inserted.method_7947());
            }
        }

        // Nothing moved. The caller's stack is left untouched and the barrel is not marked dirty.
        if (remaining.method_7947() == stack.method_7947()) {
            return false;
        }
        barrel.method_5431();
        // The caller's stack shrinks to what did not fit.
        stack.method_7939(remaining.method_7947());
        return true;
    }

    private boolean insertFoodIntoBarrel(class_3218 world, class_2338 barrelPos, class_1799 carriedStack) {
        if (carriedStack.method_7960() || !ModBlocks.isMenuBarrel(world.method_8320(barrelPos).method_26204())
                || !(world.method_8321(barrelPos) instanceof class_3719 barrel)) {
            return false;
        }

        for (int slot = 0; slot < barrel.method_5439(); slot++) {
            class_1799 existing = barrel.method_5438(slot);
            if (class_1799.method_31577(existing, carriedStack)
                    && existing.method_7947() < existing.method_7914()) {
                // A matching stack grows by exactly one item. An empty slot instead receives a
                // copy of the whole carried stack, which is a single item when it was taken from a
                // dropped stack.
                existing.method_7933(1);
                barrel.method_5431();
                return true;
            }
        }

        for (int slot = 0; slot < barrel.method_5439(); slot++) {
            if (barrel.method_5438(slot).method_7960()) {
                barrel.method_5447(slot, carriedStack.method_7972());
                barrel.method_5431();
                return true;
            }
        }

        return false;
    }

    private void beginAssistantAnimalWatch(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        assignment.stage = ShopAssistantAssignment.TaskStage.WATCHING_ANIMAL;
        assignment.animalWatchTicks = 100;
        // The food is now on the table, so nothing is carried while watching.
        assignment.carriedStack = class_1799.field_8037;
        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        assistant.method_5942().method_6340();
        world.method_14199(
                class_2398.field_11201,
                assistant.method_23317(),
                assistant.method_23318() + 1.4,
                assistant.method_23321(),
                1,
                0.18,
                0.15,
                0.18,
                0.0
        );
    }

    private void tickAssistantAnimalWatch(class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        class_1297 entity = assignment.targetCustomerUuid == null
                ? null
                : world.method_14190(assignment.targetCustomerUuid);

        // The watch ends early once the served animal is gone or dead.
        if (!(entity instanceof class_1308 animal) || !animal.method_5805() || animal.method_31481()) {
            finishAssistantServeTask(assistant, assignment);
            return;
        }

        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        holdPosition(assistant, assignment.targetStandPoint, 1.0, 0.4);
        assistant.method_5988().method_20248(
                animal.method_23317(),
                animal.method_23318() + animal.method_17682() * 0.3,
                animal.method_23321()
        );

        assignment.animalWatchTicks--;

        // A particle burst every 10 ticks while time remains, at 90, 80 … 10, follows the one sent
        // when watching began.
        if (assignment.animalWatchTicks > 0 && assignment.animalWatchTicks % 10 == 0) {
            world.method_14199(
                    class_2398.field_11201,
                    assistant.method_23317(),
                    assistant.method_23318() + 1.4,
                    assistant.method_23321(),
                    1,
                    0.18,
                    0.15,
                    0.18,
                    0.0
            );
        }

        if (assignment.animalWatchTicks <= 0) {
            finishAssistantServeTask(assistant, assignment);
        }
    }

    private void interruptAssistantServeTask(
            class_3218 world,
            class_1308 assistant,
            ShopAssistantAssignment assignment,
            boolean dropCarriedStack
    ) {
        if (dropCarriedStack && !assignment.carriedStack.method_7960()) {
            // On success the assistant is now heading to a barrel in RETURNING_TO_BARREL, so the
            // task must not be cleared here.
            if (tryReturnAssistantFoodToBarrel(world, assistant, assignment)) {
                return;
            }
            dropStack(world, assistant.method_24515(), assignment.carriedStack.method_7972());
        }

        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        finishAssistantServeTask(assistant, assignment);
    }

    private void finishAssistantServeTask(class_1308 assistant, ShopAssistantAssignment assignment) {
        assignment.clearTask();
        assignment.animalWanderTarget = null;
        assignment.wanderCooldown = 0;
        // Passing false turns the move control back on for animal assistants. Non-animal
        // assistants are unaffected.
        setAnimalAssistantServingMovementControl(assistant, false);
        if (isAnimalShopAssistant(assistant)) {
            assistant.method_5942().method_6340();
        }
    }

    private boolean tryStartCatAssistantMoneyTask(
            class_3218 world,
            class_1451 cat,
            ShopAssistantAssignment assignment
    ) {
        if (assignment.flagPos == null
                || !assignment.flagPos.dimension.equals(world.method_27983())
                || !Boolean.TRUE.equals(flags.get(assignment.flagPos))
                || assignment.hasTask()
                || assignment.hasCatMealTask()
                || assignment.isInCombat()
                || !assignment.carriedStack.method_7960()) {
            return false;
        }

        if (tickCounter < assignment.nextCatMoneyScanTick) {
            return false;
        }

        BarrelFetchTarget moneyBarrel = findCatAssistantMoneyBarrel(
                world,
                assignment.flagPos,
                cat.method_5667()
        );

        // The deposit barrel is checked before an emerald is searched for, so no item is targeted
        // that could not be stored.
        if (moneyBarrel == null) {
            // After a failed scan the cat waits 20 to 27 ticks. The wait depends on the entity id,
            // which spreads cats over different ticks. floorMod keeps the offset non-negative for
            // negative ids.
            assignment.nextCatMoneyScanTick = tickCounter + 20 + Math.floorMod(cat.method_5628(), 8);
            return false;
        }

        class_1542 target = findCatAssistantEmeraldTarget(world, cat, assignment.flagPos);
        if (target == null) {
            assignment.nextCatMoneyScanTick = tickCounter + 20 + Math.floorMod(cat.method_5628(), 8);
            return false;
        }

        assignment.catMoneyStage = ShopAssistantAssignment.CatMoneyStage.MOVING_TO_EMERALD;
        assignment.catMoneyItemUuid = target.method_5667();
        assignment.catMoneyBarrelPos = moneyBarrel.barrelPos();
        assignment.catMoneyBarrelStandPoint = moneyBarrel.standPoint();
        assignment.catMoneyMoveTimeout = 400;
        assignment.catMoneyDepositTicks = 0;
        assignment.catMoneyBarrelOpenPlayed = false;
        assignment.carriedStack = class_1799.field_8037;
        // After a successful start the next scan may come 8 ticks later.
        assignment.nextCatMoneyScanTick = tickCounter + 8;
        assignment.animalWanderTarget = null;
        cancelCatAssistantIdleBehavior(cat, assignment);
        cancelAnimalAssistantQuietIdle(cat, assignment);
        setAnimalAssistantServingMovementControl(cat, true);
        moveAssistantForServing(cat, target.method_24515(), 0.55);
        return true;
    }

}
