/*
 * Gives mod code the goalSelector field of class_1308 through a Mixin-generated getter, so goals
 * can be reached on any such mob.
 */
package com.evneza.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1308.class)
public interface MobEntityAccessor {
    @Accessor("goalSelector")
    class_1355 evneza$getGoalSelector();
}
