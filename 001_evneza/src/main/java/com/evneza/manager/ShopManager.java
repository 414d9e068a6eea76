package com.evneza.manager;

import java.util.Comparator;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3230;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public class ShopManager {

    /**
     * These are built once at class load from ids in the "c" namespace, so any content filed under
     * those ids counts, not only items listed in this class.
     */
    private static final class_6862<class_1792> C_CROPS = class_6862.method_40092(class_7924.field_41197, new class_2960("c", "crops"));
    private static final class_6862<class_1792> C_RAW_MEAT_FOODS = class_6862.method_40092(class_7924.field_41197, new class_2960("c", "foods/raw_meat"));
    private static final class_6862<class_1792> C_RAW_FISH_FOODS = class_6862.method_40092(class_7924.field_41197, new class_2960("c", "foods/raw_fish"));
    private static final class_6862<class_1792> C_STORAGE_BLOCKS = class_6862.method_40092(class_7924.field_41197, new class_2960("c", "storage_blocks"));

    /**
     * The instance is built here, before the static fields declared below it. Primitive and String
     * constants are already set, but the arrays, the weight totals are fine, and
     * SHOP_ASSISTANT_FOLLOW_CHUNK_TICKET is still null at this point. The constructor and instance
     * initializers must not read those arrays or the ticket.
     */
    public static final ShopManager INSTANCE = new ShopManager();

    // ── 손님 & 테이블 ─────────────────────────────
    private static final int WAITING_ITEM_TIMEOUT    = 600;
    /**
     * 3000 ticks is 150 seconds, five times the 600-tick (30 s) wait for an ordinary item.
     */
    private static final int SPECIAL_ORDER_TIMEOUT   = 3000;
    private static final float SPECIAL_ORDER_CHANCE  = 0.1f;
    private static final int PREMIUM_SPECIAL_ORDER_BONUS_XP = 500;
    private static final int BARREL_SPECIAL_ORDER_BONUS_XP = 100;
    private static final int FRAMED_RANDOM_ORDER_BONUS_XP = 50;
    private static final int FULL_RANDOM_ORDER_BONUS_XP = 100;
    private static final float TIMED_ORDER_FIVE_STAR_NEUTRAL_RATIO = 0.5f;
    private static final float TIMED_ORDER_FIVE_STAR_MAX_BONUS_CHANCE = 0.3f;

    public enum ForceLegendaryGourmetResult {
        SPAWNED,
        NO_FLAG,
        ALREADY_ACTIVE_FOR_FLAG
    }

    public enum AssistantFollowToggleResult {
        STARTING,
        STOPPING,
        UNCHANGED
    }

    // true면 다음 주문을 특별 주문으로 강제합니다.
    private boolean forceNextSpecialOrder = false;
    private boolean forceNextDrinkSpecialOrder = false;

    // true면 다음 동물 보상을 강제합니다.
    private boolean forceNextAnimalReward = false;

    // true면 다음 레전더리 고메 식사를 5성으로 강제합니다.
    private boolean forceNextLegendaryGourmetFiveStar = false;

    // true면 다음 마을 주민 식사를 5성으로 강제합니다.
    private boolean forceNextVillagerFiveStar = false;
    private boolean forceNextFoxChef = false;
    private boolean forceNextDogBrewer = false;

    // ── 타이머 ────────────────────────────────────
    private static final int EATING_DURATION         = 200;
    /**
     * 6000 ticks is 5 minutes at 20 ticks per second.
     */
    private static final int FEED_COOLDOWN           = 6000;
    private static final int CUSTOMER_LEAVING_TIMEOUT = 600;   // 떠나는데 너무 오래 걸리면 강제 처리
    private static final double VILLAGER_LEAVING_SPEED = 0.5;   // 마을 주민 퇴장 이동 속도
    private static final double ANIMAL_LEAVING_SPEED   = 0.8;   // 동물 퇴장 이동 속도
    private static final int VILLAGER_TABLE_CHECK_INTERVAL = 10;  // 대기 중 마을 주민 테이블 점유 체크 주기
    private static final int VILLAGER_PATH_RETRY_INTERVAL = 10;  // 플레이어 깃발 이동 경로 확인 주기
    private static final double FLAG_RECALL_HUMAN_SPEED = 0.72; // 깃발 회수 시 사람형 손님 이동 속도
    private static final double FLAG_RECALL_ANIMAL_SPEED = 0.62; // 깃발 회수 시 일반 동물형 손님 이동 속도
    // ── 스캔 & 깃발 ───────────────────────────────
    private static final int SCAN_INTERVAL           = 120;
    /**
     * Plus or minus 15 blocks covers a 31 by 31 area. With the vertical range of 6, the column is
     * 13 blocks high.
     */
    private static final int FLAG_RANGE              = 15;   // ±15 블록
    private static final int FLAG_VERTICAL_RANGE     = 6;    // ±6 높이
    /**
     * The range is asymmetric: 5 blocks below and 20 above.
     */
    private static final int ITEM_FRAME_FLAG_DOWN_RANGE = 5;
    private static final int ITEM_FRAME_FLAG_UP_RANGE = 20;
    private static final int SHOP_BOUNDARY_CHECK_INTERVAL = 10;
    private static final int SHOP_BOUNDARY_VERTICAL_RANGE = 8;
    private static final int SHOP_BOUNDARY_EXIT_PADDING = 2;
    private static final double SHOP_BOUNDARY_VILLAGER_SPEED = 0.45; // villager 이동 속도
    private static final double SHOP_BOUNDARY_GOLEM_SPEED = 0.5;     // golem 이동 속도

    // ── 손님 마을 주민 ───────────────────────────────
    private static final int MAX_VILLAGER_CUSTOMERS_PER_FLAG = 6;  // 깃발 하나당 손님 마을 주민 최대 6명
    private static final int ATTRACTION_ROUTE_SCAN_INTERVAL = 40;  // 손님 경로 지점 재탐색 주기
    private static final int ATTRACTION_ROUTE_LINK_RANGE = 30;     // 경로 지점을 자동 연결할 주변 거리
    private static final int ATTRACTION_ROUTE_VERTICAL_RANGE = 12; // 경로 지점 간 허용 높이 차
    private static final int ATTRACTION_ROUTE_NODE_TIMEOUT = 900;  // 한 경로 지점 이동 제한
    private static final double ATTRACTION_ROUTE_SPEED = 0.52;     // 경로 지점 걷기 속도
    private static final int ATTRACTION_ROUTE_PROGRESS_CHECK_INTERVAL = 20; // 도보 정체 판정 주기
    /**
     * At one check every 20 ticks, two stalled checks take about 40 ticks, or 2 seconds, before a
     * reroute.
     */
    private static final int ATTRACTION_ROUTE_STALLED_CHECKS_BEFORE_REROUTE = 2; // 첫 정체는 대기, 둘째부터 재계산
    private static final int VILLAGER_QUEUE_SETTLE_TICKS = 40;     // 마을 주민 대기열 이동을 도착 후 잠시 대기
    // ── 손님 동물 ─────────────────────────────────
    private static final int MAX_ANIMAL_CUSTOMERS_PER_FLAG = 3;  // 깃발 하나당 손님 동물 최대 3마리
    private static final int TABLE_REACH_RANGE       = 15;
    private static final int TABLE_CACHE_RESCAN_INTERVAL = 1200; // 가구 캐시를 주기적으로 재탐색
    private static final int BARREL_SCAN_RANGE       = 15;
    private static final int BARREL_VERTICAL_RANGE   = 6;
    private static final int BARREL_NO_JOB_RANGE     = 15;
    private static final int BARREL_NO_JOB_VERTICAL_RANGE = 6;
    private static final int BARREL_SUPPRESSION_TICK_INTERVAL = 20;
    private static final int BARREL_SUPPRESSION_RESCAN_INTERVAL = 600; // 30초마다 재구성
    private static final int CAULDRON_NO_JOB_RANGE = 15;
    private static final int CAULDRON_NO_JOB_VERTICAL_RANGE = 6;
    private static final int ASSISTANT_BARREL_CACHE_RESCAN_INTERVAL = 600;
    private static final int PRIMARY_MENU_WAX_ON_DURATION = 100; // 5초
    private static final int PRIMARY_MENU_WAX_ON_INTERVAL = 2;

    /**
     * The scan covers 12 blocks sideways and 4 up or down.
     */
    private static final int CAT_ASSISTANT_MONEY_SCAN_RANGE = 12;
    private static final int CAT_ASSISTANT_MONEY_SCAN_VERTICAL_RANGE = 4;
    /**
     * An empty scan backs off for 20 ticks, while a busy one retries after only 8.
     */
    private static final int CAT_ASSISTANT_MONEY_SCAN_EMPTY_COOLDOWN_TICKS = 20;
    private static final int CAT_ASSISTANT_MONEY_SCAN_BUSY_COOLDOWN_TICKS = 8;
    private static final int CAT_ASSISTANT_MAX_EMERALD_CARRY = 20;

    /**
     * 0.20 is one in five.
     */
    private static final float FOX_ASSISTANT_CHEF_CHANCE = 0.20F; // 여우 어시스턴트가 총괄 요리사인지 정하는 확률
    private static final float DOG_ASSISTANT_BREWER_CHANCE = 0.20F; // 개 어시스턴트가 총괄 양조사인지 정하는 확률

    private static final int FOX_ASSISTANT_COOKING_TICKS = 200; // 여우 어시스턴트 특식 한 회차의 가열 시간
    private static final int DOG_ASSISTANT_BREWING_TICKS = 200; // 개 어시스턴트 특식 한 회차의 양조 시간

    // ── 태그 접두사 ─────────────────────────────────
    public static final String TABLE_FOOD_TAG_PREFIX     = "evneza_table_food:";
    private static final String ORDER_PREVIEW_TAG_PREFIX = "evneza_order_preview:";
    private static final String ORDER_PREVIEW_RENDER_MARKER = "evneza_order_preview";
    private static final String ANIMAL_ORDER_DISPLAY_TAG_PREFIX = "evneza.animal_order_display:";
    private static final float ANIMAL_ORDER_DISPLAY_SCALE = 0.36f;  // 동물 주문 아이템 표시 크기
    private static final float ANIMAL_ORDER_DISPLAY_HORIZONTAL_OFFSET = 0.0f; // 동물 주문 아이템 가로축 보정값

    private static final int ORDER_PREVIEW_GLOW_MARKER   = 0x3F6B8A;
    private static final String ANIMAL_REWARD_FOLLOWER_TAG_PREFIX = "evneza.animal_reward_follower:";
    private static final String CUSTOMER_STATE_TAG_PREFIX = "evneza.customer_state:";
    private static final String ATTRACTION_ROUTE_TAG_PREFIX = "evneza.attraction_route:";
    private static final String REVIEW_STATE_TAG_PREFIX = "evneza.review_state:";
    private static final String LEGENDARY_STATE_TAG_PREFIX = "evneza.legendary_state:";
    /**
     * Each state flag owns its own bit, so flags can be combined with | and tested with &. A new
     * flag takes the next free bit, 1 << 12. Renumbering a flag changes what any existing packed
     * value means.
     */
    private static final int CUSTOMER_STATE_FLAG_ANIMAL = 1 << 0;
    private static final int CUSTOMER_STATE_FLAG_EATING = 1 << 1;
    private static final int CUSTOMER_STATE_FLAG_LEAVING = 1 << 2;
    private static final int CUSTOMER_STATE_FLAG_FOLLOW_ASSISTANT_MEAL = 1 << 3;
    private static final int CUSTOMER_STATE_FLAG_SPECIAL = 1 << 4;
    private static final int CUSTOMER_STATE_FLAG_PREMIUM_SPECIAL = 1 << 5;
    private static final int CUSTOMER_STATE_FLAG_AUTOMATIC_RANDOM = 1 << 6;
    private static final int CUSTOMER_STATE_FLAG_FRAMED_RANDOM = 1 << 7;
    private static final int CUSTOMER_STATE_FLAG_SPEED_FIVE_STAR = 1 << 8;
    private static final int CUSTOMER_STATE_FLAG_FOX_CHEF_ROLL = 1 << 9;
    private static final int CUSTOMER_STATE_FLAG_DOG_BREWER_ROLL = 1 << 10;
    private static final int CUSTOMER_STATE_FLAG_PREVIOUS_NAME_VISIBLE = 1 << 11;

    // ── 리뷰 유형 ─────────────────────────────────────
    private static final String REVIEW_TYPE_VILLAGER    = "villager";
    private static final String REVIEW_TYPE_ANIMAL      = "animal";
    private static final String REVIEW_TYPE_LEGENDARY   = "legendary";

    private static final int PERSIST_SYNC_INTERVAL = 20;


    // ── 접시 슬롯 오프셋 (0=왼쪽, 1=오른쪽, 2=가운데)
    private static final double[] FOOD_SLOT_OFFSET_X = { -0.2,  0.2,  0.0 };
    /**
     * Entries here line up by index with FOOD_SLOT_OFFSET_X. Both arrays must stay the same
     * length, with 3 slots.
     */
    private static final double[] FOOD_SLOT_OFFSET_Z = {  0.0,  0.0,  0.25 };

    // 고착 추적 상수

    private static final int MOVING_TIMEOUT          = 400;    // 이동 제한 시간
    private static final int STUCK_COOLDOWN           = 600;  // 스턱 쿨다운, 30초
    // ── 손님 동물 ─────────────────────────────────
    private static final int ANIMAL_WAITING_ITEM_TIMEOUT = 1200;
    /**
     * 200 ticks is 10 seconds, well inside the 1200-tick (60 s) animal wait.
     */
    private static final int FOX_WAITING_CURL_DELAY = 200;
    private static final int ANIMAL_FEED_COOLDOWN   = 6000;
    private static final float ANIMAL_PREFERRED_FOOD_CHANCE = 0.70f;

    private static final int ANIMAL_REWARD_WAIT_DURATION = 1200;  // 1분
    /**
     * The three period chances add up to 0.30 + 0.30 + 0.40 = 1.0.
     */
    private static final float ANIMAL_ROLL_MORNING_CHANCE = 0.30f;
    private static final float ANIMAL_ROLL_AFTERNOON_CHANCE = 0.30f;
    private static final float ANIMAL_ROLL_EVENING_CHANCE = 0.40f;
    /**
     * Each window end sits one below the next window's start, so inclusive windows do not overlap.
     * Day times from 23000 through 999 fall in none of them.
     */
    private static final int ANIMAL_ROLL_MORNING_START = 1000;
    private static final int ANIMAL_ROLL_MORNING_END = 5999;
    private static final int ANIMAL_ROLL_AFTERNOON_START = 6000;
    private static final int ANIMAL_ROLL_AFTERNOON_END = 11999;
    private static final int ANIMAL_ROLL_EVENING_START = 12000;
    private static final int ANIMAL_ROLL_EVENING_END = 22999;

    private static final int ANIMAL_STUCK_COOLDOWN    = 600;

    // 동물 보상 판정 가중치.
    private static final float ANIMAL_FIVE_STAR_WEIGHT_THANKS = 30.0f;
    private static final float ANIMAL_FIVE_STAR_WEIGHT_FOOD = 50.0f;
    private static final float ANIMAL_FIVE_STAR_WEIGHT_RARE_ITEM = 5.0f;
    private static final float ANIMAL_FIVE_STAR_WEIGHT_RARE_BOOK = 5.0f;
    /**
     * The weights are relative and do not sum to 100. The total here is 30 + 50 + 5 + 5 = 90, so
     * food works out to 50/90, about 56%, and each rare outcome to about 5.6%.
     */
    private static final float ANIMAL_FIVE_STAR_WEIGHT_TOTAL = ANIMAL_FIVE_STAR_WEIGHT_THANKS
        + ANIMAL_FIVE_STAR_WEIGHT_FOOD
        + ANIMAL_FIVE_STAR_WEIGHT_RARE_ITEM
        + ANIMAL_FIVE_STAR_WEIGHT_RARE_BOOK;

    private static final float ANIMAL_FOUR_STAR_WEIGHT_FOOD = 30.0f;
    private static final float ANIMAL_FOUR_STAR_WEIGHT_MATERIAL = 20.0f;
    private static final float ANIMAL_FOUR_STAR_WEIGHT_NOTHING = 50.0f;
    /**
     * This total is 30 + 20 + 50 = 100, so each weight here reads directly as a percent.
     */
    private static final float ANIMAL_FOUR_STAR_WEIGHT_TOTAL = ANIMAL_FOUR_STAR_WEIGHT_FOOD
        + ANIMAL_FOUR_STAR_WEIGHT_MATERIAL
        + ANIMAL_FOUR_STAR_WEIGHT_NOTHING;

    // ── 등급별 보상 ────────────────────
    private static final int[] TIER_EMERALDS    = {0, 1, 2, 3, 3, 5};
    /**
     * Both arrays are indexed by star tier 0 to 5 and must keep six entries each. Tier 0 pays
     * nothing, and tier 4 pays 3 emeralds with 30 XP.
     */
    private static final int[] TIER_XP = {0,  5, 10, 15, 30, 60};

    // ── 레전더리 고메 ──────────────────────────
    private static final int LEGENDARY_GOURMET_ROLL_INTERVAL_DAYS = 5;
    private static final int LEGENDARY_GOURMET_PLAYER_RETURN_DELAY_TICKS = 200; // 10초
    /**
     * These are day-time ticks within a 24000-tick day. The 1500-tick span lasts 75 seconds at 20
     * ticks per second.
     */
    private static final int LEGENDARY_GOURMET_MORNING_START = 1000; // 아침 시작 틱
    private static final int LEGENDARY_GOURMET_MORNING_END = 2500;   // 아침 끝 틱
    /**
     * 24000 ticks is one full in-game day, or 20 minutes.
     */
    private static final int LEGENDARY_GOURMET_LIFETIME_TICKS = 24000;
    private static final int LEGENDARY_GOURMET_TABLE_TIMEOUT = 2400;
    private static final String LEGENDARY_GOURMET_TAG = "evneza.legendary_gourmet";
    private static final String LEGENDARY_GOURMET_TRADED_TAG = "evneza.legendary_gourmet_traded";
    private static final int LEGENDARY_GOURMET_SPECIAL_BONUS_DIAMONDS = 10;
    private static final int LEGENDARY_GOURMET_SPECIAL_BONUS_NETHERITE_SCRAP = 5;
    private static final float LEGENDARY_GOURMET_SPECIAL_DIAMOND_CHANCE = 0.50f;
    private static final int LEGENDARY_GOURMET_BOOK_OFFER_COUNT = 2;
    private static final int LEGENDARY_GOURMET_INGREDIENT_OFFER_COUNT = 5;
    private static final int LEGENDARY_GOURMET_FOOD_OFFER_COUNT = 1;
    private static final float LEGENDARY_GOURMET_ASSISTANT_EGG_CHANCE = 0.70f;
    /**
     * An emerald block is 9 emeralds, so 30 blocks equal 270 emeralds.
     */
    private static final int LEGENDARY_GOURMET_ASSISTANT_EGG_EMERALD_COST = 64;
    private static final int LEGENDARY_GOURMET_ASSISTANT_EGG_EMERALD_BLOCK_COST = 30;
    private static final int VILLAGER_FIVE_STAR_BONUS_XP = 50;
    private static final float VILLAGER_FIVE_STAR_BONUS_TRADE_CHANCE = 0.30f;
    private static final float VILLAGER_FIVE_STAR_BONUS_XP_CHANCE = 0.30f;
    private static final float VILLAGER_FIVE_STAR_BONUS_FLOWER_CHANCE = 0.20f;

    /**
     * Every entry must be non-null.
     */
    private static final class_1792[] VILLAGER_FIVE_STAR_FLOWERS = new class_1792[] {
            class_1802.field_8491, class_1802.field_8880, class_1802.field_17499, class_1802.field_17500,
            class_1802.field_17501, class_1802.field_17502, class_1802.field_17509, class_1802.field_17510,
            class_1802.field_17511, class_1802.field_17512, class_1802.field_17513, class_1802.field_17514,
            class_1802.field_17515, class_1802.field_17525, class_1802.field_17526, class_1802.field_17527,
            class_1802.field_17529, class_1802.field_42695
    };
    private static final class_1792[] VILLAGER_FIVE_STAR_MUSHROOMS = new class_1792[] {
            class_1802.field_17517, class_1802.field_17516
    };
    private static final int VILLAGER_REVIEW_DISPLAY_TICKS = 100;
    private static final int VILLAGER_REVIEW_PARTICLE_INTERVAL = 8;
    private static final int VILLAGER_REVIEW_EFFECT_INTERVAL = 4;
    private static final int VILLAGER_REVIEW_NEGATIVE_TICKS = 60;
    private static final int VILLAGER_REVIEW_SHAKE_INTERVAL = 8;

    private static final int SHOP_ASSISTANT_MOVE_TIMEOUT = 400;
    private static final int SHOP_ASSISTANT_FETCH_DURATION = 60;
    private static final int SHOP_ASSISTANT_WANDER_INTERVAL = 80;
    private static final int FLAG_RECALL_RANGE = 3;
    private static final int ASSISTANT_RECALL_BOUNDARY_RANGE = 14;
    /**
     * Offsets are ordered nearest first, alternating up and down, so the same level is tried
     * before any other.
     */
    private static final int[] ANIMAL_ASSISTANT_WANDER_VERTICAL_OFFSETS = {0, 1, -1, 2, -2};

    private static final double SHOP_ASSISTANT_DROPPED_FOOD_SEARCH_RANGE = 8.0;
    private static final int SHOP_ASSISTANT_ATTACK_INTERVAL = 20;
    private static final int SHOP_ASSISTANT_BOW_ATTACK_INTERVAL = 30;
    private static final int SHOP_ASSISTANT_ENDERMAN_ATTACK_TIMEOUT = 80;
    private static final int SHOP_ASSISTANT_RETREAT_DURATION = 60;
    private static final int SHOP_ASSISTANT_ANIMAL_WATCH_DURATION = 100;
    /**
     * Five meals are needed to become a regular customer.
     */
    private static final int REGULAR_CUSTOMER_REQUIRED_MEALS = 5;
    private static final float REGULAR_CUSTOMER_WAITING_LINE_CHANCE = 0.20f;
    private static final int REGULAR_CUSTOMER_PARTICLE_INTERVAL = 40;
    private static final double REGULAR_CUSTOMER_MESSAGE_RANGE = 12.0;
    private static final int SHOP_ASSISTANT_ANIMAL_HEART_INTERVAL = 10;

    private static final float SHOP_ASSISTANT_STONE_SWORD_DAMAGE = 5.0f;
    private static final float SHOP_ASSISTANT_IRON_SWORD_DAMAGE = 6.0f;
    private static final float SHOP_ASSISTANT_DIAMOND_SWORD_DAMAGE = 7.0f;
    private static final float SHOP_ASSISTANT_BOW_DAMAGE = 5.0f;
    private static final float SHOP_ASSISTANT_CRITICAL_HEALTH_RATIO = 0.20f;
    /**
     * Ranges are stored squared so they compare against squared distances without a square root. 9
     * here means 3 blocks.
     */
    private static final double SHOP_ASSISTANT_MELEE_RANGE_SQ = 3.0 * 3.0;
    /**
     * Together with BOW_RANGE_SQ this forms a band from 4 to 8 blocks, because 16 and 64 are the
     * squares.
     */
    private static final double SHOP_ASSISTANT_BOW_MIN_RANGE_SQ = 4.0 * 4.0;
    private static final double SHOP_ASSISTANT_BOW_RANGE_SQ = 8.0 * 8.0;
    /**
     * 400 is 20 blocks squared.
     */
    private static final double SHOP_ASSISTANT_COMBAT_OWNER_LIMIT_SQ = 20.0 * 20.0;
    private static final int SHOP_ASSISTANT_HOSTILE_SCAN_INTERVAL = 20;
    private static final int SHOP_ASSISTANT_SHIELD_LEVEL = 20;
    private static final int SHOP_ASSISTANT_BOW_LEVEL = 30;
    private static final int SHOP_ASSISTANT_IRON_SWORD_LEVEL = 10;
    private static final int SHOP_ASSISTANT_DIAMOND_SWORD_LEVEL = 35;
    private static final int SHOP_ASSISTANT_CREEPER_SHIELD_TICKS = 200;
    private static final int SHOP_ASSISTANT_HIT_SHIELD_TICKS = 100;
    private static final int SHOP_ASSISTANT_SHIELD_COOLDOWN_TICKS = 120;
    private static final int SHOP_ASSISTANT_DIRECT_HIT_WINDOW_TICKS = 40;
    /**
     * Seven direct hits within a 40-tick (2 s) window.
     */
    private static final int SHOP_ASSISTANT_DIRECT_HIT_TRIGGER_COUNT = 7;
    private static final float SHOP_ASSISTANT_HEAVY_HIT_DAMAGE = 12.0f;
    private static final int SHOP_ASSISTANT_MELEE_WINDUP_TICKS = 4;
    private static final double SHOP_ASSISTANT_EXPERIENCE_SCALE = 0.60;

    private static final int SHOP_ASSISTANT_FORAGE_RANGE = 15;
    private static final double SHOP_ASSISTANT_FORAGE_OWNER_LIMIT_SQ = 20.0 * 20.0;
    /**
     * The 5-minute cooldown fits four times into the 20-minute history span.
     */
    private static final int SHOP_ASSISTANT_FORAGE_COOLDOWN_TICKS = 6000; // 5분
    private static final int SHOP_ASSISTANT_FORAGE_HISTORY_TICKS = 24000; // 20분
    private static final int SHOP_ASSISTANT_FORAGE_RETRY_TICKS = 400; // 20초
    private static final int SHOP_ASSISTANT_FORAGE_INDEX_PENDING_RETRY_TICKS = 20; // 1초
    private static final int SHOP_ASSISTANT_FORAGE_INDEX_REFRESH_TICKS = 1200; // 1분마다 범위 재개
    /**
     * This caps work at 1024 lookups per tick, which is eight slices of 128.
     */
    private static final int SHOP_ASSISTANT_FORAGE_INDEX_BUDGET = 1024; // 한 틱의 인덱스 조회 상한
    private static final int SHOP_ASSISTANT_FORAGE_INDEX_SECTION_SLICE = 128;
    private static final int SHOP_ASSISTANT_FORAGE_MOVE_TIMEOUT = 600;
    private static final int SHOP_ASSISTANT_FORAGE_OBSERVE_TICKS = 100;
    private static final int SHOP_ASSISTANT_FORAGE_PARTICLE_INTERVAL = 5;

    private static final double SHOP_ASSISTANT_SWIM_SPEED = 0.28;

    private static final int SHOP_ASSISTANT_FOLLOW_MEAL_RANGE = 3;
    private static final int SHOP_ASSISTANT_FOLLOW_MEAL_TIMEOUT = 1200;
    private static final int SHOP_ASSISTANT_FOLLOW_MEAL_SEARCH_INTERVAL = 20;
    private static final int SHOP_ASSISTANT_FOLLOW_TRANSITION_DURATION = 30;
    private static final int SHOP_ASSISTANT_FOLLOW_TOGGLE_DEBOUNCE = 5;
    /**
     * The stop distance is 3 blocks (9 squared) and the teleport distance is 12 blocks (144
     * squared), so the two never overlap.
     */
    private static final double SHOP_ASSISTANT_FOLLOW_STOP_DISTANCE_SQ = 3.0 * 3.0;
    private static final double SHOP_ASSISTANT_FOLLOW_TELEPORT_DISTANCE_SQ = 12.0 * 12.0;
    private static final int SHOP_ASSISTANT_TELEPORT_TRACKING_RETRY_TICKS = 5;
    private static final int SHOP_ASSISTANT_TELEPORT_TRACKING_TIMEOUT_TICKS = 100;
    private static final int SHOP_ASSISTANT_FOLLOW_TICKET_REFRESH_TICKS = 40;
    private static final int SHOP_ASSISTANT_PASSIVE_REGEN_INTERVAL_TICKS = 2400;
    private static final float SHOP_ASSISTANT_PASSIVE_REGEN_AMOUNT = 1.0f;
    /**
     * Created once at class load. Integer arguments are ordered by their natural order.
     */
    private static final class_3230<Integer> SHOP_ASSISTANT_FOLLOW_CHUNK_TICKET =
        class_3230.method_14291("evneza_assistant_follow", Comparator.naturalOrder());
    private static final double SHOP_ASSISTANT_FOLLOW_ARMOR = 18.0;
    private static final double SHOP_ASSISTANT_PVP_COMMENT_RANGE = 12.0;
    private static final int SHOP_ASSISTANT_PVP_COMMENT_COOLDOWN = 3600;

    /**
     * Short prefixes sit alongside the longer names below. The trailing colon keeps "evneza.fo:"
     * from matching the start of "evneza.follow_owner:".
     */
    private static final String SHOP_ASSISTANT_FOLLOW_OWNER_TAG_PREFIX = "evneza.fo:";
    private static final String HUMAN_ASSISTANT_CUSTOM_NAME_TAG_PREFIX = "evneza.hn:";
    private static final String SHOP_ASSISTANT_FOLLOW_OWNER_LEGACY_TAG_PREFIX = "evneza.follow_owner:";
    private static final String ANIMAL_ASSISTANT_MANUAL_SIT_TAG = "evneza.animal_assistant_manual_sit";
    private static final String ANIMAL_ASSISTANT_MANUAL_SIT_RESTORE_FOLLOW_TAG =
        "evneza.animal_assistant_manual_sit_restore_follow";
    private static final String SHOP_ASSISTANT_FOLLOW_OUTSIDE_FLAG_TAG = "evneza.follow_outside_flag";
    private static final String SHOP_ASSISTANT_FOLLOW_FLAG_ENTRY_CLEAR_TAG_PREFIX =
        "evneza.follow_flag_entry_clear_at:";
    private static final String SHOP_ASSISTANT_EXPERIENCE_TAG_PREFIX = "evneza.ax:";
    private static final String SHOP_ASSISTANT_EXPERIENCE_LEGACY_TAG_PREFIX = "evneza.assistant_xp:";
    private static final String SHOP_ASSISTANT_FORAGE_READY_TAG_PREFIX = "evneza.fr:";
}
