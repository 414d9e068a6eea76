/*
 * Hooks two methods of class_4019 so that, on the server only, an entity that ShopAssistantHelper
 * reports as a fox shop assistant and that ShopManager reports as serving can neither eat nor keep
 * counting toward eating. At the start of each movement tick the shadowed counter field_17964 is
 * zeroed. Before the vanilla canEat logic runs, canEat is forced to false. Both hooks use the same
 * two guard checks, and every other entity is left untouched.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ShopManager;

import net.minecraft.class_1799;
import net.minecraft.class_4019;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4019.class)
public abstract class FoxEntityMixin {

    /**
     * Shadowed so the tick hook can write it directly; while serving, it restarts from zero at the
     * head of every tick.
     */
    @Shadow
    private int field_17964;

    @Inject(method = "tickMovement", at = @At("HEAD"))
    private void evneza$preventServingFoodConsumption(CallbackInfo ci) {
        class_4019 fox = (class_4019) (Object) this;
        // Only the server world is acted on; when field_9236 is set the hook returns and vanilla
        // behaviour runs unchanged.
        if (fox.method_37908().field_9236) {
            return;
        }
        if (!ShopAssistantHelper.isFoxShopAssistant(fox) || !ShopManager.INSTANCE.isFoxAssistantServing(fox)) {
            return;
        }
        field_17964 = 0;
    }

    @Inject(method = "canEat(Lnet/minecraft/item/ItemStack;)Z", at = @At("HEAD"), cancellable = true)
    private void evneza$preventServingFoodCanEat(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        class_4019 fox = (class_4019) (Object) this;
        if (fox.method_37908().field_9236) {
            return;
        }
        if (!ShopAssistantHelper.isFoxShopAssistant(fox) || !ShopManager.INSTANCE.isFoxAssistantServing(fox)) {
            return;
        }
        // Setting the return value in a cancellable HEAD inject skips the vanilla body, so the
        // answer is false whatever the stack is.
        cir.setReturnValue(false);
    }
}
