package com.evneza.goal;

import com.evneza.manager.ShopManager;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.class_1352;
import net.minecraft.class_1646;

/**
 * Runs while ShopManager holds a customer assignment for this villager or gathers it with the
 * bell. ShopManager moves the villager itself; the goal only claims both control flags, so other
 * goals needing them are held off.
 */
public class ShopVillagerGoal extends class_1352 {
    private final class_1646 villager;

    public ShopVillagerGoal(class_1646 villager) {
        this.villager = villager;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        UUID uuid = villager.method_5667();
        return ShopManager.INSTANCE.getAssignment(uuid) != null || ShopManager.INSTANCE.isBellGathering(uuid);
    }

    @Override
    public boolean method_6266() {
        // Re-checks the same condition each tick, so the goal ends as soon as the assignment and
        // the gathering are both over.
        return method_6264();
    }

    @Override
    public void method_6270() {
        // Halts the villager's current path so it does not keep walking after the goal ends.
        villager.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
    }
}
