/*
 * Handles server-side right-clicks on traders, villagers and shop assistants, and advances
 * per-player and per-entity timers once per server tick. register hooks interact into
 * UseEntityCallback and onServerTick into END_SERVER_TICK; both share the static UUID-keyed maps
 * and serverTickCounter. interact tries, in order, feeding, petting, sitting and follow toggles,
 * and otherwise picks a random chatter line. showActionBarLine sends that line, stores a Refresh
 * that onServerTick re-sends until it expires, and pauses the recipe overlay for the same span,
 * which shouldPauseRecipeOverlay reports. beginAnimalAssistantPress uses the tick counter to tell
 * a held, repeating press from a fresh one.
 */
package com.evneza;

import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ShopManager;
import com.evneza.util.AdvancementHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1451;
import net.minecraft.class_1493;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_3989;
import net.minecraft.class_4019;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps no instance state: every field is static, so the registered instance and the tick callback
 * work on the same maps.
 */
public final class TraderChatterHandler implements UseEntityCallback {
    /**
     * Shared by chatter line picks and the purr sound pitch.
     */
    private static final Random RANDOM = new Random();
    /**
     * Used both as the Refresh lifetime and as the recipe overlay pause length, so the two end on
     * the same tick.
     */
    private static final int DISPLAY_DURATION_TICKS = 100;
    /**
     * Because ticksRemaining is decremented before this check, a 100-tick Refresh is re-sent at 80
     * and 40 remaining, then dropped at 0.
     */
    private static final int REFRESH_INTERVAL_TICKS = 40;
    /**
     * A press on the same assistant at most 6 ticks after the previous one counts as held; a gap
     * of 7 or more starts a new press.
     */
    private static final int ANIMAL_ASSISTANT_HOLD_REPEAT_GAP_TICKS = 6;
    /**
     * Pool used for class_3989 entities that ShopManager reports as the legendary gourmet; it
     * shares several keys with the regular trader pool.
     */
    private static final String[] LEGENDARY_TRADER_LINE_KEYS = {
        "evneza.trader.line3",
        "evneza.trader.line4",
        "evneza.trader.line5",
        "evneza.trader.line6",
        "evneza.trader.line7",
        "evneza.trader.line8",
        "evneza.trader.line9",
        "evneza.trader.line10",
        "evneza.trader.line11",
        "evneza.legendary_gourmet.line1",
        "evneza.legendary_gourmet.line2",
        "evneza.legendary_gourmet.line3",
        "evneza.legendary_gourmet.line4",
        "evneza.legendary_gourmet.line5",
        "evneza.trader.line20",
        "evneza.trader.line21",
        "evneza.trader.line22"
    };
    /**
     * Pool for class_3989 entities that are not the legendary gourmet; one key is picked uniformly
     * at random per chatter.
     */
    private static final String[] REGULAR_TRADER_LINE_KEYS = {
        "evneza.trader.line1",
        "evneza.trader.line2",
        "evneza.trader.line3",
        "evneza.trader.line4",
        "evneza.trader.line5",
        "evneza.trader.line6",
        "evneza.trader.line7",
        "evneza.trader.line8",
        "evneza.trader.line9",
        "evneza.trader.line10",
        "evneza.trader.line11",
        "evneza.trader.line12",
        "evneza.trader.line13",
        "evneza.trader.line14",
        "evneza.trader.line18",
        "evneza.trader.line19",
        "evneza.trader.line20",
        "evneza.trader.line21",
        "evneza.trader.line22"
        ,
        "evneza.trader.line24"
    };
    /**
     * Pool for class_1646 entities that are not shop assistants.
     */
    private static final String[] VILLAGER_LINE_KEYS = {
        "evneza.villager.line1",
        "evneza.villager.line2",
        "evneza.villager.line3",
        "evneza.villager.line4",
        "evneza.villager.line5",
        "evneza.villager.line6",
        "evneza.villager.line7",
        "evneza.villager.line8",
        "evneza.villager.line9",
        "evneza.villager.line10",
        "evneza.villager.line11",
        "evneza.villager.line12",
        "evneza.villager.line13",
        "evneza.villager.line14",
        "evneza.villager.line15",
        "evneza.villager.line16",
        "evneza.villager.line17",
        "evneza.villager.line18",
        "evneza.villager.line19"
    };
    /**
     * Pool for class_1646 shop assistants that ShopAssistantHelper does not report as mini.
     */
    private static final String[] ASSISTANT_LINE_KEYS = {
        "evneza.assistant.line1",
        "evneza.assistant.line2",
        "evneza.assistant.line3",
        "evneza.assistant.line4",
        "evneza.assistant.line5",
        "evneza.assistant.line6",
        "evneza.assistant.line7",
        "evneza.assistant.line8",
        "evneza.assistant.line9",
        "evneza.assistant.line10",
        "evneza.assistant.line11",
        "evneza.assistant.line12",
        "evneza.assistant.line13",
        "evneza.assistant.line14",
        "evneza.assistant.line15",
        "evneza.assistant.line16",
        "evneza.assistant.line17"
    };
    /**
     * Pool for class_1646 shop assistants that ShopAssistantHelper reports as mini.
     */
    private static final String[] MINI_ASSISTANT_LINE_KEYS = {
        "evneza.mini_assistant.line1",
        "evneza.mini_assistant.line2",
        "evneza.mini_assistant.line3",
        "evneza.mini_assistant.line4",
        "evneza.mini_assistant.line5",
        "evneza.mini_assistant.line6",
        "evneza.mini_assistant.line7",
        "evneza.mini_assistant.line8",
        "evneza.mini_assistant.line9",
        "evneza.mini_assistant.line10",
        "evneza.mini_assistant.line11"
    };
    private static final String[] CAT_ASSISTANT_LINE_KEYS = {
        "evneza.cat_assistant.line1",
        "evneza.cat_assistant.line2",
        "evneza.cat_assistant.line3",
        "evneza.cat_assistant.line4",
        "evneza.cat_assistant.line5",
        "evneza.cat_assistant.line6",
        "evneza.cat_assistant.line7"
    };
    private static final String[] DOG_ASSISTANT_LINE_KEYS = {
        "evneza.dog_assistant.line1",
        "evneza.dog_assistant.line2",
        "evneza.dog_assistant.line3",
        "evneza.dog_assistant.line4"
    };
    private static final String[] FOX_ASSISTANT_LINE_KEYS = {
        "evneza.fox_assistant.line1",
        "evneza.fox_assistant.line2",
        "evneza.fox_assistant.line3",
        "evneza.fox_assistant.line4",
        "evneza.fox_assistant.line5"
    };

