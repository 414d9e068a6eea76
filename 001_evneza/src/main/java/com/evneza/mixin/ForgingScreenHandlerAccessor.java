/*
 * Exposes the input, output, player and context fields of class_4861 to mod code through getters
 * that Mixin generates, so callers need no reflection to reach them.
 */
package com.evneza.mixin;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1731;
import net.minecraft.class_3914;
import net.minecraft.class_4861;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4861.class)
public interface ForgingScreenHandlerAccessor {
    @Accessor("input")
    class_1263 evneza$getInput();

    @Accessor("output")
    class_1731 evneza$getOutput();

    @Accessor("player")
    class_1657 evneza$getPlayer();

    @Accessor("context")
    class_3914 evneza$getContext();
}
