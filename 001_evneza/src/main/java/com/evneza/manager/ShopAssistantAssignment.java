/*
 * Holds the mutable state of one shop assistant: its delivery task, combat, fleeing and shielding,
 * following its owner, foraging, and the idle and job routines for cats, dogs and foxes. Each
 * routine is a stage enum plus its own fields. A has… method tests whether that stage is past
 * NONE, and some also need a target. A clear… method puts that group back to its starting values.
 * Nothing here advances a stage or reads the world; callers write the public fields directly and
 * choose which routine runs.
 */
package com.evneza.manager;

import com.evneza.util.WorldPos;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

public class ShopAssistantAssignment {

    /**
     * Where a delivery order's item comes from; BARREL is both the field default and the value
     * clearTask restores.
     */
    public enum OrderSource {
        BARREL,
        FRAMED_RANDOM,
        FULL_RANDOM
    }

    /**
     * isFollowingOrTransitioning treats every value but NONE as following, so STARTING and
     * STOPPING count as following too.
     */
    public enum FollowState {
        NONE,
        STARTING,
        ACTIVE,
        STOPPING
    }

    /**
     * IDLE on its own makes hasTask false; isReturningFood is true for both RETURNING values.
     */
    public enum TaskStage {
        IDLE,
        MOVING_TO_DROPPED_FOOD,
        MOVING_TO_BARREL,
        FETCHING_FROM_BARREL,
        MOVING_TO_TABLE,
        RETURNING_TO_BARREL,
        RETURNING_ITEM_TO_BARREL,
        WATCHING_ANIMAL
    }

    public enum ForageStage {
        NONE,
        MOVING,
        OBSERVING
    }

    /**
     * hasCatMealTask also needs catMealTablePos, so a stage of MOVING with no table still reads as
     * no meal task.
     */
    public enum CatMealStage {
        NONE,
        MOVING,
        WAITING,
        EATING
    }

    /**
     * hasCatIdleBehavior is true for any value but NONE; clearCatIdleBehavior returns it to NONE.
     */
    public enum CatIdleStage {
        NONE,
        SEARCHING_COMPANION,
        APPROACHING_COMPANION,
        COMPANION_EFFECT,
        COMPANION_PAUSE,
        RETREATING_COMPANION,
        FLEEING_FROM_COMPANION,
        MOVING_TO_PLAYER_FOR_FISH,
        WAITING_FOR_FISH,
        BEGGING_PLAYER,
        FOLLOWING_PLAYER_FOR_HEAD,
        JUMPING_TO_PLAYER_HEAD,
        ON_PLAYER_HEAD
    }

    public enum DogIdleStage {
        NONE,
        RUNNING_AROUND,
        MOVING_TO_PLAYER_FOR_MEAT,
        WAITING_FOR_MEAT,
        MEAT_TIMEOUT_SMOKE,
        MOVING_TO_PLAYER_FOR_FETCH,
        WAITING_FOR_THROW,
        FETCHING_ITEM,
        INSPECTING_FETCHED_ITEM,
        RETURNING_FETCHED_ITEM,
        DELIVERING_FETCHED_ITEM
    }

    public enum FoxIdleStage {
        NONE,
        MOVING_TO_SLEEP_BY_PLAYER,
        SLEEPING_BY_PLAYER,
        FOLLOWING_PLAYER_FOR_SNOW,
        RETREATING_FROM_SNOW,
        MOVING_TO_SNOW,
        PREPARING_SNOW_JUMP,
        JUMPING_INTO_SNOW,
        IN_SNOW,
        LEAVING_SNOW,
        MOVING_TO_PLAYER_FOR_FOOD,
        WAITING_FOR_FOOD
    }

    public enum DogBrewerStage {
        NONE,
        MOVING_TO_CAULDRON,
        BREWING
    }

    public enum FoxChefStage {
        NONE,
        MOVING_TO_CAMPFIRE,
        COOKING
    }

