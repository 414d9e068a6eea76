/*
 * Holds the saved mod data for a world in public collections and converts them to and from tag
 * trees. Other code changes the maps and sets directly. method_75 writes each collection as a list
 * of compound tags under its own key, and fromNbt builds a fresh instance by reading those same
 * keys back. Positions pass through writePos and readPos, which store a dimension id plus x, y and
 * z, so both must keep the same keys. Several writers drop entries that carry nothing worth
 * keeping, and the matching readers skip malformed ones, so one save and load cycle can shrink the
 * collections.
 */
package com.evneza.manager;

import com.evneza.util.WorldPos;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class EvneZaPersistentState extends class_18 {

    public static final String ID = "evneza_data";

    // 旗子开关状态
    public final Map<WorldPos, Boolean> flags = new HashMap<>();

    // 物品展示框绑定的货物旗：Map<旗子坐标, 物品展示框UUID>
    public final Map<WorldPos, UUID> itemFrameFlags = new HashMap<>();

    /**
     * Guide flags keep an open state like flags and are saved with the same per-entry layout,
     * under the key guideFlags.
     */
    public final Map<WorldPos, Boolean> guideFlags = new HashMap<>();
    /**
     * A plain set of positions, saved through writeWorldPositions and read back with no filtering.
     */
    public final Set<WorldPos> attractionFlags = new HashSet<>();
    /**
     * Written inline as position-only compounds; it has the same shape as writeWorldPositions
     * output.
     */
    public final Set<WorldPos> boundaryWanderingAllowedFlags = new HashSet<>();
    /**
     * Maps a flag to one barrel position; an entry whose barrel is null is skipped on save, so it
     * does not survive a reload.
     */
    public final Map<WorldPos, class_2338> primaryMenuBarrels = new HashMap<>();

    /**
     * One table slot: the stack shown there and whether it has been claimed. Only slots with a
     * non-empty stack are saved.
     */
    public record SlotSnapshot(class_1799 stack, boolean claimed) {}
    /**
     * Each array is indexed by slot, with null marking an empty slot. After loading, every array
     * has length 3, whatever length was saved.
     */
    public final Map<WorldPos, SlotSnapshot[]> tables = new HashMap<>();

    // 村民冷却
    public final Map<UUID, Long> villagerCooldowns = new HashMap<>();

    // 动物冷却
    public final Map<UUID, Long> animalCooldowns = new HashMap<>();

    // 动物随机排队记录
    public final Map<WorldPos, Long> nextAnimalRollTimes = new HashMap<>();
    /**
     * Both this map and the next are saved as one long per flag position through writeWorldTimes,
     * under the key time.
     */
    public final Map<WorldPos, Long> animalQueueActiveDays = new HashMap<>();
    public final Map<WorldPos, Long> nextLegendaryRollDays = new HashMap<>();

    // 动物购物结束后的礼物倒计时
    public record AnimalRewardSnapshot(
            class_1799 stack,
            WorldPos flagPos,
            WorldPos tablePos,
            class_2338 standPoint,
            int timer,
            String previousCustomName,
            boolean previousCustomNameVisible
    ) {}
    /**
     * A reward is saved only if it has a non-empty stack, a flag position and a positive timer.
     * Table position, stand point and previous name are optional.
     */
    public final Map<UUID, AnimalRewardSnapshot> animalRewards = new HashMap<>();

    // 老顾客计数
    public record RegularCustomerSnapshot(int mealCount, boolean gaveFiveStar) {}
    /**
     * Only customers with a positive meal count are written or read back.
     */
    public final Map<UUID, RegularCustomerSnapshot> regularCustomers = new HashMap<>();

    // 床绑定
    public final Map<UUID, WorldPos> protectedPlayerBeds = new HashMap<>();
    /**
     * Bed bindings keyed by UUID; an entry whose position is null is skipped when saving.
     */
    public final Map<UUID, WorldPos> protectedAssistantBeds = new HashMap<>();
    /**
     * Saved as bare positions through writeWorldPositions.
     */
    public final Set<WorldPos> fluffyAssistantBeds = new HashSet<>();
    /**
     * This set and the next one hold only UUIDs; on load, entries without a uuid are dropped.
     */
    public final Set<UUID> invalidatedPlayerBedBindings = new HashSet<>();
    public final Set<UUID> invalidatedAssistantBedBindings = new HashSet<>();

    // ===== Serialize =====

    @Override
    public class_2487 method_75(class_2487 nbt) {
        // Each flag becomes a compound holding its position plus the open boolean; guideFlags
        // below reuse the same layout.
        class_2499 flagList = new class_2499();
        for (Map.Entry<WorldPos, Boolean> e : flags.entrySet()) {
            class_2487 c = new class_2487();
            writePos(c, e.getKey());
            c.method_10556("open", e.getValue());
            flagList.add(c);
        }
        nbt.method_10566("flags", flagList);

        class_2499 itemFrameFlagList = new class_2499();
        for (Map.Entry<WorldPos, UUID> e : itemFrameFlags.entrySet()) {
            class_2487 c = new class_2487();
            writePos(c, e.getKey());
            c.method_25927("uuid", e.getValue());
            itemFrameFlagList.add(c);
        }
        nbt.method_10566("itemFrameFlags", itemFrameFlagList);

        class_2499 guideFlagList = new class_2499();
        for (Map.Entry<WorldPos, Boolean> e : guideFlags.entrySet()) {
            class_2487 c = new class_2487();
            writePos(c, e.getKey());
            c.method_10556("open", e.getValue());
            guideFlagList.add(c);
        }
        nbt.method_10566("attractionFlags", writeWorldPositions(attractionFlags));
        nbt.method_10566("guideFlags", guideFlagList);
        class_2499 boundaryWanderingList = new class_2499();
        for (WorldPos flagPos : boundaryWanderingAllowedFlags) {
            class_2487 c = new class_2487();
            writePos(c, flagPos);
            boundaryWanderingList.add(c);
        }
        nbt.method_10566("boundaryWanderingAllowedFlags", boundaryWanderingList);
        class_2499 primaryMenuList = new class_2499();
        for (Map.Entry<WorldPos, class_2338> e : primaryMenuBarrels.entrySet()) {
            // A null barrel has no coordinates to write, so the entry is omitted and lost after
            // reload.
            if (e.getValue() == null) continue;
            class_2487 c = new class_2487();
            // The flag position sits in a nested compound because writePos uses the keys dim, x, y
            // and z. The barrel coordinates use barrelX, barrelY and barrelZ beside it.
            class_2487 flag = new class_2487();
            writePos(flag, e.getKey());
            c.method_10566("flag", flag);
            c.method_10569("barrelX", e.getValue().method_10263());
            c.method_10569("barrelY", e.getValue().method_10264());
            c.method_10569("barrelZ", e.getValue().method_10260());
            primaryMenuList.add(c);
        }
        nbt.method_10566("primaryMenuBarrels", primaryMenuList);

        class_2499 tableList = new class_2499();
        for (Map.Entry<WorldPos, SlotSnapshot[]> e : tables.entrySet()) {
            SlotSnapshot[] slotsArr = e.getValue();
            // If every slot is null, the table is not saved at all, so fromNbt will not recreate
            // it.
            boolean anySlotUsed = false;
            for (SlotSnapshot s : slotsArr) {
                if (s != null) {
                    anySlotUsed = true;
                    break;
                }
            }
            if (!anySlotUsed) continue;
            class_2487 c = new class_2487();
            writePos(c, e.getKey());
            class_2499 slots = new class_2499();
            for (SlotSnapshot s : slotsArr) {
                // Every slot writes one compound, even an empty one, so a list index always equals
                // its slot index. For slots [null, A, null] the list is {}, {stack A, claimed},
                // {}, and fromNbt restores A at index 1.
                class_2487 sc = new class_2487();
                if (s != null && s.stack() != null && !s.stack().method_7960()) {
                    sc.method_10566("stack", s.stack().method_7953(new class_2487()));
                    sc.method_10556("claimed", s.claimed());
                }
                slots.add(sc);
            }
            c.method_10566("slots", slots);
            tableList.add(c);
        }
        nbt.method_10566("tables", tableList);

        nbt.method_10566("villagerCooldowns", writeCooldowns(villagerCooldowns));
        nbt.method_10566("animalCooldowns", writeCooldowns(animalCooldowns));

        nbt.method_10566("nextAnimalRollTimes", writeWorldTimes(nextAnimalRollTimes));
        nbt.method_10566("animalQueueActiveDays", writeWorldTimes(animalQueueActiveDays));
        nbt.method_10566("nextLegendaryRollDays", writeWorldTimes(nextLegendaryRollDays));

        class_2499 rewardList = new class_2499();
        for (Map.Entry<UUID, AnimalRewardSnapshot> e : animalRewards.entrySet()) {
            AnimalRewardSnapshot r = e.getValue();
            // A finished or unusable reward is dropped rather than written: null snapshot, missing
            // or empty stack, no flag position, or a timer at zero or below.
            if (r == null || r.stack() == null || r.stack().method_7960() || r.flagPos() == null || r.timer() <= 0) continue;
            class_2487 c = new class_2487();
            c.method_25927("uuid", e.getKey());
            c.method_10566("stack", r.stack().method_7953(new class_2487()));
            class_2487 flag = new class_2487();
            writePos(flag, r.flagPos());
            c.method_10566("flag", flag);
            if (r.tablePos() != null) {
                class_2487 table = new class_2487();
                writePos(table, r.tablePos());
                c.method_10566("table", table);
            }
            // The stand point is stored as flat sx, sy and sz ints; fromNbt rebuilds it only when
            // sx is present.
            if (r.standPoint() != null) {
                c.method_10569("sx", r.standPoint().method_10263());
                c.method_10569("sy", r.standPoint().method_10264());
                c.method_10569("sz", r.standPoint().method_10260());
            }
            c.method_10569("timer", r.timer());
            // The visibility flag is written only together with a name.
            if (r.previousCustomName() != null) {
                c.method_10582("previousName", r.previousCustomName());
                c.method_10556("previousNameVisible", r.previousCustomNameVisible());
            }
            rewardList.add(c);
        }
        nbt.method_10566("animalRewards", rewardList);

        class_2499 regularList = new class_2499();
        for (Map.Entry<UUID, RegularCustomerSnapshot> e : regularCustomers.entrySet()) {
            RegularCustomerSnapshot snapshot = e.getValue();
            // Customers with a count of zero or below are not saved.
            if (snapshot == null || snapshot.mealCount() <= 0) continue;
            class_2487 c = new class_2487();
            c.method_25927("uuid", e.getKey());
            c.method_10569("mealCount", snapshot.mealCount());
            c.method_10556("gaveFiveStar", snapshot.gaveFiveStar());
            regularList.add(c);
        }
        nbt.method_10566("regularCustomers", regularList);

        nbt.method_10566("protectedPlayerBeds", writeUuidPositions(protectedPlayerBeds));
        nbt.method_10566("protectedAssistantBeds", writeUuidPositions(protectedAssistantBeds));
        nbt.method_10566("fluffyAssistantBeds", writeWorldPositions(fluffyAssistantBeds));
        nbt.method_10566("invalidatedPlayerBedBindings", writeUuids(invalidatedPlayerBedBindings));
        nbt.method_10566("invalidatedAssistantBedBindings", writeUuids(invalidatedAssistantBedBindings));

        return nbt;
    }

    /**
     * Writes one compound per entry, holding the UUID and its long value under the key until.
     */
    private static class_2499 writeCooldowns(Map<UUID, Long> cooldowns) {
        class_2499 list = new class_2499();
        for (Map.Entry<UUID, Long> e : cooldowns.entrySet()) {
            class_2487 c = new class_2487();
            c.method_25927("uuid", e.getKey());
            c.method_10544("until", e.getValue());
            list.add(c);
        }
        return list;
    }

    /**
     * Writes one compound per entry, holding the position and its long value under the key time.
     */
    private static class_2499 writeWorldTimes(Map<WorldPos, Long> times) {
        class_2499 list = new class_2499();
        for (Map.Entry<WorldPos, Long> e : times.entrySet()) {
            class_2487 c = new class_2487();
            writePos(c, e.getKey());
            c.method_10544("time", e.getValue());
            list.add(c);
        }
        return list;
    }

    /**
     * Entries whose position is null are skipped; the UUID and the position share one compound.
     */
    private static class_2499 writeUuidPositions(Map<UUID, WorldPos> positions) {
        class_2499 list = new class_2499();
        for (Map.Entry<UUID, WorldPos> e : positions.entrySet()) {
            if (e.getValue() == null) continue;
            class_2487 c = new class_2487();
            c.method_25927("uuid", e.getKey());
            writePos(c, e.getValue());
            list.add(c);
        }
        return list;
    }

    /**
     * One compound per UUID, holding only the uuid key.
     */
    private static class_2499 writeUuids(Set<UUID> uuids) {
        class_2499 list = new class_2499();
        for (UUID uuid : uuids) {
            class_2487 c = new class_2487();
            c.method_25927("uuid", uuid);
            list.add(c);
        }
        return list;
    }

    /**
     * Null positions are skipped, so a null in the set is lost after reload.
     */
    private static class_2499 writeWorldPositions(Set<WorldPos> positions) {
        class_2499 list = new class_2499();
        for (WorldPos pos : positions) {
            if (pos == null) continue;
            class_2487 c = new class_2487();
            writePos(c, pos);
            list.add(c);
        }
        return list;
    }

    /**
     * Stores the dimension's identifier as a string plus integer coordinates; readPos expects
     * exactly these keys.
     */
    private static void writePos(class_2487 c, WorldPos pos) {
        c.method_10582("dim", pos.dimension.method_29177().toString());
        c.method_10569("x", pos.pos.method_10263());
        c.method_10569("y", pos.pos.method_10264());
        c.method_10569("z", pos.pos.method_10260());
    }

    private static WorldPos readPos(class_2487 c) {
        // Rebuilds the dimension as a world registry key from the saved identifier string, then
        // pairs it with the block position.
        class_5321<class_1937> dim = class_5321.method_29179(
                class_7924.field_41223, new class_2960(c.method_10558("dim")));
        class_2338 pos = new class_2338(c.method_10550("x"), c.method_10550("y"), c.method_10550("z"));
        return new WorldPos(dim, pos);
    }

    // ===== Deserialize =====

    public static EvneZaPersistentState fromNbt(class_2487 nbt) {
        // Starts from an empty state and fills each collection from the list that method_75 wrote
        // under the matching key.
        EvneZaPersistentState state = new EvneZaPersistentState();

        class_2499 flagList = nbt.method_10554("flags", 10);
        for (int i = 0; i < flagList.size(); i++) {
            class_2487 c = flagList.method_10602(i);
            // Maps are keyed by position, so a later entry for the same position overwrites an
            // earlier one.
            state.flags.put(readPos(c), c.method_10577("open"));
        }

        class_2499 itemFrameFlagList = nbt.method_10554("itemFrameFlags", 10);
        for (int i = 0; i < itemFrameFlagList.size(); i++) {
            class_2487 c = itemFrameFlagList.method_10602(i);
            // Entries without a uuid are skipped rather than stored with a missing value.
            if (c.method_25928("uuid")) {
                state.itemFrameFlags.put(readPos(c), c.method_25926("uuid"));
            }
        }

        class_2499 guideFlagList = nbt.method_10554("guideFlags", 10);
        for (int i = 0; i < guideFlagList.size(); i++) {
            class_2487 c = guideFlagList.method_10602(i);
            state.guideFlags.put(readPos(c), c.method_10577("open"));
        }
        class_2499 attractionFlagList = nbt.method_10554("attractionFlags", 10);
        for (int i = 0; i < attractionFlagList.size(); i++) {
            state.attractionFlags.add(readPos(attractionFlagList.method_10602(i)));
        }
        class_2499 boundaryWanderingList = nbt.method_10554("boundaryWanderingAllowedFlags", 10);
        for (int i = 0; i < boundaryWanderingList.size(); i++) {
            state.boundaryWanderingAllowedFlags.add(readPos(boundaryWanderingList.method_10602(i)));
        }
        class_2499 primaryMenuList = nbt.method_10554("primaryMenuBarrels", 10);
        for (int i = 0; i < primaryMenuList.size(); i++) {
            class_2487 c = primaryMenuList.method_10602(i);
            // Entries lacking the nested flag compound are skipped; the barrel coordinates are
            // read straight from the outer compound.
            if (c.method_10573("flag", 10)) {
                state.primaryMenuBarrels.put(readPos(c.method_10562("flag")), new class_2338(
                        c.method_10550("barrelX"), c.method_10550("barrelY"), c.method_10550("barrelZ")));
            }
        }

        class_2499 tableList = nbt.method_10554("tables", 10);
        for (int i = 0; i < tableList.size(); i++) {
            class_2487 c = tableList.method_10602(i);
            WorldPos pos = readPos(c);
            class_2499 slots = c.method_10554("slots", 10);
            // The array is fixed at 3 slots, so extra saved slots are ignored and shorter lists
            // leave trailing nulls. A slot with no stack compound, or one that decodes to an empty
            // stack, stays null.
            SlotSnapshot[] arr = new SlotSnapshot[3];
            for (int s = 0; s < slots.size() && s < 3; s++) {
                class_2487 sc = slots.method_10602(s);
                if (!sc.method_10573("stack", 10)) continue;
                class_1799 stack = class_1799.method_7915(sc.method_10562("stack"));
                if (!stack.method_7960()) arr[s] = new SlotSnapshot(stack, sc.method_10577("claimed"));
            }
            state.tables.put(pos, arr);
        }

        readCooldowns(nbt.method_10554("villagerCooldowns", 10), state.villagerCooldowns);
        readCooldowns(nbt.method_10554("animalCooldowns", 10), state.animalCooldowns);
        readWorldTimes(nbt.method_10554("nextAnimalRollTimes", 10), state.nextAnimalRollTimes);
        readWorldTimes(nbt.method_10554("animalQueueActiveDays", 10), state.animalQueueActiveDays);
        readWorldTimes(nbt.method_10554("nextLegendaryRollDays", 10), state.nextLegendaryRollDays);

        class_2499 rewardList = nbt.method_10554("animalRewards", 10);
        for (int i = 0; i < rewardList.size(); i++) {
            class_2487 c = rewardList.method_10602(i);
            // Needs a uuid, a stack and a flag compound, then applies the same empty-stack and
            // timer checks as the writer, so only rewards that method_75 would save are loaded.
            if (!c.method_25928("uuid") || !c.method_10573("stack", 10) || !c.method_10573("flag", 10)) continue;
            class_1799 stack = class_1799.method_7915(c.method_10562("stack"));
            int timer = c.method_10550("timer");
            if (stack.method_7960() || timer <= 0) continue;
            WorldPos flagPos = readPos(c.method_10562("flag"));
            WorldPos tablePos = c.method_10573("table", 10) ? readPos(c.method_10562("table")) : null;
            // sy and sz are read only when sx was saved; otherwise the stand point stays null.
            class_2338 standPoint = c.method_10573("sx", 3)
                    ? new class_2338(c.method_10550("sx"), c.method_10550("sy"), c.method_10550("sz")) : null;
            state.animalRewards.put(c.method_25926("uuid"), new AnimalRewardSnapshot(
                    stack, flagPos, tablePos, standPoint, timer,
                    c.method_10573("previousName", 8) ? c.method_10558("previousName") : null,
                    c.method_10577("previousNameVisible")));
        }

        class_2499 regularList = nbt.method_10554("regularCustomers", 10);
        for (int i = 0; i < regularList.size(); i++) {
            class_2487 c = regularList.method_10602(i);
            if (!c.method_25928("uuid")) continue;
            // Negative counts are clamped to zero and then skipped, matching the writer's rule
            // that only positive counts are kept.
            int mealCount = Math.max(0, c.method_10550("mealCount"));
            if (mealCount <= 0) continue;
            state.regularCustomers.put(c.method_25926("uuid"),
                    new RegularCustomerSnapshot(mealCount, c.method_10577("gaveFiveStar")));
        }

        readUuidPositions(nbt.method_10554("protectedPlayerBeds", 10), state.protectedPlayerBeds);
        readUuidPositions(nbt.method_10554("protectedAssistantBeds", 10), state.protectedAssistantBeds);
        readWorldPositions(nbt.method_10554("fluffyAssistantBeds", 10), state.fluffyAssistantBeds);
        readUuids(nbt.method_10554("invalidatedPlayerBedBindings", 10), state.invalidatedPlayerBedBindings);
        readUuids(nbt.method_10554("invalidatedAssistantBedBindings", 10), state.invalidatedAssistantBedBindings);

        return state;
    }

    /**
     * Skips entries without a uuid; the until value is read as a long.
     */
    private static void readCooldowns(class_2499 list, Map<UUID, Long> target) {
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = list.method_10602(i);
            if (c.method_25928("uuid")) {
                target.put(c.method_25926("uuid"), c.method_10537("until"));
            }
        }
    }

    /**
     * No key is checked here; every entry yields a position and its time.
     */
    private static void readWorldTimes(class_2499 list, Map<WorldPos, Long> target) {
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = list.method_10602(i);
            target.put(readPos(c), c.method_10537("time"));
        }
    }

    /**
     * Entries without a uuid are skipped; the position is read from the same compound.
     */
    private static void readUuidPositions(class_2499 list, Map<UUID, WorldPos> target) {
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = list.method_10602(i);
            if (c.method_25928("uuid")) target.put(c.method_25926("uuid"), readPos(c));
        }
    }

    /**
     * Every entry is read as a position with no check.
     */
    private static void readWorldPositions(class_2499 list, Set<WorldPos> target) {
        for (int i = 0; i < list.size(); i++) {
            target.add(readPos(list.method_10602(i)));
        }
    }

    /**
     * Only entries that carry a uuid are added.
     */
    private static void readUuids(class_2499 list, Set<UUID> target) {
        for (int i = 0; i < list.size(); i++) {
            class_2487 c = list.method_10602(i);
            if (c.method_25928("uuid")) target.add(c.method_25926("uuid"));
        }
    }
}
