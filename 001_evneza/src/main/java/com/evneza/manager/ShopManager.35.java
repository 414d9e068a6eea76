package com.evneza.manager;
import com.evneza.EvneZa;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2282;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2420;
import net.minecraft.class_243;
import net.minecraft.class_2513;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4019;
import net.minecraft.class_4076;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public class ShopManager {

    // =========================================================
    //  店員管理
    // =========================================================

    private static final class_6862<class_1792> C_CROPS = class_6862.method_40092(class_7924.field_41197,
            new class_2960("c", "crops"));

    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Map<ForageSectionKey, ForageSectionIndex> forageSectionIndexes = new HashMap<>();
    // 索引化待ちのセクション。
    private final ArrayDeque<ForageSectionKey> pendingForageSectionIndexes = new ArrayDeque<>();
    /**
     * Mirrors the deque's contents for constant-time duplicate checks.
     */
    private final Set<ForageSectionKey> queuedForageSectionIndexes = new HashSet<>();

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
    ) {}

    private record AssistantForageTarget(
            class_2338 sourcePos,
            class_2338 standPoint,
            class_2248 sourceBlock,
            class_1792 ingredient,
            double distanceSq
    ) {}

    private record AssistantForageSearchResult(AssistantForageTarget target, boolean indexing) {}

    /**
     * The dimension is part of the key, so equal section positions in different dimensions stay
     * separate.
     */
    private record ForageSectionKey(class_5321<class_1937> dimension, long sectionPos) {}

    private static final class ForageSectionIndex {
        private final List<class_2338> sourcePositions = new ArrayList<>();
        private int nextBlockIndex;
        private boolean complete;
        private long refreshAt;
    }

    // ===== 店員AI =====

    /**
     * 中心の周囲8マスの水平オフセット（隣接4方向、続いて斜め4方向）。
     */
    private static final int[][] TABLE_RING_OFFSETS = {
            { 1, 0}, {-1, 0},
            { 0, 1}, { 0,-1},
            { 1, 1}, { 1,-1},
            {-1, 1}, {-1,-1},
    };

    private ForageSectionIndex requestForageSectionIndex(class_3218 world, int sectionX, int sectionY, int sectionZ) {
        ForageSectionKey key = new ForageSectionKey(world.method_27983(), class_4076.method_18685(sectionX, sectionY, sectionZ));
        ForageSectionIndex index = forageSectionIndexes.get(key);
        // A cached index is reused while it is still being built, or while it is complete and
        // refreshAt has not passed. A complete index past refreshAt falls through and is rebuilt
        // in place.
        if (index != null && (!index.complete || world.method_8510() < index.refreshAt)) return index;

        // 未ロードチャンクと範囲外セクションはスキャンしない。
        if (!world.method_37116(class_1923.method_8331(sectionX, sectionZ))
                || sectionY < world.method_32891()
                || sectionY >= world.method_31597()) {
            return null;
        }

        class_2818 chunk = world.method_14178().method_21730(sectionX, sectionZ);
        class_2826 section = chunk.method_38259(world.method_31603(sectionY));
        // The existing index object is reset rather than replaced, so it stays the one stored
        // under this key.
        if (index == null) {
            index = new ForageSectionIndex();
            forageSectionIndexes.put(key, index);
        } else {
            index.sourcePositions.clear();
            index.nextBlockIndex = 0;
            index.complete = false;
            index.refreshAt = 0L;
        }

        // Sections with no matching block state finish at once without queueing, and are rechecked
        // 1200 later. Example: at 5000 the next rebuild is allowed from 6200.
        if (section.method_38292() || !section.method_19523(this::isAssistantForageSource)) {
            index.complete = true;
            index.refreshAt = world.method_8510() + 1200L;
            return index;
        }

        // The section is left incomplete for the queued scan, so callers treat it as still
        // indexing.
        enqueueForageSectionIndex(key);
        return index;
    }

    private void enqueueForageSectionIndex(ForageSectionKey key) {
        // The set blocks duplicates, so a key enters the deque only once until removed. Both
        // collections must be changed together, as the invalidate and chunk-removal paths do.
        if (queuedForageSectionIndexes.add(key)) pendingForageSectionIndexes.addLast(key);
    }

    /**
     * Drops the cached index and any pending scan, so the next request rebuilds this section from
     * scratch.
     */
    private void invalidateForageSection(class_3218 world, class_2338 pos) {
        ForageSectionKey key = new ForageSectionKey(world.method_27983(), class_4076.method_33706(pos));
        forageSectionIndexes.remove(key);
        queuedForageSectionIndexes.remove(key);
        pendingForageSectionIndexes.removeIf(key::equals);
    }

    /**
     * Removes every section of this dimension in the chunk's column, at all Y levels, from all
     * three collections.
     */
    private void removeForageIndexesForChunk(class_3218 world, class_1923 chunkPos) {
        class_5321<class_1937> dimension = world.method_27983();
        forageSectionIndexes.keySet().removeIf(key -> key.dimension().equals(dimension)
                && class_4076.method_18686(key.sectionPos()) == chunkPos.field_9181
                && class_4076.method_18690(key.sectionPos()) == chunkPos.field_9180);
        queuedForageSectionIndexes.removeIf(key -> key.dimension().equals(dimension)
                && class_4076.method_18686(key.sectionPos()) == chunkPos.field_9181
                && class_4076.method_18690(key.sectionPos()) == chunkPos.field_9180);
        pendingForageSectionIndexes.removeIf(key -> key.dimension().equals(dimension)
                && class_4076.method_18686(key.sectionPos()) == chunkPos.field_9181
                && class_4076.method_18690(key.sectionPos()) == chunkPos.field_9180);
    }

    /**
     * Returns the nearest usable source within 15 blocks (squared distance at most 225). A null
     * target with indexing true means some nearby section is not yet complete and a later search
     * may succeed.
     */
    private AssistantForageSearchResult findNearbyAssistantForageTarget(
            class_3218 world, class_1308 assistant, ShopAssistantAssignment assignment) {
        class_2338 origin = assistant.method_24515();
        AssistantForageTarget nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;
        int range = 15;
        int rangeSq = range * range;
        boolean indexing = false;

        int minSectionX = class_4076.method_18675(origin.method_10263() - range);
        int maxSectionX = class_4076.method_18675(origin.method_10263() + range);
        int minSectionY = class_4076.method_18675(origin.method_10264() - range);
        int maxSectionY = class_4076.method_18675(origin.method_10264() + range);
        int minSectionZ = class_4076.method_18675(origin.method_10260() - range);
        int maxSectionZ = class_4076.method_18675(origin.method_10260() + range);

        for (int sectionX = minSectionX; sectionX <= maxSectionX; sectionX++) {
            for (int sectionZ = minSectionZ; sectionZ <= maxSectionZ; sectionZ++) {
                // An unloaded column is skipped before its Y loop, so no index is requested for
                // it.
                if (!world.method_37116(class_1923.method_8331(sectionX, sectionZ))) continue;
                for (int sectionY = minSectionY; sectionY <= maxSectionY; sectionY++) {
                    ForageSectionIndex index = requestForageSectionIndex(world, sectionX, sectionY, sectionZ);
                    if (index == null) continue;
                    if (!index.complete) {
                        indexing = true;
                        continue;
                    }

                    Iterator<class_2338> iterator = index.sourcePositions.iterator();
                    while (iterator.hasNext()) {
                        class_2338 sourcePos = iterator.next();
                        double distanceSq = origin.method_10262(sourcePos);
                        // The cheap distance test runs before the block read. Using >= keeps the
                        // first source found when distances tie.
                        if (distanceSq > rangeSq || distanceSq >= nearestDistanceSq) continue;

                        class_2680 state = world.method_8320(sourcePos);
                        // Entries whose block no longer qualifies are pruned from the index in
                        // place.
                        if (!isAssistantForageSource(state)) {
                            iterator.remove();
                            continue;
                        }

                        class_1792 ingredient = findAssistantForageIngredient(world, sourcePos, state);
                        if (ingredient == null) continue;
                        String historyKey = getAssistantIngredientHistoryKey(ingredient);
                        if (isAssistantForageRecentlyFound(assignment, historyKey)) continue;

                        // 立ち位置が見つからない源泉は選ばない。
                        class_2338 standPoint = findAssistantForageStandPoint(world, sourcePos);
                        if (standPoint == null) continue;

                        // The best distance only shrinks once a source passes every check, so a
                        // closer but unusable source does not hide farther usable ones.
                        nearestDistanceSq = distanceSq;
                        nearest = new AssistantForageTarget(
                                sourcePos, standPoint, state.method_26204(), ingredient, distanceSq);
                    }
                }
            }
        }

        return new AssistantForageSearchResult(nearest, indexing);
    }

    private boolean isAssistantForageSource(class_2680 state) {
        class_2248 block = state.method_26204();
        return block instanceof class_2261
                || block instanceof class_2282;
    }

    /**
     * Picks from the drops in priority order: orderable food, then the C_CROPS tag, then plantable
     * items. Excluded items are skipped in every pass. Returns null when nothing matches or the
     * drop lookup throws.
     */
    private class_1792 findAssistantForageIngredient(class_3218 world, class_2338 pos, class_2680 state) {
        List<class_1799> drops;
        try {
            // The lookup gets a null entity and an empty tool stack. A RuntimeException from block
            // code is logged at debug and treated as no ingredient.
            drops = class_2248.method_9609(state, world, pos, world.method_8321(pos),
                    null, class_1799.field_8037);
        } catch (RuntimeException exception) {
            EvneZa.LOGGER.debug("[EvneZa] Could not inspect forage drops at {}", pos, exception);
            return null;
        }

        for (class_1799 stack : drops) {
            if (isExcludedAssistantForageIngredient(stack)) continue;
            if (TableUtil.isOrderableFood(stack)) return stack.method_7909();
        }
        for (class_1799 stack : drops) {
            if (isExcludedAssistantForageIngredient(stack)) continue;
            if (!stack.method_7960() && stack.method_31573(C_CROPS)) return stack.method_7909();
        }
        for (class_1799 stack : drops) {
            if (isExcludedAssistantForageIngredient(stack)) continue;
            if (isPlantableForageIngredient(stack)) return stack.method_7909();
        }
        return null;
    }

    /**
     * Items matched here are never chosen as forage ingredients.
     */
    private boolean isExcludedAssistantForageIngredient(class_1799 stack) {
        return stack.method_31574(class_1802.field_8317) || stack.method_31574(class_1802.field_17532);
    }

    private boolean isPlantableForageIngredient(class_1799 stack) {
        if (stack.method_7960()) return false;
        class_2248 plantedBlock = class_2248.method_9503(stack.method_7909());
        return plantedBlock instanceof class_2302
                || plantedBlock instanceof class_2513
                || plantedBlock instanceof class_2420;
    }

    /**
     * Tries the same height first, adjacent offsets before diagonal ones, then the same ring one
     * block lower. The first standable position wins.
     */
    private class_2338 findAssistantForageStandPoint(class_3218 world, class_2338 sourcePos) {
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 candidate = sourcePos.method_10069(offset[0], 0, offset[1]);
            if (isStandable(world, candidate)) return candidate;
        }
        for (int[] offset : TABLE_RING_OFFSETS) {
            class_2338 candidate = sourcePos.method_10069(offset[0], -1, offset[1]);
            if (isStandable(world, candidate)) return candidate;
        }
        return null;
    }

    private void clearAssistantForage(class_1308 assistant, ShopAssistantAssignment assignment) {
        assignment.clearForageTask();
    }

    private void keepFollowingAssistantBreathingUnderwater(class_1308 assistant) {
        if (!(assistant instanceof class_1646)) return;
        // 随行中の村人は呼吸エアを常に最大まで回復する。
        assistant.method_5855(assistant.method_5748());
        if (assistant.method_5799() || assistant.method_5869()) {
            assistant.method_5796(true);
        }
    }

    /** 随行時：水中では泳いで近づき、陸では通常移動する。 */
    private void moveFollowingAssistantTowards(class_1308 assistant, class_3222 owner) {
        if (assistant.method_5799() || assistant.method_5869()) {
            swimAssistantTowards(assistant,
                    owner.method_19538().method_1031(0.0, 0.2, 0.0));
            return;
        }
        // Speed is 1.2 for the listed classes and 0.72 for all others.
        double speed = assistant instanceof class_1451 ? 1.2
                : assistant instanceof class_1493
                || assistant instanceof class_4019
                ? 1.2 : 0.72;
        moveTowards(assistant, owner.method_24515(), speed);
    }

    private void moveAssistantTowardsWaterTarget(class_1308 assistant, class_1297 target) {
        if (assistant.method_5799() || assistant.method_5869()) {
            swimAssistantTowards(assistant, target.method_19538());
            return;
        }
        double speed = assistant instanceof class_1451 ? 1.2 : 0.72;
        moveTowards(assistant, target.method_24515(), speed);
    }

    private void swimAssistantTowards(class_1308 assistant, class_243 target) {
        class_243 delta = target.method_1020(assistant.method_19538());
        // Within 0.1 blocks (squared length 0.01) the current velocity is damped by 0.35 instead
        // of steering.
        if (delta.method_1027() < 0.01) {
            assistant.method_18799(assistant.method_18798().method_1021(0.35));
            return;
        }
        // 経路移動を止め、目標方向への速度を直接与える。
        assistant.method_5942().method_6340();
        assistant.method_5796(true);
        // The direction is normalized, so the speed is 0.28 regardless of distance.
        assistant.method_18799(delta.method_1029().method_1021(0.28));
    }

    /**
     * The section is invalidated first. Then only assistants whose forage source is exactly this
     * position, that resolve to a shop assistant and are in this world, lose their forage task.
     */
    public void notifyAssistantForageSourceInteracted(class_3218 world, class_2338 pos) {
        invalidateForageSection(world, pos);
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : shopAssistantAssignments.entrySet()) {
            ShopAssistantAssignment assignment = entry.getValue();
            if (!pos.equals(assignment.forageSourcePos)) continue;
            class_1309 found = findLivingEntity(world.method_8503(), entry.getKey());
            if (found instanceof class_1308 assistant
                    && isShopAssistant(assistant)
                    && assistant.method_37908() == world) {
                clearAssistantForage(assistant, assignment);
            }
        }
    }

    private class_2338 findAssistantFollowTeleportPos(class_3218 world, class_3222 owner) {
        class_2338 origin = owner.method_24515();
        int[][] offsets = {
                {-2, 0}, {2, 0}, {0, -2}, {0, 2},
                {-2, -2}, {-2, 2}, {2, -2}, {2, 2},
                {-1, 0}, {1, 0}, {0, -1}, {0, 1}
        };
        // Ring at distance 2 first (orthogonal, then diagonal), then distance 1. For each offset,
        // heights run from +2 down to -3, and the first safe spot wins. Without one, the owner's
        // own position is returned unchecked.
        for (int[] offset : offsets) {
            for (int dy = 2; dy >= -3; dy--) {
                class_2338 candidate = origin.method_10069(offset[0], dy, offset[1]);
                if (isSafeAssistantFollowTeleportPos(world, candidate)) return candidate;
            }
        }
        return origin;
    }

    /**
     * Needs method_1110() true for the collision shapes at pos and above and false below, and
     * method_15769() true for the fluid states at pos and above.
     */
    private boolean isSafeAssistantFollowTeleportPos(class_3218 world, class_2338 pos) {
        class_2338 below = pos.method_10074();
        return world.method_8320(pos).method_26220(world, pos).method_1110()
                && world.method_8320(pos.method_10084()).method_26220(world, pos.method_10084()).method_1110()
                && !world.method_8320(below).method_26220(world, below).method_1110()
                && world.method_8316(pos).method_15769()
                && world.method_8316(pos.method_10084()).method_15769();
    }

    /**
     * Overwrites every task field on the assignment and resets the per-task counters. The stage
     * follows droppedFoodUuid: null starts at the barrel, otherwise at the dropped food.
     */
    private void beginAssistantServeTask(class_3218 world, class_1308 assistant,
            ShopAssistantAssignment assignment, AssistantServeTask task) {
        assignment.targetCustomerUuid = task.customerUuid();
        assignment.targetAnimal = task.animalTarget();
        assignment.targetTablePos = task.tablePos();
        assignment.targetStandPoint = task.tableStandPoint();
        assignment.sourceBarrelPos = task.barrelPos();
        assignment.sourceBarrelStandPoint = task.barrelStandPoint();
        assignment.sourceDroppedFoodUuid = task.droppedFoodUuid();
        assignment.wantedItem = task.wantedItem();
        assignment.orderSource = task.orderSource();
        assignment.carriedStack = class_1799.field_8037;
        assignment.stage = task.droppedFoodUuid() == null
                ? ShopAssistantAssignment.TaskStage.MOVING_TO_BARREL
                : ShopAssistantAssignment.TaskStage.MOVING_TO_DROPPED_FOOD;
        assignment.moveTimeout = 400;
        assignment.barrelWorkTicks = 0;
        assignment.barrelOpenPlayed = false;
        assignment.thinkCooldown = 0;
        assignment.animalWanderTarget = null;
        cancelAnimalAssistantQuietIdle(assistant, assignment);
        // The class_1304.field_6173 slot is emptied so the carried stack starts empty in both
        // places.
        assistant.method_5673(class_1304.field_6173, class_1799.field_8037);
        setAnimalAssistantServingMovementControl(assistant, true);
        // If the dropped entity is missing or not a class_1542, no move is issued, but the stage
        // still targets the dropped food.
        if (task.droppedFoodUuid() != null) {
            class_1297 entity = world.method_14190(task.droppedFoodUuid());
            if (entity instanceof class_1542 itemEntity) {
                moveAssistantForServing(assistant, itemEntity.method_24515(), 0.55);
            }
        } else {
            moveAssistantForServing(assistant, task.barrelStandPoint(), 0.5);
        }
    }

}
