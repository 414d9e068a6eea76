/*
 * Passes the ticking campfire's world to the ModifyArg handler, which marks each stack handed to
 * ItemScatterer.spawn as freshly prepared hot food. The world is stored in a thread-local at the
 * head of litServerTick, read during the spawn call and removed at return. The three hooks
 * therefore depend on running in that order, on one thread, within one tick.
 */
package com.evneza.mixin;

import com.evneza.item.HotFoodHelper;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3924.class)
public class CampfireBlockEntityMixin {
    // World of the campfire currently ticking, read by the ModifyArg handler
    @Unique
    private static final ThreadLocal<class_1937> evneza$currentCampfireWorld = new ThreadLocal<>();

    @Inject(method = "litServerTick", at = @At("HEAD"))
    private static void evneza$rememberCampfireWorld(
            class_1937 world,
            class_2338 pos,
            class_2680 state,
            class_3924 campfire,
            CallbackInfo ci
    ) {
        // Each thread sees only its own stored value, so worlds ticking on different threads
        // cannot mix.
        evneza$currentCampfireWorld.set(world);
    }

    @ModifyArg(
            method = "litServerTick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/util/ItemScatterer;spawn(Lnet/minecraft/world/World;DDDLnet/minecraft/item/ItemStack;)V"
            ),
            index = 4
    )
    private static class_1799 evneza$markCampfireCookedFoodHot(class_1799 stack) {
        // Outside the HEAD-to-RETURN window, get() would return null here.
        HotFoodHelper.markFreshlyPrepared(stack, evneza$currentCampfireWorld.get());
        // The same stack is returned, so only its marking changes, not which item is spawned.
        return stack;
    }

    @Inject(method = "litServerTick", at = @At("RETURN"))
    private static void evneza$clearCampfireWorld(
            class_1937 world,
            class_2338 pos,
            class_2680 state,
            class_3924 campfire,
            CallbackInfo ci
    ) {
        // remove() leaves no entry behind on the thread, rather than keeping a stale world after
        // the tick.
        evneza$currentCampfireWorld.remove();
    }
}
