/*
 * Tracks the live state of one table: up to three food display slots held in parallel arrays, two
 * villager seats with stand points, and one animal seat. The capacity setters clamp how many food
 * and villager slots can be used. The finder and occupy methods follow that capacity, so lowering
 * it blocks new villager seating until any villager sitting beyond the new limit is released.
 */
package com.evneza.manager;

import com.evneza.util.WorldPos;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;

public class TableData {
    public final WorldPos pos;
    private static final int MIN_FOOD_SLOT_CAPACITY = 1;
    private static final int MIN_VILLAGER_SLOT_CAPACITY = 1;
    /**
     * The displayItem and orderPreview arrays are parallel and indexed by food slot; the finders
     * look only at the first foodSlotCapacity entries.
     */
    public final UUID[] displayItemUuids = new UUID[3];
    public final class_1799[] displayItemStacks = new class_1799[3];
    public final UUID[] displayItemPlacedBy = new UUID[3];
    public final boolean[] displayItemClaimed = new boolean[3];
    public final UUID[] orderPreviewUuids = new UUID[3];
    public final class_1799[] orderPreviewStacks = new class_1799[3];
    private int foodSlotCapacity = 3;
    private int villagerSlotCapacity = 2;
    /**
     * villagerSlots and standPoints share their indexes; release clears both together.
     */
    public final UUID[] villagerSlots = new UUID[2];
    public final class_2338[] standPoints = new class_2338[2];
    public UUID animalSlot;
    public class_2338 animalStandPoint;

    public TableData(WorldPos pos) { this.pos = pos; }

    public int getFoodSlotCapacity() { return foodSlotCapacity; }

    public void setFoodSlotCapacity(int foodSlotCapacity) {
        // Clamped to the range 1 to the food array length: 0 becomes 1 and 5 becomes 3.
        this.foodSlotCapacity = Math.max(MIN_FOOD_SLOT_CAPACITY,
                Math.min(displayItemStacks.length, foodSlotCapacity));
    }

    public int getVillagerSlotCapacity() { return villagerSlotCapacity; }

    public void setVillagerSlotCapacity(int villagerSlotCapacity) {
        // Clamped to the range 1 to 2: 0 becomes 1 and 4 becomes 2.
        this.villagerSlotCapacity = Math.max(MIN_VILLAGER_SLOT_CAPACITY,
                Math.min(villagerSlots.length, villagerSlotCapacity));
    }

    public boolean isFoodSlotEnabled(int slot) {
        return slot >= 0 && slot < foodSlotCapacity && slot < displayItemStacks.length;
    }

    public boolean hasFreeSlot() {
        // If a villager still holds a seat at or above the current capacity, for example seat 1
        // after capacity dropped from 2 to 1, the table reports no free seat at all.
        for (int i = villagerSlotCapacity; i < villagerSlots.length; i++) {
            if (villagerSlots[i] != null) return false;
        }
        for (int i = 0; i < villagerSlotCapacity && i < villagerSlots.length; i++) {
            if (villagerSlots[i] == null) return true;
        }
        return false;
    }

    /** 返回第一个空槽位的索引，没有则返回 -1 */
    public int findFreeVillagerSlotIndex() {
        // Applies the same overflow rule as hasFreeSlot, then returns the first empty index below
        // capacity.
        for (int i = villagerSlotCapacity; i < villagerSlots.length; i++) {
            if (villagerSlots[i] != null) return -1;
        }
        for (int i = 0; i < villagerSlotCapacity && i < villagerSlots.length; i++) {
            if (villagerSlots[i] == null) return i;
        }
        return -1;
    }

    /**
     * Seats the villager in the first empty seat below capacity, under the same overflow rule; it
     * does not check whether this villager already holds a seat.
     */
    public boolean occupy(UUID villager) {
        for (int i = villagerSlotCapacity; i < villagerSlots.length; i++) {
            if (villagerSlots[i] != null) return false;
        }
        for (int i = 0; i < villagerSlotCapacity && i < villagerSlots.length; i++) {
            if (villagerSlots[i] == null) {
                villagerSlots[i] = villager;
                return true;
            }
        }
        return false;
    }

    public void release(UUID villager) {
        // Scans every seat, including those beyond capacity, and clears each match together with
        // its stand point.
        for (int i = 0; i < villagerSlots.length; i++) {
            if (villager.equals(villagerSlots[i])) {
                villagerSlots[i] = null;
                standPoints[i] = null;
            }
        }
    }

    /** 返回该 villager 占据的 slot 索引，未占据返回 -1 */
    public int slotIndexOf(UUID villager) {
        // Also scans seats beyond capacity, so an occupant left over after a capacity drop is
        // still found.
        for (int i = 0; i < villagerSlots.length; i++) {
            if (villager.equals(villagerSlots[i])) return i;
        }
        return -1;
    }

    public boolean hasFreeAnimalSlot() { return animalSlot == null; }

    /**
     * Overwrites any current animal without a check; hasFreeAnimalSlot is the guard.
     */
    public void occupyAnimal(UUID animal) { animalSlot = animal; }

    public void releaseAnimal(UUID animal) {
        // Clears the seat only when the given animal is the occupant, so a release for an animal
        // that no longer holds the seat cannot evict a newer one.
        if (animal.equals(animalSlot)) {
            animalSlot = null;
            animalStandPoint = null;
        }
    }

    /** 找桌面上可装货的空槽位 */
    public int findEmptyFoodSlot() {
        // A null or empty stack counts as free; slots beyond capacity are never returned.
        for (int i = 0; i < foodSlotCapacity && i < displayItemStacks.length; i++) {
            if (displayItemStacks[i] == null || displayItemStacks[i].method_7960()) return i;
        }
        return -1;
    }

    /** 找桌面上可自动回收的货物槽（非空且没有被顾客占用） */
    public int findReclaimableFoodSlot() {
        for (int i = 0; i < foodSlotCapacity && i < displayItemStacks.length; i++) {
            // Claimed slots are skipped, and so are slots beyond capacity.
            if (displayItemStacks[i] != null && !displayItemStacks[i].method_7960() && !displayItemClaimed[i]) return i;
        }
        return -1;
    }
}
