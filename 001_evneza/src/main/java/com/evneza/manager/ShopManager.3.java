package com.evneza.manager;

import com.evneza.block.ModBlocks;
import com.evneza.item.HotFoodHelper;
import com.evneza.item.ModItems;
import com.evneza.network.AssistantStatusPayload;
import com.evneza.network.HotFoodHeatPayload;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1533;
import net.minecraft.class_1646;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2546;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3989;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * A position is a core flag in flags or a guide flag in guideFlags, never both. Item frame flags
 * are core flags whose range turns ordinary flags inside it into guides.
 */
public class ShopManager {

    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();
    private final Map<WorldPos, Boolean> guideFlags = new HashMap<>();
    private final Set<WorldPos> attractionFlags = new HashSet<>();


    private final Set<WorldPos> boundaryWanderingAllowedFlags = new HashSet<>();

    private final Set<WorldPos> dirtyTableCaches = new HashSet<>();
    private final Set<WorldPos> dirtyBarrelCaches = new HashSet<>();
    private final Set<WorldPos> dirtyCauldronCaches = new HashSet<>();
    private final Set<WorldPos> dirtyAssistantBarrelCaches = new HashSet<>();

    private final Map<WorldPos, Long> nextLegendaryGourmetRollDay = new HashMap<>();
    private final Map<WorldPos, Integer> legendaryGourmetPlayerReturnSinceTick = new HashMap<>();
    private EvneZaPersistentState persistentState;
    private final Map<UUID, ShopAssistantAssignment> shopAssistantAssignments = new HashMap<>();
    private final Map<WorldPos, Long> animalQueueActiveDays = new HashMap<>();
    private final Set<WorldPos> pendingFlagCustomerRefills = new HashSet<>();

    private record FoxChefTarget(UUID customerUuid, class_1792 food, class_2338 campfirePos, class_2338 standPoint) {}
    private record DogBrewerTarget(UUID customerUuid, class_1792 drink, class_2338 cauldronPos, class_2338 standPoint) {}

    private record AssistantForageTarget(
            class_2338 sourcePos,
            class_2338 standPoint,
            class_2248 sourceBlock,
            class_1792 ingredient,
            double distanceSq) {}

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

    private record AssistantFishForageTarget(UUID fishUuid, class_2561 fishName, double distanceSq, boolean modded, String historyKey) {}

    private record AssistantForageHistoryEntry(String key, long expiresAt) {}
    private record MenuOrderOptions(List<class_1792> barrelFoods, Set<String> framedNamespaces) {}
    private record MenuFoodChoice(class_1792 food, boolean automaticRandom, boolean framedRandom) {}

    /**
     * Persisted records hold the previous name as a String, while the live effect states hold a
     * class_2561.
     */
    private record PersistedCustomerState(
            boolean animal,
            boolean eating,
            boolean leaving,
            boolean followAssistantMeal,
            int followMealTimer,
            WorldPos flagPos,
            WorldPos tablePos,
            class_2338 standPoint,
            int timer,
            class_1792 requestedFood,
            int claimedSlot,
            boolean specialOrder,
            boolean premiumSpecialOrder,
            boolean automaticRandomOrder,
            boolean framedRandomOrder,
            boolean speedFiveStarGuaranteed,
            boolean foxChefRollAttempted,
            boolean dogBrewerRollAttempted,
            String previousCustomName,
            boolean previousCustomNameVisible
    ) {}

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

    private record PersistedLegendaryState(
            WorldPos flagPos,
            long despawnAt,
            String phase,
            WorldPos tablePos,
            class_2338 standPoint,
            int timer,
            class_1792 requestedFood,
            int claimedSlot,
            boolean specialOrder,
            boolean premiumSpecialOrder,
            boolean automaticRandomOrder,
            boolean framedRandomOrder,
            boolean speedFiveStarGuaranteed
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
            int specialHeartTicks) {}

