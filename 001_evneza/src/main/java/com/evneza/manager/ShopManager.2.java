package com.evneza.manager;
import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.goal.LegendaryGourmetGoal;
import com.evneza.goal.ShopVillagerGoal;
import com.evneza.util.WorldPos;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_5321;

/**
 * 商屋村民の割り当てなどを管理するマネージャー。
 */
public class ShopManager {
    /**
     * Not final and not set here, so it reads null until something assigns it.
     */
    private EvneZaPersistentState persistentState;

    /**
     * Record equality and hashing cover both dimension and sectionPos. The same section number in
     * two dimensions therefore gives two distinct keys.
     */
    private record ForageSectionKey(class_5321<class_1937> dimension, long sectionPos) {
    }

    /**
     * Changing the text of any of these prefixes means tags already stored with the old text no
     * longer start with it.
     */
    private static final String SHOP_ASSISTANT_FORAGE_READY_LEGACY_TAG_PREFIX = "evneza.forage_ready_at:";
    private static final String SHOP_ASSISTANT_FORAGE_HISTORY_TAG_PREFIX = "evneza.fh:";
    private static final String SHOP_ASSISTANT_FORAGE_HISTORY_LEGACY_TAG_PREFIX = "evneza.forage_history:";
    /**
     * 20 ticks is one second at the standard 20 ticks per second; the sync range is 48 blocks.
     */
    private static final int SHOP_ASSISTANT_STATUS_SYNC_INTERVAL = 20;
    private static final double SHOP_ASSISTANT_STATUS_SYNC_RANGE = 48.0D;
    private static final String CAT_ASSISTANT_MEAL_READY_TAG_PREFIX = "evneza.amr:";
    private static final String CAT_ASSISTANT_MEAL_READY_LEGACY_TAG_PREFIX = "evneza.cat_meal_ready_at:";
    private static final String ANIMAL_ASSISTANT_MEAL_READY_TAG_PREFIX = "evneza.animal_meal_ready_at:";
    private static final String ANIMAL_ASSISTANT_BED_REST_DAY_TAG_PREFIX = "evneza.animal_bed_rest_day:";
    private static final String CAT_ASSISTANT_DISPLAY_TAG_PREFIX = "evneza.cat_display:";
    /**
     * 6000 ticks is five minutes at 20 ticks per second. The 1200-tick timeout below is one
     * minute, and the 200-tick eating time is ten seconds.
     */
    private static final int CAT_ASSISTANT_MEAL_COOLDOWN_TICKS = 6000;
    private static final int CAT_ASSISTANT_MEAL_TIMEOUT_TICKS = 1200;
    private static final int CAT_ASSISTANT_EATING_TICKS = 200;
    /**
     * 9600 ticks is eight minutes at 20 ticks per second.
     */
    private static final int ANIMAL_ASSISTANT_IDLE_COOLDOWN_TICKS = 9600;
    private static final int ANIMAL_ASSISTANT_IDLE_RESUME_DELAY_TICKS = 200;
    private static final int ANIMAL_ASSISTANT_IDLE_RETRY_TICKS = 200;
    private static final int ANIMAL_ASSISTANT_QUIET_IDLE_BASE_COOLDOWN_TICKS = 900;
    private static final int ANIMAL_ASSISTANT_QUIET_IDLE_RANDOM_COOLDOWN_TICKS = 1500;
    private static final int ANIMAL_ASSISTANT_QUIET_IDLE_ROLL_CHANCE = 4;
    private static final int ANIMAL_ASSISTANT_QUIET_SIT_MIN_TICKS = 160;
    private static final int ANIMAL_ASSISTANT_QUIET_SIT_RANDOM_TICKS = 240;
    private static final int ANIMAL_ASSISTANT_QUIET_SLEEP_MIN_TICKS = 400;
    private static final int ANIMAL_ASSISTANT_QUIET_SLEEP_RANDOM_TICKS = 800;
    private static final int ANIMAL_ASSISTANT_BED_SEARCH_HORIZONTAL_RANGE = 16;
    private static final int ANIMAL_ASSISTANT_BED_SEARCH_VERTICAL_RANGE = 6;
    private static final int ANIMAL_ASSISTANT_BED_MOVE_TIMEOUT_TICKS = 1200;
    private static final int ANIMAL_ASSISTANT_BED_REST_MIN_TICKS = 1200;
    private static final int ANIMAL_ASSISTANT_BED_REST_RANDOM_TICKS = 1200;
    private static final int ANIMAL_ASSISTANT_BED_WAX_OFF_TICKS = 200;
    private static final int ANIMAL_ASSISTANT_BED_RETRY_MIN_TICKS = 400;
    private static final int ANIMAL_ASSISTANT_BED_RETRY_RANDOM_TICKS = 1400;
    private static final int DOG_ASSISTANT_QUIET_SHAKE_TICKS = 28;
    private static final int ANIMAL_ASSISTANT_FEED_HOLD_GRACE_TICKS = 6;
    private static final int SHOP_ASSISTANT_FORAGE_RETRY_JITTER_TICKS = 100;
    private static final int CAT_ASSISTANT_SCRATCH_LEVEL = 20;
    private static final int CAT_ASSISTANT_LEAP_LEVEL = 30;
    private static final int CAT_ASSISTANT_LEAP_COOLDOWN_TICKS = 1200;
    private static final int CAT_ASSISTANT_LEAP_WINDUP_TICKS = 8;
    private static final int CAT_ASSISTANT_LEAP_DURATION_TICKS = 100;
    private static final double CAT_IDLE_COMPANION_RANGE = 10.0D;
    private static final double CAT_IDLE_COMPANION_WALK_SPEED = 0.28D;
    private static final int CAT_IDLE_COMPANION_APPROACH_TIMEOUT_TICKS = 400;
    /**
     * 3600 ticks is three minutes, polled every 20 ticks, which gives up to 180 checks.
     */
    private static final int CAT_IDLE_COMPANION_SEARCH_TIMEOUT_TICKS = 3600;
    private static final int CAT_IDLE_COMPANION_SEARCH_INTERVAL_TICKS = 20;
    private static final int CAT_IDLE_COMPANION_EFFECT_TICKS = 40;
    private static final int CAT_IDLE_COMPANION_PAUSE_TICKS = 40;
    private static final int CAT_IDLE_COMPANION_RETREAT_TIMEOUT_TICKS = 80;
    private static final int CAT_IDLE_COMPANION_FLEE_TICKS = 60;