    public enum QuietIdleStage {
        NONE,
        SITTING,
        SLEEPING,
        SHAKING
    }

    public enum BedRestStage {
        NONE,
        MOVING_TO_BED,
        RESTING
    }

    public enum CatMoneyStage {
        NONE,
        MOVING_TO_EMERALD,
        MOVING_TO_BARREL,
        DEPOSITING
    }


    /**
     * No clear method touches flagPos, so it survives every task and behaviour reset.
     */
    public WorldPos flagPos;

    public OrderSource orderSource = OrderSource.BARREL;

    /**
     * Both the delivery task and the cat money task use this stack. clearTask and
     * clearCatMoneyTask each reset it to class_1799.field_8037, so clearing either one also drops
     * what the other may have put here.
     */
    public class_1799 carriedStack = class_1799.field_8037;


    public UUID targetCustomerUuid;
    public boolean targetAnimal;
    public WorldPos targetTablePos;
    public class_2338 targetStandPoint;
    public class_2338 sourceBarrelPos;
    public class_2338 sourceBarrelStandPoint;
    public UUID sourceDroppedFoodUuid;
    public class_1792 wantedItem;


    /**
     * Together with the target fields above, this decides hasTask.
     */
    public TaskStage stage = TaskStage.IDLE;
    public int barrelWorkTicks;
    public boolean barrelOpenPlayed;
    /**
     * clearTask zeroes this counter; counting it down or up is left to callers.
     */
    public int moveTimeout;
    public int animalWatchTicks;
    public int wanderCooldown;
    public int thinkCooldown;


    public UUID attackTargetUuid;
    public int attackCooldown;
    public int attackHitDeadlineTick;
    public int attackWindupTicks;
    public int combatScanCooldown;

    public int catLeapCooldown;
    public int catLeapWindupTicks;
    public int catLeapTicks;
    public UUID catLeapTargetUuid;


    public int fleeTicks;
    public class_2338 fleeFromPos;
    public boolean criticalRetreatStarted;

    public int shieldTicks;
    public int shieldCooldown;
    public int recentDirectHitCount;
    public int recentDirectHitWindowStart;

    public boolean returningToFlag;
    public int flagRecallPathRefreshTicks;


    public ForageStage forageStage = ForageStage.NONE;
    public class_2338 forageSourcePos;
    public class_2338 forageStandPoint;
    public class_2248 forageSourceBlock;
    public class_1792 forageIngredient;
    public UUID forageFishUuid;
    public int forageMoveTimeout;
    public int forageObserveTicks;
    public int forageRetryTicks;
    public int followMealSearchCooldown;
    public CatMealStage catMealStage = CatMealStage.NONE;
    public WorldPos catMealTablePos;
    public class_2338 catMealStandPoint;
    /**
     * -1 is the no-slot marker, and clearCatMealTask restores it.
     */
    public int catMealFoodSlot = -1;
    public int catMealTicks;
    public int catMealTimeout;
    /**
     * clearCatMealTask does not reset this, so a meal cooldown outlives a cleared meal task.
     */
    public long catMealReadyAt;
    public boolean catMealWaitingLineShown;
    public boolean catMealCooldownLineShown;


    public CatMoneyStage catMoneyStage = CatMoneyStage.NONE;
    public UUID catMoneyItemUuid;
    public class_2338 catMoneyBarrelPos;
    public class_2338 catMoneyBarrelStandPoint;
    public int catMoneyMoveTimeout;
    public int catMoneyDepositTicks;
    public boolean catMoneyBarrelOpenPlayed;
    /**
     * This is outside clearCatMoneyTask, so the scan schedule persists across deposits.
     */
    public int nextCatMoneyScanTick;

    /**
     * No clear method here resets this field or animalIdleCooldownPending.
     */
    public int animalIdleResumeDelay;

    public boolean animalIdleCooldownPending;