    private static final class VillagerReviewEffectState {
        final VillagerMealReview review;
        final class_2561 previousCustomName;
        final boolean previousCustomNameVisible;
        int displayTicksRemaining;
        int specialHeartTicksRemaining;
        int negativeEffectTicksRemaining;
        int pendingHeadShakes;
        int shakeCooldownTicks;

        VillagerReviewEffectState(class_1646 villager, VillagerMealReview review) {
            this(villager.method_5797(), villager.method_5807(), review);
        }

        VillagerReviewEffectState(class_3989 trader, VillagerMealReview review) {
            this(trader.method_5797(), trader.method_5807(), review);
        }

        /**
         * A fresh review shows for 100 ticks, 5 seconds at 20 ticks per second, with no shake
         * cooldown.
         */
        VillagerReviewEffectState(class_2561 previousCustomName, boolean previousCustomNameVisible, VillagerMealReview review) {
            this(previousCustomName, previousCustomNameVisible, review,
                    100, review.specialHeartTicks(), review.negativeEffectTicks(), review.shakeCount(), 0);
        }

        /**
         * Takes every counter directly, for rebuilding a review part way through.
         */
        VillagerReviewEffectState(class_2561 previousCustomName,
                                  boolean previousCustomNameVisible,
                                  VillagerMealReview review,
                                  int displayTicksRemaining,
                                  int specialHeartTicksRemaining,
                                  int negativeEffectTicksRemaining,
                                  int pendingHeadShakes,
                                  int shakeCooldownTicks) {
            this.review = review;
            this.previousCustomName = previousCustomName;
            this.previousCustomNameVisible = previousCustomNameVisible;
            this.displayTicksRemaining = displayTicksRemaining;
            this.specialHeartTicksRemaining = specialHeartTicksRemaining;
            this.negativeEffectTicksRemaining = negativeEffectTicksRemaining;
            this.pendingHeadShakes = pendingHeadShakes;
            this.shakeCooldownTicks = shakeCooldownTicks;
        }
    }

    private static final class AnimalReviewEffectState {
        final AnimalMealReview review;
        final class_2561 previousCustomName;
        final boolean previousCustomNameVisible;
        int displayTicksRemaining;
        int specialHeartTicksRemaining;

        /**
         * A fresh animal review also shows for 100 ticks.
         */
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

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Map<UUID, VillagerReviewEffectState> legendaryGourmetReviewEffects = new HashMap<>();
    private final Set<UUID> villagerReviewDebugPlayers = new HashSet<>();
    private boolean rareReviewTestMode = false;
    private static final int REWARD_CLAIM_WATCH_TICKS = 10;

    private int luckRollDay = -1;
    private int luckRollPercent = -1;

    private final Random random = new Random();
    private int tickCounter = 0;
    private long currentPersistentTime = 0;
    private List<class_1792> legendaryModIngredientPool;
    private List<class_1792> legendaryVanillaIngredientPool;
    private List<class_1792> legendaryFoodPool;
    private static final int GHOST_FOOD_SWEEP_DELAY_TICKS = 50;
    private static final int GHOST_FOOD_SWEEP_JITTER_TICKS = 80;
    /**
     * Caps the sweeps done in one tick.
     */
    private static final int MAX_GHOST_FOOD_SWEEPS_PER_TICK = 2;

    private void syncAssistantStatusHud(MinecraftServer server) {
        // Compared against squared distances to avoid a square root: 48 blocks gives 2304.
        double maxDistanceSq = 48.0 * 48.0;
        for (Map.Entry<UUID, ShopAssistantAssignment> entry : shopAssistantAssignments.entrySet()) {
            class_1309 living = findLivingEntity(server, entry.getKey());
            // Entries whose entity is missing, no longer an assistant, or not in a class_3218
            // world are skipped but stay in the map.
            if (!(living instanceof class_1308 assistant)
                    || (!isShopAssistant(assistant) && !isAnimalShopAssistant(assistant))
                    || !(assistant.method_37908() instanceof class_3218 world)) {
                continue;
            }
            for (class_3222 player : world.method_18766(candidate -> candidate.method_5858(assistant) <= maxDistanceSq)) {
                ServerPlayNetworking.send(player, AssistantStatusPayload.ID,
                        AssistantStatusPayload.create(assistant.method_5628(), entry.getValue().experience));
            }
        }
    }

