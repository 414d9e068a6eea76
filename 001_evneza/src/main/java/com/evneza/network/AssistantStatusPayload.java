/*
 * Encodes an assistant status message under the evneza:assistant_status id as two ints, the entity
 * id and then the experience, which a reader must decode in that order.
 */
package com.evneza.network;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class AssistantStatusPayload {

    public static final class_2960 ID = new class_2960("evneza", "assistant_status");

    private AssistantStatusPayload() {}

    public static class_2540 create(int entityId, int experience) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(entityId);
        buf.writeInt(experience);
        return buf;
    }
}
