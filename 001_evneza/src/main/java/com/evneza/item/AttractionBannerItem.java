/*
 * Banner item that keeps normal banner placement and also records the placed position with
 * ShopManager as an attraction flag; it shows a fixed translated name and a one-line gray tooltip.
 */
package com.evneza.item;

import com.evneza.manager.ShopManager;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1746;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

public final class AttractionBannerItem extends class_1746 {
    public AttractionBannerItem(class_2248 standingBlock, class_2248 wallBlock, class_1792.class_1793 settings) {
        super(standingBlock, wallBlock, settings);
    }

    @Override
    public class_1269 method_7712(class_1750 context) {
        class_1269 result = super.method_7712(context);
        // Registration runs only when the superclass placement reports success and only on a
        // server world, so failed placements and client-side calls never register a flag.
        if (result.method_23665() && context.method_8045() instanceof class_3218 world) {
            com.evneza.manager.ShopManager.INSTANCE.registerAttractionFlag(world, context.method_8037());
        }
        return result;
    }

    @Override
    public String method_7876() {
        // A fixed key, so the shown name does not follow the registry id.
        return "item.evneza.attraction_banner";
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
        tooltip.add(class_2561.method_43471("item.evneza.attraction_banner.line1").method_27692(class_124.field_1080));
    }
}
