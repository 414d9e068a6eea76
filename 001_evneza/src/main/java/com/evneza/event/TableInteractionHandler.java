/*
 * Routes player clicks on shop tables and shop banners, and runs a hold-to-eat loop for food set
 * out on tables. A server-side use with a food item spawns a floating display entity and records
 * it in the table's parallel slot arrays. An empty-handed attack releases the first reclaimable
 * slot as a normal drop, and a use on a banner registers it or toggles its open or wandering
 * state. Eating is driven by input packets handled on the server thread: handleTableEatInput
 * records an active target, startPendingEat queues a countdown, and serverTick advances it,
 * consumes the food at zero and restarts eating while use is still held. Three static maps keyed
 * by player UUID hold this shared state, and resetForServerStart empties them.
 */
package com.evneza.event;

import com.evneza.TraderChatterHandler;
import com.evneza.block.ModBlocks;
import com.evneza.item.HotFoodHelper;
import com.evneza.manager.PlayerMealRewardManager;
import com.evneza.manager.ShopManager;
import com.evneza.manager.TableData;
import com.evneza.network.TableEatInputPayload;
import com.evneza.util.AdvancementHelper;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_2398;
import net.minecraft.class_2510;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4174;
import net.minecraft.server.MinecraftServer;

/**
 * Handles right-clicking with food on a shop table → place display item.
 * Handles right-clicking the shop flag block → register / toggle open/closed / toggle wandering.
 * Handles left-clicking an item on a table → pick it up (reclaim).
 */
public class TableInteractionHandler implements UseBlockCallback, AttackBlockCallback {

    /**
     * Length of one meal's countdown. serverTick lowers ticksLeft once per tick, so the food is
     * consumed on the 24th tick, and a chewing or sipping sound plays whenever the new value is
     * 20, 16, 12, 8 or 4.
     */
    private static final int PLAYER_EAT_DURATION_TICKS = 24;
    /**
     * Cooldown set after a finished meal. While it is above zero the restart pass in serverTick
     * skips the player, so holding use does not start the next item on the very next tick.
     */
    private static final int POST_MEAL_MESSAGE_GRACE_TICKS = 50;
    /**
     * Heat thresholds for playerFreshRewardBonus: at least 400 remaining heat ticks gives 2 bonus
     * steps, at least 200 gives 1, and anything lower gives 0.
     */
    private static final int FRESH_PLAYER_REWARD_BONUS_ONE_STEP_HEAT_TICKS = 200;
    private static final int FRESH_PLAYER_REWARD_BONUS_TWO_STEP_HEAT_TICKS = 400;
    /**
     * Cooldown set when the not-hungry message is shown. It stops the restart pass from calling
     * startPendingEat, and so from resending the message, on every tick.
     */
    private static final int NOT_HUNGRY_MESSAGE_COOLDOWN_TICKS = 30;
    /**
     * The meal countdown in progress for each player. Being keyed by UUID, a player has at most
     * one queued meal at a time.
     */
    private static final Map<java.util.UUID, PendingTableEat> PENDING_TABLE_EATS = new HashMap<>();
    /**
     * The canonical table each player is holding use on. The entry outlives a single meal so
     * serverTick can start the next one, and it is removed when input stops or a range, dimension
     * or validity check fails.
     */
    private static final Map<java.util.UUID, WorldPos> ACTIVE_TABLE_EAT_TARGETS = new HashMap<>();
    /**
     * Ticks left before the restart pass may try again for a player. Values are counted down by
     * tickRetryCooldowns, and an entry is removed once it reaches zero.
     */
    private static final Map<java.util.UUID, Integer> TABLE_EAT_RETRY_COOLDOWNS = new HashMap<>();

    /**
     * One queued meal. expectedStack is a copy of the food taken when the countdown began, so
     * serverTick can cancel if the slot's contents change. ticksLeft counts down to zero.
     */
    private record PendingTableEat(WorldPos tablePos, int slot, class_1799 expectedStack, int ticksLeft) {}