    public DogIdleStage dogIdleStage = DogIdleStage.NONE;
    public UUID dogIdlePlayerUuid;
    public UUID dogIdleItemUuid;
    public class_2338 dogIdleMoveTarget;
    public class_1799 dogFetchedStack = class_1799.field_8037;
    public boolean dogHasFetchedItem;
    public int dogIdleTicks;
    /**
     * Unlike dogIdleJumpCooldown, clearDogIdleBehavior leaves this cooldown as it is.
     */
    public int dogIdleCooldown;
    public int dogIdleJumpCooldown;
    public double dogUnstuckLastX;
    public double dogUnstuckLastZ;
    public int dogUnstuckTicks;
    public int dogUnstuckCooldown;
    public boolean dogUnstuckRerouteTried;
    public int dogUnstuckSpeedTicks;
    public class_2338 dogUnstuckOverrideTarget;
    public int dogUnstuckOverrideTicks;
    public int dogUnstuckPauseTicks;
    /**
     * Starts at Double.MAX_VALUE, so the first real squared distance compared against it is always
     * smaller.
     */
    public double dogUnstuckLastTargetDistanceSq = Double.MAX_VALUE;
    public int dogUnstuckProgressTicks;
    public int dogMeatFeedTicks;
    /**
     * -1 marks that no feeding tick has been recorded yet; clearDogIdleBehavior restores it.
     */
    public long dogMeatFeedLastTick = -1L;
    public UUID dogMeatFeedPlayerUuid;

    /**
     * Owner-follow, lifesteal and growl fields are not part of any dog clear method, except
     * dogAttackGrowlCooldown, which clearCombat zeroes.
     */
    public boolean dogOwnerFollowMoving;
    public int dogOwnerFollowRepathCooldown;
    public int dogLifestealTicks;
    public int dogLifestealCooldown;
    public int dogLifestealSoundTicks;
    public int dogAttackGrowlCooldown;

    public FoxIdleStage foxIdleStage = FoxIdleStage.NONE;
    public UUID foxIdlePlayerUuid;
    public class_2338 foxSnowPos;
    public double foxSnowSurfaceY;
    public double foxSnowJumpStartX;
    public double foxSnowJumpStartY;
    public double foxSnowJumpStartZ;
    public int foxIdleTicks;
    /**
     * clearFoxIdleBehavior leaves this cooldown alone, so it keeps counting across a reset.
     */
    public int foxIdleCooldown;
    public int foxPettingTicks;
    public int foxPettingSoundTicks;
    public int foxFoodFeedTicks;
    /**
     * -1 marks that no food feeding tick has been recorded yet; clearFoxIdleBehavior restores it.
     */
    public long foxFoodFeedLastTick = -1L;
    public UUID foxFoodFeedPlayerUuid;

    public FoxChefStage foxChefStage = FoxChefStage.NONE;
    public UUID foxChefCustomerUuid;
    public class_1792 foxChefFood;
    public class_2338 foxChefCampfirePos;
    public class_2338 foxChefStandPoint;
    public int foxChefTicks;
    public int foxChefMoveTimeout;
    public boolean foxChefSoundPlayed;

    public DogBrewerStage dogBrewerStage = DogBrewerStage.NONE;
    public UUID dogBrewerCustomerUuid;
    public class_1792 dogBrewerDrink;
    public class_2338 dogBrewerCauldronPos;
    public class_2338 dogBrewerStandPoint;
    public int dogBrewerTicks;
    public int dogBrewerMoveTimeout;
    public boolean dogBrewerSoundPlayed;

    /**
     * These belong to the fox chef job; clearFoxChefTask sets the lock to false and both
     * coordinates to 0.
     */
    public boolean foxChefPositionLocked;
    public double foxChefLockX;
    public double foxChefLockZ;

