package com.evneza.manager;
import com.evneza.block.ModBlocks;
import com.evneza.goal.AnimalCustomerGoal;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.WorldPos;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3989;
import net.minecraft.server.MinecraftServer;

/**
 * Holds per-flag shop state for flags, job-site suppression caches, legendary gourmet visits,
 * regular customers and animal customers, keyed by flag WorldPos or entity UUID. The force flags
 * only arm the next matching event.
 */
public class ShopManager {

    public enum ForceLegendaryGourmetResult {
        SPAWNED,
        NO_FLAG,
        ALREADY_ACTIVE_FOR_FLAG
    }

    // 地图上的旗帜列表: 记录所在的维度与位置，以及开业/关店状态
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    
    // 缓存某个旗帜下所有指定的 Barrel (用于屏蔽 JOB_SITE)
    private final Map<WorldPos, Set<class_2338>> suppressedBarrelsByFlag = new HashMap<>();

    // 缓存某个旗帜下所有 Cauldron 用于屏蔽 JOB_SITE
    private final Map<WorldPos, Set<class_2338>> suppressedCauldronsByFlag = new HashMap<>();

    // 传奇美食家：实体 UUID -> 分配信息
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    // 传奇美食家：当前活跃实体 UUID -> 绑定旗帜
    private final Map<UUID, WorldPos> legendaryGourmetFlags = new HashMap<>();
    // 传奇美食家：离开时刻（游戏内 tick）
    private final Map<UUID, Long> legendaryGourmetDespawnAt = new HashMap<>();
    // 传奇美食家：正在生成中的实体 UUID
    private final Set<UUID> spawningLegendaryGourmets = new HashSet<>();
    // 传奇美食家：每个旗帜下一次掷骰子的日期（第x天）
    private final Map<WorldPos, Long> nextLegendaryGourmetRollDay = new HashMap<>();
    // 传奇美食家：玩家靠近后累计满 10 秒才刷新
    private final Map<WorldPos, Integer> legendaryGourmetPlayerReturnSinceTick = new HashMap<>();

    private EvneZaPersistentState persistentState;

    // 记录跨回合熟客状态
    private record RegularCustomerData(int mealCount, boolean gaveFiveStar) {}
    private final Map<UUID, RegularCustomerData> regularCustomers = new HashMap<>();

    // 钟声召集的动物 UUID -> 集合目标坐标
    private final Map<UUID, class_2338> bellAnimalGatherTarget = new HashMap<>();
    // 动物活动：动物 UUID -> 当前分配的动物客人身份
    private final Map<UUID, AnimalAssignment> animalAssignments = new HashMap<>();
    // 动物活动：动物 UUID -> 动物客人目标
    private final Map<UUID, AnimalCustomerGoal> animalGoals = new HashMap<>();
    // 动物活动：每个旗帜的下一次掷骰子时间（游戏内 tick）
    private final Map<WorldPos, Long> nextAnimalRollTime = new HashMap<>();
    private final Map<WorldPos, Long> animalQueueActiveDays = new HashMap<>();

    private final Set<WorldPos> pendingFlagCustomerRefills = new HashSet<>();

    private long customerQueueSequence;

    private boolean forceNextSpecialOrder = false;
    private boolean forceNextDrinkSpecialOrder = false;
    private boolean forceNextAnimalReward = false;
    private boolean forceNextLegendaryGourmetFiveStar = false;
    private boolean forceNextVillagerFiveStar = false;
    private boolean forceNextFoxChef = false;
    private boolean forceNextDogBrewer = false;
    private final Random random = new Random();
    private int tickCounter = 0;


    private void requestFlagCustomerRefill(WorldPos flagKey) {
        // Boolean.TRUE.equals also rejects unknown flags, whose lookup is null, so only open flags
        // are queued.
        if (flagKey != null && Boolean.TRUE.equals(flags.get(flagKey))) {
            pendingFlagCustomerRefills.add(flagKey);
        }
    }

