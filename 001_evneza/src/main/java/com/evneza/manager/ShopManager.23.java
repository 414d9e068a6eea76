package com.evneza.manager;
import com.evneza.block.ModBlocks;
import com.evneza.item.ModItems;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.FoodTiers;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1308;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1914;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3719;
import net.minecraft.class_3956;
import net.minecraft.class_4140;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    private static final class_6862<class_1792> C_CROPS = class_6862.method_40092(class_7924.field_41197, new class_2960("c", "crops"));
    private static final class_6862<class_1792> C_RAW_MEAT_FOODS = class_6862.method_40092(class_7924.field_41197, new class_2960("c", "foods/raw_meat"));
    private static final class_6862<class_1792> C_RAW_FISH_FOODS = class_6862.method_40092(class_7924.field_41197, new class_2960("c", "foods/raw_fish"));
    private static final class_6862<class_1792> C_STORAGE_BLOCKS = class_6862.method_40092(class_7924.field_41197, new class_2960("c", "storage_blocks"));

    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<UUID, WorldPos> protectedPlayerBeds = new HashMap<>();
    private final Map<UUID, WorldPos> protectedAssistantBeds = new HashMap<>();
    private final Set<WorldPos> fluffyAssistantBeds = new HashSet<>();
    private final Set<UUID> invalidatedPlayerBedBindings = new HashSet<>();
    private final Set<UUID> invalidatedAssistantBedBindings = new HashSet<>();
    private final Set<class_1792> preparedOrderFoods = new HashSet<>();
    private final Set<class_1792> cookingIngredientItems = new HashSet<>();
    private final Map<class_2960, Optional<class_1792>> forageFishIngredientCache = new HashMap<>();
    private boolean preparedOrderFoodsReady;

    private record MenuOrderOptions(List<class_1792> barrelFoods, Set<String> framedNamespaces) {}

    private record MenuFoodChoice(class_1792 food, boolean automaticRandom, boolean framedRandom) {}

    private final Random random = new Random();

    /**
     * All four legendary egg offers share the same 64 + 30 price and settings and differ only in
     * the egg produced.
     */
    private class_1914 createLegendaryFoxAssistantEggOffer() {
        return new class_1914(new class_1799(class_1802.field_8687, 64), new class_1799(class_1802.field_8733, 30),
                ShopAssistantHelper.createFoxSpawnEgg(), 1, 20, 0.0F);
    }

    private class_1914 createLegendaryBabyCatAssistantEggOffer() {
        return new class_1914(new class_1799(class_1802.field_8687, 64), new class_1799(class_1802.field_8733, 30),
                ShopAssistantHelper.createBabyCatSpawnEgg(), 1, 20, 0.0F);
    }

    private class_1914 createLegendaryBabyDogAssistantEggOffer() {
        return new class_1914(new class_1799(class_1802.field_8687, 64), new class_1799(class_1802.field_8733, 30),
                ShopAssistantHelper.createBabyDogSpawnEgg(), 1, 20, 0.0F);
    }

    private class_1914 createLegendaryBabyFoxAssistantEggOffer() {
        return new class_1914(new class_1799(class_1802.field_8687, 64), new class_1799(class_1802.field_8733, 30),
                ShopAssistantHelper.createBabyFoxSpawnEgg(), 1, 20, 0.0F);
    }

    private MenuOrderOptions collectMenuOrderOptions(class_3218 world, WorldPos flagPos) {
        List<class_1792> barrelFoods = new ArrayList<>();
        class_2338 menuBarrel = getOrSelectPrimaryMenuBarrel(world, flagPos, true);
        if (menuBarrel != null && world.method_22340(menuBarrel)
                && world.method_8321(menuBarrel) instanceof class_3719 barrel) {
            // One entry is added per slot, so a food stocked in more slots is picked more often.
            // Two slots of one food and one of another give it a 2/3 chance.
            for (int slot = 0; slot < barrel.method_5439(); slot++) {
                class_1799 stack = barrel.method_5438(slot);
                if (TableUtil.isOrderableFood(stack)) barrelFoods.add(stack.method_7909());
            }
        }

        // Item frames hung on the sides of the menu barrel select the mod namespaces to order from.
        Set<String> framedNamespaces = new HashSet<>();
        if (menuBarrel != null && world.method_22340(menuBarrel)) {
            // Only horizontally facing frames whose attached block is the barrel itself and which
            // hold an item count. Frames within the 2-block box but hung elsewhere are ignored.
            class_238 frameSearchBox = new class_238(menuBarrel).method_1014(2.0D);
            for (class_1533 frame : world.method_8390(class_1533.class, frameSearchBox, frame ->
                    frame.method_5735().method_10166().method_10179()
                            && menuBarrel.equals(frame.method_6896().method_10093(frame.method_5735().method_10153()))
                            && !frame.method_6940().method_7960())) {
                framedNamespaces.add(class_7923.field_41178.method_10221(frame.method_6940().method_7909()).method_12836());
            }
        }

        return new MenuOrderOptions(barrelFoods, framedNamespaces);
    }

    /**
     * The order is framed namespaces (tiers 1–5), then barrel contents, then any prepared food. If
     * the framed namespaces yield nothing, the barrel is tried next. automaticRandom is false only
     * for a barrel pick.
     */
    private MenuFoodChoice pickVillagerMenuFood(class_3218 world, MenuOrderOptions options) {
        if (!options.framedNamespaces().isEmpty()) {
            class_1792 framedFood = pickPreparedOrderFood(world, options.framedNamespaces(), false);
            if (framedFood != null) return new MenuFoodChoice(framedFood, true, true);
        }

        if (!options.barrelFoods().isEmpty()) {
            return new MenuFoodChoice(options.barrelFoods().get(random.nextInt(options.barrelFoods().size())), false, false);
        }

        class_1792 randomPreparedFood = pickPreparedOrderFood(world, Collections.emptySet(), false);
        // The fixed fallback item means the choice never carries a null food.
        return new MenuFoodChoice(randomPreparedFood == null ? class_1802.field_8229 : randomPreparedFood, true, false);
    }

    /**
     * Framed namespaces give tiers 4–5 within them. A stocked barrel gives tiers 1–3 from any
     * namespace. Otherwise tiers 4–5 from anywhere. The result is null when nothing matches.
     */
    private class_1792 pickVillagerSpecialFood(class_3218 world, MenuOrderOptions options) {
        if (!options.framedNamespaces().isEmpty()) {
            return pickPreparedOrderFood(world, options.framedNamespaces(), true);
        }
        if (!options.barrelFoods().isEmpty()) {
            return pickPreparedOrderFood(world, Collections.emptySet(), 1, 3);
        }
        return pickPreparedOrderFood(world, Collections.emptySet(), true);
    }

    /**
     * Each step widens the search, and the last one takes any drink of tier 1–5. Null comes back
     * only when no prepared drink exists at all.
     */
    private class_1792 pickVillagerDrinkSpecialFood(class_3218 world, MenuOrderOptions options) {
        class_1792 drink = null;
        if (!options.framedNamespaces().isEmpty()) {
            drink = pickPreparedOrderDrink(world, options.framedNamespaces(), 4, 5);
        }
        if (drink == null && !options.barrelFoods().isEmpty()) {
            drink = pickPreparedOrderDrink(world, Collections.emptySet(), 1, 3);
        }
        if (drink == null) drink = pickPreparedOrderDrink(world, Collections.emptySet(), 4, 5);
        if (drink == null) drink = pickPreparedOrderDrink(world, Collections.emptySet(), 1, 5);
        return drink;
    }

    private class_1792 pickPreparedOrderDrink(class_3218 world, Set<String> namespaces, int minimumTier, int maximumTier) {
        ensurePreparedOrderFoods(world.method_8503());

        List<class_1792> candidates = new ArrayList<>();
        for (class_1792 item : preparedOrderFoods) {
            int tier = FoodTiers.getTier(item);
            // An empty namespace set means no namespace filter. Otherwise only items whose
            // registry id namespace is listed qualify.
            if (!namespaces.isEmpty() && !namespaces.contains(class_7923.field_41178.method_10221(item).method_12836())) continue;
            // Both tier bounds are inclusive.
            if (tier < minimumTier || tier > maximumTier) continue;
            if (!isDrinkOrderItem(item)) continue;
            candidates.add(item);
        }

        if (candidates.isEmpty()) return null;
        return candidates.get(random.nextInt(candidates.size()));
    }

    private boolean isPremiumSpecialOrderContext(MenuOrderOptions options) {
        return !options.framedNamespaces().isEmpty() || options.barrelFoods().isEmpty();
    }

    /**
     * highTier selects tiers 4–5, otherwise 1–5.
     */
    private class_1792 pickPreparedOrderFood(class_3218 world, Set<String> namespaces, boolean highTier) {
        return pickPreparedOrderFood(world, namespaces, highTier ? 4 : 1, 5);
    }

    private class_1792 pickPreparedOrderFood(class_3218 world, Set<String> namespaces, int minimumTier, int maximumTier) {
        ensurePreparedOrderFoods(world.method_8503());

        List<class_1792> candidates = new ArrayList<>();
        for (class_1792 item : preparedOrderFoods) {
            int tier = FoodTiers.getTier(item);
            if (!namespaces.isEmpty() && !namespaces.contains(class_7923.field_41178.method_10221(item).method_12836())) continue;
            if (tier < minimumTier || tier > maximumTier) continue;
            candidates.add(item);
        }

        if (candidates.isEmpty()) return null;
        return candidates.get(random.nextInt(candidates.size()));
    }

    private void ensurePreparedOrderFoods(MinecraftServer server) {
        // Built once from the server's recipes. It stays as is until
        // invalidatePreparedOrderFoodCache resets the flag.
        if (preparedOrderFoodsReady) return;
        preparedOrderFoods.clear();
        cookingIngredientItems.clear();

        for (class_1860<?> recipe : server.method_3772().method_8126()) {
            class_1799 result = recipe.method_8110(server.method_30611());
            if (!TableUtil.isOrderableFood(result)) continue;

            for (class_1856 ingredient : recipe.method_8117()) {
                if (ingredient == null || ingredient.method_8103()) continue;
                for (class_1799 input : ingredient.method_8105()) {
                    if (!input.method_7960()) cookingIngredientItems.add(input.method_7909());
                }
            }
            // Ingredients are recorded before this filter, so inputs of basic or unpacking recipes
            // still count as cooking ingredients even though their results are never offered as
            // prepared food.
            if (isBasicIngredientFood(result) || isUnpackingRecipe(recipe, result)) continue;
            preparedOrderFoods.add(result.method_7909());
        }
        preparedOrderFoodsReady = true;
    }

    private boolean isBasicIngredientFood(class_1799 stack) {
        return stack.method_31573(C_CROPS) || stack.method_31573(C_RAW_MEAT_FOODS) || stack.method_31573(C_RAW_FISH_FOODS);
    }

    // A single-ingredient recipe that takes a storage block, or one that crafts 8 or more items, only unpacks food.
    private boolean isUnpackingRecipe(class_1860<?> recipe, class_1799 result) {
        // Exactly one non-empty ingredient is required. A second one means a real recipe, and none
        // means nothing to unpack.
        class_1856 onlyIngredient = null;
        for (class_1856 ingredient : recipe.method_8117()) {
            if (ingredient == null || ingredient.method_8103()) continue;
            if (onlyIngredient != null) return false;
            onlyIngredient = ingredient;
        }
        if (onlyIngredient == null) return false;
        for (class_1799 input : onlyIngredient.method_8105()) {
            if (!input.method_7960() && input.method_31573(C_STORAGE_BLOCKS)) return true;
        }
        // For example, one input of recipe type field_17545 yielding 9 items counts as unpacking,
        // while the same recipe yielding 4 does not.
        return recipe.method_17716() == class_3956.field_17545 && result.method_7947() >= 8;
    }

    /**
     * The next pick rebuilds the food and ingredient sets from the recipes.
     */
    public void invalidatePreparedOrderFoodCache() {
        preparedOrderFoods.clear();
        cookingIngredientItems.clear();
        forageFishIngredientCache.clear();
        preparedOrderFoodsReady = false;
    }

    public void onPlayerSpawnPointChanged(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        // A pending invalidation was queued by tickProtectedBedBindings while this player was
        // offline and their bed vanished. It is consumed once: the binding and spawn point are
        // cleared and the method returns without rebinding.
        if (invalidatedPlayerBedBindings.remove(player.method_5667())) {
            protectedPlayerBeds.remove(player.method_5667());
            if (player.method_26280() != null) {
                player.method_26284(class_1937.field_25179, null, 0.0F, false, false);
            }
            markProtectedBedBindingsDirty();
            return;
        }

        class_2338 spawnPos = player.method_26280();
        class_5321<class_1937> dimension = player.method_26281();
        if (spawnPos == null || dimension == null) {
            // Without a spawn point the binding is dropped. The dirty mark fires only if one
            // existed.
            if (protectedPlayerBeds.remove(player.method_5667()) != null) markProtectedBedBindingsDirty();
            return;
        }

        class_3218 world = server.method_3847(dimension);
        // If the spawn world or position is not loaded, the existing binding is kept unchanged
        // rather than dropped.
        if (world == null || !world.method_22340(spawnPos)) return;

        class_2338 bedPos = getCanonicalBedPos(world, spawnPos);
        if (bedPos == null) {
            if (protectedPlayerBeds.remove(player.method_5667()) != null) markProtectedBedBindingsDirty();
            return;
        }

        WorldPos protectedPos = new WorldPos(dimension, bedPos);
        // put returns the previous binding, so the dirty mark fires for a first binding or a
        // changed bed but not when the same bed is seen again.
        if (!protectedPos.equals(protectedPlayerBeds.put(player.method_5667(), protectedPos))) markProtectedBedBindingsDirty();
    }

    private void updateAssistantBedBinding(MinecraftServer server, class_3218 world, class_1646 assistant) {
        // This was queued while the assistant was unloaded. It is consumed once, and the assistant
        // forgets its home.
        if (invalidatedAssistantBedBindings.remove(assistant.method_5667())) {
            protectedAssistantBeds.remove(assistant.method_5667());
            forgetVillagerHome(assistant);
            markProtectedBedBindingsDirty();
            return;
        }

        WorldPos existing = protectedAssistantBeds.get(assistant.method_5667());
        if (existing != null) {
            // A still-present bed keeps its binding, and brain memory is not consulted again.
            if (!isProtectedBedMissing(server, existing)) return;
            protectedAssistantBeds.remove(assistant.method_5667());
            forgetVillagerHome(assistant);
            markProtectedBedBindingsDirty();
        }

        // A new binding is taken from the assistant's field_18438 memory, and only when that
        // position resolves to a bed.
        assistant.method_18868().method_18904(class_4140.field_18438).ifPresent(home -> {
            class_3218 homeWorld = server.method_3847(home.method_19442());
            if (homeWorld == null || !homeWorld.method_22340(home.method_19446())) return;
            class_2338 bedPos = getCanonicalBedPos(homeWorld, home.method_19446());
            if (bedPos == null) return;
            protectedAssistantBeds.put(assistant.method_5667(), new WorldPos(home.method_19442(), bedPos));
            markProtectedBedBindingsDirty();
        });
    }

    public void registerFluffyAssistantBed(class_3218 world, class_2338 placedPos) {
        class_2338 canonical = getCanonicalBedPos(world, placedPos);
        if (canonical == null) return;
        // Duplicate registrations of the same bed leave the set unchanged and mark nothing dirty.
        if (fluffyAssistantBeds.add(new WorldPos(world.method_27983(), canonical.method_10062()))) {
            markProtectedBedBindingsDirty();
        }
    }

    public void notifyFluffyAssistantBedDestroyed(class_3218 world, class_2338 brokenPos, class_2680 brokenState, class_1657 player) {
        // The canonical position comes from the broken state, because the block is already gone
        // from the world.
        class_2338 canonical = getCanonicalBedPos(brokenPos, brokenState);
        if (canonical == null) return;
        WorldPos destroyedBed = new WorldPos(world.method_27983(), canonical);
        // Beds never registered as fluffy keep their normal drops.
        if (!fluffyAssistantBeds.remove(destroyedBed)) return;
        markProtectedBedBindingsDirty();

        // The drop is left untouched when method_7337 holds for the breaking player. With a null
        // player the swap still happens.
        if (player != null && player.method_7337()) return;

        // Swap the freshly dropped vanilla bed item for the matching fluffy bed item.
        if (!ModBlocks.isFluffyAssistantBed(brokenState.method_26204()) && brokenState.method_26204() instanceof class_2244 brokenBed) {
            class_1792 vanillaBedItem = brokenState.method_26204().method_8389();
            class_1542 vanillaDrop = null;
            // The drop is matched as a live item entity of the vanilla bed item, at most 5 ticks
            // old and within 2.5 blocks. The first match is taken.
            for (class_1542 itemEntity : world.method_8390(class_1542.class, new class_238(canonical).method_1014(2.5D),
                    entity -> entity.method_5805() && entity.method_6985() <= 5 && entity.method_6983().method_31574(vanillaBedItem))) {
                vanillaDrop = itemEntity;
                break;
            }
            // Without a fluffy item for this bed colour, the vanilla drop stays.
            class_1792 specialBedItem = ModItems.getFluffyAssistantBed(brokenBed.method_9487());
            if (specialBedItem == null) return;
            class_1799 specialBed = new class_1799(specialBedItem);
            if (vanillaDrop != null) vanillaDrop.method_6979(specialBed);
            else dropStack(world, canonical, specialBed);
            return;
        }
    }

    private WorldPos updateAnimalAssistantBedBinding(MinecraftServer server, class_3218 world, class_1308 assistant,
                                                     ShopAssistantAssignment assignment) {
        UUID assistantUuid = assistant.method_5667();
        // Unlike the villager version, this continues after an invalidation, so a new bed can be
        // claimed in the same call.
        if (invalidatedAssistantBedBindings.remove(assistantUuid)) {
            protectedAssistantBeds.remove(assistantUuid);
            markProtectedBedBindingsDirty();
        }

        WorldPos assignedFlag = assignment == null ? null : assignment.flagPos;
        if (assignedFlag == null
                || !assignedFlag.dimension.equals(world.method_27983())
                || !flags.containsKey(assignedFlag)) {
            if (protectedAssistantBeds.remove(assistantUuid) != null) markProtectedBedBindingsDirty();
            return null;
        }
        // When out of range, the call returns null but keeps any existing binding.
        if (!isWithinHorizontalRange(assignedFlag.pos, assistant.method_24515(), 15)) return null;

        WorldPos existing = protectedAssistantBeds.get(assistantUuid);
        if (existing != null) {
            // The binding is dropped if the bed is missing, no longer fluffy, in another
            // dimension, or more than 15 blocks from the flag.
            if (isProtectedBedMissing(server, existing)
                    || !fluffyAssistantBeds.contains(existing)
                    || !existing.dimension.equals(assignedFlag.dimension)
                    || !isWithinHorizontalRange(assignedFlag.pos, existing.pos, 15)) {
                protectedAssistantBeds.remove(assistantUuid);
                markProtectedBedBindingsDirty();
            } else {
                // A valid binding is returned only when it lies in this world and is loaded.
                return existing.dimension.equals(world.method_27983()) && world.method_22340(existing.pos) ? existing : null;
            }
        }

        class_2338 bedPos = findNearestAvailableAnimalAssistantBed(world, assistantUuid, assignedFlag.pos);
        if (bedPos == null) return null;
        WorldPos claimedBed = new WorldPos(world.method_27983(), bedPos);
        protectedAssistantBeds.put(assistantUuid, claimedBed);
        markProtectedBedBindingsDirty();
        return claimedBed;
    }

    /**
     * The nearest fluffy bed to the flag by squared distance is chosen. It must be within 15
     * blocks, loaded, a bed in part field_12560 with field_9968 false, and not a player spawn bed
     * or another assistant's bed.
     */
    private class_2338 findNearestAvailableAnimalAssistantBed(class_3218 world, UUID assistantUuid, class_2338 flagPos) {
        class_2338 best = null;
        double bestDistanceSq = Double.MAX_VALUE;
        for (WorldPos candidateWorldPos : fluffyAssistantBeds) {
            if (!candidateWorldPos.dimension.equals(world.method_27983())) continue;
            class_2338 candidate = candidateWorldPos.pos;
            if (!isWithinHorizontalRange(flagPos, candidate, 15)) continue;
            if (!world.method_22340(candidate)) continue;
            class_2680 state = world.method_8320(candidate);
            if (!(state.method_26204() instanceof class_2244) || state.method_11654(class_2244.field_9967) != class_2742.field_12560
                    || state.method_11654(class_2244.field_9968)) {
                continue;
            }
            if (protectedPlayerBeds.containsValue(candidateWorldPos) || isAssistantBedReservedForOther(candidateWorldPos, assistantUuid)) continue;
            double distanceSq = candidate.method_10262(flagPos);
            if (distanceSq < bestDistanceSq) {
                best = candidate.method_10062();
                bestDistanceSq = distanceSq;
            }
        }
        return best;
    }

    private boolean isAssistantBedReservedForOther(WorldPos candidate, UUID assistantUuid) {
        for (Map.Entry<UUID, WorldPos> entry : protectedAssistantBeds.entrySet()) {
            if (!entry.getKey().equals(assistantUuid) && entry.getValue().equals(candidate)) return true;
        }
        return false;
    }

    private void tickProtectedBedBindings(MinecraftServer server) {
        // Online players are rebound first so that the missing-bed sweep below judges their
        // current spawn points.
        for (class_3222 player : server.method_3760().method_14571()) onPlayerSpawnPointChanged(player);

        List<UUID> invalidPlayerBeds = new ArrayList<>();
        Iterator<Map.Entry<UUID, WorldPos>> iterator = protectedPlayerBeds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, WorldPos> entry = iterator.next();
            if (isProtectedBedMissing(server, entry.getValue())) {
                invalidPlayerBeds.add(entry.getKey());
                iterator.remove();
            }
        }

        List<Map.Entry<UUID, WorldPos>> invalidAssistantBeds = new ArrayList<>();
        Iterator<Map.Entry<UUID, WorldPos>> assistantIterator = protectedAssistantBeds.entrySet().iterator();
        while (assistantIterator.hasNext()) {
            Map.Entry<UUID, WorldPos> entry = assistantIterator.next();
            if (isProtectedBedMissing(server, entry.getValue())) {
                // The key and value are copied into a standalone entry before the map entry is
                // removed through the iterator.
                invalidAssistantBeds.add(Map.entry(entry.getKey(), entry.getValue()));
                assistantIterator.remove();
            }
        }

        // Owners that are not loaded right now get their binding cleared once they come back.
        for (UUID playerUuid : invalidPlayerBeds) {
            if (server.method_3760().method_14602(playerUuid) == null) invalidatedPlayerBedBindings.add(playerUuid);
        }
        for (Map.Entry<UUID, WorldPos> entry : invalidAssistantBeds) {
            if (findVillager(server, entry.getKey()) == null) invalidatedAssistantBedBindings.add(entry.getKey());
        }
        boolean removedMissingFluffyBeds = fluffyAssistantBeds.removeIf(bed -> isProtectedBedMissing(server, bed));
        if (!invalidPlayerBeds.isEmpty() || !invalidAssistantBeds.isEmpty() || removedMissingFluffyBeds) {
            markProtectedBedBindingsDirty();
        }

        // Spawn points are reset only after the bindings are removed and marked dirty. A player
        // who went offline in between is still covered by the queue above.
        for (UUID playerUuid : invalidPlayerBeds) {
            class_3222 player = server.method_3760().method_14602(playerUuid);
            if (player != null) player.method_26284(class_1937.field_25179, null, 0.0F, false, false);
        }
        for (Map.Entry<UUID, WorldPos> entry : invalidAssistantBeds) {
            class_1646 villager = findVillager(server, entry.getKey());
            if (villager == null) continue;
            // Only shop assistants have their home forgotten. Any other villager found with that
            // UUID is left alone.
            if (isShopAssistant(villager)) forgetVillagerHome(villager);
        }
    }

    /**
     * Fluffy assistant beds and player spawn beds are protected from every villager, while a bed
     * bound to an assistant is protected only from villagers other than that assistant.
     */
    public boolean isBedProtectedFromVillager(class_3218 world, class_2338 candidatePos, UUID villagerUuid) {
        class_2338 bedPos = getCanonicalBedPos(world, candidatePos);
        if (bedPos == null) return false;

        WorldPos candidate = new WorldPos(world.method_27983(), bedPos);
        if (fluffyAssistantBeds.contains(candidate)) return true;
        if (protectedPlayerBeds.containsValue(candidate)) return true;
        for (Map.Entry<UUID, WorldPos> entry : protectedAssistantBeds.entrySet()) {
            if (!entry.getKey().equals(villagerUuid) && entry.getValue().equals(candidate)) return true;
        }
        return false;
    }
}
