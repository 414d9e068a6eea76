package com.evneza.manager;
import com.evneza.EvneZa;
import com.evneza.TraderChatterHandler;
import com.evneza.item.HotFoodHelper;
import com.evneza.util.TableUtil;
import com.evneza.util.WorldPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    private final Map<WorldPos, TableData> tables = new HashMap<>();
    private final Set<WorldPos> activeTables = new HashSet<>();
    private final Map<UUID, Integer> playerHotServeCombos = new HashMap<>();
    private final Map<UUID, Integer> playerHotServeLastTicks = new HashMap<>();
    private final Map<WorldPos, Integer> bellGatherWindowEnd = new HashMap<>();
    private final Set<WorldPos> loggedTablePositions = new HashSet<>();
    private final Map<WorldPos, Integer> bellGatherCooldownUntil = new HashMap<>();
    private final Map<WorldPos, class_3213> bellProgressBars = new HashMap<>();
    private int luckRollDay = -1;
    private int luckRollPercent = -1;
    private final Random random = new Random();
    private int tickCounter = 0;

    private class_2338 findNearestValidTable(class_3218 world, class_2338 anchor, int range) {
        class_2338 best = null;
        double bestDistSq = Double.MAX_VALUE;
        class_2338.class_2339 mutable = new class_2338.class_2339();

        for (int dx = -range; dx <= range; ++dx) {
            for (int dy = -range; dy <= range; ++dy) {
                for (int dz = -range; dz <= range; ++dz) {
                    mutable.method_10103(
                            anchor.method_10263() + dx,
                            anchor.method_10264() + dy,
                            anchor.method_10260() + dz
                    );
                    if (this.isValidTableForUse(world, mutable)) {
                        double distSq = anchor.method_10262(mutable);
                        if (distSq < bestDistSq) {
                            bestDistSq = distSq;
                            // The mutable position is overwritten on every iteration, so the best
                            // match has to be copied before it is kept. Ties keep the first
                            // position scanned. The scan covers (2*range+1)^3 positions, for
                            // example 125 when range is 2.
                            best = mutable.method_10062();
                        }
                    }
                }
            }
        }

        return best;
    }

    private void ensureDisplayItemEntity(class_3218 world, TableData table, int slot) {
        if (slot >= 0 && slot < table.displayItemStacks.length) {
            if (!table.isFoodSlotEnabled(slot)) {
                // A disabled slot gives its entity back to normal physics with a short pickup
                // delay, then forgets every piece of slot state, including who placed it.
                class_1297 existing = table.displayItemUuids[slot] == null ? null : world.method_14190(table.displayItemUuids[slot]);
                if (existing instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
                    itemEntity.method_5875(false);
                    itemEntity.method_6982(10);
                }

                table.displayItemUuids[slot] = null;
                table.displayItemStacks[slot] = null;
                this.clearTableFoodPlacement(table, slot);
                table.displayItemClaimed[slot] = false;
            } else {
                class_1799 stack = table.displayItemStacks[slot];
                if (stack != null && !stack.method_7960()) {
                    class_1297 existing = table.displayItemUuids[slot] == null ? null : world.method_14190(table.displayItemUuids[slot]);
                    if (existing instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
                        this.snapDisplayItemToTable(itemEntity, table.pos.pos, slot);
                        this.tickHotFoodSteam(world, table, slot, itemEntity);
                    } else {
                        // If the tracked UUID no longer resolves, an untracked entity already
                        // tagged for this table is adopted before a new one is spawned, so reloads
                        // do not duplicate the food.
                        class_1542 loaded = this.findReusableDisplayItemEntity(world, table, slot, stack);
                        if (loaded != null) {
                            table.displayItemUuids[slot] = loaded.method_5667();
                            this.snapDisplayItemToTable(loaded, table.pos.pos, slot);
                            this.tickHotFoodSteam(world, table, slot, loaded);
                        } else {
                            double offsetX = TableUtil.getFoodSlotOffsetX(world, table.pos.pos, slot);
                            double offsetZ = TableUtil.getFoodSlotOffsetZ(world, table.pos.pos, slot);
                            class_1542 revived = new class_1542(
                                    world,
                                    (double) table.pos.pos.method_10263() + 0.5D + offsetX,
                                    (double) TableUtil.getFoodDisplayY(world, table.pos.pos),
                                    (double) table.pos.pos.method_10260() + 0.5D + offsetZ,
                                    stack.method_7972()
                            );
                            // Freshly spawned display food is given no gravity, zero velocity, a
                            // pickup delay of 32767 and a tag naming the table coordinates.
                            // parseTableFoodTag must read this exact "evneza_table_food:x,y,z"
                            // format for the entity to be found again after a reload.
                            revived.method_6982(32767);
                            revived.method_18800(0.0D, 0.0D, 0.0D);
                            revived.method_5875(true);
                            revived.method_5780("evneza_table_food:" + table.pos.pos.method_10263() + "," + table.pos.pos.method_10264() + "," + table.pos.pos.method_10260());
                            world.method_8649(revived);
                            table.displayItemUuids[slot] = revived.method_5667();
                            this.tickHotFoodSteam(world, table, slot, revived);
                        }
                    }
                } else {
                    table.displayItemUuids[slot] = null;
                    table.displayItemStacks[slot] = null;
                    this.clearTableFoodPlacement(table, slot);
                    table.displayItemClaimed[slot] = false;
                }
            }
        }
    }

    private void spawnHotFoodSteamBurst(class_3218 world, class_2338 tablePos, int slot, class_1799 stack) {
        int remaining = HotFoodHelper.getRemainingHeatTicks(stack, world);
        if (remaining <= 0 || HotFoodHelper.isColdPlatedFood(stack)) {
            return;
        }

        double x = (double) tablePos.method_10263() + 0.5D + TableUtil.getFoodSlotOffsetX(world, tablePos, slot);
        double y = (double) TableUtil.getFoodDisplayY(world, tablePos) + 0.28D;
        double z = (double) tablePos.method_10260() + 0.5D + TableUtil.getFoodSlotOffsetZ(world, tablePos, slot);
        // Heat above 600 ticks saturates the ratio at 1. At 300 ticks the ratio is 0.5, giving 5
        // drink particles, or 6 food particles with a spread of 0.065.
        float ratio = Math.min(1.0F, (float) remaining / 600.0F);
        if (HotFoodHelper.isDrink(stack)) {
            int count = Math.max(1, Math.round(10.0F * ratio));
            world.method_14199(class_2398.field_29642, x, y, z, count, 0.12D, 0.05D, 0.12D, 0.01D);
        } else {
            int count = Math.max(1, Math.round(12.0F * ratio));
            double spread = 0.045D + 0.04D * ratio;
            world.method_14199(class_2398.field_17430, x, y, z, count, spread, 0.035D, spread, 0.004D);
        }
    }

    private void tickHotFoodSteam(class_3218 world, TableData table, int slot, class_1542 itemEntity) {
        class_1799 stack = itemEntity.method_6983();
        // Once heat runs out, the updated stack is written back to the entity and copied into the
        // table, so both agree before steam stops.
        if (HotFoodHelper.clearExpiredHeat(stack, world)) {
            itemEntity.method_6979(stack);
            table.displayItemStacks[slot] = stack.method_7972();
            return;
        }

        int remaining = HotFoodHelper.getRemainingHeatTicks(stack, world);
        if (remaining <= 0 || HotFoodHelper.isColdPlatedFood(stack)) {
            return;
        }

        float heatRatio = Math.min(1.0F, (float) remaining / 600.0F);
        int interval;
        int count;
        double spread;
        // Hotter food steams more often and more densely. At a ratio of 0.5 it emits every 5
        // ticks, and round(4*0.5) gives 2 particles.
        if (heatRatio > 0.66F) {
            interval = 3;
            count = 7;
            spread = 0.095D;
        } else if (heatRatio > 0.33F) {
            interval = 5;
            count = 4;
            spread = 0.075D;
        } else {
            interval = 8;
            count = 2;
            spread = 0.055D;
        }
        // Stagger emission per table and slot so steam isn't spawned in lockstep
        if (Math.floorMod(this.tickCounter + table.pos.pos.hashCode() + slot * 11, interval) != 0) {
            return;
        }

        double x = (double) table.pos.pos.method_10263() + 0.5D + TableUtil.getFoodSlotOffsetX(world, table.pos.pos, slot);
        double y = (double) TableUtil.getFoodDisplayY(world, table.pos.pos) + 0.22D;
        double z = (double) table.pos.pos.method_10260() + 0.5D + TableUtil.getFoodSlotOffsetZ(world, table.pos.pos, slot);
        if (HotFoodHelper.isDrink(stack)) {
            int drinkCount = Math.max(1, Math.round(count * heatRatio));
            world.method_14199(class_2398.field_29642, x, y + 0.02D, z, drinkCount, spread + 0.04D, 0.035D, spread + 0.04D, 0.004D);
        } else {
            // The count never falls below 1, so even nearly cold food still shows a puff on its
            // emission ticks.
            int smokeCount = Math.max(1, Math.round(count * Math.max(0.05F, heatRatio)));
            world.method_14199(class_2398.field_17430, x, y, z, smokeCount, spread, 0.035D, spread, 0.004D);
        }
    }

    private void handlePlayerHotServeCombo(class_3218 world, TableData table, int slot) {
        if (table == null || slot < 0 || slot >= table.displayItemStacks.length || slot >= table.displayItemPlacedBy.length) {
            return;
        }

        UUID playerUuid = table.displayItemPlacedBy[slot];
        if (playerUuid == null) {
            return;
        }

        class_3222 player = world.method_8503().method_3760().method_14602(playerUuid);
        // If the placer is offline, the placement record is dropped, so a later call for this slot
        // cannot affect any combo.
        if (player == null || player.method_31481()) {
            table.displayItemPlacedBy[slot] = null;
            return;
        }

        class_1799 stack = table.displayItemStacks[slot];
        int remaining = stack == null || stack.method_7960() ? 0 : HotFoodHelper.getRemainingHeatTicks(stack, world);
        int currentCombo = this.playerHotServeCombos.getOrDefault(playerUuid, 0);
        // Required heat rises by 10 ticks for each combo step and stops at 500 once the combo
        // reaches 30. For example, combo 12 needs 320 remaining ticks.
        int requiredHeat = Math.min(500, 200 + Math.min(currentCombo, 30) * 10);

        if (remaining >= requiredHeat) {
            int newCombo = currentCombo + 1;
            this.playerHotServeCombos.put(playerUuid, newCombo);
            this.playerHotServeLastTicks.put(playerUuid, this.tickCounter);
            this.grantHotServeAbsorptionHeart(player);
            player.method_6092(new class_1293(class_1294.field_5904, 2400, this.hotServeSpeedAmplifier(newCombo), false, false, true));
            TraderChatterHandler.pauseRecipeOverlay(player, 40);
            player.method_7353(class_2561.method_43469("evneza.hot_serve.combo", newCombo).method_27692(class_124.field_1065), true);
            world.method_14199(class_2398.field_11211, player.method_23317(), player.method_23318() + 1.0D, player.method_23321(), Math.min(16, 4 + newCombo / 2), 0.35D, 0.45D, 0.35D, 0.03D);
        } else if (currentCombo > 0) {
            this.playerHotServeCombos.remove(playerUuid);
            this.playerHotServeLastTicks.remove(playerUuid);
            TraderChatterHandler.pauseRecipeOverlay(player, 40);
            player.method_7353(class_2561.method_43471("evneza.hot_serve.combo_broken").method_27692(class_124.field_1080), true);
        }
    }

    private void tickHotServeComboTimeouts() {
        if (this.playerHotServeCombos.isEmpty()) {
            this.playerHotServeLastTicks.clear();
            return;
        }

        Iterator<Map.Entry<UUID, Integer>> iterator = this.playerHotServeCombos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // A combo with no recorded tick counts as served just now and so is not expired on
            // this pass.
            int lastTick = this.playerHotServeLastTicks.getOrDefault(entry.getKey(), this.tickCounter);
            if (this.tickCounter - lastTick >= 3600) {
                iterator.remove();
                this.playerHotServeLastTicks.remove(entry.getKey());
            }
        }
        // Timestamps whose combo has gone are pruned, which keeps both maps on the same key set.
        this.playerHotServeLastTicks.keySet().removeIf(uuid -> !this.playerHotServeCombos.containsKey(uuid));
    }

    private int hotServeSpeedAmplifier(int combo) {
        int clampedCombo = Math.max(1, Math.min(combo, 10));
        // The combo is clamped to 1..10 and spread over amplifiers 0..5. Combo 5 gives round(20/9)
        // = 2, and combo 10 gives 5.
        return Math.round((clampedCombo - 1) * 5 / 9.0F);
    }

    private void grantHotServeAbsorptionHeart(class_3222 player) {
        float currentBonus = this.getHotServeAbsorptionAmount(player);
        // The tracked bonus is capped at 20 and grows by at most 2 per serve. At a bonus of 19
        // only 1 is added, and at 20 nothing is added.
        float amountToAdd = Math.min(2.0F, 20.0F - currentBonus);
        if (amountToAdd <= 0.0F) {
            return;
        }
        this.ensureFoodVendorAbsorptionCapacity(player);
        // The grant is added on top of the absorption the player already has, whatever its source.
        // Only the bonus tag records the hot-serve share.
        player.method_6073(Math.max(0.0F, player.method_6067()) + amountToAdd);
        this.setHotServeAbsorptionAmount(player, currentBonus + amountToAdd);
    }

    public void ensureFoodVendorAbsorptionCapacity(class_3222 player) {
    }

    public float getHotServeAbsorptionAmount(class_3222 player) {
        if (player == null) {
            return 0.0F;
        }

        float stored = 0.0F;
        // The bonus is stored as a player tag. If several tags exist, the largest parsable value
        // wins, and malformed values are skipped.
        for (String tag : player.method_5752()) {
            if (!tag.startsWith("evneza_hot_serve_absorption:")) {
                continue;
            }
            try {
                stored = Math.max(stored, Float.parseFloat(tag.substring("evneza_hot_serve_absorption:".length())));
            } catch (NumberFormatException ignored) {
            }
        }
        // The stored bonus can never exceed the absorption the player actually still has
        float reconciled = Math.min(20.0F, Math.min(Math.max(0.0F, stored), Math.max(0.0F, player.method_6067())));
        // The tag is rewritten only when reconciling changed the value, so absorption lost to
        // damage shrinks the stored bonus.
        if (Math.abs(reconciled - stored) > 0.001F) {
            this.setHotServeAbsorptionAmount(player, reconciled);
        }
        return reconciled;
    }

    private void setHotServeAbsorptionAmount(class_3222 player, float amount) {
        // Tags are iterated over a copy because the loop removes from the set it reads.
        for (String tag : new HashSet<>(player.method_5752())) {
            if (tag.startsWith("evneza_hot_serve_absorption:")) {
                player.method_5738(tag);
            }
        }
        float clamped = Math.max(0.0F, Math.min(20.0F, amount));
        // A bonus at or below 0.001 leaves no tag at all, and reading that back yields 0.
        if (clamped > 0.001F) {
            player.method_5780("evneza_hot_serve_absorption:" + Float.toString(clamped));
        }
    }

    private void clearTableFoodPlacement(TableData table, int slot) {
        if (table == null || slot < 0 || slot >= table.displayItemPlacedBy.length) {
            return;
        }
        table.displayItemPlacedBy[slot] = null;
    }

    private class_1542 findReusableDisplayItemEntity(class_3218 world, TableData table, int slot, class_1799 wantedStack) {
        class_1923 chunkPos = new class_1923(table.pos.pos);
        // The box is the table's whole chunk column from y -128 to 512, so display food that
        // drifted within the chunk is still matched.
        class_238 chunkBox = new class_238(
                (double) chunkPos.method_8326(),
                -128.0D,
                (double) chunkPos.method_8328(),
                (double) (chunkPos.method_8327() + 1),
                512.0D,
                (double) (chunkPos.method_8329() + 1)
        );
        class_1542 bestExact = null;
        double bestExactDistSq = Double.MAX_VALUE;
        class_1542 bestLoose = null;
        double bestLooseDistSq = Double.MAX_VALUE;
        double targetX = (double) table.pos.pos.method_10263() + 0.5D + TableUtil.getFoodSlotOffsetX(world, table.pos.pos, slot);
        double targetY = (double) TableUtil.getFoodDisplayY(world, table.pos.pos);
        double targetZ = (double) table.pos.pos.method_10260() + 0.5D + TableUtil.getFoodSlotOffsetZ(world, table.pos.pos, slot);

        for (class_1542 item : world.method_8390(class_1542.class, chunkBox, this::hasTableFoodTag)) {
            // Entities already tracked by some table are never adopted, which stops two slots from
            // sharing one entity.
            if (item.method_31481() || this.isTrackedDisplayItem(item.method_5667())) {
                continue;
            }

            class_2338 taggedPos = this.parseTableFoodTag(item);
            if (!table.pos.pos.equals(taggedPos)) {
                continue;
            }

            class_1799 candidate = item.method_6983();
            double distSq = item.method_5649(targetX, targetY, targetZ);
            if (class_1799.method_31577(candidate, wantedStack)) {
                if (distSq < bestExactDistSq) {
                    bestExactDistSq = distSq;
                    bestExact = item;
                }
            } else if (class_1799.method_7984(candidate, wantedStack) && distSq < bestLooseDistSq) {
                bestLooseDistSq = distSq;
                bestLoose = item;
            }
        }

        // A closer loose match never beats an exact stack match. The loose one is used only when
        // no exact one exists.
        return bestExact != null ? bestExact : bestLoose;
    }

    private void snapDisplayItemToTable(class_1542 itemEntity, class_2338 pos, int slot) {
        double offsetX = TableUtil.getFoodSlotOffsetX(itemEntity.method_37908(), pos, slot);
        double offsetZ = TableUtil.getFoodSlotOffsetZ(itemEntity.method_37908(), pos, slot);
        itemEntity.method_23327(
                (double) pos.method_10263() + 0.5D + offsetX,
                (double) TableUtil.getFoodDisplayY(itemEntity.method_37908(), pos),
                (double) pos.method_10260() + 0.5D + offsetZ
        );
        itemEntity.method_18800(0.0D, 0.0D, 0.0D);
        itemEntity.method_5875(true);
        itemEntity.method_6982(32767);
        itemEntity.field_6012 = 0;
    }

    private void discardExtraDisplayEntitiesForTable(class_3218 world, TableData table) {
        class_1923 chunkPos = new class_1923(table.pos.pos);
        class_238 chunkBox = new class_238(
                (double) chunkPos.method_8326(),
                -128.0D,
                (double) chunkPos.method_8328(),
                (double) (chunkPos.method_8327() + 1),
                512.0D,
                (double) (chunkPos.method_8329() + 1)
        );
        Set<UUID> tracked = new HashSet<>();

        for (UUID uuid : table.displayItemUuids) {
            if (uuid != null) {
                tracked.add(uuid);
            }
        }

        for (class_1542 item : world.method_8390(class_1542.class, chunkBox, this::hasTableFoodTag)) {
            if (item.method_31481()) {
                continue;
            }

            class_2338 taggedPos = this.parseTableFoodTag(item);
            if (!table.pos.pos.equals(taggedPos) || tracked.contains(item.method_5667())) {
                continue;
            }

            // Every entity tagged for this table that no slot tracks is removed. This runs after
            // each slot has adopted or spawned its entity, so the kept ones are already tracked by
            // then.
            item.method_31472();
        }
    }

    private void refreshDisplayItems(MinecraftServer server) {
        Iterator<WorldPos> it = this.activeTables.iterator();

        while (it.hasNext()) {
            WorldPos tablePos = it.next();
            TableData table = this.tables.get(tablePos);
            if (table == null) {
                it.remove();
                continue;
            }

            boolean hasDisplayItem = false;
            for (class_1799 stack : table.displayItemStacks) {
                if (stack != null && !stack.method_7960()) {
                    hasDisplayItem = true;
                    break;
                }
            }

            boolean hasCustomer = table.villagerSlots[0] != null || table.villagerSlots[1] != null || table.animalSlot != null;
            // Tables with neither food nor a customer leave the active set. The same condition
            // appears in isTableRuntimeActive.
            if (!hasDisplayItem && !hasCustomer) {
                it.remove();
                continue;
            }

            class_3218 world = server.method_3847(table.pos.dimension);
            // An unloaded table stays active and is retried on a later refresh. It is not treated
            // as broken.
            if (world == null || !world.method_22340(table.pos.pos)) {
                continue;
            }

            this.refreshTableCapacity(world, table);

            // add returns false after the first time, so each table position is logged only once.
            if (hasDisplayItem && this.loggedTablePositions.add(table.pos)) {
                EvneZa.LOGGER.info("[EvneZa] Found a table holding floating food: dimension={} pos={}", table.pos.dimension.method_29177(), table.pos.pos);
            }

            if (!this.isValidTableForUse(world, table.pos.pos)) {
                // A table that is no longer valid is cleaned up and dropped from both the table
                // map and the active set.
                this.cleanupTable(world, table);
                this.tables.remove(tablePos);
                it.remove();
                continue;
            }

            for (int slot = 0; slot < table.displayItemUuids.length; ++slot) {
                if (table.displayItemStacks[slot] == null || table.displayItemStacks[slot].method_7960()) {
                    table.displayItemUuids[slot] = null;
                    table.displayItemClaimed[slot] = false;
                    continue;
                }

                class_1297 e = world.method_14190(table.displayItemUuids[slot]);
                if (e instanceof class_1542 itemEntity && !itemEntity.method_31481()) {
                    class_2338 pos = table.pos.pos;
                    double offsetX = TableUtil.getFoodSlotOffsetX(world, pos, slot);
                    double offsetZ = TableUtil.getFoodSlotOffsetZ(world, pos, slot);
                    itemEntity.method_23327(
                            (double) pos.method_10263() + 0.5D + offsetX,
                            (double) TableUtil.getFoodDisplayY(world, pos),
                            (double) pos.method_10260() + 0.5D + offsetZ
                    );
                    itemEntity.method_18800(0.0D, 0.0D, 0.0D);
                    itemEntity.method_5875(true);
                    itemEntity.method_6982(32767);
                    // The position, velocity, gravity, pickup delay and field_6012 are reset on
                    // every refresh, which keeps the food pinned to its slot spot.
                    itemEntity.field_6012 = 0;
                    this.tickHotFoodSteam(world, table, slot, itemEntity);
                } else {
                    this.ensureDisplayItemEntity(world, table, slot);
                }
            }

            this.discardExtraDisplayEntitiesForTable(world, table);
        }
    }

    private boolean isTableRuntimeActive(TableData table) {
        if (table.villagerSlots[0] != null || table.villagerSlots[1] != null || table.animalSlot != null) {
            return true;
        }

        for (class_1799 stack : table.displayItemStacks) {
            if (stack != null && !stack.method_7960()) {
                return true;
            }
        }

        return false;
    }

    public void onBellRung(class_3218 world, class_2338 bellPos, class_1657 player) {
        if (!this.isNightTime(world)) {
            // The luck roll happens at most once per world day, is 15..40 percent, and is shown
            // only for daytime rings. Night rings do nothing.
            long day = world.method_8532() / 24000L;
            if (day != (long)this.luckRollDay) {
                this.luckRollDay = (int)day;
                this.luckRollPercent = 15 + this.random.nextInt(26);
            }

            player.method_7353(this.luckMessageFor(this.luckRollPercent), true);
            WorldPos bellKey = new WorldPos(world.method_27983(), bellPos.method_10062());
            Integer windowEnd = this.bellGatherWindowEnd.get(bellKey);
            // Ringing again inside the open window adds the player to the bar and gathers again
            // without extending the window.
            if (windowEnd != null && this.tickCounter < windowEnd) {
                this.addPlayerToBellProgressBar(bellKey, player);
                this.gatherVillagersNearBell(world, bellPos);
                this.gatherAnimalsNearBell(world, bellPos);
                int remaining = windowEnd - this.tickCounter;
                // The warning shows only in the window's last 40 ticks.
                if (remaining <= 40) {
                    player.method_7353(class_2561.method_43471("evneza.bell.about_to_cooldown").method_27692(class_124.field_1061), false);
                }
            } else {
                Integer cooldownUntil = this.bellGatherCooldownUntil.get(bellKey);
                if (cooldownUntil != null && this.tickCounter < cooldownUntil) {
                    int repelled = this.repelBellGatheredCustomers(world, bellPos);
                    long remainingTicks = (long)(cooldownUntil - this.tickCounter);
                    // Seconds are rounded up, so 1210 remaining ticks show as 61 s, that is 1:01.
                    long remainingSeconds = (remainingTicks + 19L) / 20L;
                    long minutes = remainingSeconds / 60L;
                    long seconds = remainingSeconds % 60L;
                    player.method_7353(class_2561.method_43469("evneza.bell.gather_cooldown", minutes, seconds).method_27692(class_124.field_1061), false);
                    if (repelled > 0) {
                        player.method_7353(class_2561.method_43469("evneza.bell.spam_warning", repelled).method_27692(class_124.field_1061), false);
                    }
                } else {
                    // Open a gather window, followed by a cooldown counted from its end
                    this.bellGatherWindowEnd.put(bellKey, this.tickCounter + 100);
                    // The window lasts 100 ticks, and the 6000-tick cooldown is counted from the
                    // end of the window, not from the ring.
                    this.bellGatherCooldownUntil.put(bellKey, this.tickCounter + 100 + 6000);
                    this.addPlayerToBellProgressBar(bellKey, player);
                    this.gatherVillagersNearBell(world, bellPos);
                    this.gatherAnimalsNearBell(world, bellPos);
                }
            }
        }
    }

    private void addPlayerToBellProgressBar(WorldPos bellKey, class_1657 player) {
        // Only server players can be shown the bar. Other player types are ignored.
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }

        class_3213 bar = this.bellProgressBars.get(bellKey);
        if (bar == null) {
            // Each bell gets one bar, created on first use with progress 0 and reused for later
            // rings.
            bar = new class_3213(class_2561.method_43471("evneza.bell.charge_bar_invite"), class_1259.class_1260.field_5782, class_1259.class_1261.field_5795);
            bar.method_5408(0.0F);
            this.bellProgressBars.put(bellKey, bar);
        }

        bar.method_14088(serverPlayer);
    }

    public boolean isPlayerViewingBellProgressBar(class_3222 player) {
        if (player == null || this.bellProgressBars.isEmpty()) {
            return false;
        }

        for (class_3213 bar : this.bellProgressBars.values()) {
            if (bar.method_14092().contains(player)) {
                return true;
            }
        }
        return false;
    }

}
