package com.evneza.manager;

import com.evneza.block.ModBlocks;
import com.evneza.goal.LegendaryGourmetGoal;
import com.evneza.mixin.MobEntityAccessor;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3989;
import net.minecraft.class_5321;

public class ShopManager {

    private final Map<WorldPos, Boolean>         flags            = new HashMap<>();
    private final Map<WorldPos, TableData>       tables           = new HashMap<>();
    private final Set<WorldPos>                  activeTables     = new HashSet<>();
    private final Map<WorldPos, Set<class_2338>> suppressedBarrelsByFlag = new HashMap<>();
    private final Map<WorldPos, Integer>         nextBarrelCacheRefresh  = new HashMap<>();
    private final Set<WorldPos>                  dirtyBarrelCaches       = new HashSet<>();
    private final Map<WorldPos, Set<class_2338>> assistantBarrelsByFlag  = new HashMap<>();
    private final Map<WorldPos, Integer>         nextAssistantBarrelCacheRefresh = new HashMap<>();
    private final Set<WorldPos>                  dirtyAssistantBarrelCaches      = new HashSet<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    private final Map<UUID, LegendaryGourmetGoal>       legendaryGourmetGoals       = new HashMap<>();
    private final Map<UUID, WorldPos>                   legendaryGourmetFlags       = new HashMap<>();
    private final Map<UUID, Long>                       legendaryGourmetDespawnAt   = new HashMap<>();

    private record PersistedReviewState(
            String type,
            int starCount,
            boolean negative,
            int displayTicksRemaining,
            int specialHeartTicksRemaining,
            int negativeEffectTicksRemaining,
            int pendingHeadShakes,
            int shakeCooldownTicks,
            String previousCustomName,
            boolean previousCustomNameVisible
    ) {}

    private record VillagerMealReview(
            int heartCount,
            boolean negative,
            float rewardMultiplier,
            int specialHeartTicks,
            int negativeEffectTicks,
            int shakeCount,
            String advancementPath
    ) {}

    private record AnimalMealReview(
            int starCount,
            float xpMultiplier,
            int specialHeartTicks
    ) {}

    private static final class AnimalReviewEffectState {
        final AnimalMealReview review;
        final class_2561 previousCustomName;
        final boolean previousCustomNameVisible;
        int displayTicksRemaining;
        int specialHeartTicksRemaining;

        AnimalReviewEffectState(class_1308 animal, AnimalMealReview review) {
            this(animal.method_5797(), animal.method_5807(), review, 100, review.specialHeartTicks());
        }

        AnimalReviewEffectState(class_2561 previousCustomName,
                                boolean previousCustomNameVisible,
                                AnimalMealReview review,
                                int displayTicksRemaining,
                                int specialHeartTicksRemaining) {
            this.review = review;
            this.previousCustomName = previousCustomName;
            this.previousCustomNameVisible = previousCustomNameVisible;
            this.displayTicksRemaining = displayTicksRemaining;
            this.specialHeartTicksRemaining = specialHeartTicksRemaining;
        }
    }
    private final Map<java.util.UUID, VillagerReviewEffectState> villagerReviewEffects
            = new HashMap<>();
    private final Map<java.util.UUID, AnimalReviewEffectState> animalReviewEffects
            = new HashMap<>();
    private final Map<java.util.UUID, VillagerReviewEffectState> legendaryGourmetReviewEffects
            = new HashMap<>();
    private int tickCounter = 0;

    /**
     * Re-binds a gourmet to its flag and despawn time. While a review effect is still running, it
     * gets no assignment or goal, so it does not resume its route mid-review.
     */
    private void recoverLegendaryGourmetAtFlag(class_3989 trader, WorldPos flagPos, long despawnAt) {
        java.util.UUID uuid = trader.method_5667();
        legendaryGourmetFlags.put(uuid, flagPos);
        legendaryGourmetDespawnAt.put(uuid, despawnAt);
        if (legendaryGourmetReviewEffects.containsKey(uuid)) {
            legendaryGourmetAssignments.remove(uuid);
            removeLegendaryGourmetGoal(trader);
        } else {
            LegendaryGourmetAssignment assignment = new LegendaryGourmetAssignment(flagPos);
            legendaryGourmetAssignments.put(uuid, assignment);
            ensureLegendaryGourmetGoal(trader);
            applyLegendaryGourmetIdentity(trader);
        }
        applyLegendaryGourmetOffers(trader, (class_3218) trader.method_37908(), false);
        syncLegendaryGourmetStateTag(trader);
    }

