/*
 * Tells whether an item entity is an order preview: it must have a custom name, and either the
 * value reached through method_10866().method_10955() or the name's plain string must equal the
 * fixed marker. An entity without a name is never a preview.
 */
package com.evneza.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1542;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class OrderPreviewClientUtil {
    private static final String ORDER_PREVIEW_RENDER_MARKER = "evneza_order_preview";

    private OrderPreviewClientUtil() {
    }

    public static boolean isOrderPreview(class_1542 item) {
        class_2561 customName = item.method_5797();
        if (customName == null) {
            return false;
        }
        return ORDER_PREVIEW_RENDER_MARKER.equals(customName.method_10866().method_10955())
                || ORDER_PREVIEW_RENDER_MARKER.equals(customName.getString());
    }
}
