// Stand-in of Fabric API's ClientPlayNetworking, over the in-process LoopbackConnection.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    // Returns false, and keeps the old handler, if the channel already has one.
    public static boolean registerGlobalReceiver(class_2960 channelName, PlayChannelHandler channelHandler) {
        return LoopbackConnection.registerClientReceiver(channelName, channelHandler);
    }

    // The packet goes to the server as sent by the connected player; it is dropped when no
    // connection is set up.
    public static void send(class_2960 channelName, class_2540 buf) {
        LoopbackConnection.sendToServer(channelName, buf);
    }

    public static PacketSender getSender() {
        return ClientPlayNetworking::send;
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