    /**
     * Line to re-send and its countdown; onServerTick mutates the object in place instead of
     * replacing the map entry.
     */
    private static final class Refresh {
        class_2561 text;
        int ticksRemaining;
    }

    /**
     * At most one Refresh per player UUID, so a newer line replaces the older one and restarts its
     * countdown.
     */
    private static final Map<UUID, Refresh> activeRefresh = new HashMap<>();
    /**
     * Remaining pause ticks per player UUID; entries are removed once they count down to zero.
     */
    private static final Map<UUID, Integer> overlayPauseTicks = new HashMap<>();
    /**
     * Keyed by entity UUID rather than player UUID; onServerTick searches every world for that
     * entity each tick.
     */
    private static final Map<UUID, Integer> catPurrTicks = new HashMap<>();
    /**
     * One press record per player UUID, remembering only the most recent assistant pressed.
     */
    private static final Map<UUID, AnimalAssistantPress> animalAssistantPresses = new HashMap<>();
    /**
     * Counts END_SERVER_TICK callbacks and is the only clock used for press gaps and press expiry.
     */
    private static int serverTickCounter;

    private static final class AnimalAssistantPress {
        UUID assistantUuid;
        int lastInteractionTick;
    }

    /**
     * Call once; a second call would register a second handler and advance every countdown twice
     * per tick.
     */
    public static void register() {
        UseEntityCallback.EVENT.register(new TraderChatterHandler());
        ServerTickEvents.END_SERVER_TICK.register(TraderChatterHandler::onServerTick);
    }

