/*
 * Saves and restores two position-keyed maps inside an NBT compound: an open flag per WorldPos,
 * and per WorldPos an array of item slot snapshots that each carry a claimed mark. method_75
 * writes both maps as lists of compounds under "flags" and "tables", each entry storing its
 * position through writePos. fromNbt builds a fresh instance by reading those lists back through
 * readPos. The maps are public and mutable, so callers change them directly between saves.
 */
package com.evneza.manager;

import com.evneza.util.WorldPos;

import java.util.HashMap;
import java.util.Map;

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

    public final Map<WorldPos, Boolean> flags = new HashMap<>();
    /**
     * Arrays built by fromNbt always have length 3, with null for a vacant slot; saving writes as
     * many slots as the array holds.
     */
    public final Map<WorldPos, SlotSnapshot[]> tables = new HashMap<>();

    public record SlotSnapshot(class_1799 stack, boolean claimed) {}

    @Override
    public class_2487 method_75(class_2487 nbt) {
        class_2499 flagList = new class_2499();
        for (var e : flags.entrySet()) {
            class_2487 c = new class_2487();
            writePos(c, e.getKey());
            c.method_10556("open", e.getValue());
            flagList.add(c);
        }
        nbt.method_10566("flags", flagList);

        class_2499 tableList = new class_2499();
        for (var e : tables.entrySet()) {
            SlotSnapshot[] slots = e.getValue();
            // A table whose slots are all null is left out of the save, so after reload its
            // position is absent from the map instead of mapped to an all-null array.
            boolean empty = true;
            for (SlotSnapshot s : slots) if (s != null) { empty = false; break; }
            if (empty) continue;

            class_2487 c = new class_2487();
            writePos(c, e.getKey());
            class_2499 slotList = new class_2499();
            for (SlotSnapshot s : slots) {
                class_2487 sc = new class_2487();
                // A null snapshot, a null stack or an empty stack is written as an empty compound,
                // which keeps the slot's index in the list. On load that compound has no "stack"
                // key, so the slot reads back as null and its claimed mark is lost.
                if (s != null && s.stack() != null && !s.stack().method_7960()) {
                    sc.method_10566("stack", s.stack().method_7953(new class_2487()));
                    sc.method_10556("claimed", s.claimed());
                }
                slotList.add(sc);
            }
            c.method_10566("slots", slotList);
            tableList.add(c);
        }
        nbt.method_10566("tables", tableList);

        return nbt;
    }

    private static void writePos(class_2487 c, WorldPos pos) {
        // The dimension is stored as its identifier string and turned back into a key by readPos,
        // so both methods must use the same "dim", "x", "y" and "z" keys.
        c.method_10582("dim", pos.dimension.method_29177().toString());
        c.method_10569("x", pos.pos.method_10263());
        c.method_10569("y", pos.pos.method_10264());
        c.method_10569("z", pos.pos.method_10260());
    }

    private static WorldPos readPos(class_2487 c) {
        class_5321<class_1937> dim = class_5321.method_29179(class_7924.field_41223, new class_2960(c.method_10558("dim")));
        class_2338 pos = new class_2338(c.method_10550("x"), c.method_10550("y"), c.method_10550("z"));
        return new WorldPos(dim, pos);
    }

    public static EvneZaPersistentState fromNbt(class_2487 nbt) {
        EvneZaPersistentState state = new EvneZaPersistentState();

        // 10 is the NBT compound tag type
        class_2499 flagList = nbt.method_10554("flags", 10);
        for (int i = 0; i < flagList.size(); i++) {
            class_2487 c = flagList.method_10602(i);
            state.flags.put(readPos(c), c.method_10577("open"));
        }

        class_2499 tableList = nbt.method_10554("tables", 10);
        for (int i = 0; i < tableList.size(); i++) {
            class_2487 c = tableList.method_10602(i);
            WorldPos pos = readPos(c);
            class_2499 slotList = c.method_10554("slots", 10);
            // Only the first three saved slots are read, and a shorter list leaves the trailing
            // slots null; five saved compounds give slots 0 to 2, and one gives [snapshot, null,
            // null].
            SlotSnapshot[] slots = new SlotSnapshot[3];
            for (int s = 0; s < slotList.size() && s < 3; s++) {
                class_2487 sc = slotList.method_10602(s);
                if (sc.method_10573("stack", 10)) {
                    class_1799 stack = class_1799.method_7915(sc.method_10562("stack"));
                    if (!stack.method_7960()) {
                        slots[s] = new SlotSnapshot(stack, sc.method_10577("claimed"));
                    }
                }
            }
            state.tables.put(pos, slots);
        }

        return state;
    }
}
