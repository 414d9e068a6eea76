/*
 * Reacts after a wandering trader completes a trade. It acts only when ShopManager marks the
 * trader as a legendary gourmet and the sold item is a shop-assistant egg of either kind. It then
 * rewards the trading player.
 */
package com.evneza.mixin;

import com.evneza.TraderChatterHandler;
import com.evneza.item.ShopAssistantHelper;
import com.evneza.manager.ShopManager;
import com.evneza.util.AdvancementHelper;

import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3989.class)
public abstract class WanderingTraderEntityMixin {
    @Inject(method = "afterUsing", at = @At("HEAD"))
    private void evneza$grantMiniHelperTradeAdvancement(class_1914 offer, CallbackInfo ci) {
        class_3989 trader = (class_3989) (Object) this;
        // The item the offer sells, which decides both the early return and the advancement.
        class_1799 soldItem = offer.method_8250();
        if (!ShopManager.INSTANCE.isLegendaryGourmet(trader)
                || (!ShopAssistantHelper.isMiniShopAssistantEgg(soldItem) && !ShopAssistantHelper.isShopAssistantEgg(soldItem))) {
            return;
        }

        // Nothing happens unless method_8257 yields a class_3222; any other value, including null,
        // skips the reward.
        if (trader.method_8257() instanceof class_3222 player) {
            // Only the mini egg grants "mini_helper", but both egg kinds show the farewell line.
            if (ShopAssistantHelper.isMiniShopAssistantEgg(soldItem)) {
                AdvancementHelper.grant(player, "mini_helper");
            }
            TraderChatterHandler.showActionBarLine(player, class_2561.method_43471("evneza.legendary_gourmet.helper_farewell"));
        }
    }
}
