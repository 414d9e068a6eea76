/*
 * Block item whose tooltip is a run of translated gray lines built from one key prefix and a line
 * count.
 */
package com.evneza.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;

public final class DescribedBlockItem extends class_1747 {
    private final String tooltipKey;
    private final int tooltipLines;

    public DescribedBlockItem(class_2248 block, class_1792.class_1793 settings, String tooltipKey, int tooltipLines) {
        super(block, settings);
        this.tooltipKey = tooltipKey;
        this.tooltipLines = tooltipLines;
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
        // Keys run from 1 to tooltipLines inclusive: prefix "tip" with a count of 2 gives
        // "tip.line1" and "tip.line2", and a count of 0 or less adds nothing.
        for (int line = 1; line <= tooltipLines; line++) {
            tooltip.add(class_2561.method_43471(tooltipKey + ".line" + line).method_27692(class_124.field_1080));
        }
    }
}