    private static final int CAT_IDLE_APPROACH_TIMEOUT_TICKS = 300;
    private static final int CAT_IDLE_BEG_DURATION_TICKS = 1200;
    private static final int CAT_IDLE_BEG_SOUND_INTERVAL_TICKS = 40;

    private static final int CAT_IDLE_FISH_FEED_TICKS = 60;

    private static final double CAT_IDLE_PLAYER_RANGE = 10.0D;

    private static final int CAT_IDLE_HEAD_JUMP_TICKS = 8;
    private static final int CAT_IDLE_HEAD_FOLLOW_TICKS = 1200;
    /**
     * 800, 1600 and 2400 ticks are 40, 80 and 120 seconds, rising in that order. Heart, smoke and
     * lie start at those points, inside and beyond the 1200-tick follow time.
     */
    private static final int CAT_IDLE_HEAD_HEART_START_TICKS = 800;
    private static final int CAT_IDLE_HEAD_SMOKE_START_TICKS = 1600;
    private static final int CAT_IDLE_HEAD_LIE_START_TICKS = 2400;
    private static final int CAT_IDLE_HEAD_REACTION_TICKS = 200;
    private static final int CAT_IDLE_HEAD_SLOWNESS_DURATION_TICKS = 6;
    private static final int CAT_IDLE_HEAD_LOW_LOOK_GRACE_TICKS = 40;
    /**
     * Minecraft pitch is in degrees and grows positive as the view tilts down, so 55 means looking
     * well below the horizon.
     */
    private static final float CAT_IDLE_HEAD_LOW_LOOK_PITCH = 55.0F;
    /**
     * Compared against a squared distance so no square root is needed: 0.055 × 0.055 = 0.003025,
     * which is a movement of 0.055 blocks.
     */
    private static final double CAT_IDLE_HEAD_SLOW_MOVE_DISTANCE_SQ = 0.003025D;
    private static final int CAT_IDLE_HEAD_FAST_MOVE_GRACE_TICKS = 6;
    private static final int CAT_IDLE_HEAD_PURR_INTERVAL_TICKS = 20;
    private static final int CAT_IDLE_HEAD_UNHAPPY_SOUND_INTERVAL_TICKS = 30;
    private static final byte CAT_IDLE_ZERO_DAMAGE_HURT_STATUS = 2;

