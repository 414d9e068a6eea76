// Stand-in of Fabric API's networking internals: one in-process connection between the client and the server.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.server.MinecraftServer;

public final class LoopbackConnection {
    private static final Map<class_2960, ServerPlayNetworking.PlayChannelHandler> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<class_2960, ClientPlayNetworking.PlayChannelHandler> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    private static volatile MinecraftServer server;
    private static volatile class_3244 serverHandler;
    private static volatile class_310 client;
    private static volatile class_634 clientHandler;

    private LoopbackConnection() {
    }

    // Set by the launcher. The connection counts as open while all four are set.
    public static void setServer(MinecraftServer value) {
        server = value;
    }

    // The server side of the connected player; its method_32311 gives that player.
    public static void setServerHandler(class_3244 value) {
        serverHandler = value;
    }

    public static void setClient(class_310 value) {
        client = value;
    }

    public static void setClientHandler(class_634 value) {
        clientHandler = value;
    }

    // Closes the connection; registered receivers are kept.
    public static void disconnect() {
        serverHandler = null;
        clientHandler = null;
        client = null;
        server = null;
    }

    public static boolean registerServerReceiver(class_2960 channel, ServerPlayNetworking.PlayChannelHandler handler) {
        Objects.requireNonNull(channel, "channel");
        Objects.requireNonNull(handler, "handler");
        return SERVER_RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static boolean registerClientReceiver(class_2960 channel, ClientPlayNetworking.PlayChannelHandler handler) {
        Objects.requireNonNull(channel, "channel");
        Objects.requireNonNull(handler, "handler");
        return CLIENT_RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    // Runs the client's handler for the channel at once. Packets for a player other than the
    // connected one, sent with no connection, or on a channel the client does not handle are dropped.
    public static void sendToClient(class_3222 player, class_2960 channel, class_2540 buf) {
        MinecraftServer currentServer = server;
        class_3244 onServer = serverHandler;
        class_310 currentClient = client;
        class_634 onClient = clientHandler;
        if (currentServer == null || onServer == null || currentClient == null || onClient == null
                || player == null || onServer.method_32311() != player) {
            return;
        }
        ClientPlayNetworking.PlayChannelHandler receiver = CLIENT_RECEIVERS.get(channel);
        if (receiver != null) {
            receiver.receive(currentClient, onClient, copy(buf), ClientPlayNetworking.getSender());
        }
    }

    // Runs the server's handler for the channel at once, as from the connected player. Packets
    // sent with no connection, or on a channel the server does not handle, are dropped.
    public static void sendToServer(class_2960 channel, class_2540 buf) {
        MinecraftServer currentServer = server;
        class_3244 onServer = serverHandler;
        if (currentServer == null || onServer == null || client == null || clientHandler == null) {
            return;
        }
        ServerPlayNetworking.PlayChannelHandler receiver = SERVER_RECEIVERS.get(channel);
        if (receiver != null) {
            class_3222 player = onServer.method_32311();
            receiver.receive(currentServer, player, onServer, copy(buf), ServerPlayNetworking.getSender(player));
        }
    }

    // The receiver reads its own copy of the readable bytes, so the sender's buffer is not consumed.
    private static class_2540 copy(class_2540 buf) {
        return new class_2540(buf.copy());
    }
}
