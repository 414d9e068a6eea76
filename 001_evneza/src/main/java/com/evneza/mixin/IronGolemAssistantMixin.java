/*
 * Keeps class_1439 mobs from fighting entities that ShopAssistantHelper.isShopAssistant
 * recognises. Each movement tick drops such a target and clears the stored anger link when it
 * names that target. A tryAttack aimed at an assistant returns false before vanilla runs. After
 * damage from an assistant, the target and the anger link are cleared again, so one hit cannot
 * start a lasting fight.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1439;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1439.class)
public abstract class IronGolemAssistantMixin {

    @Inject(method = "tickMovement", at = @At("HEAD"))
    private void evneza$clearAssistantTarget(CallbackInfo ci) {
        class_1439 golem = (class_1439) (Object) this;
        // A null target or a non-assistant target leaves the tick untouched.
        if (!ShopAssistantHelper.isShopAssistant(golem.method_5968())) {
            return;
        }
        // The target is read before method_5980(null) clears it, because the anger comparison
        // below still needs its method_5667 id.
        class_1297 target = golem.method_5968();
        golem.method_5980(null);
        // The anger fields are reset only when they point at this assistant, so anger toward a
        // different entity survives.
        if (target != null && target.method_5667().equals(golem.method_29508())) {
            golem.method_29513(null);
            golem.method_29514(0);
        }
    }

    @Inject(method = "tryAttack", at = @At("HEAD"), cancellable = true)
    private void evneza$preventAssistantAttack(class_1297 target, CallbackInfoReturnable<Boolean> cir) {
        if (!ShopAssistantHelper.isShopAssistant(target)) {
            return;
        }
        cir.setReturnValue(false);
    }

    /**
     * Runs at RETURN, so whatever targeting the vanilla damage handling set up has already
     * happened and is undone here.
     */
    @Inject(method = "damage", at = @At("RETURN"))
    private void evneza$clearAngerAfterAssistantDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1297 attacker = source.method_5529();
        if (!ShopAssistantHelper.isShopAssistant(attacker)) {
            return;
        }
        class_1439 golem = (class_1439) (Object) this;
        // The current target is cleared only if it is an assistant; it need not be the attacker
        // itself.
        if (ShopAssistantHelper.isShopAssistant(golem.method_5968())) {
            golem.method_5980(null);
        }
        if (attacker != null && attacker.method_5667().equals(golem.method_29508())) {
            golem.method_29513(null);
            golem.method_29514(0);
        }
    }
}
