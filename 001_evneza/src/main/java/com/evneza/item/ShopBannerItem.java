/*
 * A banner item with a fixed translation key and a three-line tooltip built from numbered
 * translation keys.
 */
package com.evneza.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1746;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;

public final class ShopBannerItem extends class_1746 {
	public ShopBannerItem(class_2248 standingBlock, class_2248 wallBlock, class_1792.class_1793 settings) {
		super(standingBlock, wallBlock, settings);
	}

	@Override
	public String method_7876() {
		return "item.evneza.shop_banner";
	}

	/**
	 * Builds keys line1 to line3 by string concatenation, so changing the count needs matching
	 * translation entries; lines are appended after whatever the tooltip already holds, and super
	 * is not called.
	 */
	public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
		for (int line = 1; line <= 3; line++) {
			tooltip.add(class_2561.method_43471("item.evneza.shop_banner.line" + line)
					.method_27692(class_124.field_1080));
		}
	}
}
