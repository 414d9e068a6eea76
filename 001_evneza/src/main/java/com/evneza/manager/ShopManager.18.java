package com.evneza.manager;
import com.evneza.config.FoodVendorConfig;
import com.evneza.item.HotFoodHelper;
import com.evneza.item.KnowledgeRecipeHelper;
import com.evneza.util.AdvancementHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    /** 下次村民评价强制为五星。 */
    private boolean forceNextVillagerFiveStar = false;

    private final Map<UUID, RegularCustomerData> regularCustomers = new HashMap<>();

    /**
     * 跟随其奖励物品的动物 UUID -> 奖励物品实体 UUID。
     * 同一时间每只动物最多维护一个可见奖励。
     */
    private final Map<UUID, UUID> animalRewardFollowerItem = new HashMap<>();

    private record RegularCustomerData(int mealCount, boolean gaveFiveStar) {
    }

    private record VillagerMealReview(int heartCount, boolean negative, float rewardMultiplier,
                                      int specialHeartTicks, int negativeEffectTicks, int shakeCount,
                                      String advancementPath) {
    }

    private record AnimalMealReview(int starCount, float xpMultiplier, int specialHeartTicks) {
    }

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Set<UUID> villagerReviewDebugPlayers = new HashSet<>();

    /** 测试模式：提高高星与负面评价的出现概率。 */
    private boolean rareReviewTestMode = false;

    private final Random random = new Random();
    private int tickCounter = 0;

    /**
     * Shows a single copy of the reward, so the pending stack itself is never put into the world.
     * The tag ties the item to its animal across reloads. The map entry is overwritten, so callers
     * clear any earlier follower first.
     */
    private void spawnAnimalRewardFollower(class_3218 world, class_1308 animal, class_1799 reward) {
        class_1799 displayStack = reward.method_7972();
        displayStack.method_7939(1);

        class_1542 itemEntity = new class_1542(
                world,
                animal.method_23317(),
                animal.method_23320() + 0.5,
                animal.method_23321(),
                displayStack
        );
        // A maximum pickup delay stops players from taking the display item. The tick loop
        // reapplies it each tick.
        itemEntity.method_6982(Short.MAX_VALUE);
        itemEntity.method_18800(0, 0, 0);
        itemEntity.method_5875(true);
        // This prefix must match the one parsed in registerLoadedAnimalRewardFollower and searched
        // in clearExistingAnimalRewardFollowers.
        itemEntity.method_5780("evneza.animal_reward_follower:" + animal.method_5667());
        world.method_8649(itemEntity);
        animalRewardFollowerItem.put(animal.method_5667(), itemEntity.method_5667());
    }

    private void clearExistingAnimalRewardFollowers(class_3218 world, class_1308 animal) {
        String wantedTag = "evneza.animal_reward_follower:" + animal.method_5667();
        // Only tagged items within 8 blocks of the animal are removed. The map entry is dropped
        // either way.
        class_238 searchBox = animal.method_5829().method_1014(8.0D);
        for (class_1542 item : world.method_8390(
                class_1542.class,
                searchBox,
                entity -> entity.method_5752().contains(wantedTag)
        )) {
            item.method_31472();
        }
        animalRewardFollowerItem.remove(animal.method_5667());
    }

    /**
     * Returns true when the item carries a follower tag, whether it is kept or discarded. Only the
     * first matching tag is read. A malformed UUID discards the item but still returns false.
     */
    private boolean registerLoadedAnimalRewardFollower(class_1542 item) {
        UUID animalUuid = null;
        for (String tag : item.method_5752()) {
            if (tag.startsWith("evneza.animal_reward_follower:")) {
                try {
                    animalUuid = UUID.fromString(tag.substring("evneza.animal_reward_follower:".length()));
                } catch (IllegalArgumentException ignored) {
                    item.method_31472();
                }
                break;
            }
        }

        if (animalUuid == null) {
            return false;
        }

        // Followers whose animal no longer has pending rewards are dropped on load.
        if (!hasAnimalPendingRewards(animalUuid)) {
            item.method_31472();
            return true;
        }

        // The first follower registered for an animal wins. Later duplicates with the same tag are
        // discarded, and registering the same item again keeps it.
        UUID currentFollower = animalRewardFollowerItem.putIfAbsent(animalUuid, item.method_5667());
        if (currentFollower != null && !currentFollower.equals(item.method_5667())) {
            item.method_31472();
        }
        return true;
    }

    private void tickAnimalRewardFollowers(MinecraftServer server) {
        if (animalRewardFollowerItem.isEmpty()) {
            return;
        }

        // An explicit iterator lets entries be removed mid-loop. Respawning below only replaces
        // the value of a key already in the map, which is not a structural change, so the
        // iteration stays valid.
        Iterator<Map.Entry<UUID, UUID>> it = animalRewardFollowerItem.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, UUID> entry = it.next();
            UUID animalUuid = entry.getKey();
            UUID itemUuid = entry.getValue();

            class_1308 animal = findAnimalByUuid(server, animalUuid);
            // A missing animal or one with no pending rewards loses its follower and its entry.
            if (animal == null || !hasAnimalPendingRewards(animalUuid)) {
                if (itemUuid != null) {
                    discardEntityByUuid(server, itemUuid);
                }
                it.remove();
                continue;
            }

            class_3218 world = (class_3218) animal.method_37908();
            // A null value marks a follower that needs spawning, either because it vanished or it
            // was never created.
            if (itemUuid == null) {
                class_1799 displayReward = peekNextAnimalReward(animalUuid);
                spawnAnimalRewardFollower(world, animal, displayReward);
                continue;
            }

            // The item is only looked up in the animal's current world, so an item left in another
            // world counts as gone and is replaced.
            class_1297 e = world.method_14190(itemUuid);
            if (!(e instanceof class_1542 itemEntity) || itemEntity.method_31481()) {
                entry.setValue(null);
                class_1799 displayReward = peekNextAnimalReward(animalUuid);
                spawnAnimalRewardFollower(world, animal, displayReward);
                continue;
            }

            boolean reviewShowing = animalReviewEffects.containsKey(animalUuid);
            double displayX = animal.method_23317();
            double displayY = animal.method_23320() + 0.5D;
            double displayZ = animal.method_23321();
            if (reviewShowing) {
                // 评价显示期间，奖励物品移到动物面前稍低的位置
                double yawRad = Math.toRadians(animal.field_6283);
                displayX += -Math.sin(yawRad) * 0.18D;
                displayZ += Math.cos(yawRad) * 0.18D;
                displayY = animal.method_23320() + 0.12D;
            }

            // Position, zero velocity, no gravity and pickup delay are forced every tick.
            // Resetting the age keeps the item from ageing out.
            itemEntity.method_23327(displayX, displayY, displayZ);
            itemEntity.method_18800(0, 0, 0);
            itemEntity.method_5875(true);
            itemEntity.method_6982(Short.MAX_VALUE);
            itemEntity.field_6012 = 0;
        }
    }

    private void discardEntityByUuid(MinecraftServer server, UUID uuid) {
        // Every world is searched and the search stops at the first match.
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e != null) {
                e.method_31472();
                return;
            }
        }
    }

    private void grantAdvancementToAllPlayers(MinecraftServer server, String advancementPath) {
        AdvancementHelper.grantToAll(server, advancementPath);
    }

    private boolean isRegularCustomer(class_1646 villager) {
        if (villager == null || isShopAssistant(villager)) return false;
        RegularCustomerData data = regularCustomers.get(villager.method_5667());
        // A regular needs at least 5 meals and at least one five-star review. Shop assistants
        // never qualify.
        return data != null && data.mealCount() >= 5 && data.gaveFiveStar();
    }

    private boolean recordVillagerMeal(class_1646 villager, VillagerMealReview review) {
        if (villager == null || isShopAssistant(villager)) return false;
        UUID uuid = villager.method_5667();
        RegularCustomerData previous = regularCustomers.get(uuid);
        // The count is capped at 999999 so it cannot overflow. A first meal counts as 1.
        int mealCount = previous == null ? 1 : Math.min(999999, previous.mealCount() + 1);
        // A five-star flag stays set once earned. Only a non-negative five-heart review sets it.
        boolean gaveFiveStar = (previous != null && previous.gaveFiveStar()) || (!review.negative() && review.heartCount() == 5);
        regularCustomers.put(uuid, new RegularCustomerData(mealCount, gaveFiveStar));
        // Returns true on every meal once the villager qualifies, not only the first time.
        return mealCount >= 5 && gaveFiveStar;
    }

    private void maybeShowRegularCustomerWaitingLine(class_3218 world, class_1646 villager) {
        if (!isRegularCustomer(villager)) return;
        // 20% chance per call, picking one of lines 1 to 4.
        if (random.nextFloat() >= 0.20f) return;

        int line = 1 + random.nextInt(4);
        sendNearbyCustomerLine(world, villager, class_2561.method_43471("evneza.regular_customer.wait.line" + line)
                .method_27692(class_124.field_1075));
    }

    private void tickRegularCustomerWaitingEffect(class_3218 world, class_1646 villager) {
        // Fires only when tickCounter is a multiple of 40.
        if (!isRegularCustomer(villager) || tickCounter % 40 != 0) return;
        world.method_14199(class_2398.field_28479,
                villager.method_23317(),
                villager.method_23320() + 0.35D,
                villager.method_23321(),
                1,
                0.16D,
                0.08D,
                0.16D,
                0.01D);
    }

    private void grantRegularCustomerRecipePaper(MinecraftServer server, class_3218 world, class_1646 villager) {
        class_1799 recipePaper = KnowledgeRecipeHelper.createRandomRecipePaper(server, random);
        // An empty paper means no drop, sound or message.
        if (recipePaper.method_7960()) return;

        dropRegularCustomerRecipe(world, villager, recipePaper);
        world.method_8396(null, villager.method_24515(), class_3417.field_14815, class_3419.field_15254, 0.8f, 1.15f);
        sendNearbyCustomerLine(world, villager, class_2561.method_43471("evneza.regular_customer.recipe_gift")
                .method_27692(class_124.field_1065));
    }

    private void showAssistantFollowMealRequest(class_1646 assistant) {
        assistant.method_5673(class_1304.field_6169, class_1799.field_8037);
        assistant.method_5665(class_2561.method_43470("🍴🍗").method_27692(class_124.field_1065));
        assistant.method_5880(true);
    }

    private void showAssistantMealWaitingLine(class_3218 world, class_1297 assistant, boolean animalAssistant, boolean followAssistantMeal) {
        class_2561 message;
        if (animalAssistant) {
            message = followAssistantMeal
                    ? class_2561.method_43471("evneza.assistant.meal_waiting.animal_recovery")
                    .method_27692(class_124.field_1061)
                    : class_2561.method_43471("evneza.assistant.meal_waiting.animal")
                    .method_27692(class_124.field_1061);
        } else {
            message = class_2561.method_43471("evneza.assistant.meal_waiting.human")
                    .method_27692(class_124.field_1075);
        }
        sendNearbyCustomerLine(world, assistant, message);
    }

    private void showAssistantMealCooldownLine(class_3218 world, class_1297 assistant, boolean animalAssistant) {
        class_2561 message = animalAssistant
                ? class_2561.method_43471("evneza.assistant.meal_cooldown.animal")
                .method_27692(class_124.field_1080)
                : class_2561.method_43471("evneza.assistant.meal_cooldown.human")
                .method_27692(class_124.field_1080);
        sendNearbyCustomerLine(world, assistant, message);
    }

    private void setAnimalAssistantMealCooldown(class_3218 world, class_1308 animal, AnimalAssignment assignment) {
        // Both branches give 6000 ticks. The cooldown line is shown at most once per assignment.
        setAnimalCooldown(world, animal.method_5667(), assignment.injuredAssistantMeal ? 6000 : 6000);
        if (assignment.followAssistantMeal && !assignment.assistantMealCooldownLineShown) {
            showAssistantMealCooldownLine(world, animal, true);
            assignment.assistantMealCooldownLineShown = true;
        }
    }

    private void sendNearbyCustomerLine(class_3218 world, class_1297 source, class_2561 message) {
        // Reaches players within 12 blocks horizontally and 6 vertically of the source, as an
        // action-bar message.
        class_238 box = source.method_5829().method_1009(12.0D, 6.0D, 12.0D);
        for (class_3222 player : world.method_8390(class_3222.class, box, candidate -> true)) {
            player.method_7353(message, true);
        }
    }

    private VillagerMealReview rollVillagerMealReview(boolean speedFiveStarGuaranteed, int freshBonusStars) {
        // The forced five-star is used up by one review and checked before the speed guarantee.
        // Neither path gets the fresh bonus.
        if (forceNextVillagerFiveStar) {
            forceNextVillagerFiveStar = false;
            return new VillagerMealReview(5, false, 4.0f, 60, 0, 0, "well_received");
        }
        if (speedFiveStarGuaranteed) {
            return new VillagerMealReview(5, false, 4.0f, 60, 0, 0, "well_received");
        }
        return boostVillagerMealReview(rollBaseVillagerMealReview(), freshBonusStars, true);
    }

    private VillagerMealReview rollBaseVillagerMealReview() {
        // Test mode gives 28% 5★, 22% 4★, 20% 3★, 18% one black star and 12% two black stars.
        if (rareReviewTestMode) {
            float roll = random.nextFloat();
            if (roll < 0.28f) return new VillagerMealReview(5, false, 4.0f, 60, 0, 0, "well_received");
            if (roll < 0.50f) return new VillagerMealReview(4, false, 3.0f, 0, 0, 0, null);
            if (roll < 0.70f) return new VillagerMealReview(3, false, 2.0f, 0, 0, 0, null);
            if (roll < 0.88f) return new VillagerMealReview(1, true, 0.5f, 0, 60, 3, "no_one_likes_this_dish");
            return new VillagerMealReview(2, true, 0.0f, 0, 60, 5, "what_did_you_feed_me");
        }

        // Chances are 59% 1★, 20% 2★, 11% 3★, 5% 4★, 1.5% 5★, 3% one black star and 0.5% two black
        // stars.
        float roll = random.nextFloat();
        if (roll < 0.59f) return new VillagerMealReview(1, false, 1.0f, 0, 0, 0, null);
        if (roll < 0.79f) return new VillagerMealReview(2, false, 1.0f, 0, 0, 0, null);
        if (roll < 0.90f) return new VillagerMealReview(3, false, 2.0f, 0, 0, 0, null);
        if (roll < 0.95f) return new VillagerMealReview(4, false, 3.0f, 0, 0, 0, null);
        if (roll < 0.965f) return new VillagerMealReview(5, false, 4.0f, 60, 0, 0, "well_received");
        if (roll < 0.995f) return new VillagerMealReview(1, true, 0.5f, 0, 60, 3, "no_one_likes_this_dish");
        return new VillagerMealReview(2, true, 0.0f, 0, 60, 5, "what_did_you_feed_me");
    }

    public void setVillagerReviewDebug(UUID playerUuid, boolean enabled) {
        if (enabled) {
            villagerReviewDebugPlayers.add(playerUuid);
        } else {
            villagerReviewDebugPlayers.remove(playerUuid);
        }
    }

    private void broadcastVillagerReviewDebug(MinecraftServer server, class_1646 villager, VillagerMealReview review, int emeraldCount, int xpAmount) {
        if (villagerReviewDebugPlayers.isEmpty()) {
            return;
        }

        class_2561 message = class_2561.method_43470("[Food Vendor] ")
                .method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(describeVillagerReview(villager, review, emeraldCount, xpAmount))
                        .method_27692(review.negative() ? class_124.field_1061 : class_124.field_1060));

        // Players who are offline are skipped but stay registered.
        for (UUID playerUuid : villagerReviewDebugPlayers) {
            class_3222 player = server.method_3760().method_14602(playerUuid);
            if (player != null) {
                player.method_7353(message, false);
            }
        }
    }

    private String describeVillagerReview(class_1646 villager, VillagerMealReview review, int emeraldCount, int xpAmount) {
        String villagerName = villager.method_5477().getString();
        if (review.negative()) {
            if (review.heartCount() >= 2) {
                return villagerName + " review: 2 black stars, no reward (emeralds " + emeraldCount + ", xp " + xpAmount + ")";
            }
            return villagerName + " review: 1 black star, half reward (emeralds " + emeraldCount + ", xp " + xpAmount + ")";
        }

        return switch (review.heartCount()) {
            case 2 -> villagerName + " review: 2 stars, normal reward (emeralds " + emeraldCount + ", xp " + xpAmount + ")";
            case 3 -> villagerName + " review: 3 stars, reward x2 (emeralds " + emeraldCount + ", xp " + xpAmount + ")";
            case 4 -> villagerName + " review: 4 stars, reward x3 (emeralds " + emeraldCount + ", xp " + xpAmount + ")";
            case 5 -> villagerName + " review: 5 stars, reward x4 (emeralds " + emeraldCount + ", xp " + xpAmount + ")";
            default -> villagerName + " review: 1 star, normal reward (emeralds " + emeraldCount + ", xp " + xpAmount + ")";
        };
    }

    private AnimalMealReview rollAnimalMealReview(class_1308 animal, int freshBonusStars) {
        boolean assistant = isAnimalShopAssistant(animal);
        if (rareReviewTestMode) {
            float roll = random.nextFloat();
            AnimalMealReview review;
            if (roll < (assistant ? 0.38f : 0.28f)) {
                review = new AnimalMealReview(5, 4.0f, 60);
            } else {
                // The remainder is rescaled to 0..1. For a non-assistant the 72% left splits into
                // about 22% 4★, 20% 3★, 18% 2★ and 12% 1★.
                float lowerRoll = (roll - (assistant ? 0.38f : 0.28f)) / (assistant ? 0.62f : 0.72f);
                if (lowerRoll < 0.3055556f) review = new AnimalMealReview(4, 3.0f, 0);
                else if (lowerRoll < 0.5833333f) review = new AnimalMealReview(3, 2.0f, 0);
                else if (lowerRoll < 0.8333333f) review = new AnimalMealReview(2, 2.0f, 0);
                else review = new AnimalMealReview(1, 1.0f, 0);
            }
            return boostAnimalMealReview(review, freshBonusStars);
        }

        float roll = random.nextFloat();
        float fiveStarChance = assistant ? 0.15f : 0.05f;
        AnimalMealReview review;
        if (roll >= 1.0f - fiveStarChance) {
            review = new AnimalMealReview(5, 4.0f, 60);
        } else {
            // For a non-assistant, 5% is five-star. The other 95% splits into 57% 1★, 19% 2★,
            // 10.45% 3★ and 8.55% 4★.
            float lowerRoll = roll / (1.0f - fiveStarChance);
            if (lowerRoll < 0.60f) review = new AnimalMealReview(1, 1.0f, 0);
            else if (lowerRoll < 0.80f) review = new AnimalMealReview(2, 2.0f, 0);
            else if (lowerRoll < 0.91f) review = new AnimalMealReview(3, 3.0f, 0);
            else review = new AnimalMealReview(4, 3.0f, 0);
        }
        return boostAnimalMealReview(review, freshBonusStars);
    }

    /**
     * At least 400 remaining heat ticks gives +2 stars, 200 to 399 gives +1, and less gives none.
     */
    private int freshReviewBonus(class_1799 stack, class_1937 world) {
        int remaining = HotFoodHelper.getRemainingHeatTicks(stack, world);
        if (remaining >= 400) {
            return 2;
        }
        return remaining >= 200 ? 1 : 0;
    }

    /**
     * Any boost rebuilds the review as positive, so negative effects are lost. A negative review
     * starts from at least 2: one black star with +1 becomes 3 stars, and two black stars with +2
     * becomes 4.
     */
    private VillagerMealReview boostVillagerMealReview(VillagerMealReview review, int freshBonusStars, boolean allowFiveStarAdvancement) {
        if (review == null || freshBonusStars <= 0) {
            return review;
        }
        int stars = Math.min(5, Math.max(1, review.heartCount()) + freshBonusStars);
        if (review.negative()) {
            stars = Math.min(5, Math.max(2, review.heartCount()) + freshBonusStars);
        }
        return villagerMealReviewForStars(stars, allowFiveStarAdvancement);
    }

    private VillagerMealReview villagerMealReviewForStars(int stars, boolean allowFiveStarAdvancement) {
        return switch (Math.max(1, Math.min(5, stars))) {
            case 2 -> new VillagerMealReview(2, false, 1.0f, 0, 0, 0, null);
            case 3 -> new VillagerMealReview(3, false, 2.0f, 0, 0, 0, null);
            case 4 -> new VillagerMealReview(4, false, 3.0f, 0, 0, 0, null);
            case 5 -> new VillagerMealReview(5, false, 4.0f, 60, 0, 0, allowFiveStarAdvancement ? "well_received" : null);
            default -> new VillagerMealReview(1, false, 1.0f, 0, 0, 0, null);
        };
    }

    private AnimalMealReview boostAnimalMealReview(AnimalMealReview review, int freshBonusStars) {
        if (review == null || freshBonusStars <= 0) {
            return review;
        }
        int stars = Math.min(5, Math.max(1, review.starCount()) + freshBonusStars);
        return animalMealReviewForStars(stars);
    }

    private AnimalMealReview animalMealReviewForStars(int stars) {
        return switch (Math.max(1, Math.min(5, stars))) {
            case 2 -> new AnimalMealReview(2, 2.0f, 0);
            case 3 -> new AnimalMealReview(3, 3.0f, 0);
            case 4 -> new AnimalMealReview(4, 3.0f, 0);
            case 5 -> new AnimalMealReview(5, 4.0f, 60);
            default -> new AnimalMealReview(1, 1.0f, 0);
        };
    }

    public void setRareReviewTestMode(boolean enabled) {
        this.rareReviewTestMode = enabled;
    }

    public boolean isRareReviewTestMode() {
        return rareReviewTestMode;
    }

    /**
     * A non-positive base or multiplier gives 0. Otherwise the result is at least 1 before config
     * scaling. For example, base 3 × 0.5 = 1.5 rounds to 2.
     */
    private int scaleVillagerRewardAmount(int baseAmount, float multiplier) {
        if (baseAmount <= 0 || multiplier <= 0.0f) {
            return 0;
        }
        return FoodVendorConfig.scaleRewardAmount(Math.max(1, Math.round(baseAmount * multiplier)));
    }

    /**
     * Order matters here. Any tracked plate is restored before the new state is built and the
     * stars are applied. An untracked star plate is cleared instead.
     */
    private void startVillagerReviewEffect(class_1646 villager, VillagerMealReview review) {
        VillagerReviewEffectState oldState = villagerReviewEffects.remove(villager.method_5667());
        if (oldState != null) {
            restoreVillagerReviewNameplate(villager, oldState);
        } else if (isStarReviewNameplate(villager.method_5797())) {
            clearLegacyReviewNameplate(villager);
        }

        VillagerReviewEffectState state = new VillagerReviewEffectState(villager, review);
        villager.method_5665(buildStarNameplate(review.heartCount(),
                review.negative() ? class_124.field_1063 : class_124.field_1054));
        villager.method_5880(true);
        villagerReviewEffects.put(villager.method_5667(), state);
        syncVillagerReviewStateTag(villager, "villager", state);
    }

    /**
     * Stars are separated by single spaces, so a count of 3 gives "★ ★ ★" and a count of 0 gives
     * empty text.
     */
    private class_2561 buildStarNameplate(int count, class_124 color) {
        class_2561 plate = class_2561.method_43473();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                plate = plate.method_27661().method_10852(class_2561.method_43470(" "));
            }
            plate = plate.method_27661().method_10852(class_2561.method_43470("★").method_27692(color));
        }
        return plate;
    }
}