    @Override
    public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult) {
        // Holding class_1802.field_8448 skips all chatter and animal logic on both sides; on the
        // server it only records a stack custom name for a class_1646 shop assistant.
        if (player.method_5998(hand).method_31574(class_1802.field_8448)) {
            if (!world.field_9236 && entity instanceof class_1646 villager && ShopManager.INSTANCE.isShopAssistant(villager)) {
                class_2561 customName = player.method_5998(hand).method_7938() ? player.method_5998(hand).method_7964() : null;
                if (customName != null) {
                    ShopManager.INSTANCE.rememberHumanAssistantCustomName(villager, customName);
                }
            }
            return class_1269.field_5811;
        }

        boolean isAnimalAssistant = ShopAssistantHelper.isCatShopAssistant(entity)
                || ShopAssistantHelper.isDogShopAssistant(entity)
                || ShopAssistantHelper.isFoxShopAssistant(entity);
        // Follow toggling needs player.method_5715() and a class_1308 that is either a ShopManager
        // assistant or a cat, dog or fox assistant.
        boolean assistantFollowInteraction = player.method_5715()
                && entity instanceof class_1308
                && (ShopManager.INSTANCE.isShopAssistant(entity) || isAnimalAssistant);
        // Covers only class_1451 cat and class_1493 dog assistants with an empty hand; fox
        // assistants appear only in animalAssistantEmptyHand.
        boolean animalAssistantSitInteraction = !player.method_5715()
                && player.method_5998(hand).method_7960()
                && ((entity instanceof class_1451 && ShopAssistantHelper.isCatShopAssistant(entity))
                || (entity instanceof class_1493 && ShopAssistantHelper.isDogShopAssistant(entity)));
        boolean animalAssistantEmptyHand = isAnimalAssistant
                && !player.method_5715()
                && player.method_5998(hand).method_7960();

        // On the world.field_9236 side nothing is changed: the result is field_5812 exactly for
        // the cases the server branch may consume, field_5811 otherwise.
        if (world.field_9236) {
            return assistantFollowInteraction || animalAssistantSitInteraction || animalAssistantEmptyHand ? class_1269.field_5812 : class_1269.field_5811;
        }

        // A player that is not a class_3222 on this side falls through to field_5811.
        if (player instanceof class_3222 serverPlayer) {
            // The three feeding checks run first and need method_5715() false, so a successful
            // feed wins over every petting, sitting or chatter path.
            if (entity instanceof class_1451 cat
                    && ShopAssistantHelper.isCatShopAssistant(cat)
                    && !player.method_5715()
                    && ShopManager.INSTANCE.tryFeedBeggingCatAssistant(serverPlayer, cat, hand)) {
                return class_1269.field_5812;
            }
            if (entity instanceof class_1493 dog
                    && ShopAssistantHelper.isDogShopAssistant(dog)
                    && !player.method_5715()
                    && ShopManager.INSTANCE.tryFeedWaitingDogAssistant(serverPlayer, dog, hand)) {
                return class_1269.field_5812;
            }
            if (entity instanceof class_4019 fox
                    && ShopAssistantHelper.isFoxShopAssistant(fox)
                    && !player.method_5715()
                    && ShopManager.INSTANCE.tryFeedWaitingFoxAssistant(serverPlayer, fox, hand)) {
                return class_1269.field_5812;
            }
            // beginAnimalAssistantPress runs only for empty-hand clicks because of
            // short-circuiting, and returns true for a fresh press. Example: clicks at ticks 100
            // and 104 on the same fox give a held press at 104; a click at 112 is fresh again.
            boolean animalAssistantHoldInteraction = animalAssistantEmptyHand
                    && !beginAnimalAssistantPress(serverPlayer, entity);
            // Held presses are offered to petting first.
            if (animalAssistantHoldInteraction && entity instanceof class_1308 petAnimal
                    && ShopManager.INSTANCE.tryPetAnimalAssistant(serverPlayer, petAnimal, hand)) {
                return class_1269.field_5812;
            }
            // Sleeping-fox petting is tried only on a fresh empty-hand press.
            if (!animalAssistantHoldInteraction
                    && entity instanceof class_4019 sleepingFox
                    && ShopAssistantHelper.isFoxShopAssistant(sleepingFox)
                    && animalAssistantEmptyHand
                    && ShopManager.INSTANCE.tryPetSleepingFoxAssistant(serverPlayer, sleepingFox, hand)) {
                return class_1269.field_5812;
            }
            // Offered for any class_1308, not just assistants; ShopManager decides whether a feed
            // happens.
            if (entity instanceof class_1308 feedAnimal
                    && ShopManager.INSTANCE.tryFeedAnimalAssistant(serverPlayer, feedAnimal, hand)) {
                return class_1269.field_5812;
            }
            // A fresh empty-hand press that nothing above consumed toggles sitting.
            if (animalAssistantEmptyHand && !animalAssistantHoldInteraction
                    && entity instanceof class_1308 sitAnimal
                    && ShopManager.INSTANCE.tryToggleAnimalAssistantSitting(serverPlayer, sitAnimal, hand)) {
                return class_1269.field_5812;
            }
            // A held press that petting did not consume still returns field_5812, so no chatter
            // line is shown while holding.
            if (animalAssistantHoldInteraction) {
                return class_1269.field_5812;
            }
            class_2561 line;
            if (assistantFollowInteraction && entity instanceof class_1308 assistant) {
                ShopManager.AssistantFollowToggleResult result = ShopManager.INSTANCE.toggleAssistantFollow(serverPlayer, assistant);
                // UNCHANGED returns without sending a line.
                if (result == ShopManager.AssistantFollowToggleResult.UNCHANGED) {
                    return class_1269.field_5812;
                }
                boolean starting = result == ShopManager.AssistantFollowToggleResult.STARTING;
                String followLineKey;
                // The type checks run in order cat, dog, fox, mini; anything else gets the generic
                // assistant keys.
                if (ShopAssistantHelper.isCatShopAssistant(assistant)) {
                    followLineKey = starting ? "evneza.cat_assistant.follow.start" : "evneza.cat_assistant.follow.stop";
                } else if (ShopAssistantHelper.isDogShopAssistant(assistant)) {
                    followLineKey = starting ? "evneza.dog_assistant.follow.start" : "evneza.dog_assistant.follow.stop";
                } else if (ShopAssistantHelper.isFoxShopAssistant(assistant)) {
                    followLineKey = starting ? "evneza.fox_assistant.follow.start" : "evneza.fox_assistant.follow.stop";
                } else if (ShopAssistantHelper.isMiniShopAssistant(assistant)) {
                    followLineKey = starting ? "evneza.mini_assistant.follow.start" : "evneza.mini_assistant.follow.stop";
                } else {
                    followLineKey = starting ? "evneza.assistant.follow.start" : "evneza.assistant.follow.stop";
                }
                line = class_2561.method_43471(followLineKey);
            } else {
                String[] pool;
                if (entity instanceof class_3989) {
                    // The advancement grant runs on every chatter with the legendary gourmet;
                    // AdvancementHelper handles repeats.
                    if (ShopManager.INSTANCE.isLegendaryGourmet(entity)) {
                        pool = LEGENDARY_TRADER_LINE_KEYS;
                        AdvancementHelper.grant(serverPlayer, "legendary_visit");
                    } else {
                        pool = REGULAR_TRADER_LINE_KEYS;
                    }
                } else if (isAnimalAssistant) {
                    return class_1269.field_5812;
                } else if (entity instanceof class_1646) {
                    pool = ShopManager.INSTANCE.isShopAssistant(entity)
                            ? (ShopAssistantHelper.isMiniShopAssistant(entity)
                                ? MINI_ASSISTANT_LINE_KEYS
                                : ASSISTANT_LINE_KEYS)
                            : VILLAGER_LINE_KEYS;
                } else {
                    // Any other entity is left untouched and passes.
                    return class_1269.field_5811;
                }
                // Index is uniform in 0..pool.length-1; every pool above is non-empty.
                line = class_2561.method_43471(pool[RANDOM.nextInt(pool.length)]);
            }
            showActionBarLine(serverPlayer, line);
            // Follow toggles consume the click; chatter lines return field_5811 even after the
            // line is shown.
            return assistantFollowInteraction ? class_1269.field_5812 : class_1269.field_5811;
        }

        return class_1269.field_5811;
    }

    /**
     * Keeps the larger of the stored and requested pause. Example: stored 30 with request 100
     * becomes 100; stored 150 with request 100 stays 150. A null player or a non-positive tick
     * count is ignored.
     */
    public static void pauseRecipeOverlay(class_3222 player, int ticks) {
        if (player == null || ticks <= 0) {
            return;
        }
        overlayPauseTicks.put(
                player.method_5667(),
                Math.max(overlayPauseTicks.getOrDefault(player.method_5667(), 0), ticks));
    }

    /**
     * True while a positive countdown exists for the player; expired entries are removed, so a
     * missing entry reads as 0.
     */
    public static boolean shouldPauseRecipeOverlay(class_3222 player) {
        return player != null && overlayPauseTicks.getOrDefault(player.method_5667(), 0) > 0;
    }

    /**
     * Sends the line right away, then records a Refresh for onServerTick; the overlay pause is
     * raised to at least 100 ticks first.
     */
    public static void showActionBarLine(class_3222 player, class_2561 line) {
        pauseRecipeOverlay(player, DISPLAY_DURATION_TICKS);
        player.method_7353(line, true);
        Refresh refresh = new Refresh();
        refresh.text = line;
        refresh.ticksRemaining = DISPLAY_DURATION_TICKS;
        activeRefresh.put(player.method_5667(), refresh);
    }

    private static void onServerTick(MinecraftServer server) {
        // Incremented before any check, so a press recorded during the previous tick sees a gap of
        // at least 1.
        serverTickCounter++;
        // Drops press records older than 20 ticks, or whose player the server's player list no
        // longer finds by UUID.
        animalAssistantPresses.entrySet().removeIf(entry ->
                serverTickCounter - entry.getValue().lastInteractionTick > 20
                        || server.method_3760().method_14602(entry.getKey()) == null);

        // Purr countdown: an entry is removed when its entity is not found in any world, is not a
        // class_1451, or reaches 0. Example: starting at 60, the sound plays at remaining 40 and
        // 20, and the entry is removed on the 60th tick.
        if (!catPurrTicks.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> it = catPurrTicks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> entry = it.next();
                int remaining = entry.getValue() - 1;
                class_1297 cat = null;
                for (class_3218 world : server.method_3738()) {
                    cat = world.method_14190(entry.getKey());
                    if (cat != null) {
                        break;
                    }
                }
                if (cat instanceof class_1451 && remaining > 0) {
                    if (remaining % 20 == 0) {
                        // Plays at volume 0.75 with pitch randomised between 0.95 and 1.05.
                        cat.method_37908().method_8396(
                                null,
                                cat.method_24515(),
                                class_3417.field_14741,
                                class_3419.field_15254,
                                0.75f,
                                0.95f + RANDOM.nextFloat() * 0.1f);
                    }
                    entry.setValue(remaining);
                } else {
                    it.remove();
                }
            }
        }

        // A pause stored as 100 stays positive for 99 tick callbacks and is removed on the 100th.
        if (!overlayPauseTicks.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> it = overlayPauseTicks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> entry = it.next();
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    it.remove();
                } else {
                    entry.setValue(remaining);
                }
            }
        }

        // Returns only after the press, purr and pause maps have already been updated for this
        // tick.
        if (activeRefresh.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, Refresh>> it = activeRefresh.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Refresh> entry = it.next();
            Refresh refresh = entry.getValue();
            // Decremented before the expiry check, so a Refresh set to 100 lasts 99 further ticks.
            refresh.ticksRemaining--;
            if (refresh.ticksRemaining <= 0) {
                it.remove();
                continue;
            }
            // The player is looked up only on re-send ticks, so an entry for a player who left
            // stays until the next multiple of 40 or until it expires.
            if (refresh.ticksRemaining % REFRESH_INTERVAL_TICKS == 0) {
                class_3222 player = server.method_3760().method_14602(entry.getKey());
                if (player != null) {
                    player.method_7353(refresh.text, true);
                } else {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns true when there is no record, the assistant differs, or more than 6 ticks have
     * passed. The record is updated on every call, so presses 5 ticks apart keep chaining as one
     * held press however long it goes on.
     */
    private static boolean beginAnimalAssistantPress(class_3222 player, class_1297 assistant) {
        AnimalAssistantPress press = animalAssistantPresses.get(player.method_5667());
        boolean newPress = press == null
                || !assistant.method_5667().equals(press.assistantUuid)
                || serverTickCounter - press.lastInteractionTick > ANIMAL_ASSISTANT_HOLD_REPEAT_GAP_TICKS;
        if (press == null) {
            press = new AnimalAssistantPress();
            animalAssistantPresses.put(player.method_5667(), press);
        }
        press.assistantUuid = assistant.method_5667();
        press.lastInteractionTick = serverTickCounter;
        return newPress;
    }
}
