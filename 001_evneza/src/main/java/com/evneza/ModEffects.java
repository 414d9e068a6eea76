/*
 * Creates the mod's three status effects and registers each under an evneza id as a static
 * constant, so each registration runs once, when the class is first initialized.
 */
package com.evneza;

import com.evneza.effect.HeartArmorStatusEffect;
import com.evneza.effect.NourishmentStatusEffect;
import com.evneza.effect.WolfBiteStatusEffect;

import net.minecraft.class_1291;
import net.minecraft.class_1322;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

public class ModEffects {

    /**
     * The heart armor effect gets a modifier of 2.0 on attribute class_5134.field_23724 with
     * operation field_6328, keyed by the fixed UUID string passed here.
     */
    public static final class_1291 HEART_ARMOR = class_2378.method_10230(
            class_7923.field_41174,
            new class_2960("evneza", "heart_armor"),
            new HeartArmorStatusEffect().method_5566(
                    class_5134.field_23724,
                    "d2fd7f2d-0a34-4f66-a4c0-7d5d2b8b52a1",
                    2.0,
                    class_1322.class_1323.field_6328
            )
    );

    public static final class_1291 NOURISHMENT = class_2378.method_10230(
            class_7923.field_41174,
            new class_2960("evneza", "nourishment"),
            new NourishmentStatusEffect()
    );

    public static final class_1291 WOLF_BITE = class_2378.method_10230(
            class_7923.field_41174,
            new class_2960("evneza", "wolf_bite"),
            new WolfBiteStatusEffect()
    );

    /**
     * Has no body, but calling it still triggers class initialization, and that runs the three
     * registrations above.
     */
    public static void register() {
    }
}
