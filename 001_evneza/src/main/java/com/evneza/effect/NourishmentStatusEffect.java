/*
 * A beneficial status effect that, on every tick while active, keeps a player who is in neither
 * creative nor spectator mode fully fed: food level is set to 20 and saturation is raised to at
 * least 20.
 */
package com.evneza.effect;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_4081;

public class NourishmentStatusEffect extends class_1291 {
    public NourishmentStatusEffect() {
        super(class_4081.field_18271, 0xF5D77A);
    }

    @Override
    public boolean method_5552(int duration, int amplifier) {
        // Returning true for any duration and amplifier makes the update below run on every tick
        // the effect lasts.
        return true;
    }

    @Override
    public void method_5572(class_1309 entity, int amplifier) {
        if (entity instanceof class_1657 player && !player.method_7337() && !player.method_7325()) {
            class_1702 hungerManager = player.method_7344();
            hungerManager.method_7580(20);
            // Math.max keeps any saturation already above 20 instead of lowering it.
            hungerManager.method_7581(Math.max(hungerManager.method_7589(), 20.0F));
        }
    }
}
