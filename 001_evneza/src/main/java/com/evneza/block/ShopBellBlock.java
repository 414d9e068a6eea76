/*
 * Bell block variant whose ring hook reports failure for any entity, world, position and
 * direction. The override does nothing before it returns false.
 */
package com.evneza.block;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3709;
import net.minecraft.class_4970;

public final class ShopBellBlock extends class_3709 {
    public ShopBellBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public boolean method_17026(class_1297 entity, class_1937 world, class_2338 pos, class_2350 direction) {
        // Never perform the vanilla bell ring.
        return false;
    }
}