    public QuietIdleStage quietIdleStage = QuietIdleStage.NONE;
    public int quietIdleTicks;
    public int quietIdleCooldown;
    public class_2338 quietIdleAnchorPos;
    public float quietIdleBaseYaw;

    public BedRestStage bedRestStage = BedRestStage.NONE;
    /**
     * Long.MIN_VALUE marks that no day is set. clearBedRestBehavior leaves the three schedule
     * fields unchanged, so the scheduled and last completed days persist after a reset.
     */
    public long bedRestScheduledDay = Long.MIN_VALUE;
    public long bedRestScheduledAt = -1L;
    public long bedRestLastCompletedDay = Long.MIN_VALUE;
    public int bedRestMoveTicks;
    public int bedRestTicks;
    public int bedRestPathRefreshTicks;
    public int bedRestWaxOffTicks;
    public class_2338 bedRestAnchorPos;
    public boolean bedRestSleeping;

    public int handFeedNodTicks;
    public UUID handFeedPlayerUuid;

    /**
     * Not reset by clearForageTask, so a foraging cooldown survives a cleared forage task.
     */
    public long forageReadyAt;

    /**
     * A final map, so it is emptied or updated in place and never replaced; no method here clears
     * it.
     */
    public final Map<String, Long> forageHistory = new HashMap<>();


    /**
     * No clear method resets experience or level.
     */
    public int experience;

    public int level;


    public FollowState followState = FollowState.NONE;
    public UUID followOwnerUuid;

    public int followTransitionTicks;
    public int missingEntityTicks;
    public class_5321<class_1937> followTicketDimension;
    /**
     * Long.MIN_VALUE marks that no chunk ticket is recorded.
     */
    public long followTicketChunkLong = Long.MIN_VALUE;
    public int nextFollowTicketRefreshTick;

    public class_2338 followAnchorPos;

    public class_2338 idleAnchorPos;

    public boolean followWasOutsideFlagRange;

    /**
     * -1 marks that no clear time is scheduled.
     */
    public long followFlagEntryClearAt = -1L;

    public class_2338 animalWanderTarget;

    /**
     * Boxed so that null can stand for a third state besides true and false; callers must check
     * for null before unboxing.
     */
    public Boolean animalMoveControlEnabled;

    /**
     * Resets only the delivery-task group, including orderSource and carriedStack. Combat, follow,
     * forage and animal routine state are left untouched.
     */
    public void clearTask() {
        targetCustomerUuid = null;
        targetAnimal = false;
        targetTablePos = null;
        targetStandPoint = null;
        sourceBarrelPos = null;
        sourceBarrelStandPoint = null;
        sourceDroppedFoodUuid = null;
        wantedItem = null;
        orderSource = OrderSource.BARREL;
        carriedStack = class_1799.field_8037;
        stage = TaskStage.IDLE;
        barrelWorkTicks = 0;
        barrelOpenPlayed = false;
        moveTimeout = 0;
        animalWatchTicks = 0;
    }

    /**
     * All four target fields must be set and the stage must not be IDLE. For example, stage
     * MOVING_TO_BARREL with wantedItem null returns false.
     */
    public boolean hasTask() {
        return targetCustomerUuid != null
            && targetTablePos != null
            && targetStandPoint != null
            && wantedItem != null
            && stage != TaskStage.IDLE;
    }

    public boolean isReturningFood() {
        return stage == TaskStage.RETURNING_TO_BARREL || stage == TaskStage.RETURNING_ITEM_TO_BARREL;
    }

    /**
     * After this, isInCombat is false. catLeapCooldown, catLeapWindupTicks and catLeapTicks keep
     * their values, so a leap cooldown carries over.
     */
    public void clearCombat() {
        attackTargetUuid = null;
        attackCooldown = 0;
        attackHitDeadlineTick = 0;
        attackWindupTicks = 0;
        combatScanCooldown = 0;
        catLeapTargetUuid = null;
        dogAttackGrowlCooldown = 0;
    }

