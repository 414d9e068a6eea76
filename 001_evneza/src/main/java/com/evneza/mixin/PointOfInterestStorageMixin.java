/*
 * Stops some points of interest from being added to class_4153 near shop flags known to
 * ShopManager. Checks run in order and the first match cancels add. First, any type other than two
 * listed ones is blocked near a registered flag. Then one listed type is blocked near an open flag
 * for barrel suppression, and another near an open flag for cauldron suppression. require = 0 lets
 * loading go on if the add target is not found.
 */
package com.evneza.mixin;

import com.evneza.manager.ShopManager;

import net.minecraft.class_2338;
import net.minecraft.class_4153;
import net.minecraft.class_4158;
import net.minecraft.class_6880;
import net.minecraft.class_7477;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4153.class)
public class PointOfInterestStorageMixin {

    @Inject(method = "add", at = @At("HEAD"), cancellable = true, require = 0)
    private void evneza$preventJobSiteNearFlag(class_2338 pos, class_6880<class_4158> type, CallbackInfo ci) {
        // The two excluded types stay allowed near registered flags; every other type is blocked
        // there.
        if (!type.method_40225(class_7477.field_39291)
            && !type.method_40225(class_7477.field_39292)
            && ShopManager.INSTANCE.isNearRegisteredFlagForJobSiteSuppression(pos)) {
            ci.cancel();
            return;
        }

        if (type.method_40225(class_7477.field_39283)
            && ShopManager.INSTANCE.isNearOpenFlagForBarrelSuppression(pos)) {
            ci.cancel();
            return;
        }

        if (type.method_40225(class_7477.field_39285)
            && ShopManager.INSTANCE.isNearOpenFlagForCauldronSuppression(pos)) {
            ci.cancel();
        }
    }
}