    // 处理待补充客人的旗帜：白天补村民，动物队列当天开启时补动物
    private void tickPendingFlagCustomerRefills(MinecraftServer server) {
        if (pendingFlagCustomerRefills.isEmpty()) {
            return;
        }

        // Iterates a copy so entries can be removed inside the loop. Each flag is dropped before
        // its checks, so a closed or unloaded flag is discarded, not retried.
        for (WorldPos flagKey : new HashSet<>(pendingFlagCustomerRefills)) {
            pendingFlagCustomerRefills.remove(flagKey);
            if (!Boolean.TRUE.equals(flags.get(flagKey))) {
                continue;
            }

            class_3218 world = server.method_3847(flagKey.dimension);
            if (world == null || !world.method_22340(flagKey.pos)) {
                continue;
            }

            refreshTableCacheIfNeeded(world, flagKey);
            if (!isNightTime(world)) {
                refillVillagerCustomers(world, flagKey);
            }

            // Day index is the time divided by 24000, rounded down. For example, 30000 gives day
            // 1.
            long currentDay = Math.floorDiv(world.method_8532(), 24000L);
            // The Long.MIN_VALUE default never equals a real day, so a flag that has never rolled
            // gets no animal refill.
            if (animalQueueActiveDays.getOrDefault(flagKey, Long.MIN_VALUE) == currentDay) {
                refillAnimalCustomers(world, flagKey);
            }
        }
    }

    public void forceNextSpecialOrder() {
        forceNextSpecialOrder = true;
    }

    public void forceNextDrinkSpecialOrder() {
        // A drink special order also arms the general special order flag.
        forceNextSpecialOrder = true;
        forceNextDrinkSpecialOrder = true;
    }

    public void forceNextAnimalReward() {
        forceNextAnimalReward = true;
    }

    public void forceNextLegendaryGourmetFiveStar() {
        forceNextLegendaryGourmetFiveStar = true;
    }

    public void forceNextVillagerFiveStar() {
        forceNextVillagerFiveStar = true;
    }

    public void forceNextFoxChef() {
        forceNextFoxChef = true;
    }

    public void forceNextDogBrewer() {
        forceNextDogBrewer = true;
    }


    public boolean forceRegularCustomerNear(class_3218 world, class_2338 hint) {
        class_238 box = new class_238(hint).method_1009(16.0, 8.0, 16.0);
        class_1646 bestVillager = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1646 villager : world.method_8390(class_1646.class, box, v -> !isShopAssistant(v))) {
            double d = villager.method_5649(hint.method_10263() + 0.5, hint.method_10264() + 0.5, hint.method_10260() + 0.5);
            if (d < bestDist) {
                bestDist = d;
                bestVillager = villager;
            }
        }

        if (bestVillager == null) {
            return false;
        }