    public boolean isInCombat() {
        return attackTargetUuid != null;
    }

    public boolean isFollowingOrTransitioning() {
        return followState != FollowState.NONE;
    }

    /**
     * Needs a non-NONE stage and either a source block position or a fish UUID. For example,
     * MOVING with both of them null returns false.
     */
    public boolean hasForageTask() {
        return forageStage != ForageStage.NONE && (forageSourcePos != null || forageFishUuid != null);
    }

    /**
     * forageRetryTicks, followMealSearchCooldown, forageReadyAt and forageHistory are left as they
     * are, so retry and cooldown timing survives the clear.
     */
    public void clearForageTask() {
        forageStage = ForageStage.NONE;
        forageSourcePos = null;
        forageStandPoint = null;
        forageSourceBlock = null;
        forageIngredient = null;
        forageFishUuid = null;
        forageMoveTimeout = 0;
        forageObserveTicks = 0;
    }

    public boolean hasCatMealTask() {
        return catMealStage != CatMealStage.NONE && catMealTablePos != null;
    }

    public boolean hasCatMoneyTask() {
        return catMoneyStage != CatMoneyStage.NONE;
    }

    public boolean hasDogBrewerTask() {
        return dogBrewerStage != DogBrewerStage.NONE;
    }

    public boolean hasFoxChefTask() {
        return foxChefStage != FoxChefStage.NONE;
    }

    public void clearDogBrewerTask() {
        dogBrewerStage = DogBrewerStage.NONE;
        dogBrewerCustomerUuid = null;
        dogBrewerDrink = null;
        dogBrewerCauldronPos = null;
        dogBrewerStandPoint = null;
        dogBrewerTicks = 0;
        dogBrewerMoveTimeout = 0;
        dogBrewerSoundPlayed = false;
    }

    public void clearFoxChefTask() {
        foxChefStage = FoxChefStage.NONE;
        foxChefCustomerUuid = null;
        foxChefFood = null;
        foxChefCampfirePos = null;
        foxChefStandPoint = null;
        foxChefTicks = 0;
        foxChefMoveTimeout = 0;
        foxChefSoundPlayed = false;
        foxChefPositionLocked = false;
        foxChefLockX = 0;
        foxChefLockZ = 0;
    }

    /**
     * Also resets the shared carriedStack, which clears the delivery task's carried item as well.
     */
    public void clearCatMoneyTask() {
        catMoneyStage = CatMoneyStage.NONE;
        catMoneyItemUuid = null;
        catMoneyBarrelPos = null;
        catMoneyBarrelStandPoint = null;
        catMoneyMoveTimeout = 0;
        catMoneyDepositTicks = 0;
        catMoneyBarrelOpenPlayed = false;
        carriedStack = class_1799.field_8037;
    }

    /**
     * catMealReadyAt is not reset here, while the two line-shown flags are set back to false.
     */
    public void clearCatMealTask() {
        catMealStage = CatMealStage.NONE;
        catMealTablePos = null;
        catMealStandPoint = null;
        catMealFoodSlot = -1;
        catMealTicks = 0;
        catMealTimeout = 0;
        catMealWaitingLineShown = false;
        catMealCooldownLineShown = false;
    }

    /**
     * This reads fields declared further down; Java allows that for instance fields used inside
     * methods.
     */
    public boolean hasCatIdleBehavior() {
        return catIdleStage != CatIdleStage.NONE;
    }

    /**
     * Leaves catIdleCooldown unchanged, so the gap before the next idle routine still applies.
     */
    public void clearCatIdleBehavior() {
        catIdleStage = CatIdleStage.NONE;
        catIdleTargetUuid = null;
        catIdleMoveTarget = null;
        catIdleTicks = 0;
        catIdleSoundCooldown = 0;
        catHeadRideAnchorX = 0;
        catHeadRideAnchorY = 0;
        catHeadRideAnchorZ = 0;
        catHeadRideFastMoveTicks = 0;
        catFishFeedTicks = 0;
        catFishFeedLastTick = -1L;
        catFishFeedPlayerUuid = null;
    }

