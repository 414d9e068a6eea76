package com.evneza.goal;

import com.evneza.manager.ShopManager;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_1352;

/**
 * Runs while ShopManager holds an animal customer assignment for this animal or gathers it with
 * the bell. ShopManager moves the animal itself; the goal only claims both control flags, so
 * other goals needing them are held off.
 */
public class AnimalCustomerGoal extends class_1352 {
    private final class_1308 animal;

    public AnimalCustomerGoal(class_1308 animal) {
        this.animal = animal;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        UUID uuid = animal.method_5667();
        return ShopManager.INSTANCE.getAnimalAssignment(uuid) != null || ShopManager.INSTANCE.isAnimalBellGathering(uuid);
    }

    @Override
    public boolean method_6266() {
        // Re-checks the same condition each tick, so the goal ends as soon as the assignment and
        // the gathering are both over.
        return method_6264();
    }

    @Override
    public void method_6270() {
        // Halts the animal's current path so it does not keep walking after the goal ends.
        animal.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
    }
}