    // 犬ショップ店員表現
    private static final String DOG_ASSISTANT_DISPLAY_TAG_PREFIX = "evneza.dog_display:";

    // 犬ショップ店員
    private static final int DOG_ASSISTANT_BITE_LEVEL = 20;
    private static final int DOG_ASSISTANT_LIFESTEAL_LEVEL = 30;
    /**
     * A 200-tick effect inside a 1200-tick cooldown: ten seconds active out of every sixty.
     */
    private static final int DOG_ASSISTANT_LIFESTEAL_DURATION_TICKS = 200;
    private static final int DOG_ASSISTANT_LIFESTEAL_COOLDOWN_TICKS = 1200;
    private static final int DOG_ASSISTANT_LIFESTEAL_SOUND_INTERVAL_TICKS = 66;

    // 狐ショップ店員
    private static final float FOX_ASSISTANT_WOOD_DAMAGE = 4.0F;
    private static final float FOX_ASSISTANT_STONE_DAMAGE = 5.0F;
    private static final int FOX_ASSISTANT_IRON_BLOCK_LEVEL = 10;
    private static final int FOX_ASSISTANT_HEAL_BLOCK_LEVEL = 20;
    private static final int FOX_ASSISTANT_HIGH_BLOCK_LEVEL = 30;
    private static final int FOX_ASSISTANT_STONE_DAMAGE_LEVEL = 35;
    /**
     * Block chances are fractions from 0 to 1, so 0.3, 0.6 and 0.8 are 30, 60 and 80 percent.
     */
    private static final float FOX_ASSISTANT_BASE_BLOCK_CHANCE = 0.3F;
    private static final float FOX_ASSISTANT_IRON_BLOCK_CHANCE = 0.6F;
    private static final float FOX_ASSISTANT_HIGH_BLOCK_CHANCE = 0.8F;

    // 狐の待機エピソード
    private static final int FOX_IDLE_DURATION_TICKS = 200;
    private static final int FOX_IDLE_SLEEP_PET_TICKS = 400;
    private static final int FOX_IDLE_FOOD_WAIT_TICKS = 1200;
    private static final int FOX_IDLE_APPROACH_TIMEOUT_TICKS = 300;
    private static final int FOX_IDLE_SNOW_INVITE_TICKS = 1200;
    private static final int FOX_IDLE_SNOW_RETREAT_TICKS = 120;
    private static final int FOX_IDLE_SNOW_PREPARE_TICKS = 16;
    private static final int FOX_IDLE_SNOW_JUMP_TICKS = 24;
    private static final int FOX_IDLE_SNOW_DIVE_TICKS = 240;
    private static final int FOX_IDLE_SNOW_LEAVE_TICKS = 40;
    private static final int FOX_IDLE_FOOD_FEED_TICKS = 60;
    private static final int FOX_IDLE_PLAYER_RANGE = 10;
    private static final int FOX_IDLE_SNOW_PLACE_RANGE = 3;
    private static final double FOX_IDLE_SNOW_SEARCH_RANGE = 15.0D;
    private static final String FOX_ASSISTANT_DISPLAY_TAG_PREFIX = "evneza.fox_display:";

    // 犬の待機エピソード
    private static final int DOG_IDLE_RUN_TICKS = 200;
    private static final int DOG_IDLE_PLAYER_WAIT_TICKS = 1200;
    private static final int DOG_IDLE_FETCH_WAIT_TICKS = 1200;
    private static final int DOG_IDLE_APPROACH_TIMEOUT_TICKS = 300;
    private static final int DOG_IDLE_SMOKE_TICKS = 60;
    private static final int DOG_IDLE_MEAT_FEED_TICKS = 60;
    private static final int DOG_IDLE_FETCH_INSPECT_TICKS = 60;
    private static final int DOG_IDLE_FETCH_TIMEOUT_TICKS = 400;
    private static final double DOG_IDLE_PLAYER_RANGE = 10.0;
    /**
     * These are squared distances. Start is 10 blocks (10 × 10 = 100) and stop is 2 blocks (2 × 2
     * = 4). That leaves a band between 2 and 10 blocks where neither threshold is crossed.
     */
    private static final double DOG_OWNER_FOLLOW_START_DISTANCE_SQ = 100.0D;
    private static final double DOG_OWNER_FOLLOW_STOP_DISTANCE_SQ = 4.0D;
    private static final int DOG_OWNER_FOLLOW_REPATH_TICKS = 10;
    /**
     * Fixed UUIDs. Anything stored or looked up under these values stops matching if they are
     * edited.
     */
    private static final UUID SHOP_ASSISTANT_FOLLOW_ARMOR_ID = UUID.fromString("cfa22251-49bc-45e2-b04e-8d1b03b73930");
    private static final UUID SHOP_ASSISTANT_MAX_HEALTH_ID = UUID.fromString("fe8b5f1b-12a8-4b41-b3b0-68493c6c2d94");