    public CatIdleStage catIdleStage = CatIdleStage.NONE;
    public UUID catIdleTargetUuid;
    public class_2338 catIdleMoveTarget;
    public int catIdleTicks;
    public int catIdleSoundCooldown;
    public double catHeadRideAnchorX;
    public double catHeadRideAnchorY;
    public double catHeadRideAnchorZ;
    public int catHeadRideFastMoveTicks;
    public int catFishFeedTicks;
    public long catFishFeedLastTick = -1L;
    public UUID catFishFeedPlayerUuid;
    public int catIdleCooldown;


    /**
     * Same pattern as the other has… checks: true whenever the stage is past NONE.
     */
    public boolean hasDogIdleBehavior() {
        return dogIdleStage != DogIdleStage.NONE;
    }

    /**
     * Clears the idle stage, the fetch state, most unstuck counters and the meat feeding record.
     * dogIdleCooldown, the unstuck last X/Z values and dogUnstuckLastTargetDistanceSq are left
     * unchanged.
     */
    public void clearDogIdleBehavior() {
        dogIdleStage = DogIdleStage.NONE;
        dogIdlePlayerUuid = null;
        dogIdleItemUuid = null;
        dogIdleMoveTarget = null;
        dogFetchedStack = class_1799.field_8037;
        dogHasFetchedItem = false;
        dogIdleTicks = 0;
        dogIdleJumpCooldown = 0;
        dogUnstuckTicks = 0;
        dogUnstuckCooldown = 0;
        dogUnstuckRerouteTried = false;
        dogUnstuckSpeedTicks = 0;
        dogUnstuckOverrideTarget = null;
        dogUnstuckOverrideTicks = 0;
        dogUnstuckPauseTicks = 0;
        dogMeatFeedTicks = 0;
        dogMeatFeedLastTick = -1L;
        dogMeatFeedPlayerUuid = null;
    }

    public boolean hasFoxIdleBehavior() {
        return foxIdleStage != FoxIdleStage.NONE;
    }

    /**
     * Clears the snow, petting and food-feeding state, but not foxIdleCooldown.
     */
    public void clearFoxIdleBehavior() {
        foxIdleStage = FoxIdleStage.NONE;
        foxIdlePlayerUuid = null;
        foxSnowPos = null;
        foxSnowSurfaceY = 0;
        foxSnowJumpStartX = 0;
        foxSnowJumpStartY = 0;
        foxSnowJumpStartZ = 0;
        foxIdleTicks = 0;
        foxPettingTicks = 0;
        foxPettingSoundTicks = 0;
        foxFoodFeedTicks = 0;
        foxFoodFeedLastTick = -1L;
        foxFoodFeedPlayerUuid = null;
    }

    public boolean hasQuietIdleBehavior() {
        return quietIdleStage != QuietIdleStage.NONE;
    }

    /**
     * quietIdleCooldown is not reset, so the wait before the next quiet idle still applies.
     */
    public void clearQuietIdleBehavior() {
        quietIdleStage = QuietIdleStage.NONE;
        quietIdleTicks = 0;
        quietIdleAnchorPos = null;
        quietIdleBaseYaw = 0;
    }

    public boolean hasBedRestBehavior() {
        return bedRestStage != BedRestStage.NONE;
    }

    /**
     * Resets only the active rest; the schedule fields and the last completed day stay as they
     * are.
     */
    public void clearBedRestBehavior() {
        bedRestStage = BedRestStage.NONE;
        bedRestMoveTicks = 0;
        bedRestTicks = 0;
        bedRestPathRefreshTicks = 0;
        bedRestWaxOffTicks = 0;
        bedRestAnchorPos = null;
        bedRestSleeping = false;
    }
}