    private void ensureLegendaryGourmetGoal(class_3989 trader) {
        // The map guard keeps a second goal from being registered on the same trader when recovery
        // runs more than once.
        if (legendaryGourmetGoals.containsKey(trader.method_5667())) return;
        LegendaryGourmetGoal goal = new LegendaryGourmetGoal(trader);
        legendaryGourmetGoals.put(trader.method_5667(), goal);
        ((MobEntityAccessor) trader).evneza$getGoalSelector().method_6277(0, goal);
    }

    private void removeLegendaryGourmetGoal(class_3989 trader) {
        LegendaryGourmetGoal goal = legendaryGourmetGoals.remove(trader.method_5667());
        if (goal != null) ((MobEntityAccessor) trader).evneza$getGoalSelector().method_6280(goal);
    }

    private void clearLegendaryStateTags(class_1297 entity) {
        // Iterate over a copy, because tags are removed inside the loop and removing from the live
        // set while iterating it would fail.
        for (String tag : new java.util.HashSet<>(entity.method_5752())) {
            if (tag.startsWith("evneza.legendary_state:")) {
                entity.method_5738(tag);
            }
        }
    }

    private void syncVillagerReviewStateTag(class_1297 entity, String type, VillagerReviewEffectState state) {
        syncReviewStateTag(entity, new PersistedReviewState(
                type,
                state.review.heartCount(),
                state.review.negative(),
                state.displayTicksRemaining,
                state.specialHeartTicksRemaining,
                state.negativeEffectTicksRemaining,
                state.pendingHeadShakes,
                state.shakeCooldownTicks,
                customNameForPersistence(state.previousCustomName),
                state.previousCustomNameVisible
        ));
    }

    private void syncAnimalReviewStateTag(class_1297 entity, AnimalReviewEffectState state) {
        syncReviewStateTag(entity, new PersistedReviewState(
                "animal",
                state.review.starCount(),
                false,
                state.displayTicksRemaining,
                state.specialHeartTicksRemaining,
                0,
                0,
                0,
                customNameForPersistence(state.previousCustomName),
                state.previousCustomNameVisible
        ));
    }

    private void syncReviewStateTag(class_1297 entity, PersistedReviewState state) {
        // The payload is URL-safe Base64 without padding, so the tag holds only letters, digits,
        // '-' and '_' however the JSON is shaped.
        String wantedTag = "evneza.review_state:" + encodeReviewState(state);
        boolean alreadyPresent = false;
        // Keep exactly one review-state tag: the wanted one, dropping stale or duplicate ones
        for (String tag : new java.util.HashSet<>(entity.method_5752())) {
            if (!tag.startsWith("evneza.review_state:")) continue;
            if (tag.equals(wantedTag) && !alreadyPresent) {
                alreadyPresent = true;
            } else {
                entity.method_5738(tag);
            }
        }
        // Only add the tag when it is missing, so an unchanged state costs no tag churn.
        if (!alreadyPresent) entity.method_5780(wantedTag);
    }