    /**
     * 2400 ticks is two minutes at 20 ticks per second.
     */
    private static final int HOT_SERVE_SPEED_TICKS = 2400;
    private static final int HOT_SERVE_REWARD_MAX_COMBO = 10;
    private static final int HOT_SERVE_MAX_SPEED_AMPLIFIER = 5;
    /**
     * Base 200 ticks is ten seconds and the 500-tick ceiling is twenty-five seconds.
     */
    private static final int HOT_SERVE_BASE_REQUIRED_HEAT_TICKS = 200;
    private static final int HOT_SERVE_MAX_REQUIRED_HEAT_TICKS = 500;
    private static final int HOT_SERVE_REQUIRED_HEAT_PER_COMBO_TICKS = 10;
    /**
     * 3600 ticks is three minutes at 20 ticks per second.
     */
    private static final int HOT_SERVE_COMBO_TIMEOUT_TICKS = 3600;
    /**
     * At 2.0 per combo, the 20.0 cap is reached after 10 combos, the same count as
     * HOT_SERVE_REWARD_MAX_COMBO.
     */
    private static final float HOT_SERVE_ABSORPTION_PER_COMBO = 2.0F;
    private static final float HOT_SERVE_MAX_ABSORPTION = 20.0F;
    /**
     * Uses an underscore after evneza, unlike the dotted prefixes above; tags match only on this
     * exact text.
     */
    private static final String HOT_SERVE_ABSORPTION_TAG_PREFIX = "evneza_hot_serve_absorption:";
    private static final double FOOD_VENDOR_MAX_ABSORPTION_CAPACITY = 50.0D;
    private static final class_2960 FOOD_VENDOR_ABSORPTION_CAPACITY_ID =
            new class_2960("evneza", "food_vendor_absorption_capacity");
    private static final int FRESH_REVIEW_BONUS_ONE_STAR_HEAT_TICKS = 200;
    private static final int FRESH_REVIEW_BONUS_TWO_STAR_HEAT_TICKS = 400;

    // 店屋ごとの状態管理
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();
    private final Map<WorldPos, Boolean> guideFlags = new HashMap<>();
    private final Set<WorldPos> attractionFlags = new HashSet<>();
    /**
     * The record has no body, so nodes holds the very list it was given; later changes to that
     * list show through the record.
     */
    private record AttractionPath(WorldPos shopFlag, List<WorldPos> nodes) {
    }

    private record PersistedAttractionRoute(
            VillagerAssignment.State state,
            WorldPos shopFlag,
            class_2338 origin,
            int routeIndex,
            int routeTimer,
            class_2561 previousCustomName,
            boolean previousCustomNameVisible,
            List<WorldPos> nodes) {
    }

    private final Set<WorldPos> boundaryWanderingAllowedFlags = new HashSet<>();

    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<WorldPos, Set<WorldPos>> tablePositionsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer> nextTableCacheRefresh = new HashMap<>();
    private final Set<WorldPos> dirtyTableCaches = new HashSet<>();
    private final Map<WorldPos, Set<class_2338>> suppressedBarrelsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer> nextBarrelCacheRefresh = new HashMap<>();
    private final Set<WorldPos> dirtyBarrelCaches = new HashSet<>();
    private final Map<WorldPos, Set<class_2338>> suppressedCauldronsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer> nextCauldronCacheRefresh = new HashMap<>();
    private final Set<WorldPos> dirtyCauldronCaches = new HashSet<>();
    private final Map<WorldPos, Set<class_2338>> assistantBarrelsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer> nextAssistantBarrelCacheRefresh = new HashMap<>();
    private final Set<WorldPos> dirtyAssistantBarrelCaches = new HashSet<>();
    private final Map<WorldPos, class_2338> primaryMenuBarrels = new HashMap<>();
    private final Map<WorldPos, class_2338> pendingPrimaryMenuSelections = new HashMap<>();
    private final Map<WorldPos, Integer> primaryMenuWaxOnUntil = new HashMap<>();

