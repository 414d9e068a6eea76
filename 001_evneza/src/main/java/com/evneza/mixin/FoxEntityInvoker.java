/*
 * Lets mod code call the setSleeping method of class_4019 through a Mixin-generated invoker,
 * passing the sleeping flag straight through.
 */
package com.evneza.mixin;

import net.minecraft.class_4019;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4019.class)
public interface FoxEntityInvoker {
    @Invoker("setSleeping")
    void evneza$setSleeping(boolean sleeping);
}
