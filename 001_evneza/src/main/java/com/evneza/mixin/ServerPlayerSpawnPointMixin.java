/*
 * After every setSpawnPoint call on a class_3222, reports the player to
 * ShopManager.onPlayerSpawnPointChanged. The report is made whatever the dimension, position or
 * flags were.
 */
package com.evneza.mixin;

import com.evneza.manager.ShopManager;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ServerPlayerSpawnPointMixin {

    /**
     * The arguments are not read; only the player is passed on, at RETURN, after vanilla has run.
     */
    @Inject(method = "setSpawnPoint", at = @At("RETURN"))
    private void evneza$updateProtectedBed(class_5321<class_1937> dimension, class_2338 pos, float angle,
            boolean forced, boolean sendMessage, CallbackInfo ci) {
        ShopManager.INSTANCE.onPlayerSpawnPointChanged((class_3222) (Object) this);
    }
}
