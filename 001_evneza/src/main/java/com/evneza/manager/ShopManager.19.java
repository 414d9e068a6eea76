package com.evneza.manager;
import com.evneza.config.FoodVendorConfig;
import com.evneza.item.ShopAssistantHelper;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1772;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3989;
import net.minecraft.class_4174;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class ShopManager {

    private record AnimalMealReview(int starCount, float xpMultiplier, int specialHeartTicks) {}

    /**
     * Per-entity record of an animal review: the name to restore, the ticks left for the
     * nameplate, and the ticks left for heart particles.
     */
    private static final class AnimalReviewEffectState {
        final AnimalMealReview review;
        final class_2561 previousCustomName;
        final boolean previousCustomNameVisible;
        int displayTicksRemaining;
        int specialHeartTicksRemaining;

        AnimalReviewEffectState(class_1308 animal, AnimalMealReview review) {
            // Saves the current custom name and its visibility so they can be restored later. The
            // star nameplate is shown for 100 ticks.
            this(animal.method_5797(), animal.method_5807(), review, 100, review.specialHeartTicks());
        }

        AnimalReviewEffectState(class_2561 previousCustomName, boolean previousCustomNameVisible,
                                AnimalMealReview review, int displayTicksRemaining, int specialHeartTicksRemaining) {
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
    private final Random random = new Random();
    private int tickCounter = 0;
    private java.util.List<class_1792> legendaryModIngredientPool;
    private java.util.List<class_1792> legendaryVanillaIngredientPool;
    private java.util.List<class_1792> legendaryFoodPool;

    // Villager five-star bonus mushrooms
    private static final class_1792[] VILLAGER_FIVE_STAR_MUSHROOMS = {
        class_1802.field_17517,
        class_1802.field_17516,
    };

    private void startAnimalReviewEffect(class_1308 animal, AnimalMealReview review) {
        // Any earlier review is closed out first, so the name captured below is the entity's real
        // name and not the star nameplate from a previous review. Without this, a second review
        // would save the stars as the name to restore.
        AnimalReviewEffectState oldState = animalReviewEffects.remove(animal.method_5667());
        if (oldState != null) {
            restoreAnimalReviewNameplate(animal, oldState);
        } else if (isAnimalAssistantTemporaryNameplate(animal.method_5797())) {
            clearLegacyReviewNameplate(animal);
        }

        // Assistants remember their system name rather than the star nameplate currently shown
        AnimalReviewEffectState state = isAnimalShopAssistant(animal)
                ? new AnimalReviewEffectState(
                        getAnimalAssistantSystemNameForCapture(animal),
                        getAnimalAssistantSystemNameVisibleForCapture(animal),
                        review,
                        100,
                        review.specialHeartTicks())
                : new AnimalReviewEffectState(animal, review);

        // The state must be captured before this line, because it replaces the custom name that
        // the state saves.
        animal.method_5665(buildStarNameplate(review.starCount(), class_124.field_1054));
        animal.method_5880(true);
        animalReviewEffects.put(animal.method_5667(), state);
        syncAnimalReviewStateTag(animal, state);
    }

    private void restoreVillagerReviewNameplate(class_1646 villager, VillagerReviewEffectState state) {
        clearReviewStateTags(villager);
        if (isShopAssistant(villager)) {
            // The previous name is stored only when no custom name is on record and it is not a
            // temporary or generated nameplate. This keeps star nameplates from being kept as the
            // assistant's name.
            if (readHumanAssistantCustomName(villager) == null && state.previousCustomName != null
                    && !isHumanAssistantTemporaryOrGeneratedName(state.previousCustomName)) {
                rememberHumanAssistantCustomName(villager, state.previousCustomName);
            }
            restoreHumanAssistantSystemName(villager);
            return;
        }

        villager.method_5665(state.previousCustomName);
        // The nameplate is shown only when there is a name to show.
        villager.method_5880(state.previousCustomNameVisible && state.previousCustomName != null);
    }

    private void restoreAnimalReviewNameplate(class_1308 animal, AnimalReviewEffectState state) {
        clearReviewStateTags(animal);
        if (isAnimalShopAssistant(animal)) {
            restoreAnimalAssistantSystemName(animal, state.previousCustomName, state.previousCustomNameVisible);
            return;
        }

        animal.method_5665(state.previousCustomName);
        animal.method_5880(state.previousCustomNameVisible && state.previousCustomName != null);
    }

    /**
     * Grant bonus items to villager for five-star review
     * 30%: items villager sells
     * 30%: experience (50, scaled by config)
     * 20%: one flower
     * 20%: one mushroom
     */
    private void grantVillagerFiveStarBonus(class_3218 world, class_2338 pos, class_1646 villager) {
        // One roll decides the reward, using cumulative bounds: below 0.3 a sold item, below 0.6
        // experience, below 0.8 a flower, otherwise a mushroom.
        float roll = random.nextFloat();
        
        if (roll < 0.3f) {
            // 30% chance: item the villager sells
            class_1799 sellItem = pickRandomVillagerTradeSellItem(villager);
            if (!sellItem.method_7960()) {
                dropStack(world, pos, sellItem);
            } else {
                // If villager has no trades, give flower instead
                class_1792 flower = pickRandomItem(VILLAGER_FIVE_STAR_FLOWERS);
                dropStack(world, pos, new class_1799(flower));
            }
        } else if (roll < 0.6f) {
            // 30% chance: experience orbs
            class_1303.method_31493(world, class_243.method_24954(pos).method_1031(0.5, 1.0, 0.5), FoodVendorConfig.scaleRewardAmount(50));
        } else if (roll < 0.8f) {
            // 20% chance: one flower
            class_1792 flower = pickRandomItem(VILLAGER_FIVE_STAR_FLOWERS);
            dropStack(world, pos, new class_1799(flower));
        } else {
            // 20% chance: one mushroom
            class_1792 mushroom = pickRandomItem(VILLAGER_FIVE_STAR_MUSHROOMS);
            dropStack(world, pos, new class_1799(mushroom));
        }
    }

    /**
     * Pick a random item that the villager sells
     */
    private class_1799 pickRandomVillagerTradeSellItem(class_1646 villager) {
        class_1916 offers = villager.method_8264();
        if (offers.isEmpty()) {
            // An empty stack tells the caller the villager has no trades, and the caller falls
            // back to a flower.
            return class_1799.field_8037;
        }
        
        class_1914 offer = offers.get(random.nextInt(offers.size()));
        class_1799 item = offer.method_18019();
        return item.method_7960() ? class_1799.field_8037 : item;
    }

    /**
     * Pick a random item from an array
     */
    private class_1792 pickRandomItem(class_1792[] items) {
        // The array must not be empty, because Random.nextInt(0) throws.
        return items[random.nextInt(items.length)];
    }

    /**
     * hasLegendaryGourmetOffers relies on this layout: up to 5 ingredient offers, 2 books, 1 food,
     * and a 70% chance of one assistant egg.
     */
    private class_1916 buildLegendaryGourmetOffers(class_3218 world) {
        class_1916 offers = new class_1916();

        for (class_1792 ingredient : pickLegendaryIngredientOfferItems()) {
            offers.add(createLegendaryIngredientOffer(ingredient));
        }

        for (int i = 0; i < 2; i++) {
            offers.add(createLegendaryBookOffer(world));
        }

        for (int i = 0; i < 1; i++) {
            offers.add(createLegendaryFoodOffer());
        }

        if (random.nextFloat() < 0.7F) {
            offers.add(createRandomLegendaryAssistantEggOffer());
        }

        return offers;
    }

    private java.util.List<class_1792> pickLegendaryIngredientOfferItems() {
        java.util.List<class_1792> modIngredients = new java.util.ArrayList<>(getLegendaryModIngredientPool());
        java.util.List<class_1792> vanillaIngredients = new java.util.ArrayList<>(getLegendaryVanillaIngredientPool());
        java.util.Collections.shuffle(modIngredients, random);
        java.util.Collections.shuffle(vanillaIngredients, random);

        java.util.List<class_1792> selected = new java.util.ArrayList<>();
        // Up to 5 distinct items are drawn. While both pools have entries, each pick comes from
        // the mod pool with 82% chance. Once one pool is empty, picks come from the other. The
        // loop can end with fewer than 5 items when both pools run out.
        while (selected.size() < 5
                && (!modIngredients.isEmpty() || !vanillaIngredients.isEmpty())) {
            boolean fromMods = !modIngredients.isEmpty()
                    && (vanillaIngredients.isEmpty() || random.nextFloat() < 0.82F);

            class_1792 item = fromMods
                    ? modIngredients.remove(0)
                    : vanillaIngredients.remove(0);

            // Both fallback pools hold the same three items, so the same item can be drawn from
            // either pool. Duplicates are skipped and do not count toward the 5.
            if (!selected.contains(item)) {
                selected.add(item);
            }
        }

        if (selected.isEmpty()) {
            selected.add(class_1802.field_8179);
            selected.add(class_1802.field_8567);
            selected.add(class_1802.field_16998);
        }

        return selected;
    }

    private void applyLegendaryGourmetIdentity(class_3989 trader) {
        trader.method_5665(class_2561.method_43471("evneza.legendary_gourmet.name").method_27692(class_124.field_1065));
        trader.method_5880(false);

        if (!trader.method_6118(class_1304.field_6169).method_31574(class_1802.field_22027)) {
            trader.method_5673(class_1304.field_6169, new class_1799(class_1802.field_22027));
        }
        // A drop chance of 0 keeps the head item from dropping.
        trader.method_5946(class_1304.field_6169, 0.0f);
    }

    private void applyLegendaryGourmetOffers(class_3989 trader, class_3218 world, boolean force) {
        class_1916 currentOffers = trader.method_8264();
        // The offers are rebuilt only when forced or when the current list fails the shape check.
        if (!force && hasLegendaryGourmetOffers(currentOffers)) {
            return;
        }

        class_1916 rebuilt = buildLegendaryGourmetOffers(world);
        // The trader's own offer list is changed in place instead of being swapped for a new one.
        currentOffers.clear();
        currentOffers.addAll(rebuilt);
    }

    private boolean hasLegendaryGourmetOffers(class_1916 offers) {
        if (offers == null) {
            return false;
        }

        // Base set of offers, plus at most one optional assistant egg
        int expectedSize = 8;
        int actualSize = offers.size();
        int randomEggSlots = actualSize - expectedSize;
        if (randomEggSlots < 0 || randomEggSlots > 1) {
            return false;
        }

        int enchantedBookCount = 0;
        boolean hasLegendaryFood = false;
        int assistantEggCount = 0;
        for (class_1914 trade : offers) {
            class_1799 sell = trade.method_8250();
            if (sell.method_31574(class_1802.field_8598)) {
                enchantedBookCount++;
            }
            if (isAnyAssistantEgg(sell)) {
                assistantEggCount++;
            }
            class_4174 food = sell.method_7909().method_19264();
            // The legendary food is recognised by a custom name on a stack that has a food
            // component.
            if (sell.method_7938() && food != null) {
                hasLegendaryFood = true;
            }
        }

        // The egg count must equal the number of extra slots. An 8-offer list with an egg, or a
        // 9-offer list without one, is treated as not built here.
        return enchantedBookCount >= 2
                && hasLegendaryFood
                && assistantEggCount <= 1
                && assistantEggCount == randomEggSlots;
    }

    private boolean isAnyAssistantEgg(class_1799 stack) {
        return ShopAssistantHelper.isShopAssistantEgg(stack)
                || ShopAssistantHelper.isMiniShopAssistantEgg(stack)
                || ShopAssistantHelper.isCatShopAssistantEgg(stack)
                || ShopAssistantHelper.isDogShopAssistantEgg(stack)
                || ShopAssistantHelper.isFoxShopAssistantEgg(stack)
                || ShopAssistantHelper.isBabyCatShopAssistantEgg(stack)
                || ShopAssistantHelper.isBabyDogShopAssistantEgg(stack)
                || ShopAssistantHelper.isBabyFoxShopAssistantEgg(stack);
    }

    private class_1914 createRandomLegendaryAssistantEggOffer() {
        // Each of the eight egg kinds has equal chance, and default covers case 7.
        return switch (random.nextInt(8)) {
            case 0 -> createLegendaryAssistantEggOffer();
            case 1 -> createLegendaryMiniAssistantEggOffer();
            case 2 -> createLegendaryCatAssistantEggOffer();
            case 3 -> createLegendaryDogAssistantEggOffer();
            case 4 -> createLegendaryFoxAssistantEggOffer();
            case 5 -> createLegendaryBabyCatAssistantEggOffer();
            case 6 -> createLegendaryBabyDogAssistantEggOffer();
            default -> createLegendaryBabyFoxAssistantEggOffer();
        };
    }

    private class_1914 createLegendaryIngredientOffer(class_1792 ingredient) {
        // A 64-stack item allows 64 uses. Anything else is limited to 1 through 16; for example, a
        // max stack of 16 gives 16 and a max stack of 1 gives 1.
        int maxUses = ingredient.method_7882() >= 64 ? 64 : Math.max(1, Math.min(16, ingredient.method_7882()));
        return new class_1914(
                new class_1799(class_1802.field_8687, 1),
                new class_1799(ingredient),
                maxUses,
                1,
                0.0f
        );
    }

    private class_1914 createLegendaryBookOffer(class_3218 world) {
        class_2378<class_1887> enchantments = world.method_30349().method_30530(class_7924.field_41265);
        java.util.List<class_1887> allEnchantments = enchantments.method_10220().toList();
        // If the registry has no enchantments, a plain book is sold for 8 emeralds.
        if (allEnchantments.isEmpty()) {
            return new class_1914(new class_1799(class_1802.field_8687, 8), new class_1799(class_1802.field_8598), 1, 5, 0.0f);
        }

        class_1887 enchantment = allEnchantments.get(random.nextInt(allEnchantments.size()));
        int maxLevel = Math.max(1, enchantment.method_8183());
        // maxLevel is at least 1, so nextInt never gets 0. The level is picked evenly from 1 to
        // maxLevel.
        int level = 1 + random.nextInt(maxLevel);

        class_1799 book = new class_1799(class_1802.field_8598);
        class_1772.method_7807(book, new class_1889(enchantment, level));

        // Examples: level 1 costs 10 emeralds, and level 5 costs 26.
        int emeraldCost = 6 + level * 4;
        return new class_1914(
                new class_1799(class_1802.field_8687, emeraldCost),
                book,
                1,
                8,
                0.05f
        );
    }

    private class_1914 createLegendaryFoodOffer() {
        java.util.List<class_1792> legendaryFoodPool = getLegendaryFoodPool();
        class_1792 item = legendaryFoodPool.isEmpty() ? class_1802.field_8515 : legendaryFoodPool.get(random.nextInt(legendaryFoodPool.size()));
        // The count is capped at both 5 and the item's max stack size, so an item that stacks to 1
        // is sold singly.
        int count = Math.min(5, Math.max(1, item.method_7882()));
        class_1799 sell = new class_1799(item, count);
        // The base name comes from a fresh stack, so the prefix wraps the item's default name and
        // not a custom name.
        class_2561 baseName = new class_1799(item).method_7964();
        sell.method_7977(class_2561.method_43469(
                "evneza.legendary_gourmet.legendary_food_prefix",
                baseName
        ).method_27692(class_124.field_1076));
        // The price is always 5 emeralds, whatever the count.
        return new class_1914(new class_1799(class_1802.field_8687, 5), sell, 1, 10, 0.0f);
    }

    private class_1914 createLegendaryAssistantEggOffer() {
        return new class_1914(
                new class_1799(class_1802.field_8687, 64),
                new class_1799(class_1802.field_8733, 30),
                ShopAssistantHelper.createSpawnEgg(),
                1,
                20,
                0.0f
        );
    }

    private class_1914 createLegendaryMiniAssistantEggOffer() {
        return new class_1914(
                new class_1799(class_1802.field_8687, 64),
                new class_1799(class_1802.field_8733, 30),
                ShopAssistantHelper.createMiniSpawnEgg(),
                1,
                20,
                0.0f
        );
    }

    private java.util.List<class_1792> getLegendaryModIngredientPool() {
        initLegendaryIngredientPoolsIfNeeded();
        return legendaryModIngredientPool;
    }

    private java.util.List<class_1792> getLegendaryVanillaIngredientPool() {
        initLegendaryIngredientPoolsIfNeeded();
        return legendaryVanillaIngredientPool;
    }

    private void initLegendaryIngredientPoolsIfNeeded() {
        // Both pools are built once from the item registry on first use, then reused for the life
        // of this manager.
        if (legendaryModIngredientPool != null && legendaryVanillaIngredientPool != null) {
            return;
        }

        legendaryModIngredientPool = new java.util.ArrayList<>();
        legendaryVanillaIngredientPool = new java.util.ArrayList<>();

        for (class_1792 item : class_7923.field_41178) {
            if (!isLegendaryIngredient(item)) {
                continue;
            }

            class_2960 id = class_7923.field_41178.method_10221(item);
            // Items in the "minecraft" namespace go to the vanilla pool. All others go to the mod
            // pool.
            if ("minecraft".equals(id.method_12836())) {
                legendaryVanillaIngredientPool.add(item);
            } else {
                legendaryModIngredientPool.add(item);
            }
        }

        // If a pool finds no matches, it gets a fixed three-item fallback, so neither pool is ever
        // empty after init. Both pools use the same three items.
        if (legendaryModIngredientPool.isEmpty()) {
            legendaryModIngredientPool.add(class_1802.field_8179);
            legendaryModIngredientPool.add(class_1802.field_8567);
            legendaryModIngredientPool.add(class_1802.field_16998);
        }
        if (legendaryVanillaIngredientPool.isEmpty()) {
            legendaryVanillaIngredientPool.add(class_1802.field_8179);
            legendaryVanillaIngredientPool.add(class_1802.field_8567);
            legendaryVanillaIngredientPool.add(class_1802.field_16998);
        }
    }

    private java.util.List<class_1792> getLegendaryFoodPool() {
        if (legendaryFoodPool == null) {
            legendaryFoodPool = new java.util.ArrayList<>();
            for (class_1792 item : class_7923.field_41178) {
                class_4174 food = item.method_19264();
                // This is the opposite bound from isLegendaryIngredient, so legendary foods never
                // overlap ingredient offers.
                if (food == null || food.method_19230() <= 4) {
                    continue;
                }
                legendaryFoodPool.add(item);
            }

            if (legendaryFoodPool.isEmpty()) {
                legendaryFoodPool.add(class_1802.field_8515);
            }
        }
        return legendaryFoodPool;
    }

    private boolean isLegendaryIngredient(class_1792 item) {
        if (item == class_1802.field_8162 || item == class_1802.field_8598
                || item == class_1802.field_8463 || item == class_1802.field_8367) {
            return false;
        }

        class_4174 food = item.method_19264();
        // An ingredient needs a food value from method_19230 of 4 or less. getLegendaryFoodPool
        // requires more than 4, so no item is both an ingredient and a legendary food.
        if (food == null || food.method_19230() > 4) {
            return false;
        }

        class_2960 id = class_7923.field_41178.method_10221(item);
        // Matching is by substring on the lowercased registry path. Finished-food hints are
        // checked first, so "cooked_beef" is rejected even though it contains "beef".
        String path = id.method_12832().toLowerCase();
        String[] finishedFoodHints = {
            "cooked", "fried", "baked", "smoked", "soup", "stew", "pie", "cake", "sandwich",
            "burger", "salad", "pasta", "noodle", "omelet", "omelette", "meal", "bowl", "sausage",
            "cheesecake", "lasagna", "curry", "tart", "broth", "wrap", "sushi", "roll", "dumpling",
            "chop", "steak"
        };
        for (String hint : finishedFoodHints) {
            if (path.contains(hint)) {
                return false;
            }
        }

        String[] ingredientHints = {
            "tomato", "onion", "cabbage", "lettuce", "rice", "wheat", "corn", "pepper",
            "chili", "radish", "turnip", "bean", "soy", "pea", "garlic", "ginger",
            "mushroom", "berry", "apple", "melon", "pumpkin", "potato", "carrot",
            "beetroot", "eggplant", "grape", "lemon", "orange", "peach", "pear", "cherry",
            "cucumber", "tea", "cocoa", "seed", "fish", "meat", "beef", "pork", "mutton", "chicken"
        };
        for (String hint : ingredientHints) {
            if (path.contains(hint)) {
                return true;
            }
        }

        return false;
    }

    private void tickVillagerReviewEffects(MinecraftServer server) {
        java.util.Iterator<Map.Entry<UUID, VillagerReviewEffectState>> iterator = villagerReviewEffects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, VillagerReviewEffectState> entry = iterator.next();
            class_1646 villager = findVillager(server, entry.getKey());
            // Entries for entities that cannot be found, are dead or were removed are dropped
            // without restoring their nameplate.
            if (villager == null || !villager.method_5805() || villager.method_31481()) {
                iterator.remove();
                continue;
            }

            VillagerReviewEffectState state = entry.getValue();
            class_3218 world = (class_3218) villager.method_37908();
            double x = villager.method_23317();
            double y = villager.method_23320() + 0.45;
            double z = villager.method_23321();

            if (state.displayTicksRemaining > 0) {
                state.displayTicksRemaining--;
            }

            if (state.specialHeartTicksRemaining > 0) {
                // Particles are spawned every 4th tick, not every tick.
                if (state.specialHeartTicksRemaining % 4 == 0) {
                    world.method_14199(class_2398.field_11201, x, villager.method_23318() + 1.0, z, 3, 0.35, 0.25, 0.35, 0.03);
                }
                state.specialHeartTicksRemaining--;
            }
            if (state.negativeEffectTicksRemaining > 0) {
                if (state.negativeEffectTicksRemaining % 4 == 0) {
                    world.method_14199(class_2398.field_11251, x, villager.method_23318() + 1.0, z, 4, 0.3, 0.2, 0.3, 0.02);
                }
                state.negativeEffectTicksRemaining--;
            }

            // Each shake starts an 8-tick cooldown. The cooldown keeps counting down after the
            // last shake, so the entry outlives the final shake by 8 ticks.
            if (state.pendingHeadShakes > 0) {
                if (state.shakeCooldownTicks <= 0) {
                    villager.method_20507(10);
                    state.pendingHeadShakes--;
                    state.shakeCooldownTicks = 8;
                } else {
                    state.shakeCooldownTicks--;
                }
            } else if (state.shakeCooldownTicks > 0) {
                state.shakeCooldownTicks--;
            }

            // The review state tag is synced once every 20 values of tickCounter, not every tick.
            if (tickCounter % 20 == 0) {
                syncVillagerReviewStateTag(villager, "villager", state);
            }

            // The entry stays until every counter reaches zero, including the head-shake cooldown.
            // Only then is the nameplate restored.
            if (state.displayTicksRemaining <= 0
                    && state.specialHeartTicksRemaining <= 0
                    && state.negativeEffectTicksRemaining <= 0
                    && state.pendingHeadShakes <= 0
                    && state.shakeCooldownTicks <= 0) {
                restoreVillagerReviewNameplate(villager, state);
                iterator.remove();
            }
        }
    }

    /**
     * Follows the same counter and removal rules as tickVillagerReviewEffects, applied to
     * legendary gourmets.
     */
    private void tickLegendaryGourmetReviewEffects(MinecraftServer server) {
        java.util.Iterator<Map.Entry<UUID, VillagerReviewEffectState>> iterator = legendaryGourmetReviewEffects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, VillagerReviewEffectState> entry = iterator.next();
            class_3989 trader = findLegendaryGourmet(server, entry.getKey());
            if (trader == null || !trader.method_5805() || trader.method_31481()) {
                iterator.remove();
                continue;
            }

            VillagerReviewEffectState state = entry.getValue();
            class_3218 world = (class_3218) trader.method_37908();
            double x = trader.method_23317();
            double y = trader.method_23320() + 0.45;
            double z = trader.method_23321();

            if (state.displayTicksRemaining > 0) {
                state.displayTicksRemaining--;
            }

            if (state.specialHeartTicksRemaining > 0) {
                if (state.specialHeartTicksRemaining % 4 == 0) {
                    world.method_14199(class_2398.field_11201, x, trader.method_23318() + 1.0, z, 3, 0.35, 0.25, 0.35, 0.03);
                }
                state.specialHeartTicksRemaining--;
            }
            if (state.negativeEffectTicksRemaining > 0) {
                if (state.negativeEffectTicksRemaining % 4 == 0) {
                    world.method_14199(class_2398.field_11251, x, trader.method_23318() + 1.0, z, 4, 0.3, 0.2, 0.3, 0.02);
                }
                state.negativeEffectTicksRemaining--;
            }

            if (state.pendingHeadShakes > 0) {
                if (state.shakeCooldownTicks <= 0) {
                    trader.method_20507(10);
                    state.pendingHeadShakes--;
                    state.shakeCooldownTicks = 8;
                } else {
                    state.shakeCooldownTicks--;
                }
            } else if (state.shakeCooldownTicks > 0) {
                state.shakeCooldownTicks--;
            }

            if (tickCounter % 20 == 0) {
                syncVillagerReviewStateTag(trader, "legendary", state);
            }

            if (state.displayTicksRemaining <= 0
                    && state.specialHeartTicksRemaining <= 0
                    && state.negativeEffectTicksRemaining <= 0
                    && state.pendingHeadShakes <= 0
                    && state.shakeCooldownTicks <= 0) {
                restoreLegendaryGourmetReviewNameplate(trader, state);
                iterator.remove();
            }
        }
    }
}
