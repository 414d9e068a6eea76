/*
 * Encodes table-eating input under the evneza:table_eat_input id as a boolean for whether use is
 * held, followed by the table's block position, and a reader must decode them in that order.
 */
package com.evneza.network;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class TableEatInputPayload {

    public static final class_2960 ID = new class_2960("evneza", "table_eat_input");

    private TableEatInputPayload() {}

    public static class_2540 create(boolean holdingUse, class_2338 tablePos) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(holdingUse);
        buf.method_10807(tablePos);
        return buf;
    }
}