    private String encodeReviewState(PersistedReviewState state) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("type", state.type());
        json.addProperty("stars", state.starCount());
        json.addProperty("negative", state.negative());
        json.addProperty("display", state.displayTicksRemaining());
        json.addProperty("hearts", state.specialHeartTicksRemaining());
        json.addProperty("negativeTicks", state.negativeEffectTicksRemaining());
        json.addProperty("shakes", state.pendingHeadShakes());
        json.addProperty("shakeCooldown", state.shakeCooldownTicks());
        // The name fields are left out when there is no previous name; decoding then yields a null
        // name and visibility false.
        if (state.previousCustomName() != null) {
            json.addProperty("previousName", state.previousCustomName());
            json.addProperty("previousNameVisible", state.previousCustomNameVisible());
        }
        return java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private PersistedReviewState decodeReviewState(String tag) {
        // Any malformed tag gives null through the catch: bad Base64, non-JSON text, a missing
        // field (NPE on get) or a wrong value type.
        try {
            String encoded = tag.substring("evneza.review_state:".length());
            String rawJson = new String(
                    java.util.Base64.getUrlDecoder().decode(encoded),
                    java.nio.charset.StandardCharsets.UTF_8);
            com.google.gson.JsonObject json = com.google.gson.JsonParser
                    .parseString(rawJson).getAsJsonObject();
            String type = json.get("type").getAsString();
            int starCount = json.get("stars").getAsInt();
            // Only the three known types and 1 to 5 stars are accepted; anything else is treated
            // as corrupt.
            if ((!"villager".equals(type) && !"animal".equals(type)
                    && !"legendary".equals(type)) || starCount < 1 || starCount > 5) return null;
            return new PersistedReviewState(
                    type,
                    starCount,
                    json.get("negative").getAsBoolean(),
                    Math.max(0, json.get("display").getAsInt()),
                    Math.max(0, json.get("hearts").getAsInt()),
                    Math.max(0, json.get("negativeTicks").getAsInt()),
                    Math.max(0, json.get("shakes").getAsInt()),
                    Math.max(0, json.get("shakeCooldown").getAsInt()),
                    json.has("previousName") ? json.get("previousName").getAsString() : null,
                    json.has("previousNameVisible")
                            && json.get("previousNameVisible").getAsBoolean()
            );
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Only the first review-state tag found is used; syncReviewStateTag keeps at most one.
     */
    private void restoreReviewStateFromTag(class_1297 entity) {
        String stateTag = null;
        for (String tag : entity.method_5752()) {
            if (tag.startsWith("evneza.review_state:")) {
                stateTag = tag;
                break;
            }
        }
        if (stateTag == null) {
            clearLegacyReviewNameplate(entity);
            return;
        }

        PersistedReviewState persisted = decodeReviewState(stateTag);
        if (persisted == null || !reviewStateMatchesEntity(persisted, entity)) {
            clearReviewStateTags(entity);
            clearLegacyReviewNameplate(entity);
            return;
        }
        // A state whose timers have all run out only needs its tag dropped and the pre-review name
        // put back.
        if (isReviewStateFinished(persisted)) {
            clearReviewStateTags(entity);
            restorePersistedReviewIdentity(entity, persisted);
            return;
        }

        // Clear every effect map first so the entity ends up tracked in exactly one of them.
        villagerReviewEffects.remove(entity.method_5667());
        animalReviewEffects.remove(entity.method_5667());
        legendaryGourmetReviewEffects.remove(entity.method_5667());

        if ("animal".equals(persisted.type())) {
            class_1308 animal = (class_1308) entity;
            // Only stars and timers are persisted, so the rebuilt review uses a neutral 1.0
            // multiplier and no extra heart ticks.
            AnimalMealReview review = new AnimalMealReview(persisted.starCount(), 1.0F, 0);
            AnimalReviewEffectState state = new AnimalReviewEffectState(
                    reviewPreviousNameFromPersistence(persisted.previousCustomName()),
                    persisted.previousCustomNameVisible(),
                    review,
                    persisted.displayTicksRemaining(),
                    persisted.specialHeartTicksRemaining()
            );
            animalReviewEffects.put(animal.method_5667(), state);
            animal.method_5665(buildStarNameplate(review.starCount(), class_124.field_1054));
            animal.method_5880(true);
            syncAnimalReviewStateTag(animal, state);
            return;
        }

        // Reward multiplier, heart and shake counts and the advancement path are not persisted;
        // the timers carried in the state drive the rest.
        VillagerMealReview review = new VillagerMealReview(
                persisted.starCount(), persisted.negative(), 1.0F, 0, 0, 0, null);
        VillagerReviewEffectState state = new VillagerReviewEffectState(
                reviewPreviousNameFromPersistence(persisted.previousCustomName()),
                persisted.previousCustomNameVisible(),
                review,
                persisted.displayTicksRemaining(),
                persisted.specialHeartTicksRemaining(),
                persisted.negativeEffectTicksRemaining(),
                persisted.pendingHeadShakes(),
                persisted.shakeCooldownTicks()
        );
        class_124 color = review.negative() ? class_124.field_1063 : class_124.field_1054;
        entity.method_5665(buildStarNameplate(review.heartCount(), color));
        entity.method_5880(true);
        if ("legendary".equals(persisted.type())) {
            legendaryGourmetReviewEffects.put(entity.method_5667(), state);
            syncVillagerReviewStateTag(entity, "legendary", state);
        } else {
            villagerReviewEffects.put(entity.method_5667(), state);
            syncVillagerReviewStateTag(entity, "villager", state);
        }
    }

    private boolean reviewStateMatchesEntity(PersistedReviewState state, class_1297 entity) {
        return switch (state.type()) {
            case "villager" -> entity instanceof class_1646;
            // Animals must still be eligible, so a tag on a mob that no longer qualifies is
            // discarded.
            case "animal" -> entity instanceof class_1308 animal && isEligibleAnimal(animal);
            case "legendary" -> entity instanceof class_3989
                    && isLegendaryGourmet(entity);
            default -> false;
        };
    }

    /**
     * Finished only when every timer and pending shake is at or below zero.
     */
    private boolean isReviewStateFinished(PersistedReviewState state) {
        return state.displayTicksRemaining() <= 0
                && state.specialHeartTicksRemaining() <= 0
                && state.negativeEffectTicksRemaining() <= 0
                && state.pendingHeadShakes() <= 0
                && state.shakeCooldownTicks() <= 0;
    }

    private void clearReviewStateTags(class_1297 entity) {
        for (String tag : new java.util.HashSet<>(entity.method_5752())) {
            if (tag.startsWith("evneza.review_state:")) {
                entity.method_5738(tag);
            }
        }
    }

    /**
     * Resets a star nameplate left on an entity that has no review-state tag, so it is not stuck
     * showing a review.
     */
    private void clearLegacyReviewNameplate(class_1297 entity) {
        class_2561 currentName = entity.method_5797();
        boolean temporaryAnimalAssistantName = entity instanceof class_1308 animal
                && isAnimalShopAssistant(animal)
                && isAnimalAssistantTemporaryNameplate(currentName);
        // Leave real custom names alone; act only on star nameplates or an assistant's temporary
        // nameplate.
        if (!isStarReviewNameplate(currentName) && !temporaryAnimalAssistantName) return;
        if (entity instanceof class_3989 trader && isLegendaryGourmet(trader)) {
            applyLegendaryGourmetIdentity(trader);
        } else if (entity instanceof class_1646 villager) {
            restoreVillagerBaseIdentity(villager);
        } else if (entity instanceof class_1308 animal && isEligibleAnimal(animal)) {
            if (isAnimalShopAssistant(animal)) {
                restoreAnimalAssistantSystemName(animal, null, false);
            } else {
                animal.method_5665(null);
                animal.method_5880(false);
            }
        }
    }

    /**
     * Matches names made only of ★ and whitespace with 1 to 5 stars. For example "★ ★ ★" gives 3
     * and true, while "" and "★x" give false.
     */
    private boolean isStarReviewNameplate(class_2561 name) {
        if (name == null) return false;
        int stars = 0;
        for (int i = 0; i < name.getString().length(); i++) {
            char character = name.getString().charAt(i);
            if (Character.isWhitespace(character)) continue;
            if (character != '★') return false;
            stars++;
        }
        return stars >= 1 && stars <= 5;
    }

    private static final class PendingChunkSweep {
        final class_5321<class_1937> dimension;
        final class_1923 chunkPos;
        final int executeAtTick;

        PendingChunkSweep(class_5321<class_1937> dimension, class_1923 chunkPos, int executeAtTick) {
            this.dimension = dimension;
            this.chunkPos = chunkPos;
            this.executeAtTick = executeAtTick;
        }
    }

    private final java.util.List<PendingChunkSweep> pendingChunkSweeps = new java.util.ArrayList<>();

    public void onChunkLoad(class_3218 world, class_2818 chunk) {
        class_1923 chunkPos = chunk.method_12004();
        for (class_2338 blockEntityPos : chunk.method_12214().keySet()) {
            class_2680 state = chunk.method_8320(blockEntityPos);
            if (ModBlocks.isAttractionBanner(state.method_26204())) {
                registerAttractionFlag(world, blockEntityPos, state);
            }
        }
        // Replace any sweep already queued for this chunk, so a quick reload does not queue two.
        pendingChunkSweeps.removeIf(pending -> pending.dimension.equals(world.method_27983())
                && pending.chunkPos.equals(chunkPos));
        // Spread the delayed sweeps so chunks loaded together are not all handled on one tick
        int jitter = Math.floorMod(chunkPos.hashCode(), 80);
        pendingChunkSweeps.add(new PendingChunkSweep(
                world.method_27983(), chunkPos, tickCounter + 50 + jitter));
        markSpatialCachesDirtyForChunk(world, chunkPos);
    }

    public void onChunkUnload(class_3218 world, class_1923 chunkPos) {
        pendingChunkSweeps.removeIf(pending -> pending.dimension.equals(world.method_27983())
                && pending.chunkPos.equals(chunkPos));
        removeForageIndexesForChunk(world, chunkPos);
        // Any flag whose 15-block range reaches the unloaded chunk loses its barrel caches and is
        // marked dirty, so they are rebuilt rather than reused with stale block positions.
        for (WorldPos flagKey : flags.keySet()) {
            if (!flagKey.dimension.equals(world.method_27983())) continue;
            if (chunkIntersectsFlagRange(chunkPos, flagKey.pos, 15)) {
                suppressedBarrelsByFlag.remove(flagKey);
                nextBarrelCacheRefresh.remove(flagKey);
                dirtyBarrelCaches.add(flagKey);
            }
            if (chunkIntersectsFlagRange(chunkPos, flagKey.pos, 15)) {
                assistantBarrelsByFlag.remove(flagKey);
                nextAssistantBarrelCacheRefresh.remove(flagKey);
                dirtyAssistantBarrelCaches.add(flagKey);
            }
        }
    }

    private void restorePersistedReviewIdentity(class_1297 entity, PersistedReviewState state) {
        if (entity instanceof class_3989 trader && isLegendaryGourmet(trader)) {
            applyLegendaryGourmetIdentity(trader);
        } else if (entity instanceof class_1646 villager && isShopAssistant(villager)) {
            class_2561 previousName = reviewPreviousNameFromPersistence(state.previousCustomName());
            if (previousName != null) {
                restoreCustomName(villager, previousName, state.previousCustomNameVisible());
            } else {
                restoreVillagerBaseIdentity(villager);
            }
        } else if (entity instanceof class_1308 animal && isAnimalShopAssistant(animal)) {
            restoreAnimalAssistantSystemName(animal,
                    reviewPreviousNameFromPersistence(state.previousCustomName()),
                    state.previousCustomNameVisible());
        } else {
            restoreCustomName(entity,
                    reviewPreviousNameFromPersistence(state.previousCustomName()),
                    state.previousCustomNameVisible());
        }
    }

    /**
     * A saved "previous name" that is itself a star nameplate counts as none, so restoring never
     * brings back a review nameplate.
     */
    private class_2561 reviewPreviousNameFromPersistence(String name) {
        class_2561 restored = customNameFromPersistence(name);
        return isStarReviewNameplate(restored) ? null : restored;
    }

    /**
     * Respawns display items only for valid tables in this exact chunk and dimension.
     */
    private void restorePersistedTableFoodInChunk(class_3218 world, class_1923 chunkPos) {
        for (TableData table : tables.values()) {
            if (!table.pos.dimension.equals(world.method_27983())
                    || !new class_1923(table.pos.pos).equals(chunkPos)
                    || !isValidTableForUse(world, table.pos.pos)) continue;
            for (int slot = 0; slot < table.displayItemStacks.length; slot++) {
                ensureDisplayItemEntity(world, table, slot);
            }
        }
    }

    private void sweepGhostFoodInChunk(class_3218 world, class_1923 chunkPos) {
        // The box spans the whole chunk column from y -128 to 512; +1 on the end coordinates
        // covers the last block row.
        class_238 chunkBox = new class_238(
                chunkPos.method_8326(), -128, chunkPos.method_8328(),
                chunkPos.method_8327() + 1, 512, chunkPos.method_8329() + 1);
        for (class_1542 item : world.method_8390(class_1542.class, chunkBox,
                this::hasTableFoodTag)) {
            // Items a table still tracks are left alone; only untracked tagged food counts as a
            // ghost.
            if (isTrackedDisplayItem(item.method_5667())) continue;
            reviveOrphanFood(world, item);
        }
        // Release claims whose claim is no longer active, so those slots can be served again.
        repairOrphanedTableFoodClaimsInChunk(world, chunkPos);
    }

    private void repairOrphanedTableFoodClaimsInChunk(class_3218 world, class_1923 chunkPos) {
        for (WorldPos tablePos : activeTables) {
            if (!tablePos.dimension.equals(world.method_27983())
                    || !new class_1923(tablePos.pos).equals(chunkPos)) continue;
            TableData table = tables.get(tablePos);
            if (table == null) continue;
            for (int slot = 0; slot < table.displayItemClaimed.length; slot++) {
                if (table.displayItemClaimed[slot] && !isTableFoodClaimActive(table.pos, slot)) {
                    table.displayItemClaimed[slot] = false;
                }
            }
        }
    }

    private boolean hasTableFoodTag(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (tag.startsWith("evneza_table_food:")) return true;
        }
        return false;
    }

    /**
     * Expects "x,y,z" after the prefix. Malformed tags are skipped, the first valid one wins, and
     * null means none parsed.
     */
    private class_2338 parseTableFoodTag(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (!tag.startsWith("evneza_table_food:")) continue;
            String[] parts = tag.substring("evneza_table_food:".length()).split(",");
            if (parts.length != 3) continue;
            try {
                return new class_2338(Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    private void reviveOrphanFood(class_3218 world, class_1542 ghost) {
        class_2338 boundPos = parseTableFoodTag(ghost);
        // Copy the stack before discarding the ghost; the ghost is always removed, and if no table
        // or free slot is found the food is not respawned.
        class_1799 stack = ghost.method_6983().method_7972();
        ghost.method_31472();
        if (boundPos == null) return;

        // Fall back to a nearby valid table when the bound one is gone
        class_2338 tablePos = isValidTableForUse(world, boundPos)
                ? boundPos : findNearestValidTable(world, boundPos, 2);
        if (tablePos == null) return;
        WorldPos key = new WorldPos(world.method_27983(), tablePos);
        TableData table = tables.computeIfAbsent(key, TableData::new);
        // Refresh capacity before picking a slot so the slot count matches the current table.
        refreshTableCapacity(world, table);
        int slot = table.findEmptyFoodSlot();
        if (slot < 0) return;
        // The table is marked active only once a free slot is confirmed.
        activeTables.add(key);

        double offsetX = TableUtil.getFoodSlotOffsetX(world, tablePos, slot);
        double offsetZ = TableUtil.getFoodSlotOffsetZ(world, tablePos, slot);
        class_1542 revived = new class_1542(world,
                tablePos.method_10263() + 0.5 + offsetX,
                TableUtil.getFoodDisplayY(world, tablePos),
                tablePos.method_10260() + 0.5 + offsetZ,
                stack);
        // 32767 (Short.MAX_VALUE) keeps the display item from being picked up; zero velocity and
        // no gravity keep it resting at the slot.
        revived.method_6982(32767);
        revived.method_18800(0.0, 0.0, 0.0);
        revived.method_5875(true);
        // The tag is rewritten with the table actually used, which may differ from the bound
        // position after the fallback.
        revived.method_5780("evneza_table_food:" + tablePos.method_10263() + ","
                + tablePos.method_10264() + "," + tablePos.method_10260());
        world.method_8649(revived);
        table.displayItemUuids[slot]   = revived.method_5667();
        table.displayItemStacks[slot]  = stack.method_7972();
        // A revived item has no known placer and starts unclaimed.
        table.displayItemPlacedBy[slot] = null;
        table.displayItemClaimed[slot] = false;
    }

}
