/*
 * Bed block variant whose display name key is block.evneza.fluffy_assistant_bed whatever color it
 * was built with.
 */
package com.evneza.block;

import net.minecraft.class_1767;
import net.minecraft.class_2244;
import net.minecraft.class_4970;

public final class FluffyAssistantBedBlock extends class_2244 {
    public FluffyAssistantBedBlock(class_1767 color, class_4970.class_2251 settings) {
        super(color, settings);
    }

    @Override
    public String method_9539() {
        return "block.evneza.fluffy_assistant_bed";
    }
}