        // Evaluates to 5, and the customer is marked as having given five stars.
        int targetMealCount = Math.max(5, 5);
        RegularCustomerData data = new RegularCustomerData(targetMealCount, true);
        regularCustomers.put(bestVillager.method_5667(), data);
        // Without persistent state the customer is kept in memory only.
        if (persistentState != null) {
            persistentState.regularCustomers.put(bestVillager.method_5667(), new EvneZaPersistentState.RegularCustomerSnapshot(data.mealCount(), data.gaveFiveStar()));
            persistentState.method_80();
        }
        return true;
    }

    public int forceAnimalRollNow(class_3218 world) {
        int triggered = 0;
        for (Map.Entry<WorldPos, Boolean> entry : new HashMap<>(flags).entrySet()) {
            WorldPos flagKey = entry.getKey();
            if (!flagKey.dimension.equals(world.method_27983()) || !Boolean.TRUE.equals(entry.getValue())) {
                continue;
            }

            long now = world.method_8532();
            // A roll time of now - 1 is already due, so the call below activates today's queue and
            // reschedules for tomorrow.
            nextAnimalRollTime.put(flagKey, now - 1);
            rollAnimalCustomersIfDue(world, flagKey);
            triggered++;
        }
        return triggered;
    }

    public ForceLegendaryGourmetResult forceLegendaryGourmetNear(class_3218 world, class_2338 pos) {
        WorldPos nearestFlag = findNearestRegisteredFlag(world, pos);
        if (nearestFlag == null) {
            return ForceLegendaryGourmetResult.NO_FLAG;
        }

        if (hasActiveLegendaryGourmetForFlag(nearestFlag)) {
            return ForceLegendaryGourmetResult.ALREADY_ACTIVE_FOR_FLAG;
        }

        spawnLegendaryGourmet(world, nearestFlag, nearestFlag.pos);
        return ForceLegendaryGourmetResult.SPAWNED;
    }

    private WorldPos findNearestRegisteredFlag(class_3218 world, class_2338 pos) {
        WorldPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (WorldPos flagKey : flags.keySet()) {
            if (!flagKey.dimension.equals(world.method_27983())) {
                continue;
            }
            double dist = flagKey.pos.method_10262(pos);
            if (dist < bestDist) {
                bestDist = dist;
                best = flagKey;
            }
        }
        return best;
    }

    private WorldPos findNearestOpenFlag(class_3218 world, class_2338 pos) {
        WorldPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) {
                continue;
            }
            WorldPos flagKey = entry.getKey();
            if (!flagKey.dimension.equals(world.method_27983())) {
                continue;
            }
            double dist = flagKey.pos.method_10262(pos);
            if (dist < bestDist) {
                bestDist = dist;
                best = flagKey;
            }
        }
        return best;
    }

    private WorldPos findNearbyRegisteredFlag(class_3218 world, class_2338 pos) {
        WorldPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (WorldPos flagKey : flags.keySet()) {
            if (!flagKey.dimension.equals(world.method_27983())) {
                continue;
            }
            if (!isWithinFlagRange(flagKey, pos, 15, 6)) {
                continue;
            }
            double dx = flagKey.pos.method_10263() - pos.method_10263();
            double dz = flagKey.pos.method_10260() - pos.method_10260();
            double dist = dx * dx + dz * dz;
            // Distance here ignores height. Using <= means a tie goes to whichever flag the
            // HashMap iterates last.
            if (dist <= bestDist) {
                bestDist = dist;
                best = flagKey;
            }
        }
        return best;
    }


    private void rollAnimalCustomersIfDue(class_3218 world, WorldPos flagKey) {
        long now = world.method_8532();
        // A flag seen for the first time gets a scheduled time, not an immediate roll.
        long nextRoll = nextAnimalRollTime.computeIfAbsent(flagKey, k -> scheduleAnimalRollTime(now));
        long currentDay = Math.floorDiv(now, 24000L);

        if (now >= nextRoll) {
            // The next roll is scheduled from the start of tomorrow, so each flag activates at
            // most once per day.
            long tomorrowStart = (currentDay + 1) * 24000L;
            nextAnimalRollTime.put(flagKey, scheduleAnimalRollTime(tomorrowStart));
            animalQueueActiveDays.put(flagKey, currentDay);
            if (persistentState != null) {
                persistentState.animalQueueActiveDays.put(flagKey, currentDay);
                persistentState.method_80();
            }
        }

        // Refills happen only on the day the queue was activated. On other days the queue line is
        // not refreshed either.
        if (animalQueueActiveDays.getOrDefault(flagKey, Long.MIN_VALUE) != currentDay) {
            return;
        }

        refillAnimalCustomers(world, flagKey);
    }

    private int countAnimalCustomersForFlag(WorldPos flagKey) {
        int count = 0;
        for (AnimalAssignment cached : animalAssignments.values()) {
            // Animals on an assistant meal, injured or following, do not count toward the cap of
            // 3.
            if (flagKey.equals(cached.flagPos) && !cached.injuredAssistantMeal && !cached.followAssistantMeal) {
                count++;
            }
        }
        return count;
    }

    private void assignAnimalCustomer(class_3218 world, class_1308 animal, WorldPos flagKey) {
        prepareAnimalAssistantForCustomer(world, animal);
        AnimalAssignment assignment = new AnimalAssignment(flagKey);
        // Pre-increment, so the first queued customer gets sequence 1. The shared counter gives a
        // global arrival order.
        assignment.queueSequence = ++customerQueueSequence;
        // Spreads table checks over 0 to 9 ticks per animal. floorMod keeps the offset
        // non-negative when hashCode is negative.
        assignment.nextTableCheckTick = tickCounter + Math.floorMod(animal.method_5667().hashCode(), 10);
        assignment.previousCustomName = getAnimalAssistantSystemNameForCapture(animal);
        assignment.previousCustomNameVisible = getAnimalAssistantSystemNameVisibleForCapture(animal);
        animalAssignments.put(animal.method_5667(), assignment);
        AnimalCustomerGoal goal = new AnimalCustomerGoal(animal);
        animalGoals.put(animal.method_5667(), goal);
        ((MobEntityAccessor) animal).evneza$getGoalSelector().method_6277(0, goal);
    }

    private void refillAnimalCustomers(class_3218 world, WorldPos flagKey) {
        // With 3 or more customers already assigned, the search is skipped but the queue line is
        // still refreshed.
        int capacity = 3 - countAnimalCustomersForFlag(flagKey);
        if (capacity > 0) {
            class_238 searchBox = createFlagRangeBox(flagKey, 15, 6);
            List<class_1308> nearbyAnimals = world.method_8390(
                class_1308.class,
                searchBox,
                animal -> isAnimalCustomerCandidate(animal)
                    && !bellAnimalGatherTarget.containsKey(animal.method_5667())
                    && !isOnAnimalCooldown(world, animal.method_5667())
            );
            // Shuffled so the picks are random rather than in search-result order.
            Collections.shuffle(nearbyAnimals, random);

            for (class_1308 animal : nearbyAnimals) {
                // Post-decrement. A capacity of 2 assigns two animals, then breaks on the third.
                if (capacity-- <= 0) {
                    break;
                }

                assignAnimalCustomer(world, animal, flagKey);
            }
        }

        refreshAnimalQueueLine(world, flagKey);
    }

    /**
     * Picks a roll time in one of three bands: 30% in 1000–5999, 30% in 6000–11999, 40% in
     * 12000–22999.
     */
    private long scheduleAnimalRollTime(long currentWorldTime) {
        long day = Math.floorDiv(currentWorldTime, 24000L);
        int currentTimeOfDay = (int) Math.floorMod(currentWorldTime, 24000L);
        int minTime;
        int maxTime;

        float r = random.nextFloat();
        if (r < 0.30f) {
            minTime = 1000;
            maxTime = 5999;
        } else if (r < 0.60f) {
            minTime = 6000;
            maxTime = 11999;
        } else {
            minTime = 12000;
            maxTime = 22999;
        }

        // Both band ends are inclusive.
        int selectedTime = minTime + random.nextInt(maxTime - minTime + 1);
        // A time already past today moves to the next day. For example, from 30000 (day 1, time
        // 6000), choosing 2000 gives day 2, which is 50000. From a day start the time of day is 0,
        // so the roll always stays on that day.
        if (selectedTime < currentTimeOfDay) {
            day += 1;
        }

        return day * 24000L + selectedTime;
    }
    /**
     * The first check schedules a roll 5 days ahead. On the roll day nothing happens before time
     * 1000. A player must then stay near the flag for 200 consecutive ticks. Any gap, or an active
     * gourmet, resets the wait.
     */
    private void rollLegendaryGourmetIfDue(class_3218 world, WorldPos flagKey, class_2338 flagBlockPos) {
        long currentDay = Math.floorDiv(world.method_8532(), 24000L);
        int currentTimeOfDay = (int) Math.floorMod(world.method_8532(), 24000L);
        long nextRollDay = nextLegendaryGourmetRollDay.computeIfAbsent(flagKey, k -> currentDay + 5);

        if (currentDay < nextRollDay) {
            legendaryGourmetPlayerReturnSinceTick.remove(flagKey);
            return;
        }
        if (currentDay == nextRollDay && currentTimeOfDay < 1000) {
            legendaryGourmetPlayerReturnSinceTick.remove(flagKey);
            return;
        }

        if (hasActiveLegendaryGourmetForFlag(flagKey)) {
            legendaryGourmetPlayerReturnSinceTick.remove(flagKey);
            return;
        }

        if (!hasPlayerNearLegendaryGourmetFlag(world, flagBlockPos)) {
            legendaryGourmetPlayerReturnSinceTick.remove(flagKey);
            return;
        }

        // Remembers the tick when a player was first seen near the flag, and counts the wait from
        // there.
        int sinceTick = legendaryGourmetPlayerReturnSinceTick.computeIfAbsent(flagKey, k -> tickCounter);
        if (tickCounter - sinceTick < 200) {
            return;
        }

        spawnLegendaryGourmet(world, flagKey, flagBlockPos);
        // The next roll counts 5 days from the spawn day, not from the original roll day.
        nextLegendaryGourmetRollDay.put(flagKey, currentDay + 5);
        legendaryGourmetPlayerReturnSinceTick.remove(flagKey);
    }

    private boolean hasPlayerNearLegendaryGourmetFlag(class_3218 world, class_2338 flagBlockPos) {
        WorldPos normalized = new WorldPos(world.method_27983(), flagBlockPos.method_10062());
        class_238 playerCheckBox = createFlagRangeBox(normalized, 15, 8);
        List<class_3222> players = world.method_8390(
            class_3222.class,
            playerCheckBox,
            player -> !player.method_7325()
        );
        return !players.isEmpty();
    }

    /**
     * Linear scan over active gourmets. One active gourmet per flag is what keeps this check
     * meaningful.
     */
    private boolean hasActiveLegendaryGourmetForFlag(WorldPos flagKey) {
        for (Map.Entry<UUID, WorldPos> entry : legendaryGourmetFlags.entrySet()) {
            if (entry.getValue().equals(flagKey)) {
                return true;
            }
        }
        return false;
    }

    private void spawnLegendaryGourmet(class_3218 world, WorldPos flagKey, class_2338 flagBlockPos) {
        // If creation returns null, nothing is recorded, so no maps change.
        class_3989 gourmet = (class_3989) class_1299.field_17713.method_5883(world);
        if (gourmet == null) {
            return;
        }

        class_2338 spawnPos = findLegendaryGourmetSpawnPos(world, flagBlockPos);
        gourmet.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5, random.nextFloat() * 360.0f, 0.0f);
        gourmet.method_18013(24000);
        gourmet.method_5780("evneza.legendary_gourmet");
        applyLegendaryGourmetIdentity(gourmet);

        // 生成期间的临时标记
        spawningLegendaryGourmets.add(gourmet.method_5667());
        world.method_8649(gourmet);
        spawningLegendaryGourmets.remove(gourmet.method_5667());

        // 强制重置交易：每次呼叫必刷新
        applyLegendaryGourmetOffers(gourmet, world, true);

        long despawnAt = world.method_8532() + 24000L; // 距离呼叫约 20 分钟
        // These maps are filled only after the entity is added to the world.
        // hasActiveLegendaryGourmetForFlag reads legendaryGourmetFlags.
        legendaryGourmetFlags.put(gourmet.method_5667(), flagKey);
        legendaryGourmetDespawnAt.put(gourmet.method_5667(), despawnAt);
        assignLegendaryGourmet(gourmet, flagKey);
        syncLegendaryGourmetStateTag(gourmet);

        playLegendaryGourmetTeleportEffect(world, gourmet.method_24515());
        announceLegendaryGourmetArrival(world, flagBlockPos);
    }

    private class_2338 findLegendaryGourmetSpawnPos(class_3218 world, class_2338 flagBlockPos) {
        // Tries 8 random columns within ±3 blocks, accepting a surface within 6 blocks of the flag
        // height. Otherwise it falls back to the position above the flag.
        for (int i = 0; i < 8; i++) {
            // nextInt(7) - 3 gives an offset from -3 to 3.
            int x = flagBlockPos.method_10263() + random.nextInt(7) - 3;
            int z = flagBlockPos.method_10260() + random.nextInt(7) - 3;
            class_2338 topPos = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, flagBlockPos.method_10264(), z));
            if (Math.abs(topPos.method_10264() - flagBlockPos.method_10264()) <= 6) {
                return topPos;
            }
        }
        return flagBlockPos.method_10084();
    }

    private void playLegendaryGourmetTeleportEffect(class_3218 world, class_2338 spawnPos) {
        world.method_14199(
            class_2398.field_11214,
            spawnPos.method_10263() + 0.5,
            spawnPos.method_10264() + 1.0,
            spawnPos.method_10260() + 0.5,
            48,
            0.5,
            0.8,
            0.5,
            0.2
        );
        world.method_8396(null, spawnPos, class_3417.field_14879, class_3419.field_15254, 1.0f, 1.0f);
    }

    private void announceLegendaryGourmetArrival(class_3218 world, class_2338 flagBlockPos) {
        class_238 broadcastBox = new class_238(flagBlockPos).method_1009(15.0, 10.0, 15.0);
        class_2561 message = class_2561.method_43471("evneza.legendary_gourmet.arrived").method_27692(class_124.field_1065);
        for (class_3222 player : world.method_8390(class_3222.class, broadcastBox, p -> true)) {
            player.method_7353(message, true);
        }
    }

    private void assignLegendaryGourmet(class_3989 gourmet, WorldPos flagKey) {
        LegendaryGourmetAssignment assignment = new LegendaryGourmetAssignment(flagKey);
        legendaryGourmetAssignments.put(gourmet.method_5667(), assignment);
        ensureLegendaryGourmetGoal(gourmet);
    }

    private void tickBarrelJobSiteSuppression(MinecraftServer server) {
        if (flags.isEmpty()) {
            return;
        }
        // Runs once every 20 ticks.
        if (tickCounter % 20 != 0) {
            return;
        }

        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) {
                continue;
            }

            WorldPos flagKey = entry.getKey();
            class_3218 world = server.method_3847(flagKey.dimension);
            if (world == null || !world.method_22340(flagKey.pos)) {
                continue;
            }

            refreshSuppressedBarrelCacheIfNeeded(world, flagKey);

            Set<class_2338> suppressed = suppressedBarrelsByFlag.get(flagKey);
            if (suppressed == null || suppressed.isEmpty()) {
                continue;
            }

            Iterator<class_2338> iterator = suppressed.iterator();
            while (iterator.hasNext()) {
                class_2338 pos = iterator.next();
                // Unloaded positions are skipped but kept in the cache.
                if (!world.method_22340(pos)) {
                    continue;
                }

                class_2680 state = world.method_8320(pos);
                if (ModBlocks.isMenuBarrel(state.method_26204())) {
                    world.method_19494().method_19112(pos);
                } else {
                    // Positions that are no longer menu barrels leave the cache through the
                    // iterator, which avoids a concurrent modification.
                    iterator.remove();
                }
            }
        }
    }

    private void tickCauldronJobSiteSuppression(MinecraftServer server) {
        if (flags.isEmpty()) {
            return;
        }
        if (tickCounter % 20 != 0) {
            return;
        }

        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) {
                continue;
            }

            WorldPos flagKey = entry.getKey();
            class_3218 world = server.method_3847(flagKey.dimension);
            if (world == null || !world.method_22340(flagKey.pos)) {
                continue;
            }

            refreshSuppressedCauldronCacheIfNeeded(world, flagKey);

            Set<class_2338> suppressed = suppressedCauldronsByFlag.get(flagKey);
            if (suppressed == null || suppressed.isEmpty()) {
                continue;
            }

            Iterator<class_2338> iterator = suppressed.iterator();
            while (iterator.hasNext()) {
                class_2338 pos = iterator.next();
                if (!world.method_22340(pos)) {
                    continue;
                }

                if (isCauldronBlock(world, pos)) {
                    world.method_19494().method_19112(pos);
                } else {
                    iterator.remove();
                }
            }
        }
    }

    public boolean isNearOpenFlagForBarrelSuppression(class_2338 blockPos) {
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) {
                continue;
            }
            // Barrel suppression needs a barrel cache for the flag. The cauldron check below only
            // needs an open flag in range.
            if (!suppressedBarrelsByFlag.containsKey(entry.getKey())) {
                continue;
            }
            if (isWithinFlagRange(entry.getKey(), blockPos, 15, 6)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNearOpenFlagForCauldronSuppression(class_2338 blockPos) {
        for (Map.Entry<WorldPos, Boolean> entry : flags.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) {
                continue;
            }
            if (isWithinFlagRange(entry.getKey(), blockPos, 15, 6)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flags in every dimension are checked, since no world is given.
     */
    public boolean isNearRegisteredFlagForJobSiteSuppression(class_2338 blockPos) {
        for (WorldPos flagKey : flags.keySet()) {
            if (isWithinFlagRange(flagKey, blockPos, 15, 6)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNearRegisteredFlagForJobSiteSuppression(class_3218 world, class_2338 blockPos) {
        // A null world or position never counts as near.
        if (world == null || blockPos == null) {
            return false;
        }

        for (WorldPos flagKey : flags.keySet()) {
            if (!flagKey.dimension.equals(world.method_27983())) {
                continue;
            }
            if (!isWithinFlagRange(flagKey, blockPos, 15, 6)) {
                continue;
            }
            return true;
        }
        return false;
    }

}
