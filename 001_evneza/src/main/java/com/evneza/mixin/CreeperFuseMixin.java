/*
 * Calls ShopManager.onCreeperFuseStarted once per fuse start, in a server world, whether the start
 * comes through setFuseSpeed or ignite. A per-creeper flag blocks repeat calls. Only setFuseSpeed
 * resets that flag, and only when it brings a positive method_7007 value down to zero or below.
 */
package com.evneza.mixin;

import com.evneza.manager.ShopManager;

import net.minecraft.class_1548;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1548.class)
public abstract class CreeperFuseMixin {
    @Unique
    private boolean evneza$fuseStartNotified;

    @Inject(method = "setFuseSpeed", at = @At("HEAD"))
    private void evneza$notifyAssistantsOnFuseStart(int fuseSpeed, CallbackInfo ci) {
        class_1548 creeper = (class_1548) (Object) this;
        // Fuse is being cancelled: allow the next start to notify again
        if (fuseSpeed <= 0 && creeper.method_7007() > 0) {
            evneza$fuseStartNotified = false;
            return;
        }
        // Only a change from a non-positive to a positive speed counts; for example, passing 1
        // while method_7007 already returns 1 does nothing.
        if (fuseSpeed > 0 && creeper.method_7007() <= 0) {
            evneza$notifyAssistants(creeper);
        }
    }

    @Inject(method = "ignite", at = @At("HEAD"))
    private void evneza$notifyAssistantsWhenIgnited(CallbackInfo ci) {
        class_1548 creeper = (class_1548) (Object) this;
        // Skipped when method_7000 is already true.
        if (!creeper.method_7000()) {
            evneza$notifyAssistants(creeper);
        }
    }

    @Unique
    private void evneza$notifyAssistants(class_1548 creeper) {
        // A non-server world neither notifies nor sets the flag, so the next start on a server
        // world can still notify.
        if (!evneza$fuseStartNotified && creeper.method_37908() instanceof class_3218) {
            evneza$fuseStartNotified = true;
            ShopManager.INSTANCE.onCreeperFuseStarted(creeper);
        }
    }
}