    // エンティティとゴールの紐付け
    private final Map<UUID, VillagerAssignment> assignments = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> goals = new HashMap<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetGoal> legendaryGourmetGoals = new HashMap<>();
    private final Map<UUID, WorldPos> legendaryGourmetFlags = new HashMap<>();
    private final Map<UUID, Long> legendaryGourmetDespawnAt = new HashMap<>();

    private final Set<UUID> spawningLegendaryGourmets = new HashSet<>();

    // 店屋ごとの伝説の食通の次回抽選日
    private final Map<WorldPos, Long> nextLegendaryGourmetRollDay = new HashMap<>();
    private final Map<WorldPos, Integer> legendaryGourmetPlayerReturnSinceTick = new HashMap<>();

    // クールダウン管理
    private final Map<UUID, Long> feedCooldowns = new HashMap<>();
    private final Map<UUID, RegularCustomerData> regularCustomers = new HashMap<>();
    private final Map<UUID, Integer> playerHotServeCombos = new HashMap<>();
    private final Map<UUID, Integer> playerHotServeLastTicks = new HashMap<>();

    // ベルによる集合状態
    private final Map<UUID, class_2338> bellGatherTarget = new HashMap<>();
    private final Map<UUID, Integer> bellGatherUntil = new HashMap<>();
    private final Map<UUID, ShopVillagerGoal> bellGoals = new HashMap<>();
    private static final int BELL_GATHER_RANGE = 50;
    /**
     * The hold of 40 ticks is two seconds, and the 400-tick travel timeout is twenty seconds.
     */
    private static final int BELL_GATHER_HOLD_DURATION = 40;
    private static final int BELL_GATHER_TRAVEL_TIMEOUT = 400;
    private static final double BELL_REPEL_DISTANCE = 10.0;
    private static final double BELL_REPEL_TARGET_DISTANCE = 12.0;
    private static final int BELL_REPEL_TIMEOUT = 400;
    private static final double BELL_REPEL_SPEED = 0.5;
    // ベル集合のクールダウン (ゲーム刻、5分)
    private static final int BELL_GATHER_COOLDOWN = 6000;
    // ベル集合の猶予時間 (ゲーム刻、約5秒)
    private static final int BELL_GATHER_WINDOW = 100;
    // 予告フェーズ (40ゲーム刻、約2秒)
    private static final int BELL_GATHER_WARNING_PHASE = 40;
    private final Map<WorldPos, Integer> bellGatherWindowEnd = new HashMap<>();
    private final Set<WorldPos> loggedTablePositions = new HashSet<>();
    private final Map<WorldPos, Integer> bellGatherCooldownUntil = new HashMap<>();
    private final Map<WorldPos, class_3213> bellProgressBars = new HashMap<>();
    private final Map<UUID, Integer> bellGatherDeadline = new HashMap<>();
    private final Set<UUID> bellRepelling = new HashSet<>();
    private final Map<UUID, class_2338> bellRepelTarget = new HashMap<>();
    private final Map<UUID, class_2338> bellAnimalGatherTarget = new HashMap<>();
    private final Map<UUID, Integer> bellAnimalGatherUntil = new HashMap<>();
    private final Map<UUID, Integer> bellAnimalGatherDeadline = new HashMap<>();
    private final Set<UUID> bellAnimalRepelling = new HashSet<>();
    private final Map<UUID, class_2338> bellAnimalRepelTarget = new HashMap<>();
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();
    private final Map<UUID, Long> animalFeedCooldowns = new HashMap<>();
    private final Map<UUID, UUID> animalOrderDisplayUuids = new HashMap<>();
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final List<UUID> tickUuidSnapshot = new ArrayList<>();
    private final List<WorldPos> tickFlagSnapshot = new ArrayList<>();
    private final Set<UUID> reservedAssistantCustomerScratch = new HashSet<>();
    private final Set<UUID> catShopAssistantUuids = new HashSet<>();
    private final Set<UUID> catAssistantOwnerSleepActive = new HashSet<>();
    private final Map<UUID, List<UUID>> catAssistantDisplayUuids = new HashMap<>();
    private final Set<UUID> dogShopAssistantUuids = new HashSet<>();
    private final Map<UUID, List<UUID>> dogAssistantDisplayUuids = new HashMap<>();
    private final Map<UUID, AnimalAssistantIdleWanderGoal> animalAssistantIdleWanderGoals = new HashMap<>();
    private final Set<UUID> foxShopAssistantUuids = new HashSet<>();
    private final Map<UUID, List<UUID>> foxAssistantDisplayUuids = new HashMap<>();
    private final Map<UUID, Integer> foxChefWaxOnUntil = new HashMap<>();
    private final Map<UUID, WorldPos> protectedPlayerBeds = new HashMap<>();
    private final Map<UUID, WorldPos> protectedAssistantBeds = new HashMap<>();
    private final Set<WorldPos> fluffyAssistantBeds = new HashSet<>();
    private final Set<UUID> invalidatedPlayerBedBindings = new HashSet<>();
    private final Set<UUID> invalidatedAssistantBedBindings = new HashSet<>();
    private final Map<UUID, Integer> assistantFollowToggleCooldownUntil = new HashMap<>();
    private final Map<UUID, Integer> assistantFollowTeleportConfirmAt = new HashMap<>();
    private final Map<UUID, Integer> assistantFollowTeleportDeadline = new HashMap<>();
    private final Map<UUID, Integer> assistantPvpCommentCooldowns = new HashMap<>();
    private final Map<UUID, Integer> retreatAggroSuppressedUntil = new HashMap<>();
    private final Set<UUID> pendingCustomerStateRestores = new HashSet<>();
    private final Set<class_1792> preparedOrderFoods = new HashSet<>();
    private final Set<class_1792> cookingIngredientItems = new HashSet<>();
    /**
     * Optional values let a lookup that found no item be cached as Optional.empty. That stays
     * distinct from a key never looked up, where get returns null.
     */
    private final Map<class_2960, Optional<class_1792>> forageFishIngredientCache = new HashMap<>();
    private final Map<ForageSectionKey, ForageSectionIndex> forageSectionIndexes = new HashMap<>();
    /**
     * ArrayDeque rejects null elements, and its contains scans every entry. The HashSet of the
     * same key type below answers membership in constant time.
     */
    private final ArrayDeque<ForageSectionKey> pendingForageSectionIndexes = new ArrayDeque<>();
    private final Set<ForageSectionKey> queuedForageSectionIndexes = new HashSet<>();
    private boolean preparedOrderFoodsReady;
    private final Map<WorldPos, Long> nextAnimalRollTime = new HashMap<>();
    private final Map<WorldPos, Long> animalQueueActiveDays = new HashMap<>();
    private final Set<WorldPos> pendingFlagCustomerRefills = new HashSet<>();
    private long customerQueueSequence;
    private final Map<UUID, class_1799> animalMouthRewards = new HashMap<>();
    private final Map<UUID, UUID> animalRewardFollowerItem = new HashMap<>();
    private static final int ORPHAN_SWEEP_INTERVAL = 600;
    // 報酬受け取りの監視状態
    private record RewardClaimWatch(boolean wasTamed, boolean wasSitting, int ticksRemaining) {
    }
    /**
     * RewardClaimWatch is a record and cannot change, so a new ticksRemaining needs a new
     * RewardClaimWatch instance.
     */
    private final Map<UUID, RewardClaimWatch> rewardClaimWatches = new HashMap<>();

    /**
     * Fields are not final, unlike the records in this class, so an instance can be updated in
     * place where a record must be replaced.
     */
    private static final class ForageSectionIndex {
        private final List<class_2338> sourcePositions = new ArrayList<>();
        private int nextBlockIndex;
        private boolean complete;
        private long refreshAt;
    }

    /**
     * 常連客の記録。
     * gaveFiveStar は ★5 を出したことがあるかどうか。
     */
    private record RegularCustomerData(int mealCount, boolean gaveFiveStar) {
    }

    private record BarrelFetchTarget(class_2338 barrelPos, class_2338 standPoint) {
    }

    private record AssistantServeTask(
            UUID customerUuid,
            boolean animalTarget,
            WorldPos tablePos,
            class_2338 tableStandPoint,
            UUID droppedFoodUuid,
            class_2338 barrelPos,
            class_2338 barrelStandPoint,
            class_1792 wantedItem,
            ShopAssistantAssignment.OrderSource orderSource) {
    }
}
