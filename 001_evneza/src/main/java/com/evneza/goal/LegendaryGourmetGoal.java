/*
 * Holds a trader in place while ShopManager has a Legendary Gourmet assignment for its UUID. The
 * goal starts and continues only while that assignment exists, and starting it stops the trader's
 * current navigation.
 */
package com.evneza.goal;

import com.evneza.manager.ShopManager;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.class_1352;
import net.minecraft.class_3989;

public class LegendaryGourmetGoal extends class_1352 {
    private final class_3989 trader;

    public LegendaryGourmetGoal(class_3989 trader) {
        this.trader = trader;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        UUID uuid = trader.method_5667();
        return ShopManager.INSTANCE.getLegendaryGourmetAssignment(uuid) != null;
    }

    @Override
    public boolean method_6266() {
        // Reuses the start check, so the goal ends as soon as the assignment is cleared.
        return method_6264();
    }

    @Override
    public void method_6270() {
        trader.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
    }
}
