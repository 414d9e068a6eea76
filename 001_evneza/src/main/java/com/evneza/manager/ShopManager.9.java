package com.evneza.manager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3989;
import net.minecraft.class_4019;
import net.minecraft.class_7923;

/**
 * Tracks shop flags, tables and customer state, and keeps legendary gourmet and assistant name
 * state in entity command tags so it can be rebuilt when the entity is loaded again.
 */
public class ShopManager {
    private final Map<WorldPos, Boolean> flags = new HashMap<>();
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<UUID, LegendaryGourmetAssignment> legendaryGourmetAssignments = new HashMap<>();
    /**
     * A trader's state tag is written only while it has entries in both this map and
     * legendaryGourmetDespawnAt.
     */
    private final Map<UUID, WorldPos> legendaryGourmetFlags = new HashMap<>();
    private final Map<UUID, Long> legendaryGourmetDespawnAt = new HashMap<>();
    private EvneZaPersistentState persistentState;
    private final Map<UUID, class_1799> animalMouthRewards = new HashMap<>();

    private record PersistedCustomerState(boolean animal, boolean eating, boolean leaving, boolean followAssistantMeal, int followMealTimer, WorldPos flagPos, WorldPos tablePos, class_2338 standPoint, int timer, class_1792 requestedFood, int claimedSlot, boolean specialOrder, boolean premiumSpecialOrder, boolean automaticRandomOrder, boolean framedRandomOrder, boolean speedFiveStarGuaranteed, boolean foxChefRollAttempted, boolean dogBrewerRollAttempted, String previousCustomName, boolean previousCustomNameVisible) {
    }

    /**
     * Phase holds "IDLE" or a LegendaryGourmetAssignment.State name; claimedSlot is -1 unless the
     * phase is EATING.
     */
    private record PersistedLegendaryState(WorldPos flagPos, long despawnAt, String phase, WorldPos tablePos, class_2338 standPoint, int timer, class_1792 requestedFood, int claimedSlot, boolean specialOrder, boolean premiumSpecialOrder, boolean automaticRandomOrder, boolean framedRandomOrder, boolean speedFiveStarGuaranteed) {
    }

    private final Map<UUID, VillagerReviewEffectState> villagerReviewEffects = new HashMap<>();
    private final Map<UUID, AnimalReviewEffectState> animalReviewEffects = new HashMap<>();
    private final Map<UUID, VillagerReviewEffectState> legendaryGourmetReviewEffects = new HashMap<>();

    /**
     * method_80 is called only when the persistent map actually held an entry for this UUID.
     */
    private void removePersistedAnimalReward(UUID uuid) {
        animalMouthRewards.remove(uuid);
        if (persistentState != null && persistentState.animalRewards.remove(uuid) != null) {
            persistentState.method_80();
        }
    }

    /**
     * A running review effect owns the entity's nameplate, so the name is restored only when no
     * effect is recorded for it.
     */
    private void clearInvalidCustomerState(class_1297 entity, PersistedCustomerState state) {
        clearCustomerStateTags(entity);
        if (entity instanceof class_1646 villager) {
            villager.method_5673(class_1304.field_6169, class_1799.field_8037);
            if (!villagerReviewEffects.containsKey(villager.method_5667())) {
                if (isShopAssistant(villager)) {
                    restoreVillagerBaseIdentity(villager);
                } else {
                    restoreCustomName(villager, state == null ? null : customNameFromPersistence(state.previousCustomName()), state != null && state.previousCustomNameVisible());
                }
            }
        } else if (entity instanceof class_1308 animal && isEligibleAnimal(animal)) {
            setAnimalWaitingPosture(animal, false);
            if (!animalReviewEffects.containsKey(animal.method_5667())) {
                restoreAnimalCustomerName(animal, state == null ? null : reviewPreviousNameFromPersistence(state.previousCustomName()), state != null && state.previousCustomNameVisible());
            }
        }
    }

    private String customNameForPersistence(class_2561 name) {
        return name == null ? null : name.getString();
    }

    private class_2561 customNameFromPersistence(String name) {
        return name == null ? null : class_2561.method_43470(name);
    }

