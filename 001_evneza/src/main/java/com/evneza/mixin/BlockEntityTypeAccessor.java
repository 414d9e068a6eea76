/*
 * Exposes the blocks set of class_2591 for reading and for replacing. @Mutable lets the setter
 * assign the field even though it is final.
 */
package com.evneza.mixin;

import java.util.Set;

import net.minecraft.class_2248;
import net.minecraft.class_2591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2591.class)
public interface BlockEntityTypeAccessor {
    @Accessor("blocks")
    Set<class_2248> evneza$getSupportedBlocks();

    @Mutable
    @Accessor("blocks")
    void evneza$setSupportedBlocks(Set<class_2248> blocks);
}