    /**
     * When field_7512 is not field_7498, every slot of field_7512 is sent with id 1000 plus its
     * slot index, so slot 5 becomes 1005, apart from the 0 to 8 ids. Otherwise only slots 0 to 8
     * of method_31548() are sent. Every listed slot is sent on each call, not just changed ones.
     */
    private void syncHotFoodHeatHud(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.field_7512 != player.field_7498) {
                for (class_1735 slot : player.field_7512.field_7761) {
                    class_1799 stack = slot.method_7677();
                    int remaining = HotFoodHelper.getRemainingHeatTicks(stack, player.method_37908());
                    ServerPlayNetworking.send(player, HotFoodHeatPayload.ID,
                            HotFoodHeatPayload.create(1000 + slot.field_7874, remaining));
                }
                continue;
            }
            for (int slot = 0; slot < 9; slot++) {
                class_1799 stack = player.method_31548().method_5438(slot);
                int remaining = HotFoodHelper.getRemainingHeatTicks(stack, player.method_37908());
                ServerPlayNetworking.send(player, HotFoodHeatPayload.ID,
                        HotFoodHeatPayload.create(slot, remaining));
            }
        }
    }

    public void registerFlag(class_3218 world, class_2338 pos, boolean open) {
        WorldPos key = new WorldPos(world.method_27983(), pos.method_10062());

        // If pos lies inside another frame's range it becomes a guide flag. Its own core state, if
        // it had one, is torn down first, and then its open value is applied to the owning frame,
        // so toggling any guide banner opens or closes the whole frame shop.
        WorldPos frameCore = findContainingItemFrameFlag(world, pos, key);
        if (frameCore != null) {
            Boolean previousCore = flags.remove(key);
            guideFlags.put(key, open);

            // A null previousCore means the position was never a core flag, so there is nothing to
            // release.
            if (previousCore != null) {
                boundaryWanderingAllowedFlags.remove(key);
                removePrimaryMenuBarrel(key);
                pendingFlagCustomerRefills.remove(key);
                animalQueueActiveDays.remove(key);
                clearFlagSpatialCaches(key);
                legendaryGourmetPlayerReturnSinceTick.remove(key);
                nextLegendaryGourmetRollDay.remove(key);
                releaseAllForFlag(world.method_8503(), key);
                releaseAllAnimalsForFlag(world.method_8503(), key);
            }
            if (Boolean.TRUE.equals(flags.get(frameCore))) pendingFlagCustomerRefills.add(frameCore);
            putCoreFlag(world, frameCore, open);
            synchronizeLinkedFlagColors(world, frameCore, open);
            return;
        }

        // Outside every frame the position is a core flag. Dropping any guide entry keeps a
        // position from being in both flags and guideFlags.
        guideFlags.remove(key);
        putCoreFlag(world, key, open);
    }

    public void registerAttractionFlag(class_3218 world, class_2338 pos) {
        registerAttractionFlag(world, pos, world.method_8320(pos));
    }

    private void registerAttractionFlag(class_3218 world, class_2338 pos, class_2680 state) {
        WorldPos key = new WorldPos(world.method_27983(), pos.method_10062());

        if (!ModBlocks.isAttractionBanner(state.method_26204())) return;

        // Set.add returns false for a duplicate, so persistent state is written and method_80 is
        // called only for a newly added key. Without persistentState the flag is held in memory
        // only.
        if (attractionFlags.add(key) && persistentState != null) {
            persistentState.attractionFlags.add(key);
            persistentState.method_80();
        }
    }

    public boolean isAttractionFlagRegistered(WorldPos key) {
        return attractionFlags.contains(key);
    }

    /**
     * A frame keeps a single key: an earlier entry for the same frame UUID at another anchor is
     * dropped first. The core is put before demotion, which skips the frame's own key.
     */
    public void registerItemFrameFlag(class_3218 world, class_1533 frame, boolean open) {
        class_2338 anchor = frame.method_6896().method_10062();
        WorldPos key = new WorldPos(world.method_27983(), anchor);
        itemFrameFlags.entrySet().removeIf(entry ->
                entry.getValue().equals(frame.method_5667()) && !entry.getKey().equals(key));
        itemFrameFlags.put(key, frame.method_5667());
        guideFlags.remove(key);
        putCoreFlag(world, key, open);
        demoteOrdinaryFlagsWithinFrame(world, key);
        synchronizeLinkedFlagColors(world, key, open);
    }

    /**
     * Carries over the count and, when present, the tag data.
     */
    private static class_1799 copyStackWithNewItem(class_1799 source, class_1792 target) {
        class_1799 result = new class_1799(target, source.method_7947());
        if (source.method_7985()) result.method_7980(source.method_7969().method_10553());
        return result;
    }

    /**
     * The displayed banner is swapped only when it is a shop banner of the wrong color. A guide is
     * recolored only when this frame is its nearest containing frame, so overlapping frames never
     * fight over it. The stored guide value is updated before the block check, and the world is
     * written only when the state actually changes.
     */
    private void synchronizeLinkedFlagColors(class_3218 world, WorldPos frameCore, boolean open) {
        class_1533 frame = findItemFrameFlagEntity(world, frameCore);
        if (frame != null) {
            class_1799 displayed = frame.method_6940();
            if (ModItems.isShopBanner(displayed)) {
                class_1792 target = open ? ModItems.SHOP_BANNER : ModItems.CLOSED_SHOP_BANNER;
                if (!displayed.method_31574(target)) {
                    frame.method_6933(copyStackWithNewItem(displayed, target), true);
                }
            }
        }

        for (Map.Entry<WorldPos, Boolean> entry : guideFlags.entrySet()) {
            WorldPos guide = entry.getKey();
            if (!guide.dimension.equals(frameCore.dimension) || !isWithinItemFrameFlagRange(frameCore, guide.pos)) {
                continue;
            }
            WorldPos owner = findContainingItemFrameFlag(world, guide.pos, guide);
            if (!frameCore.equals(owner)) continue;
            class_2680 state = world.method_8320(guide.pos);
            if (!ModBlocks.isShopBanner(state.method_26204())) continue;
            entry.setValue(open);
            class_2680 targetState = swapLinkedBannerColor(state, open);
            if (!targetState.equals(state)) {
                world.method_8501(guide.pos, targetState);
            }
        }
    }

    /**
     * The new block keeps the old state's class_2741.field_12481 value for class_2546 blocks and
     * its class_2741.field_12532 value otherwise.
     */
    private class_2680 swapLinkedBannerColor(class_2680 state, boolean toGreen) {
        if (state.method_26204() instanceof class_2546) {
            class_2248 target = toGreen ? ModBlocks.SHOP_WALL_BANNER : ModBlocks.CLOSED_SHOP_WALL_BANNER;
            return target.method_9564().method_11657(
                    class_2741.field_12481,
                    state.method_11654(class_2741.field_12481));
        }
        class_2248 target = toGreen ? ModBlocks.SHOP_BANNER : ModBlocks.CLOSED_SHOP_BANNER;
        return target.method_9564().method_11657(
                class_2741.field_12532,
                state.method_11654(class_2741.field_12532));
    }

    /**
     * Matches only frames in this world's dimension and stops at the first hit.
     * registerItemFrameFlag keeps one key per UUID, so there is at most one. Unknown UUIDs are
     * ignored.
     */
    public void unregisterItemFrameFlag(class_3218 world, UUID frameUuid) {
        WorldPos key = null;
        for (Map.Entry<WorldPos, UUID> entry : itemFrameFlags.entrySet()) {
            if (entry.getValue().equals(frameUuid) && entry.getKey().dimension.equals(world.method_27983())) {
                key = entry.getKey();
                break;
            }
        }
        if (key == null) return;

        itemFrameFlags.remove(key);
        removeCoreFlag(world.method_8503(), key);
        promoteOrphanedGuideFlags(world);
    }

    public boolean isItemFrameFlag(WorldPos key) {
        return itemFrameFlags.containsKey(key);
    }

    /**
     * Opening marks all four spatial caches dirty and queues a customer refill. Re-putting an
     * already open flag does this again. Departures and animal releases run only on a real
     * open-to-closed change. A new flag, or one that was already closed, does not trigger them.
     */
    private void putCoreFlag(class_3218 world, WorldPos key, boolean open) {
        Boolean previous = flags.put(key, open);
        if (open) {
            dirtyTableCaches.add(key);
            dirtyBarrelCaches.add(key);
            dirtyCauldronCaches.add(key);
            dirtyAssistantBarrelCaches.add(key);
            pendingFlagCustomerRefills.add(key);
            getOrSelectPrimaryMenuBarrel(world, key, true);
        } else {
            pendingFlagCustomerRefills.remove(key);
            clearFlagSpatialCaches(key);
        }
        if (!open && Boolean.TRUE.equals(previous)) {
            beginDepartureForAllVillagersAtFlag(world.method_8503(), key);
            releaseAllAnimalsForFlag(world.method_8503(), key);
        }
    }

    /**
     * Does nothing for a position that is not a core flag. This teardown list is repeated in
     * registerFlag and demoteOrdinaryFlagsWithinFrame, so the three must stay in step.
     */
    private void removeCoreFlag(MinecraftServer server, WorldPos key) {
        if (flags.remove(key) == null) return;
        boundaryWanderingAllowedFlags.remove(key);
        removePrimaryMenuBarrel(key);
        pendingFlagCustomerRefills.remove(key);
        animalQueueActiveDays.remove(key);
        clearFlagSpatialCaches(key);
        legendaryGourmetPlayerReturnSinceTick.remove(key);
        nextLegendaryGourmetRollDay.remove(key);
        releaseAllForFlag(server, key);
        releaseAllAnimalsForFlag(server, key);
    }
    /**
     * Loops over a copy because flags is changed inside the loop. Any ordinary flag in range is
     * demoted, whichever frame is nearest, while other frame flags are left alone. The guide keeps
     * the open value it had.
     */
    private void demoteOrdinaryFlagsWithinFrame(class_3218 world, WorldPos frameCore) {
        for (Map.Entry<WorldPos, Boolean> entry : new HashMap<>(flags).entrySet()) {
            WorldPos candidate = entry.getKey();
            if (candidate.equals(frameCore) || itemFrameFlags.containsKey(candidate)
                    || !candidate.dimension.equals(frameCore.dimension)
                    || !isWithinItemFrameFlagRange(frameCore, candidate.pos)) {
                continue;
            }
            flags.remove(candidate);
            guideFlags.put(candidate, entry.getValue());
            boundaryWanderingAllowedFlags.remove(candidate);
            removePrimaryMenuBarrel(candidate);
            pendingFlagCustomerRefills.remove(candidate);
            animalQueueActiveDays.remove(candidate);
            clearFlagSpatialCaches(candidate);
            legendaryGourmetPlayerReturnSinceTick.remove(candidate);
            nextLegendaryGourmetRollDay.remove(candidate);
            releaseAllForFlag(world.method_8503(), candidate);
            releaseAllAnimalsForFlag(world.method_8503(), candidate);
        }
    }

    /**
     * Loops over a copy because guideFlags is changed inside the loop. Only guides that no
     * remaining frame covers return to core status, keeping their stored open value. Guides still
     * inside another frame stay guides.
     */
    private void promoteOrphanedGuideFlags(class_3218 world) {
        for (Map.Entry<WorldPos, Boolean> entry : new HashMap<>(guideFlags).entrySet()) {
            WorldPos guide = entry.getKey();
            if (!guide.dimension.equals(world.method_27983())) continue;
            if (findContainingItemFrameFlag(world, guide.pos, guide) == null) {
                guideFlags.remove(guide);
                putCoreFlag(world, guide, entry.getValue());
            }
        }
    }

    /**
     * Picks the frame whose range holds pos and whose anchor is nearest in x and z; height is
     * ignored when ranking. Because the test is a strict <, equal distances keep whichever frame
     * the HashMap yields first, and that order is not defined. The excluded key stops a frame from
     * counting as its own container. Returns null when no frame covers pos.
     */
    private WorldPos findContainingItemFrameFlag(class_3218 world, class_2338 pos, WorldPos excluded) {
        WorldPos nearest = null;
        double bestDistanceSq = Double.MAX_VALUE;
        for (WorldPos frameFlag : itemFrameFlags.keySet()) {
            if (frameFlag.equals(excluded) || !frameFlag.dimension.equals(world.method_27983())
                    || !isWithinItemFrameFlagRange(frameFlag, pos)) {
                continue;
            }
            double dx = pos.method_10263() - frameFlag.pos.method_10263();
            double dz = pos.method_10260() - frameFlag.pos.method_10260();
            double distanceSq = dx * dx + dz * dz;
            if (distanceSq < bestDistanceSq) {
                bestDistanceSq = distanceSq;
                nearest = frameFlag;
            }
        }
        return nearest;
    }

    /**
     * A frame covers 15 blocks each way in x and z, so 31 by 31 columns, and from 5 below to 20
     * above its anchor. An anchor at y = 64 covers y 59 to 84.
     */
    private boolean isWithinItemFrameFlagRange(WorldPos frameFlag, class_2338 pos) {
        int dy = pos.method_10264() - frameFlag.pos.method_10264();
        return Math.abs(pos.method_10263() - frameFlag.pos.method_10263()) <= 15
                && Math.abs(pos.method_10260() - frameFlag.pos.method_10260()) <= 15
                && dy >= -5
                && dy <= 20;
    }

    /**
     * Frame flags ignore standardVerticalRange and always use the fixed band of 5 below to 20
     * above; other flags use a symmetric band.
     */
    private boolean isWithinFlagRange(WorldPos flagKey, class_2338 pos,
                                      int horizontalRange, int standardVerticalRange) {
        if (Math.abs(pos.method_10263() - flagKey.pos.method_10263()) > horizontalRange
                || Math.abs(pos.method_10260() - flagKey.pos.method_10260()) > horizontalRange) {
            return false;
        }
        if (itemFrameFlags.containsKey(flagKey)) {
            int dy = pos.method_10264() - flagKey.pos.method_10264();
            return dy >= -5 && dy <= 20;
        }
        return Math.abs(pos.method_10264() - flagKey.pos.method_10264()) <= standardVerticalRange;
    }

    /**
     * For frame flags the box matches the band in isWithinItemFrameFlagRange, and the +1 on each
     * maximum makes the far block fully inside. For example, with horizontalRange 10 at x = 100
     * the box spans 90 to 111, covering blocks 90 to 110, and with the frame at y = 64 it spans 59
     * to 85.
     */
    private class_238 createFlagRangeBox(WorldPos flagKey, int horizontalRange, int standardVerticalRange) {
        class_2338 pos = flagKey.pos;
        if (itemFrameFlags.containsKey(flagKey)) {
            return new class_238(pos.method_10263() - horizontalRange, pos.method_10264() - 5,
                    pos.method_10260() - horizontalRange, pos.method_10263() + horizontalRange + 1,
                    pos.method_10264() + 20 + 1, pos.method_10260() + horizontalRange + 1);
        }
        return new class_238(pos).method_1009(horizontalRange, standardVerticalRange, horizontalRange);
    }

}