    /**
     * Shop assistants never take the passed name directly. A real name is stored once, if none is
     * stored yet, and then the system name is shown hidden.
     */
    private void restoreCustomName(class_1297 entity, class_2561 name, boolean visible) {
        if (entity instanceof class_1646 villager && isShopAssistant(villager)) {
            if (readHumanAssistantCustomName(villager) == null && name != null && !isHumanAssistantTemporaryOrGeneratedName(name)) rememberHumanAssistantCustomName(villager, name);
            restoreHumanAssistantSystemName(villager);
            return;
        }
        entity.method_5665(name);
        entity.method_5880(name != null && visible);
    }

    // The custom name is kept in a single command tag as URL-safe Base64 text.
    public void rememberHumanAssistantCustomName(class_1646 assistant, class_2561 customName) {
        if (!isShopAssistant(assistant) || customName == null) return;
        String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(customName.getString().getBytes(StandardCharsets.UTF_8));
        // The loop runs over a copy so tags can be removed during iteration.
        for (String tag : new HashSet<>(assistant.method_5752())) {
            if (tag.startsWith("evneza.hn:")) assistant.method_5738(tag);
        }
        assistant.method_5780("evneza.hn:" + encoded);
    }

    /**
     * Tags that fail to decode or decode to blank text are skipped, and the next matching tag is
     * tried.
     */
    private class_2561 readHumanAssistantCustomName(class_1646 assistant) {
        for (String tag : assistant.method_5752()) {
            if (!tag.startsWith("evneza.hn:")) continue;
            try {
                String decoded = new String(Base64.getUrlDecoder().decode(tag.substring("evneza.hn:".length())), StandardCharsets.UTF_8);
                if (!decoded.isBlank()) return class_2561.method_43470(decoded);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    /**
     * The stored tag wins. Otherwise a non-generated current name is stored and used. Otherwise
     * the default assistant name is returned.
     */
    private class_2561 getHumanAssistantSystemNameForCapture(class_1646 assistant) {
        class_2561 savedName = readHumanAssistantCustomName(assistant);
        if (savedName != null) return savedName;
        class_2561 currentName = assistant.method_5797();
        if (currentName != null && !isHumanAssistantTemporaryOrGeneratedName(currentName)) {
            rememberHumanAssistantCustomName(assistant, currentName);
            return currentName;
        }
        return getDefaultHumanAssistantName(assistant);
    }

    /**
     * Order nameplates, review nameplates and the assistant's own default keys count as generated,
     * so they are never stored as the assistant's custom name.
     */
    private boolean isHumanAssistantTemporaryOrGeneratedName(class_2561 name) {
        if (name == null) return false;
        if (isStarReviewNameplate(name) || "\uD83C\uDF74\uD83C\uDF57".equals(name.getString())) return true;
        if (!(name.method_10851() instanceof class_2588 content)) return false;
        String key = content.method_11022();
        return key.startsWith("item.") ||
                key.startsWith("block.") ||
                key.equals("entity.evneza.shop_assistant") ||
                key.equals("entity.evneza.mini_shop_assistant") ||
                key.equals("entity.evneza.shop_assistant.status");
    }

    private class_2561 getDefaultHumanAssistantName(class_1646 assistant) {
        return class_2561.method_43471(ShopAssistantHelper.isMiniShopAssistant(assistant) ? "entity.evneza.mini_shop_assistant" : "entity.evneza.shop_assistant").method_27692(class_124.field_1054);
    }

    private void restoreHumanAssistantSystemName(class_1646 assistant) {
        if (ShopAssistantHelper.isMiniShopAssistant(assistant)) ShopAssistantHelper.markAsMiniShopAssistant(assistant);
        else ShopAssistantHelper.markAsShopAssistant(assistant);
        class_2561 restoredName = readHumanAssistantCustomName(assistant);
        if (restoredName == null) restoredName = getDefaultHumanAssistantName(assistant);
        assistant.method_5665(restoredName);
        assistant.method_5880(false);
    }

    /**
     * For non-assistants the current name is returned unchanged. For assistants, temporary
     * nameplates are replaced by the default name.
     */
    private class_2561 getAnimalAssistantSystemNameForCapture(class_1308 animal) {
        if (!isAnimalShopAssistant(animal)) return animal.method_5797();
        class_2561 currentName = animal.method_5797();
        if (currentName != null && !isAnimalAssistantTemporaryNameplate(currentName)) return currentName;
        return getDefaultAnimalAssistantName(animal);
    }

    /**
     * For assistants, a temporary nameplate reports as hidden, matching the default name that
     * replaces it.
     */
    private boolean getAnimalAssistantSystemNameVisibleForCapture(class_1308 animal) {
        if (!isAnimalShopAssistant(animal)) return animal.method_5807();
        class_2561 currentName = animal.method_5797();
        return currentName != null && !isAnimalAssistantTemporaryNameplate(currentName) && animal.method_5807();
    }

    private void restoreAnimalCustomerName(class_1308 animal, class_2561 previousName, boolean previousNameVisible) {
        if (!isAnimalShopAssistant(animal)) {
            restoreCustomName(animal, previousName, previousNameVisible);
            return;
        }
        restoreAnimalAssistantSystemName(animal, previousName, previousNameVisible);
    }

    /**
     * A missing or temporary previous name falls back to the default and is always hidden. The
     * default can be null for untagged animals, which also leaves the name hidden.
     */
    private void restoreAnimalAssistantSystemName(class_1308 animal, class_2561 previousName, boolean previousNameVisible) {
        if (animal instanceof class_1451 cat) ShopAssistantHelper.markAsCatShopAssistant(cat);
        else if (animal instanceof class_1493 dog) ShopAssistantHelper.markAsDogShopAssistant(dog);
        else if (animal instanceof class_4019 fox) ShopAssistantHelper.markAsFoxShopAssistant(fox);

        class_2561 restoredName = previousName;
        if (restoredName == null || isAnimalAssistantTemporaryNameplate(restoredName)) {
            restoredName = getDefaultAnimalAssistantName(animal);
            previousNameVisible = false;
        }
        animal.method_5665(restoredName);
        animal.method_5880(restoredName != null && previousNameVisible);
    }

    private class_2561 getDefaultAnimalAssistantName(class_1308 animal) {
        if (ShopAssistantHelper.isCatShopAssistant(animal)) return class_2561.method_43471("entity.evneza.cat_shop_assistant").method_27692(class_124.field_1054);
        if (ShopAssistantHelper.isDogShopAssistant(animal)) return class_2561.method_43471("entity.evneza.dog_shop_assistant").method_27692(class_124.field_1054);
        if (ShopAssistantHelper.isFoxShopAssistant(animal)) return class_2561.method_43471("entity.evneza.fox_shop_assistant").method_27692(class_124.field_1054);
        return animal.method_5797();
    }

    private boolean isAnimalAssistantTemporaryNameplate(class_2561 name) {
        if (name == null) return false;
        if (isStarReviewNameplate(name)) return true;
        if (name.method_10851() instanceof class_2588 content) {
            String key = content.method_11022();
            return key.startsWith("item.") || key.startsWith("block.");
        }
        return false;
    }

    private void clearAttractionRouteTags(class_1297 entity) {
        for (String tag : new HashSet<>(entity.method_5752())) {
            if (tag.startsWith("evneza.attraction_route:")) entity.method_5738(tag);
        }
    }

    private void clearCustomerStateTags(class_1297 entity) {
        for (String tag : new HashSet<>(entity.method_5752())) {
            if (tag.startsWith("evneza.customer_state:")) entity.method_5738(tag);
        }
    }

    /**
     * With no assignment the trader is saved as "IDLE" with timer 0 and slot -1.
     */
    private void syncLegendaryGourmetStateTag(class_3989 trader) {
        WorldPos flagPos = legendaryGourmetFlags.get(trader.method_5667());
        Long despawnAt = legendaryGourmetDespawnAt.get(trader.method_5667());
        if (flagPos == null || despawnAt == null) return;
        LegendaryGourmetAssignment assignment = legendaryGourmetAssignments.get(trader.method_5667());
        PersistedLegendaryState state = new PersistedLegendaryState(
                flagPos,
                despawnAt,
                assignment == null ? "IDLE" : assignment.state.name(),
                assignment == null ? null : assignment.tablePos,
                assignment == null ? null : assignment.standPoint,
                assignment == null ? 0 : assignment.timer,
                assignment == null ? null : assignment.requestedFood,
                assignment == null ? -1 : assignment.claimedSlot,
                assignment != null && assignment.specialOrder,
                assignment != null && assignment.premiumSpecialOrder,
                assignment != null && assignment.automaticRandomOrder,
                assignment != null && assignment.framedRandomOrder,
                assignment != null && assignment.speedFiveStarGuaranteed
        );
        syncLegendaryStateTag(trader, state);
    }

    /**
     * Only one matching tag is kept. Extra copies, including duplicates of the wanted tag, are
     * removed, and the tag is added only if absent.
     */
    private void syncLegendaryStateTag(class_1297 entity, PersistedLegendaryState state) {
        String wantedTag = "evneza.legendary_state:" + encodeLegendaryState(state);
        boolean alreadyPresent = false;
        for (String tag : new HashSet<>(entity.method_5752())) {
            if (!tag.startsWith("evneza.legendary_state:")) continue;
            if (tag.equals(wantedTag) && !alreadyPresent) {
                alreadyPresent = true;
                continue;
            }
            entity.method_5738(tag);
        }
        if (!alreadyPresent) entity.method_5780(wantedTag);
    }

    /**
     * The table, stand point and food keys are written only when set, and decode reads their
     * absence as null. URL-safe Base64 keeps the JSON text usable inside a single tag.
     */
    private String encodeLegendaryState(PersistedLegendaryState state) {
        JsonObject json = new JsonObject();
        writeWorldPos(json, "flag", state.flagPos());
        json.addProperty("despawnAt", state.despawnAt());
        json.addProperty("phase", state.phase());
        json.addProperty("timer", state.timer());
        json.addProperty("slot", state.claimedSlot());
        json.addProperty("special", state.specialOrder());
        json.addProperty("premiumSpecial", state.premiumSpecialOrder());
        json.addProperty("automaticRandom", state.automaticRandomOrder());
        json.addProperty("framedRandom", state.framedRandomOrder());
        json.addProperty("speedFiveStar", state.speedFiveStarGuaranteed());
        if (state.tablePos() != null) writeWorldPos(json, "table", state.tablePos());
        if (state.standPoint() != null) {
            json.addProperty("sx", state.standPoint().method_10263());
            json.addProperty("sy", state.standPoint().method_10264());
            json.addProperty("sz", state.standPoint().method_10260());
        }
        if (state.requestedFood() != null) json.addProperty("food", class_7923.field_41178.method_10221(state.requestedFood()).toString());
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns null on any malformed input: bad Base64 or JSON, a missing required key (phase,
     * flag, despawnAt, timer, slot), or an unknown phase name.
     */
    private PersistedLegendaryState decodeLegendaryState(String tag) {
        try {
            String encoded = tag.substring("evneza.legendary_state:".length());
            String rawJson = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(rawJson).getAsJsonObject();
            String phase = json.get("phase").getAsString();
            // valueOf is called only to reject unknown phase names by throwing.
            if (!"IDLE".equals(phase)) {
                LegendaryGourmetAssignment.State.valueOf(phase);
            }

            WorldPos tablePos = json.has("tableDim") ? readWorldPos(json, "table") : null;
            class_2338 standPoint = json.has("sx")
                    ? new class_2338(json.get("sx").getAsInt(), json.get("sy").getAsInt(), json.get("sz").getAsInt())
                    : null;

            class_1792 requestedFood = null;
            if (json.has("food")) {
                class_2960 foodId = new class_2960(json.get("food").getAsString());
                requestedFood = class_7923.field_41178.method_17966(foodId).orElse(null);
                // A food that no longer resolves in the registry, or is no longer orderable,
                // invalidates the whole state rather than just clearing the order.
                if (requestedFood == null || !TableUtil.isOrderableFood(TableUtil.createOrderStack(requestedFood))) {
                    return null;
                }
            }

            return new PersistedLegendaryState(
                    readWorldPos(json, "flag"),
                    json.get("despawnAt").getAsLong(),
                    phase,
                    tablePos,
                    standPoint,
                    Math.max(0, json.get("timer").getAsInt()),
                    requestedFood,
                    json.get("slot").getAsInt(),
                    json.has("special") && json.get("special").getAsBoolean(),
                    json.has("premiumSpecial")
                            ? json.get("premiumSpecial").getAsBoolean()
                            : (json.has("special") && json.get("special").getAsBoolean()),
                    json.has("automaticRandom") && json.get("automaticRandom").getAsBoolean(),
                    json.has("framedRandom") && json.get("framedRandom").getAsBoolean(),
                    json.has("speedFiveStar") && json.get("speedFiveStar").getAsBoolean())
            ;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * Only the first legendary state tag found is read. An invalid state removes all such tags
     * and, if requested, falls back to legacy recovery.
     */
    private void restoreLegendaryGourmetStateFromTag(class_3989 trader, class_3218 world, boolean recoverLegacyState) {
        String stateTag = null;
        for (String tag : trader.method_5752()) {
            if (tag.startsWith("evneza.legendary_state:")) {
                stateTag = tag;
                break;
            }
        }
        if (stateTag == null) {
            if (recoverLegacyState) recoverLegacyLegendaryGourmet(trader, world);
            return;
        }

        PersistedLegendaryState state = decodeLegendaryState(stateTag);
        if (!isValidLegendaryState(world, state)) {
            clearLegendaryStateTags(trader);
            if (recoverLegacyState) recoverLegacyLegendaryGourmet(trader, world);
            return;
        }

        UUID uuid = trader.method_5667();
        // The flag and despawn time are stored before any sync call, because
        // syncLegendaryGourmetStateTag writes nothing without both.
        legendaryGourmetFlags.put(uuid, state.flagPos());
        legendaryGourmetDespawnAt.put(uuid, state.despawnAt());
        // At least 1 and capped to int range. For example, despawnAt 1000 at world time 400 gives
        // 600.
        long remainingLifetime = Math.max(1L, state.despawnAt() - world.method_8532());
        trader.method_18013((int) Math.min(Integer.MAX_VALUE, remainingLifetime));
        applyLegendaryGourmetOffers(trader, world, false);

        // A running review effect cancels any saved assignment and keeps the trader's current
        // identity.
        if ("IDLE".equals(state.phase()) || legendaryGourmetReviewEffects.containsKey(uuid)) {
            if (!legendaryGourmetReviewEffects.containsKey(uuid)) applyLegendaryGourmetIdentity(trader);
            legendaryGourmetAssignments.remove(uuid);
            removeLegendaryGourmetGoal(trader);
            syncLegendaryGourmetStateTag(trader);
            return;
        }

        LegendaryGourmetAssignment.State phase = LegendaryGourmetAssignment.State.valueOf(state.phase());
        LegendaryGourmetAssignment assignment = new LegendaryGourmetAssignment(state.flagPos());
        assignment.state = phase;
        assignment.tablePos = state.tablePos();
        assignment.standPoint = state.standPoint();
        assignment.timer = state.timer();
        assignment.requestedFood = state.requestedFood();
        assignment.claimedSlot = state.claimedSlot();
        assignment.specialOrder = state.specialOrder();
        assignment.premiumSpecialOrder = state.premiumSpecialOrder();
        assignment.automaticRandomOrder = state.automaticRandomOrder();
        assignment.framedRandomOrder = state.framedRandomOrder();
        assignment.speedFiveStarGuaranteed = state.speedFiveStarGuaranteed();

        // WAITING_SLOT holds no table place, so it claims no seat.
        if (phase != LegendaryGourmetAssignment.State.WAITING_SLOT) {
            TableData table = tables.computeIfAbsent(state.tablePos(), TableData::new);
            activeTables.add(state.tablePos());
            int tableSlot = table.slotIndexOf(uuid);
            // A trader that is not yet seated takes a free place. If the table is full, it is sent
            // back to its flag instead.
            if (tableSlot < 0) {
                if (!table.occupy(uuid)) {
                    recoverLegendaryGourmetAtFlag(trader, state.flagPos(), state.despawnAt());
                    return;
                }
                tableSlot = table.slotIndexOf(uuid);
            }
            table.standPoints[tableSlot] = state.standPoint();
            if (phase == LegendaryGourmetAssignment.State.EATING) {
                // claimedSlot is within 0..2 here, because isValidLegendaryState checks that for
                // EATING.
                table.displayItemClaimed[state.claimedSlot()] = true;
            }
        }

        legendaryGourmetAssignments.put(uuid, assignment);
        ensureLegendaryGourmetGoal(trader);

        if (phase == LegendaryGourmetAssignment.State.WAITING_ITEM) {
            trader.method_5673(class_1304.field_6169, TableUtil.createOrderStack(state.requestedFood()));
            // Plain orders show the food name as a fixed nameplate. Special and automatic random
            // orders use the timed nameplate.
            if (!state.specialOrder() && !state.automaticRandomOrder()) {
                trader.method_5665(TableUtil.createOrderStack(state.requestedFood()).method_7964());
                trader.method_5880(true);
            } else {
                updateTimedOrderNameplate(trader, state.requestedFood(), state.timer(), state.specialOrder());
            }
        } else if (phase == LegendaryGourmetAssignment.State.EATING) {
            trader.method_5673(class_1304.field_6169, new class_1799(class_1802.field_22027));
            trader.method_5665(null);
            trader.method_5880(false);
        } else {
            applyLegendaryGourmetIdentity(trader);
        }

        // Rewrites the tag so it matches the state that was actually restored.
        syncLegendaryGourmetStateTag(trader);
    }

    /**
     * The flag must be in this world's dimension, still be registered in flags, and the despawn
     * time must lie in the future.
     */
    private boolean isValidLegendaryState(class_3218 world, PersistedLegendaryState state) {
        if (state == null || !state.flagPos().dimension.equals(world.method_27983())) return false;
        if (!flags.containsKey(state.flagPos())) return false;
        if (state.despawnAt() <= world.method_8532()) return false;
        if ("IDLE".equals(state.phase())) return true;

        LegendaryGourmetAssignment.State phase = LegendaryGourmetAssignment.State.valueOf(state.phase());
        if (phase == LegendaryGourmetAssignment.State.WAITING_SLOT) return true;

        if (state.tablePos() == null || state.standPoint() == null || !state.tablePos().dimension.equals(world.method_27983())) return false;
        if (!isValidTableForUse(world, state.tablePos().pos)) return false;
        // The table's method_10262 value against the flag must not exceed 225.0. The stand point's
        // value against the table's stand base must not exceed 4.0.
        if (state.tablePos().pos.method_10262(state.flagPos().pos) > 225.0) return false;
        if (state.standPoint().method_10262(TableUtil.getStandBasePos(world, state.tablePos().pos)) > 4.0) return false;
        if ((phase == LegendaryGourmetAssignment.State.WAITING_ITEM || phase == LegendaryGourmetAssignment.State.EATING) && state.requestedFood() == null) {
            return false;
        }
        // EATING requires a claimed display slot from 0 to 2. Every other phase requires -1.
        return phase == LegendaryGourmetAssignment.State.EATING ? state.claimedSlot() >= 0 && state.claimedSlot() < 3 : state.claimedSlot() == -1;
    }

    /**
     * Without an open flag nearby, only the identity is applied and no assignment is made.
     */
    private void recoverLegacyLegendaryGourmet(class_3989 trader, class_3218 world) {
        WorldPos flagPos = findNearestOpenFlag(world, trader.method_24515());
        if (flagPos == null) {
            applyLegendaryGourmetIdentity(trader);
            return;
        }
        int savedDespawnDelay = trader.method_18014();
        // A saved delay of zero or less falls back to 24000 ticks from the current world time.
        long despawnAt = world.method_8532() + (savedDespawnDelay > 0 ? savedDespawnDelay : 24000);
        recoverLegendaryGourmetAtFlag(trader, flagPos, despawnAt);
    }
}
