/*
 * Implements a special crafting recipe whose matching and result come from one scan: craftInternal
 * walks every grid slot, and matches is true exactly when that scan gives a non-empty stack. The
 * result item is looked up through ModItems.getAttractionBanner from the source banner item, and
 * the banner's BlockEntityTag compound is carried onto it. The method_8116 and method_8115
 * overrides cast the generic inventory to the crafting container and forward to craft and matches.
 */
package com.evneza.recipe;

import com.evneza.item.ModItems;

import net.minecraft.class_1263;
import net.minecraft.class_1746;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1852;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7710;
import net.minecraft.class_8566;

/**
 * Shapeless recipe: [any Banner] + 3× Emerald → AttractionBanner with matching pattern.
 * Grid layout does not matter; shapeless (any position in crafting grid).
 */
public final class AttractionBannerRecipe extends class_1852 {

    public AttractionBannerRecipe(class_2960 id, class_7710 category) {
        super(id, category);
    }

    public boolean matches(class_8566 container, class_1937 level) {
        return !craftInternal(container).method_7960();
    }

    public class_1799 craft(class_8566 container, class_5455 registryAccess) {
        return craftInternal(container);
    }

    /**
     * Returns EMPTY for any grid that is not exactly one banner plus three emeralds, and a second
     * banner or any other item aborts at once. For example, a banner with 3 emeralds gives the
     * result, while a banner with 4 emeralds survives the loop but fails the count check.
     */
    private class_1799 craftInternal(class_8566 container) {
        class_1799 banner = class_1799.field_8037;
        int emeralds = 0;

        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            if (stack.method_7960()) {
                continue;
            }

            // Any stack whose item is of the banner item class counts as the banner, whatever its
            // pattern.
            if (stack.method_7909() instanceof class_1746) {
                if (!banner.method_7960()) {
                    return class_1799.field_8037;
                }
                banner = stack;
                continue;
            }

            if (stack.method_31574(class_1802.field_8687)) {
                emeralds++;
                continue;
            }

            return class_1799.field_8037;
        }

        if (banner.method_7960() || emeralds != 3) {
            return class_1799.field_8037;
        }

        class_1746 bannerItem = (class_1746) banner.method_7909();
        class_1799 result = new class_1799(ModItems.getAttractionBanner(bannerItem.method_7706()));

        // 10 is the NBT compound tag type
        class_2487 sourceNbt = banner.method_7969();
        // Only the BlockEntityTag compound is carried over, so any other tags on the source banner
        // stack do not reach the result.
        if (sourceNbt != null && sourceNbt.method_10573("BlockEntityTag", 10)) {
            result.method_7948().method_10566("BlockEntityTag", sourceNbt.method_10562("BlockEntityTag").method_10553());
        }

        return result;
    }

    @Override
    public boolean method_8113(int width, int height) {
        // Four ingredients need at least four cells, so a 2x2 grid (4) is accepted and a 1x3 grid
        // (3) is not.
        return width * height >= 4;
    }

    @Override
    public class_1865<?> method_8119() {
        return ModRecipeSerializers.ATTRACTION_BANNER;
    }

    @Override
    public class_1799 method_8116(class_1263 inventory, class_5455 registryAccess) {
        // Precondition: the inventory must be the crafting container type, or the cast throws
        // ClassCastException.
        return craft((class_8566) inventory, registryAccess);
    }

    @Override
    public boolean method_8115(class_1263 inventory, class_1937 level) {
        return matches((class_8566) inventory, level);
    }
}
