// Stand-in of Fabric API's ServerPlayNetworking, over the in-process LoopbackConnection.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    // Returns false, and keeps the old handler, if the channel already has one.
    public static boolean registerGlobalReceiver(class_2960 channelName, PlayChannelHandler channelHandler) {
        return LoopbackConnection.registerServerReceiver(channelName, channelHandler);
    }

    // The packet reaches the client only if it is connected and plays as this player.
    public static void send(class_3222 player, class_2960 channelName, class_2540 buf) {
        LoopbackConnection.sendToClient(player, channelName, buf);
    }

    public static PacketSender getSender(class_3222 player) {
        return (channelName, buf) -> send(player, channelName, buf);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
