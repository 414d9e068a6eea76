package com.evneza.effect;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

/**
 * A harmful effect that only marks a bleeding target; CustomCombatManager deals the damage.
 */
public class WolfBiteStatusEffect extends class_1291 {
    public WolfBiteStatusEffect() {
        super(class_4081.field_18272, 0x8A1C1C);
    }
}
