package com.evneza.effect;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

/**
 * A beneficial effect; ModEffects attaches the armor modifier it grants.
 */
public class HeartArmorStatusEffect extends class_1291 {
    public HeartArmorStatusEffect() {
        super(class_4081.field_18271, 0xE8485A);
    }
}
