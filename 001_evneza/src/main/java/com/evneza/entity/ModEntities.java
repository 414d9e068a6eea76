/*
 * Registers the chair seat entity type under the id evneza:chair_seat as a static initialiser,
 * with a 0.01 by 0.01 size and builder values 8 and 1. register() has an empty body; calling it
 * only forces the class to load, and loading runs the registration.
 */
package com.evneza.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModEntities {
    public static final class_1299<ChairSeatEntity> CHAIR_SEAT = class_2378.method_10230(
            class_7923.field_41177,
            new class_2960("evneza", "chair_seat"),
            class_1299.class_1300.method_5903(ChairSeatEntity::new, class_1311.field_17715)
                    .method_17687(0.01F, 0.01F)
                    .method_27299(8)
                    .method_27300(1)
                    .method_5904()
                    .method_5901()
                    .method_5905("evneza:chair_seat")
    );

    private ModEntities() {
    }

    public static void register() {
    }
}
