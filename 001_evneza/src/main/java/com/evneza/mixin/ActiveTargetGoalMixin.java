/*
 * Stops a fox shop assistant's target goal from starting when the goal's target class is
 * class_1428 or class_1463, passing null to method_5980 and returning false. Every other mob, and
 * every other target class, goes through the goal's own canStart.
 */
package com.evneza.mixin;

import com.evneza.item.ShopAssistantHelper;

import net.minecraft.class_1308;
import net.minecraft.class_1400;
import net.minecraft.class_1405;
import net.minecraft.class_1428;
import net.minecraft.class_1463;
import net.minecraft.class_4019;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1400.class)
public abstract class ActiveTargetGoalMixin extends class_1405 {
    /**
     * Target class of this goal instance, compared by identity, so subclasses of the two excluded
     * classes are not matched.
     */
    @Shadow @Final protected Class<?> field_6643;

    protected ActiveTargetGoalMixin(class_1308 mob, boolean checkVisibility) {
        super(mob, checkVisibility);
    }

    @Inject(method = "canStart", at = @At("HEAD"), cancellable = true)
    private void evneza$foxAssistantDoesNotHuntChickensOrRabbits(CallbackInfoReturnable<Boolean> cir) {
        if (!(field_6660 instanceof class_4019 fox)) {
            return;
        }
        if ((ShopAssistantHelper.isFoxShopAssistant(fox)
                && (field_6643 == class_1428.class || field_6643 == class_1463.class))) {
            fox.method_5980(null);
            cir.setReturnValue(false);
        }
    }
}