    /**
     * The receiver reads a boolean and then a block position, an order that must match how the
     * payload is written. The work is handed to server.execute so it runs on the server thread
     * alongside serverTick, which reads and writes the same maps.
     */
    public static void registerNetworking() {
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                TableEatInputPayload.ID,
                (server, player, handler, buf, responseSender) -> {
                    boolean holdingUse = buf.readBoolean();
                    class_2338 tablePos = buf.method_10811();
                    server.execute(() -> handleTableEatInput(player, holdingUse, tablePos));
                });
    }

    /**
     * Drops every pending meal, active target and cooldown, so UUIDs and positions from an earlier
     * server run cannot start or cancel meals in the new one.
     */
    public static void resetForServerStart() {
        PENDING_TABLE_EATS.clear();
        ACTIVE_TABLE_EAT_TARGETS.clear();
        TABLE_EAT_RETRY_COOLDOWNS.clear();
    }

    /**
     * Server-side order matters. The structure-placement notice runs first, before any check can
     * return, so it fires for any clicked block. A banner is handled next, before table
     * resolution, and only then is food placed. field_5812 claims the use, while field_5811 lets
     * normal handling continue.
     */
    @Override
    public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
        // On client: return SUCCESS for empty-handed use on tables we handle.
        if (world.field_9236) {
            // The client has no TableData, so it claims any empty-handed main-hand use on a block
            // that TableUtil resolves to a table. The server decides separately whether there is
            // food to take.
            if (hand == class_1268.field_5808 && player.method_5998(hand).method_7960()
                    && TableUtil.getCanonicalTablePos(world, hitResult.method_17777()) != null) {
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        }
        // Only the main-hand call is handled; the off-hand call passes through untouched.
        if (hand != class_1268.field_5808) return class_1269.field_5811;

        class_3218 serverWorld = (class_3218) world;
        class_2338 pos = hitResult.method_17777();
        class_2680 state = serverWorld.method_8320(pos);
        class_1799 usedStack = player.method_5998(hand);

        // Holding one of the listed interior block kinds or a menu barrel tells ShopManager that a
        // block may go on the neighbouring position at the clicked face. The use is not claimed
        // here, so the normal placement still happens.
        if (usedStack.method_7909() instanceof class_1747 blockItem) {
            class_2248 usedBlock = blockItem.method_7711();
            boolean interiorShopBlock = usedBlock instanceof class_2354
                    || TableUtil.isWoodenPressurePlate(usedBlock.method_9564())
                    || usedBlock instanceof class_2510;
            boolean barrel = ModBlocks.isMenuBarrel(usedBlock);
            if (interiorShopBlock || barrel) {
                ShopManager.INSTANCE.notifyPotentialShopStructurePlacement(
                        serverWorld,
                        pos.method_10093(hitResult.method_17780()),
                        interiorShopBlock,
                        barrel);
            }
        }

        // ── Handle shop flag interaction ───────────────────────
        if (ModBlocks.isShopBanner(state.method_26204())) {
                // Open banner blocks map to field_7942 and closed ones to field_7947.
                // handleFlagInteract only tests for field_7942, so the colour serves purely as an
                // open or closed marker.
                class_1767 currentColor = ModBlocks.isOpenShopBanner(state.method_26204())
                    ? class_1767.field_7942 : class_1767.field_7947;
            return handleFlagInteract(player, serverWorld, pos, state, currentColor);
        }

        // Any clicked part of a table resolves to one canonical position, and every slot is keyed
        // there. A null result means the block is not a usable table, so the click passes.
        class_2338 canonicalTablePos = ShopManager.INSTANCE.getCanonicalTablePosForUse(serverWorld, pos);
        if (canonicalTablePos == null) return class_1269.field_5811;
        pos = canonicalTablePos;

        // ── Handle table interaction ───────────────────────────
        TableData table = ShopManager.INSTANCE.getOrCreateTable(serverWorld, pos);

        // Empty main hand: claim the use only if there is food on the table to eat
        class_1799 handStack = player.method_5998(hand);
        // An empty hand only claims the click when a slot holds food. Eating itself is not started
        // here; it comes from the input packets handled in handleTableEatInput.
        if (handStack.method_7960()) {
            return table.findReclaimableFoodSlot() >= 0 ? class_1269.field_5812 : class_1269.field_5811;
        }

        // Only accept food or drink items (creative places a fresh single copy)
        if (!TableUtil.isTablePlaceableFoodOrDrink(handStack)) return class_1269.field_5811;

        // Takes the first free slot. A negative result means every slot is in use, and the food
        // stays in the player's hand.
        int slot = table.findEmptyFoodSlot();
        if (slot < 0) return class_1269.field_5811; // full

        // Removes any order preview on the chosen slot before real food is displayed there.
        ShopManager.INSTANCE.clearOrderPreviewForSlot(serverWorld, table, slot);

        // In creative mode the held stack is left untouched: a single copy is made with its old
        // heat data cleared and is re-marked as freshly prepared. Otherwise splitOneForServing
        // takes one item from the hand. An empty result passes without spawning anything.
        class_1799 toPlace;
        if (player.method_7337()) {
            HotFoodHelper.clearHeatData(handStack);
            toPlace = handStack.method_7972();
            toPlace.method_7939(1);
            HotFoodHelper.markFreshlyPrepared(toPlace, serverWorld);
        } else {
            toPlace = HotFoodHelper.splitOneForServing(handStack, serverWorld);
        }
        if (toPlace.method_7960()) return class_1269.field_5811;

        // The slot offsets are relative to the table's block centre, which is why 0.5 is added to
        // the block coordinates below.
        double offsetX = TableUtil.getFoodSlotOffsetX(serverWorld, pos, slot);
        double offsetZ = TableUtil.getFoodSlotOffsetZ(serverWorld, pos, slot);

        class_1542 itemEntity = new class_1542(
                serverWorld,
                pos.method_10263() + 0.5 + offsetX,
                TableUtil.getFoodDisplayY(serverWorld, pos),
                pos.method_10260() + 0.5 + offsetZ,
                toPlace);
        itemEntity.method_6982(32767);
        itemEntity.method_18800(0, 0, 0);
        itemEntity.method_5875(true); // floats in place like a display item
        // The name carries the canonical table coordinates, e.g. "evneza_table_food:10,64,-3".
        itemEntity.method_5780("evneza_table_food:" + pos.method_10263()
                + "," + pos.method_10264() + "," + pos.method_10260());

        // The entity is spawned before its UUID is stored. That UUID is how the eat and release
        // paths find this entity again and remove it.
        serverWorld.method_8649(itemEntity);

        // The four slot arrays are parallel: entity UUID, a separate copy of the stack, placer
        // UUID and claimed flag. The eat and release paths reset all four together.
        table.displayItemUuids[slot] = itemEntity.method_5667();
        table.displayItemStacks[slot] = toPlace.method_7972();
        table.displayItemPlacedBy[slot] = player.method_5667();
        table.displayItemClaimed[slot] = false;

        // Only food that still has heat left and is not cold-plated produces steam.
        spawnHotFoodSteamBurst(serverWorld, pos, slot, toPlace);

        // Sound feedback
        serverWorld.method_8396(null, pos, class_3417.field_15197, class_3419.field_15248, 0.5F, 1.4F);

        return class_1269.field_5812;
    }

    /**
     * Particle count scales with the share of heat left, capped at 1, with at least one particle.
     * Example: with half of HOT_FOOD_DURATION_TICKS left, the ratio is 0.5, so food gives round(6)
     * = 6 particles with spread 0.065, and a drink gives 5.
     */
    private static void spawnHotFoodSteamBurst(class_3218 world, class_2338 tablePos, int slot, class_1799 stack) {
        int remaining = HotFoodHelper.getRemainingHeatTicks(stack, world);
        if (remaining <= 0 || HotFoodHelper.isColdPlatedFood(stack)) {
            return;
        }

        double x = tablePos.method_10263() + 0.5 + TableUtil.getFoodSlotOffsetX(world, tablePos, slot);
        // Particles start 0.28 above the height used for the display item.
        double y = TableUtil.getFoodDisplayY(world, tablePos) + 0.28;
        double z = tablePos.method_10260() + 0.5 + TableUtil.getFoodSlotOffsetZ(world, tablePos, slot);
        float ratio = Math.min(1.0F, remaining / (float) HotFoodHelper.HOT_FOOD_DURATION_TICKS);

        if (HotFoodHelper.isDrink(stack)) {
            int count = Math.max(1, Math.round(10 * ratio));
            world.method_14199(class_2398.field_29642, x, y, z, count, 0.12, 0.05, 0.12, 0.01);
        } else {
            int count = Math.max(1, Math.round(12 * ratio));
            double spread = 0.045 + 0.04 * ratio;
            world.method_14199(class_2398.field_17430, x, y, z, count, spread, 0.035, spread, 0.004);
        }
    }

    /**
     * Handles an attack with an empty main hand on the server only. It uses getTable rather than
     * getOrCreateTable, so attacking a table never creates table data.
     */
    @Override
    public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_2338 pos, class_2350 direction) {
        if (world.field_9236) return class_1269.field_5811;
        if (hand != class_1268.field_5808 || !player.method_6047().method_7960()) return class_1269.field_5811;

        class_3218 serverWorld = (class_3218) world;
        class_2338 canonicalTablePos = ShopManager.INSTANCE.getCanonicalTablePosForUse(serverWorld, pos);
        if (canonicalTablePos == null) return class_1269.field_5811;
        pos = canonicalTablePos;

        TableData table = ShopManager.INSTANCE.getTable(new WorldPos(serverWorld.method_27983(), pos.method_10062()));
        if (table == null) return class_1269.field_5811;

        // Releases just one item per attack, taken from the first reclaimable slot.
        int slot = table.findReclaimableFoodSlot();
        if (slot < 0) return class_1269.field_5811;

        releaseFoodAsPickup(serverWorld, pos, table, slot);
        serverWorld.method_8396(null, pos, class_3417.field_15197, class_3419.field_15248, 0.5F, 0.9F);
        return class_1269.field_5812;
    }

    // ──────────────────────────────────────────────────────────
    //  Flag logic
    //   - First interaction:  register with the banner's current state
    //   - Normal click:       toggle open/closed
    //   - Shift+click:        toggle boundary wandering
    // ──────────────────────────────────────────────────────────

    private class_1269 handleFlagInteract(class_1657 player, class_3218 world,
                                             class_2338 pos, class_2680 state, class_1767 currentColor) {
        // The registry key is the dimension plus the position, so banners at the same coordinates
        // in different dimensions stay separate.
        WorldPos key = new WorldPos(world.method_27983(), pos.method_10062());
        boolean currentlyOpen = (currentColor == class_1767.field_7942);

        // ── First interaction: register the flag as it currently is ────────
        if (!ShopManager.INSTANCE.isFlagRegistered(key)) {
            ShopManager.INSTANCE.registerFlag(world, pos, currentlyOpen);
            player.method_7353(class_2561.method_43471(currentlyOpen
                    ? "evneza.flag.activated_open"
                    : "evneza.flag.activated_closed"), true);
            world.method_8396(null, pos, class_3417.field_14808, class_3419.field_15245, 1.0F, 1.0F);
            if (currentlyOpen) {
                grantNewShopAdvancement(player);
            }
            return class_1269.field_5812;
        }

        // ── Shift+click: toggle boundary wandering ────────────
        if (player.method_5715()) {
            boolean wanderingAllowed = ShopManager.INSTANCE.toggleBoundaryWandering(world, pos);
            player.method_7353(
                    class_2561.method_43471(wanderingAllowed
                            ? "evneza.flag.wandering_allowed"
                            : "evneza.flag.wandering_denied"),
                    true);
            world.method_8396(null, pos, class_3417.field_14808, class_3419.field_15245,
                    1.0F, wanderingAllowed ? 1.1F : 0.9F);
            return class_1269.field_5812;
        }

        // ── Normal click: toggle open/closed ──────────────────
        boolean newOpen = !currentlyOpen;

        // Swap the banner block for the matching open/closed variant.
        class_2680 newState = swapBannerColor(state, newOpen);
        // The block is swapped first, then registerFlag is called again to store the new open
        // state for the already registered flag.
        world.method_8501(pos, newState);
        ShopManager.INSTANCE.registerFlag(world, pos, newOpen);

        player.method_7353(
                class_2561.method_43471(newOpen ? "evneza.flag.open" : "evneza.flag.closed"),
                true);
        world.method_8396(null, pos, class_3417.field_14808, class_3419.field_15245, 1.0F, newOpen ? 1.2F : 0.8F);

        if (newOpen) {
            grantNewShopAdvancement(player);
        }
        return class_1269.field_5812;
    }

    /**
     * The order is: decrement cooldowns, advance every pending meal, then restart eating for
     * players still holding use. A cooldown set in this tick is therefore first lowered on the
     * next tick, and it already blocks this tick's restart pass.
     */
    public static void serverTick(MinecraftServer server) {
        tickRetryCooldowns();

        Iterator<Map.Entry<java.util.UUID, PendingTableEat>> it = PENDING_TABLE_EATS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // An offline, removed or dead player loses both the pending meal and the active
            // target.
            if (player == null || player.method_31481() || !player.method_5805()) {
                it.remove();
                ACTIVE_TABLE_EAT_TARGETS.remove(entry.getKey());
                continue;
            }

            PendingTableEat pending = entry.getValue();
            class_3218 world = server.method_3847(pending.tablePos.dimension);
            if (world == null) {
                it.remove();
                ACTIVE_TABLE_EAT_TARGETS.remove(entry.getKey());
                continue;
            }

            TableData table = ShopManager.INSTANCE.getTable(pending.tablePos);
            // If the table is gone, or the slot is out of range or disabled, both entries are
            // dropped.
            if (table == null
                    || pending.slot < 0
                    || pending.slot >= table.displayItemStacks.length
                    || !table.isFoodSlotEnabled(pending.slot)) {
                it.remove();
                ACTIVE_TABLE_EAT_TARGETS.remove(entry.getKey());
                continue;
            }

            // If the player released use, moved to another table or now holds an item, only the
            // meal is cancelled. An active entry for a different table survives, so the restart
            // pass can begin there.
            WorldPos activeTarget = ACTIVE_TABLE_EAT_TARGETS.get(player.method_5667());
            if (activeTarget == null
                    || !sameWorldPos(activeTarget, pending.tablePos)
                    || !player.method_6047().method_7960()) {
                it.remove();
                continue;
            }

            // Leaving the dimension, or a measured distance to the table centre above 9.0, ends
            // both the meal and the hold.
            if (player.method_37908() != world
                    || player.method_5649(pending.tablePos.pos.method_10263() + 0.5, pending.tablePos.pos.method_10264() + 0.5, pending.tablePos.pos.method_10260() + 0.5) > 9.0) {
                it.remove();
                ACTIVE_TABLE_EAT_TARGETS.remove(entry.getKey());
                continue;
            }

            class_1799 currentStack = table.displayItemStacks[pending.slot];
            // If the slot's food was removed, replaced by a different stack or claimed since the
            // countdown began, this meal is cancelled. The active target remains, so another slot
            // can be tried on a later tick.
            if (currentStack == null || currentStack.method_7960() || !class_1799.method_31577(currentStack, pending.expectedStack) || table.displayItemClaimed[pending.slot]) {
                it.remove();
                continue;
            }

            class_4174 foodComponent = currentStack.method_7909().method_19264();
            boolean drink = TableUtil.isSellableDrink(currentStack);
            // Drinks skip the hunger check. Food needs a food component, and then the player's eat
            // check with that component's flag.
            boolean canEat = drink || foodComponent != null && player.method_7332(foodComponent.method_19233());
            if (!canEat) {
                it.remove();
                continue;
            }

            // Example: ticksLeft 5 gives nextTicks 4, which plays a sound and stores 4. Later,
            // ticksLeft 1 gives 0, which falls through and consumes the food.
            int nextTicks = pending.ticksLeft - 1;
            if (nextTicks > 0) {
                if (nextTicks % 4 == 0) {
                    world.method_8396(
                            null,
                            pending.tablePos.pos,
                            drink ? class_3417.field_20613 : class_3417.field_20614,
                            class_3419.field_15248,
                            0.45F,
                            0.95F + world.field_9229.method_43057() * 0.12F);
                }

                // Records are immutable, so a new one replaces the old value. setValue is not a
                // structural change, so the iterator stays valid.
                entry.setValue(new PendingTableEat(pending.tablePos, pending.slot, pending.expectedStack, nextTicks));
                continue;
            }

            // The bonus is read from a copy before method_7910 consumes that copy. Any returned
            // remainder goes to the inventory, or is dropped when it does not fit.
            class_1297 existing = world.method_14190(table.displayItemUuids[pending.slot]);
            class_1799 foodToEat = currentStack.method_7972();
            int freshRewardBonusSteps = playerFreshRewardBonus(foodToEat, world);
            class_1799 remainder = foodToEat.method_7910(world, player);
            if (!remainder.method_7960() && !player.method_7270(remainder)) {
                player.method_7328(remainder, false);
            }

            // The display entity is removed only if it is still alive, and the slot is then
            // cleared whatever its state.
            if (existing instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
                itemEntity.method_31472();
            }

            table.displayItemUuids[pending.slot] = null;
            table.displayItemStacks[pending.slot] = null;
            table.displayItemPlacedBy[pending.slot] = null;
            table.displayItemClaimed[pending.slot] = false;

            AdvancementHelper.grant(player, "proper_table_manners");
            PlayerMealRewardManager.INSTANCE.applyRandomReward(player, freshRewardBonusSteps);
            world.method_8396(null, pending.tablePos.pos, class_3417.field_19149, class_3419.field_15248, 0.45F, 0.95F + world.field_9229.method_43057() * 0.05F);
            it.remove();
            // The grace cooldown stops the restart pass, which runs later in this same tick, from
            // queuing the next item right away.
            TABLE_EAT_RETRY_COOLDOWNS.put(player.method_5667(), POST_MEAL_MESSAGE_GRACE_TICKS);
        }

        // The restart pass covers players who still hold use with no queued meal and no cooldown.
        // It tries to queue the next available item at their target.
        Iterator<Map.Entry<java.util.UUID, WorldPos>> activeIterator = ACTIVE_TABLE_EAT_TARGETS.entrySet().iterator();
        while (activeIterator.hasNext()) {
            var entry = activeIterator.next();
            java.util.UUID playerUuid = entry.getKey();
            if (PENDING_TABLE_EATS.containsKey(playerUuid)
                    || TABLE_EAT_RETRY_COOLDOWNS.getOrDefault(playerUuid, 0) > 0) {
                continue;
            }

            class_3222 player = server.method_3760().method_14602(playerUuid);
            // An offline, dead or item-holding player loses the active target and any pending
            // meal.
            if (player == null || player.method_31481() || !player.method_5805() || !player.method_6047().method_7960()) {
                activeIterator.remove();
                PENDING_TABLE_EATS.remove(playerUuid);
                continue;
            }

            WorldPos target = entry.getValue();
            class_3218 world = server.method_3847(target.dimension);
            // The hold ends if the dimension is missing or different, the table is no longer valid
            // for use, or the player is out of range.
            if (world == null
                    || player.method_37908() != world
                    || !ShopManager.INSTANCE.isValidTableForUse(world, target.pos)
                    || player.method_5649(target.pos.method_10263() + 0.5, target.pos.method_10264() + 0.5, target.pos.method_10260() + 0.5) > 9.0) {
                activeIterator.remove();
                continue;
            }

            // If the table is empty, startPendingEat returns false without a cooldown, so the
            // check repeats every tick. If the player is not hungry, the 30-tick cooldown
            // throttles the message.
            startPendingEat(player, world, target.pos, true);
        }
    }

    /**
     * A release or a non-empty main hand cancels both the hold and the meal. Distance is measured
     * to the clicked block before it is made canonical. Repeated packets for the table that
     * already has a queued meal keep that countdown instead of restarting it. This path does not
     * consult TABLE_EAT_RETRY_COOLDOWNS.
     */
    private static void handleTableEatInput(class_3222 player, boolean holdingUse, class_2338 tablePos) {
        if (!holdingUse) {
            ACTIVE_TABLE_EAT_TARGETS.remove(player.method_5667());
            PENDING_TABLE_EATS.remove(player.method_5667());
            return;
        }

        if (!player.method_6047().method_7960()) {
            ACTIVE_TABLE_EAT_TARGETS.remove(player.method_5667());
            PENDING_TABLE_EATS.remove(player.method_5667());
            return;
        }

        class_3218 world = player.method_51469();
        class_2338 pos = tablePos;
        class_2338 canonicalTablePos = ShopManager.INSTANCE.getCanonicalTablePosForUse(world, pos);
        if (player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 9.0
                || canonicalTablePos == null) {
            ACTIVE_TABLE_EAT_TARGETS.remove(player.method_5667());
            PENDING_TABLE_EATS.remove(player.method_5667());
            return;
        }
        pos = canonicalTablePos;

        WorldPos target = new WorldPos(world.method_27983(), pos.method_10062());
        ACTIVE_TABLE_EAT_TARGETS.put(player.method_5667(), target);

        PendingTableEat existing = PENDING_TABLE_EATS.get(player.method_5667());
        if (existing != null && sameWorldPos(existing.tablePos, target)) {
            return;
        }

        startPendingEat(player, world, pos, true);
    }

    /**
     * Queues a countdown for the first reclaimable slot. It returns false with nothing queued when
     * there is no slot, no food or no appetite. Only the not-hungry case shows a message, and only
     * when showNotHungryMessage is set.
     */
    private static boolean startPendingEat(class_3222 player, class_3218 world, class_2338 pos, boolean showNotHungryMessage) {
        TableData table = ShopManager.INSTANCE.getOrCreateTable(world, pos);
        int slot = table.findReclaimableFoodSlot();
        if (slot < 0) {
            return false;
        }

        // The live display entity's stack is preferred. The recorded copy is used when the entity
        // is missing or removed.
        class_1799 foodOnTable = class_1799.field_8037;
        class_1297 existing = world.method_14190(table.displayItemUuids[slot]);
        if (existing instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
            foodOnTable = itemEntity.method_6983().method_7972();
        } else if (table.displayItemStacks[slot] != null && !table.displayItemStacks[slot].method_7960()) {
            foodOnTable = table.displayItemStacks[slot].method_7972();
        }

        if (foodOnTable.method_7960()) {
            return false;
        }

        class_4174 foodComponent = foodOnTable.method_7909().method_19264();
        boolean canEat = TableUtil.isSellableDrink(foodOnTable)
                || foodComponent != null && player.method_7332(foodComponent.method_19233());
        if (!canEat) {
            if (showNotHungryMessage) {
                // Together with the message, this pauses the recipe overlay for 60 and starts the
                // retry cooldown so the restart pass stays quiet.
                TraderChatterHandler.pauseRecipeOverlay(player, 60);
                player.method_7353(class_2561.method_43471("evneza.table.not_hungry"), true);
                TABLE_EAT_RETRY_COOLDOWNS.put(player.method_5667(), NOT_HUNGRY_MESSAGE_COOLDOWN_TICKS);
            }
            return false;
        }

        // The countdown stores its own copy of the food, so later edits to foodOnTable or the slot
        // cannot change the comparison in serverTick.
        PENDING_TABLE_EATS.put(player.method_5667(), new PendingTableEat(
                new WorldPos(world.method_27983(), pos.method_10062()),
                slot,
                foodOnTable.method_7972(),
                PLAYER_EAT_DURATION_TICKS));
        return true;
    }

    /**
     * Example: a stack with 250 heat ticks left is below 400 but at least 200, so it returns 1. A
     * cold stack with 0 returns 0.
     */
    private static int playerFreshRewardBonus(class_1799 stack, class_1937 world) {
        int remaining = HotFoodHelper.getRemainingHeatTicks(stack, world);
        if (remaining >= FRESH_PLAYER_REWARD_BONUS_TWO_STEP_HEAT_TICKS) {
            return 2;
        }
        if (remaining >= FRESH_PLAYER_REWARD_BONUS_ONE_STEP_HEAT_TICKS) {
            return 1;
        }
        return 0;
    }

    /**
     * Each call lowers every cooldown by one and removes entries that reach zero. A value of 50
     * set during a tick therefore blocks that tick and the next 49.
     */
    private static void tickRetryCooldowns() {
        Iterator<Map.Entry<java.util.UUID, Integer>> iterator = TABLE_EAT_RETRY_COOLDOWNS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    /**
     * Takes the stack from the live entity and removes that entity, or falls back to the recorded
     * copy. The slot is cleared before the empty check, so a slot whose item has vanished is still
     * freed.
     */
    private static void releaseFoodAsPickup(class_3218 world, class_2338 pos, TableData table, int slot) {
        class_1799 stack = class_1799.field_8037;
        class_1297 existing = world.method_14190(table.displayItemUuids[slot]);
        if (existing instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
            stack = itemEntity.method_6983().method_7972();
            itemEntity.method_31472();
        } else if (table.displayItemStacks[slot] != null && !table.displayItemStacks[slot].method_7960()) {
            stack = table.displayItemStacks[slot].method_7972();
        }

        table.displayItemUuids[slot] = null;
        table.displayItemStacks[slot] = null;
        table.displayItemPlacedBy[slot] = null;
        table.displayItemClaimed[slot] = false;

        if (stack.method_7960()) {
            return;
        }

        double offsetX = TableUtil.getFoodSlotOffsetX(world, pos, slot);
        double offsetZ = TableUtil.getFoodSlotOffsetZ(world, pos, slot);
        class_1542 dropped = new class_1542(
                world,
                pos.method_10263() + 0.5 + offsetX,
                TableUtil.getFoodPickupY(world, pos),
                pos.method_10260() + 0.5 + offsetZ,
                stack);
        // Unlike the floating display entity, the drop is spawned with the no-gravity flag off and
        // a 0.08 vertical value, at the pickup height rather than the display height.
        dropped.method_6982(10);
        dropped.method_5875(false);
        dropped.method_18800(0.0, 0.08, 0.0);
        world.method_8649(dropped);
    }

    /**
     * Compares the dimension and position fields directly instead of relying on WorldPos equality.
     */
    private static boolean sameWorldPos(WorldPos a, WorldPos b) {
        return a.dimension.equals(b.dimension) && a.pos.equals(b.pos);
    }

    /**
     * Only a server player can receive the advancement; any other player object is ignored.
     */
    private void grantNewShopAdvancement(class_1657 player) {
        if (player instanceof class_3222 serverPlayer) {
            AdvancementHelper.grant(serverPlayer, "new_shop_opens");
        }
    }

    /**
     * Returns the open (green) or closed counterpart of a shop banner state,
     * keeping its facing (wall banner) or rotation (standing banner).
     */
    private class_2680 swapBannerColor(class_2680 state, boolean toGreen) {
        // Any block that is not one of the two wall variants is treated as standing and must carry
        // field_12532. Callers reach this only after isShopBanner has matched.
        class_2248 currentBlock = state.method_26204();
        if (currentBlock == ModBlocks.SHOP_WALL_BANNER || currentBlock == ModBlocks.CLOSED_SHOP_WALL_BANNER) {
            class_2248 target = toGreen ? ModBlocks.SHOP_WALL_BANNER : ModBlocks.CLOSED_SHOP_WALL_BANNER;
            return target.method_9564()
                    .method_11657(class_2741.field_12481, state.method_11654(class_2741.field_12481));
        }

        class_2248 target = toGreen ? ModBlocks.SHOP_BANNER : ModBlocks.CLOSED_SHOP_BANNER;
        return target.method_9564()
                .method_11657(class_2741.field_12532, state.method_11654(class_2741.field_12532));
    }

}
