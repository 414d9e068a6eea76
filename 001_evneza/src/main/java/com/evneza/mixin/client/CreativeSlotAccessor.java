/*
 * Targets the nested CreativeSlot class of the creative inventory screen by its name and exposes
 * its slot field, the class_1735 that the creative slot wraps.
 */
package com.evneza.mixin.client;

import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.gui.screen.ingame.CreativeInventoryScreen$CreativeSlot")
public interface CreativeSlotAccessor {
    @Accessor("slot")
    class_1735 evneza$getWrappedSlot();
}
