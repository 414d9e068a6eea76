package com.evneza.manager;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1428;
import net.minecraft.class_1451;
import net.minecraft.class_1463;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4019;
import net.minecraft.server.MinecraftServer;

/**
 * flags holds a Boolean open state per registered stall position. A position absent from the map
 * is not a registered stall.
 */
public class ShopManager {
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();

    /**
     * The snapshot of one serve job. customerUuid is the value placed in the shared reservation
     * set.
     */
    private record AssistantServeTask(
        UUID customerUuid,
        boolean animalTarget,
        WorldPos tablePos,
        class_2338 tableStandPoint,
        UUID droppedFoodUuid,
        class_2338 barrelPos,
        class_2338 barrelStandPoint,
        class_1792 wantedItem,
        ShopAssistantAssignment.OrderSource orderSource
    ) {
    }

    /**
     * The order of the checks sets the priority, and each early return means only one behavior
     * runs per tick. The order is: hand feeding, being a customer, manual sitting, follow teleport
     * confirmation, fleeing, critical retreat, chef and meal tasks, follow states, flag recall,
     * combat, meal start, idle behavior, then stall work.
     */
    private void tickFoxShopAssistant(
        MinecraftServer server,
        class_3218 world,
        class_4019 fox,
        ShopAssistantAssignment assignment,
        Set<UUID> reservedCustomerUuids
    ) {
        // 狐狸助手：补齐助手标记并限定年龄，清除对小动物的攻击目标。
        if (!ShopAssistantHelper.isFoxShopAssistant(fox)) {
            ShopAssistantHelper.markAsFoxShopAssistant(fox);
        }
        ShopAssistantHelper.enforceAnimalAssistantAge(fox);
        if (fox.method_5968() instanceof class_1428 || fox.method_5968() instanceof class_1463) {
            fox.method_5980(null);
            fox.method_5942().method_6340();
        }
        // 动物助手被动回血。
        tickAssistantPassiveRegeneration(world, fox);
        if (fox.method_6479()) {
            fox.method_6477();
        }
        if (fox.method_5936()) {
            fox.method_5952(false);
        }
        // 手持食物喂助手优先于待机、跟随和回巢逻辑。
        if (tickAnimalAssistantHandFeed(world, fox, assignment)) {
            interruptAnimalAssistantBedRest(world, fox, assignment, true);
            return;
        }
        // animalAssignments and animalReviewEffects are keyed by entity UUID. An assistant found
        // in either is being handled as a customer, so its assistant logic pauses.
        if (animalAssignments.containsKey(fox.method_5667()) || animalReviewEffects.containsKey(fox.method_5667())) {
            // 助手自身正作为动物顾客或处于评价效果中时，中断休息并交还移动控制。
            interruptAnimalAssistantBedRest(world, fox, assignment, true);
            setAnimalAssistantServingMovementControl(fox, false);
            return;
        }
        interruptAnimalAssistantBedRestIfBusy(world, fox, assignment);
        // 战斗中更新嘴里叼的物品；不在招待时清除叼着的非招待物品。
        if (assignment.isInCombat()) {
            updateFoxAssistantCombatMouthItem(fox, assignment);
        } else if (!isFoxAssistantServing(fox)) {
            clearFoxAssistantNonServingMouthItem(world, fox);
        }
        // Movement control is recomputed every tick before any early return. It stays claimed
        // while any listed task, idle, rest, active follow or return-to-flag state holds.
        setAnimalAssistantServingMovementControl(
            fox,
            assignment.hasTask()
                || assignment.hasFoxChefTask()
                || assignment.hasQuietIdleBehavior()
                || assignment.hasBedRestBehavior()
                || assignment.hasFoxIdleBehavior()
                || assignment.hasCatMealTask()
                || assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE
                || assignment.returningToFlag
        );
        // 0L means no meal wait is pending, so the > 0 test keeps an unset value from firing.
        // After world.method_8510() reaches the stored value, the field and the setter are both
        // reset to 0.
        if (assignment.catMealReadyAt > 0L && world.method_8510() >= assignment.catMealReadyAt) {
            assignment.catMealReadyAt = 0L;
            setAnimalAssistantMealReadyAt(fox, assignment, 0L);
        }
        if (holdManuallySittingAnimalAssistant(server, world, fox, assignment)) {
            return;
        }
        if (!assignment.isInCombat() && fox.method_5968() != null) {
            fox.method_5980(null);
        }
        // The idle cooldown only counts down on ticks where the idle schedule returns true, and it
        // stops at 0.
        if (tickAnimalAssistantIdleSchedule(fox, assignment) && assignment.foxIdleCooldown > 0) {
            assignment.foxIdleCooldown--;
        }
        if (assignment.foxPettingTicks > 0) {
            assignment.foxPettingTicks--;
            // The sound countdown only advances while petting ticks remain.
            if (assignment.foxPettingSoundTicks > 0) {
                assignment.foxPettingSoundTicks--;
            }
        }
        if (assignment.isFollowingOrTransitioning()) {
            keepAssistantFollowChunkLoaded(world, fox, assignment, false);
        }
        // While a follow teleport confirmation is pending, nothing else runs this tick.
        if (tickAssistantFollowTeleportConfirmation(server, fox, assignment)) {
            return;
        }
        if (assignment.fleeTicks > 0) {
            // 逃跑优先于现有任务。
            if (assignment.hasFoxChefTask()) {
                cancelFoxAssistantChefTask(world, fox, assignment, false);
            }
            if (assignment.hasCatMealTask()) {
                cancelAnimalAssistantMeal(world, fox, assignment, true);
            }
            tickAssistantRetreat(world, fox, assignment);
            return;
        }
        // criticalRetreatStarted latches the retreat so it begins once per injury and not on every
        // tick. It is cleared below only after the assistant is no longer critically injured.
        if (isAssistantCriticallyInjured(fox) && !assignment.criticalRetreatStarted) {
            // 严重受伤时中断所有任务并开始撤退。
            if (assignment.hasFoxChefTask()) {
                cancelFoxAssistantChefTask(world, fox, assignment, false);
            }
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, fox, assignment, true);
            }
            if (assignment.hasCatMealTask()) {
                cancelAnimalAssistantMeal(world, fox, assignment, true);
            }
            cancelFoxAssistantIdleBehavior(fox, assignment);
            beginAssistantRetreat(fox, assignment, findAssistantThreatPos(server, fox, assignment));
            tickAssistantRetreat(world, fox, assignment);
            return;
        }
        // Reached while still injured when the latch is already set, in which case the latch stays
        // set.
        if (!isAssistantCriticallyInjured(fox)) {
            assignment.criticalRetreatStarted = false;
        }
        if (assignment.hasQuietIdleBehavior() && !canAnimalAssistantUseQuietIdle(world, fox, assignment)) {
            cancelAnimalAssistantQuietIdle(fox, assignment);
        }
        if (assignment.hasFoxChefTask()) {
            if (!assignment.isInCombat()) {
                tickFoxAssistantChefTask(world, fox, assignment);
                return;
            }
            cancelFoxAssistantChefTask(world, fox, assignment, false);
        }
        if (assignment.hasCatMealTask()) {
            if (!assignment.isInCombat()) {
                tickAnimalAssistantMeal(world, fox, assignment);
                return;
            }
            cancelAnimalAssistantMeal(world, fox, assignment, true);
        }
        if (tryStartInjuredAnimalAssistantCustomer(world, fox)) {
            return;
        }
        if (assignment.hasFoxIdleBehavior() && (assignment.isInCombat() || assignment.isFollowingOrTransitioning() || assignment.hasTask())) {
            cancelFoxAssistantIdleBehavior(fox, assignment);
        }

        // Follow transitions return before any ACTIVE follow or stall logic runs.
        if (assignment.followState == ShopAssistantAssignment.FollowState.STARTING
            || assignment.followState == ShopAssistantAssignment.FollowState.STOPPING) {
            // 跟随开始或停止的过渡阶段。
            tickAssistantFollowTransition(server, world, fox, assignment);
            return;
        }
        // Clearing flagPos and idleAnchorPos here means a stall is looked up again near wherever
        // the assistant is once following ends.
        if (assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE) {
            // 活动跟随优先于普通招待。
            assignment.flagPos = null;
            assignment.idleAnchorPos = null;
            ensureAssistantFollowArmor(fox);
            if (tickAssistantFollowFlagEntryAutoStop(world, fox, assignment)) {
                return;
            }
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, fox, assignment, true);
            }
            if (assignment.hasFoxChefTask()) {
                cancelFoxAssistantChefTask(world, fox, assignment, false);
            }
            if (tryStartAnimalAssistantMeal(world, fox, assignment)) {
                return;
            }
            acquireNearbyHostileForFollowingAssistant(world, fox, assignment);
            if (assignment.isInCombat() && tickFoxAssistantCombat(server, world, fox, assignment)) {
                clearAssistantForage(fox, assignment);
                return;
            }
            if (tickAssistantForaging(server, world, fox, assignment)) {
                return;
            }
            tickActiveAssistantFollow(server, fox, assignment);
            return;
        }
        // A flag recall takes precedence over combat and stall work.
        if (tickAnimalAssistantFlagRecall(world, fox, assignment)) {
            return;
        }
        removeAssistantFollowArmor(fox);
        if (assignment.isInCombat() && tickFoxAssistantCombat(server, world, fox, assignment)) {
            return;
        }
        if (tryStartAnimalAssistantMeal(world, fox, assignment)) {
            return;
        }
        if (assignment.hasFoxIdleBehavior()) {
            tickFoxAssistantIdleBehavior(server, world, fox, assignment);
            return;
        }
        // A WorldPos carries its dimension, so a flag from another dimension is dropped. Only
        // positions present in flags count as registered.
        if (assignment.flagPos == null || !assignment.flagPos.dimension.equals(world.method_27983()) || !flags.containsKey(assignment.flagPos)) {
            // 旗帜缺失、不在当前维度或未注册时，重新查找附近已注册的旗帜。
            assignment.flagPos = findNearbyRegisteredFlag(world, fox.method_24515());
        }
        if (assignment.flagPos == null) {
            // 没有找到摊位时，收尾现有任务并在锚点原地待命。
            if (assignment.hasFoxChefTask()) {
                cancelFoxAssistantChefTask(world, fox, assignment, false);
            }
            if (tickAnimalAssistantLowPriorityRest(world, fox, assignment)) {
                return;
            }
            if (assignment.hasTask()) {
                // The last argument is true only when the assistant is carrying a non-empty stack.
                interruptAssistantServeTask(world, fox, assignment, !assignment.carriedStack.method_7960());
            }
            // The anchor is taken once when the stall is lost and kept until a flag is found
            // again. This holds the assistant at one spot and keeps it from drifting.
            if (assignment.idleAnchorPos == null) {
                assignment.idleAnchorPos = fox.method_24515().method_10062();
            }
            freezeAssistantAtAnchor(fox, assignment.idleAnchorPos);
            return;
        }
        // A stall exists again, so the anchor from the stall-less period is discarded.
        assignment.idleAnchorPos = null;
        if (assignment.hasFoxChefTask()) {
            if (!assignment.isInCombat()) {
                tickFoxAssistantChefTask(world, fox, assignment);
                return;
            }
            cancelFoxAssistantChefTask(world, fox, assignment, false);
        }
        if (assignment.hasTask()) {
            // These stages finish regardless of whether the customer or table is still valid.
            if (assignment.isReturningFood() || assignment.stage == ShopAssistantAssignment.TaskStage.WATCHING_ANIMAL) {
                // 送回食物和观察动物阶段不检查任务有效性。
                tickAssistantServeTask(world, fox, assignment);
                return;
            } else if (!isAssistantTaskStillValid(server, world, assignment)) {
                // 任务失效时，正带着食物走向桌子则送回，否则中断任务。
                if (assignment.carriedStack.method_7960() || assignment.stage != ShopAssistantAssignment.TaskStage.MOVING_TO_TABLE) {
                    interruptAssistantServeTask(world, fox, assignment, true);
                } else {
                    beginAssistantFoodReturn(world, fox, assignment);
                }
                return;
            }
            tickAssistantServeTask(world, fox, assignment);
            return;
        }
        // Boolean.TRUE.equals treats a missing entry and FALSE alike as a closed stall.
        if (!Boolean.TRUE.equals(flags.get(assignment.flagPos))) {
            // 摊位未启用时尝试待机行为或休息，否则在旗帜附近闲置。
            tryStartFoxAssistantIdleBehavior(world, fox, assignment);
            if (assignment.hasFoxIdleBehavior()) {
                return;
            }
            if (tickAnimalAssistantLowPriorityRest(world, fox, assignment)) {
                return;
            }
            idleAssistantNearFlag(world, fox, assignment);
            return;
        }
        if (assignment.thinkCooldown > 0) {
            assignment.thinkCooldown--;
            if (tickAnimalAssistantLowPriorityRest(world, fox, assignment)) {
                return;
            }
            idleAssistantNearFlag(world, fox, assignment);
            return;
        }

        // The cooldown is reset before the chef and serve searches, so failed searches are
        // throttled too. With 10, the next ten ticks only count down (10 to 0) and the eleventh
        // tick searches again.
        assignment.thinkCooldown = 10;
        if (tryStartFoxAssistantChefTask(world, fox, assignment)) {
            return;
        }
        AssistantServeTask task = findAssistantServeTask(server, world, fox.method_5667(), assignment.flagPos, reservedCustomerUuids);
        // The reservation set is shared by every assistant ticked in the same pass. add() returns
        // false when another assistant already claimed this customer, so each customer gets at
        // most one server; a claimed customer is never handed to a second assistant.
        if (task != null && reservedCustomerUuids.add(task.customerUuid())) {
            beginAssistantServeTask(world, fox, assignment, task);
            return;
        }

        // 没有可接的任务时尝试待机行为或休息，否则在旗帜附近闲置。
        if (tryStartFoxAssistantIdleBehavior(world, fox, assignment)) {
            return;
        }
        if (tickAnimalAssistantLowPriorityRest(world, fox, assignment)) {
            return;
        }
        idleAssistantNearFlag(world, fox, assignment);
    }

    /**
     * This follows the fox order, without a chef task and with a money task that is tried before
     * meals and idle behavior whenever the stall is open.
     */
    private void tickCatShopAssistant(
        MinecraftServer server,
        class_3218 world,
        class_1451 cat,
        ShopAssistantAssignment assignment,
        Set<UUID> reservedCustomerUuids
    ) {
        // 猫咪助手：补齐助手标记并限定年龄。
        if (!ShopAssistantHelper.isCatShopAssistant(cat)) {
            ShopAssistantHelper.markAsCatShopAssistant(cat);
        }
        ShopAssistantHelper.enforceAnimalAssistantAge(cat);
        // 动物助手被动回血。
        tickAssistantPassiveRegeneration(world, cat);
        if (cat.method_6479()) {
            cat.method_6477();
        }
        // 保持猫助手为驯服状态。
        if (!cat.method_6181()) {
            cat.method_6173(true);
        }
        ensureAnimalAssistantOwner(cat, world);
        // 手持食物喂助手优先于待机、跟随和回巢逻辑。
        if (tickAnimalAssistantHandFeed(world, cat, assignment)) {
            interruptAnimalAssistantBedRest(world, cat, assignment, true);
            return;
        }
        if (animalAssignments.containsKey(cat.method_5667()) || animalReviewEffects.containsKey(cat.method_5667())) {
            // 助手自身正作为动物顾客或处于评价效果中时，中断休息并交还移动控制。
            interruptAnimalAssistantBedRest(world, cat, assignment, true);
            setAnimalAssistantServingMovementControl(cat, false);
            return;
        }
        interruptAnimalAssistantBedRestIfBusy(world, cat, assignment);
        setAnimalAssistantServingMovementControl(
            cat,
            assignment.hasTask()
                || assignment.hasQuietIdleBehavior()
                || assignment.hasBedRestBehavior()
                || assignment.hasCatIdleBehavior()
                || assignment.hasCatMealTask()
                || assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE
                || assignment.returningToFlag
        );
        // 维护待机与跳跃的冷却倒计时。
        if (tickAnimalAssistantIdleSchedule(cat, assignment) && assignment.catIdleCooldown > 0) {
            assignment.catIdleCooldown--;
        }
        if (assignment.catLeapCooldown > 0) {
            assignment.catLeapCooldown--;
        }
        if (assignment.catMealReadyAt > 0L && world.method_8510() >= assignment.catMealReadyAt) {
            assignment.catMealReadyAt = 0L;
            setAnimalAssistantMealReadyAt(cat, assignment, 0L);
        }
        if (holdManuallySittingAnimalAssistant(server, world, cat, assignment)) {
            return;
        }
        // Outside cat idle, quiet idle and bed rest, both calls pass false every tick.
        if (!assignment.hasCatIdleBehavior() && !assignment.hasQuietIdleBehavior() && !assignment.hasBedRestBehavior()) {
            cat.method_24346(false);
            cat.method_6179(false);
        }
        if (assignment.isFollowingOrTransitioning()) {
            keepAssistantFollowChunkLoaded(world, cat, assignment, false);
        }
        if (tickAssistantFollowTeleportConfirmation(server, cat, assignment)) {
            return;
        }
        // Fleeing takes precedence over an existing meal task.
        if (assignment.fleeTicks > 0) {
            if (assignment.hasCatMealTask()) {
                cancelAnimalAssistantMeal(world, cat, assignment, true);
            }
            tickAssistantRetreat(world, cat, assignment);
            return;
        }
        // Entering critical retreat drops the serve task, the meal and cat idle behavior first.
        if (isAssistantCriticallyInjured(cat) && !assignment.criticalRetreatStarted) {
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, cat, assignment, true);
            }
            if (assignment.hasCatMealTask()) {
                cancelAnimalAssistantMeal(world, cat, assignment, true);
            }
            cancelCatAssistantIdleBehavior(cat, assignment);
            beginAssistantRetreat(cat, assignment, findAssistantThreatPos(server, cat, assignment));
            tickAssistantRetreat(world, cat, assignment);
            return;
        }
        if (!isAssistantCriticallyInjured(cat)) {
            assignment.criticalRetreatStarted = false;
        }
        if (assignment.hasQuietIdleBehavior() && !canAnimalAssistantUseQuietIdle(world, cat, assignment)) {
            cancelAnimalAssistantQuietIdle(cat, assignment);
        }
        if (assignment.hasCatMealTask()) {
            if (!assignment.isInCombat()) {
                tickAnimalAssistantMeal(world, cat, assignment);
                return;
            }
            cancelAnimalAssistantMeal(world, cat, assignment, true);
        }
        if (tryStartInjuredAnimalAssistantCustomer(world, cat)) {
            return;
        }
        // Cat idle also ends when cat.method_6032() is below cat.method_6063(), and while a meal
        // stage other than NONE is set.
        if (assignment.hasCatIdleBehavior()
            && (assignment.isInCombat() || assignment.isFollowingOrTransitioning() || assignment.hasTask() || assignment.catMealStage != ShopAssistantAssignment.CatMealStage.NONE || cat.method_6032() < cat.method_6063())) {
            cancelCatAssistantIdleBehavior(cat, assignment);
        }

        if (assignment.followState == ShopAssistantAssignment.FollowState.STARTING
            || assignment.followState == ShopAssistantAssignment.FollowState.STOPPING) {
            // 跟随开始或停止的过渡阶段。
            tickAssistantFollowTransition(server, world, cat, assignment);
            return;
        }
        if (assignment.followState == ShopAssistantAssignment.FollowState.ACTIVE) {
            // 活动跟随优先于普通招待。
            assignment.flagPos = null;
            assignment.idleAnchorPos = null;
            ensureAssistantFollowArmor(cat);
            if (tickAssistantFollowFlagEntryAutoStop(world, cat, assignment)) {
                return;
            }
            // An active follow drops the money task, because that task is only started without
            // following.
            if (assignment.hasCatMoneyTask()) {
                cancelCatAssistantMoneyTask(world, cat, assignment, true);
            }
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, cat, assignment, true);
            }
            if (tryStartAnimalAssistantMeal(world, cat, assignment)) {
                return;
            }
            acquireNearbyHostileForFollowingAssistant(world, cat, assignment);
            if (assignment.isInCombat() && tickCatAssistantCombat(server, world, cat, assignment)) {
                clearAssistantForage(cat, assignment);
                return;
            }
            if (tickAssistantForaging(server, world, cat, assignment)) {
                return;
            }
            tickActiveAssistantFollow(server, cat, assignment);
            return;
        }
        if (tickAnimalAssistantFlagRecall(world, cat, assignment)) {
            return;
        }
        removeAssistantFollowArmor(cat);
        if (assignment.isInCombat() && tickCatAssistantCombat(server, world, cat, assignment)) {
            return;
        }
        if (assignment.flagPos == null || !assignment.flagPos.dimension.equals(world.method_27983()) || !flags.containsKey(assignment.flagPos)) {
            assignment.flagPos = findNearbyRegisteredFlag(world, cat.method_24515());
        }
        // The money task starts only when a stall is known and open and the assistant has no other
        // task, is not in combat and is not fleeing. It is checked before meals and idle so it
        // takes precedence over both.
        if (assignment.flagPos != null
            && !assignment.hasCatMoneyTask()
            && !assignment.hasTask()
            && !assignment.hasCatMealTask()
            && !assignment.isInCombat()
            && assignment.fleeTicks <= 0
            && assignment.followState == ShopAssistantAssignment.FollowState.NONE
            && Boolean.TRUE.equals(flags.get(assignment.flagPos))
            && tryStartCatAssistantMoneyTask(world, cat, assignment)) {
            return;
        }
        if (tryStartAnimalAssistantMeal(world, cat, assignment)) {
            return;
        }
        if (assignment.hasCatIdleBehavior()) {
            tickCatAssistantIdleBehavior(server, world, cat, assignment);
            return;
        }
        // Unlike the fox, the cat tries its idle behavior before freezing at the anchor.
        if (assignment.flagPos == null) {
            // 没有找到摊位时，收尾现有任务并在锚点原地待命。
            if (assignment.hasCatMoneyTask()) {
                cancelCatAssistantMoneyTask(world, cat, assignment, true);
            }
            if (tickAnimalAssistantLowPriorityRest(world, cat, assignment)) {
                return;
            }
            if (tryStartCatAssistantIdleBehavior(world, cat, assignment)) {
                return;
            }
            if (assignment.hasTask()) {
                interruptAssistantServeTask(world, cat, assignment, !assignment.carriedStack.method_7960());
            }
            if (assignment.idleAnchorPos == null) {
                assignment.idleAnchorPos = cat.method_24515().method_10062();
            }
            freezeAssistantAtAnchor(cat, assignment.idleAnchorPos);
            return;
        }
        assignment.idleAnchorPos = null;
        // The same start conditions are checked after the anchor is cleared, with flagPos already
        // known to be non-null.
        if (!assignment.hasCatMoneyTask()
            && !assignment.hasTask()
            && !assignment.hasCatMealTask()
            && !assignment.isInCombat()
            && assignment.fleeTicks <= 0
            && assignment.followState == ShopAssistantAssignment.FollowState.NONE
            && Boolean.TRUE.equals(flags.get(assignment.flagPos))
            && tryStartCatAssistantMoneyTask(world, cat, assignment)) {
            return;
        }
        // Combat cancels a running money task. Otherwise the money task is ticked in place of
        // serving.
        if (assignment.hasCatMoneyTask()) {
            if (!assignment.isInCombat()) {
                tickCatAssistantMoneyTask(world, cat, assignment);
                return;
            }
            cancelCatAssistantMoneyTask(world, cat, assignment, true);
        }
        if (assignment.hasTask()) {
            if (assignment.isReturningFood() || assignment.stage == ShopAssistantAssignment.TaskStage.WATCHING_ANIMAL) {
                // 送回食物和观察动物阶段不检查任务有效性。
                tickAssistantServeTask(world, cat, assignment);
                return;
            } else if (!isAssistantTaskStillValid(server, world, assignment)) {
                // 任务失效时，正带着食物走向桌子则送回，否则中断任务。
                if (assignment.carriedStack.method_7960() || assignment.stage != ShopAssistantAssignment.TaskStage.MOVING_TO_TABLE) {
                    interruptAssistantServeTask(world, cat, assignment, true);
                } else {
                    beginAssistantFoodReturn(world, cat, assignment);
                }
                return;
            }
            tickAssistantServeTask(world, cat, assignment);
            return;
        }
        if (!Boolean.TRUE.equals(flags.get(assignment.flagPos))) {
            if (tryStartCatAssistantIdleBehavior(world, cat, assignment)) {
                return;
            }
            if (tickAnimalAssistantLowPriorityRest(world, cat, assignment)) {
                return;
            }
            idleAssistantNearFlag(world, cat, assignment);
            return;
        }
        if (assignment.thinkCooldown > 0) {
            assignment.thinkCooldown--;
            if (tickAnimalAssistantLowPriorityRest(world, cat, assignment)) {
                return;
            }
            idleAssistantNearFlag(world, cat, assignment);
            return;
        }

        // The cat has no chef step, so the serve search follows the cooldown reset directly.
        // Searches still run once every 11 ticks.
        assignment.thinkCooldown = 10;
        AssistantServeTask task = findAssistantServeTask(server, world, cat.method_5667(), assignment.flagPos, reservedCustomerUuids);
        // As with the fox, a customer already reserved by another assistant this pass is skipped.
        if (task != null && reservedCustomerUuids.add(task.customerUuid())) {
            beginAssistantServeTask(world, cat, assignment, task);
            return;
        }
        if (tryStartCatAssistantIdleBehavior(world, cat, assignment)) {
            return;
        }
        if (tickAnimalAssistantLowPriorityRest(world, cat, assignment)) {
            return;
        }
        idleAssistantNearFlag(world, cat, assignment);
    }
}
