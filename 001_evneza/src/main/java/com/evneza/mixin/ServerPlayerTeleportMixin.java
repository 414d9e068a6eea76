/*
 * Notifies ShopManager.onFollowOwnerTeleported after a class_3222 moves through either of two
 * teleport methods. Both hooks run at RETURN. The overload that takes a world reports only when it
 * returned true. requestTeleport, which returns nothing, reports on every call.
 */
package com.evneza.mixin;

import com.evneza.manager.ShopManager;

import java.util.Set;

import net.minecraft.class_2709;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class ServerPlayerTeleportMixin {

    @Inject(method = "teleport(Lnet/minecraft/server/world/ServerWorld;DDDLjava/util/Set;FF)Z", at = @At("RETURN"))
    private void evneza$teleportFollowingAssistants(class_3218 world, double x, double y, double z,
            Set<class_2709> flags, float yaw, float pitch, CallbackInfoReturnable<Boolean> cir) {
        // A false result means the teleport did not take place, so ShopManager is not called.
        if (!cir.getReturnValue()) {
            return;
        }
        ShopManager.INSTANCE.onFollowOwnerTeleported((class_3222) (Object) this);
    }

    @Inject(method = "requestTeleport(DDD)V", at = @At("RETURN"))
    private void evneza$teleportFollowingAssistantsAfterRequest(double x, double y, double z, CallbackInfo ci) {
        // The void method has no result to check, so ShopManager is called after each request.
        ShopManager.INSTANCE.onFollowOwnerTeleported((class_3222) (Object) this);
    }
}
