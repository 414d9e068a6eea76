package com.evneza.block;

import net.minecraft.class_3708;
import net.minecraft.class_4970;

/**
 * ModBlocks registers this once and adds it to class_2591.field_16411's supported blocks.
 */
public final class MenuBarrelBlock extends class_3708 {
    public MenuBarrelBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public String method_9539() {
        // Keep an independent display name so this block never inherits minecraft:barrel's text.
        return "block.evneza.menu_barrel";
    }
}
