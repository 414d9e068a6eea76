// Stand-in of Minecraft's single-player session: an integrated server with one overworld, one operator player and the client joined to it.
package net.fabricmc.loader.impl.launch;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.fabricmc.fabric.impl.resource.loader.ResourceManagerHelperImpl;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_634;
import net.minecraft.server.MinecraftServer;

public final class IntegratedSession {
    public static final String PLAYER_NAME = "Player";
    private final MinecraftServer server;
    private final class_3222 player;
    private final class_310 client;

    private IntegratedSession(MinecraftServer server, class_3222 player, class_310 client) {
        this.server = server;
        this.player = player;
        this.client = client;
    }

    /** Starts the server on the world in gameDir/world, joins the player as an operator and connects the client. */
    public static IntegratedSession start(Path gameDir) {
        Launcher.initializeMods();
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"), 0L);
        server.start();
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, overworld, uuid, PLAYER_NAME);
        player.method_5814(0.5, 64.0, 0.5);
        server.method_3760().addToOperators(uuid);
        class_310 client = new class_310();
        LoopbackConnection.setServer(server);
        LoopbackConnection.setServerHandler(player.field_13987);
        LoopbackConnection.setClient(client);
        LoopbackConnection.setClientHandler(new class_634());
        server.method_3760().method_14570(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), server);
        client.joinWorld(overworld, player);
        ResourceManagerHelperImpl.get(class_3264.field_14188).reload(class_3300.classpath(class_3264.field_14188));
        return new IntegratedSession(server, player, client);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public class_3222 getPlayer() {
        return player;
    }

    public class_310 getClient() {
        return client;
    }

    public class_3218 getOverworld() {
        return server.method_3847(class_1937.field_25179);
    }

    /** One game tick: the server, then the client. */
    public void tick() {
        server.tick();
        client.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Runs the command as the player, as typing it in chat does; a leading slash is optional. */
    public int runCommand(String command) {
        return server.method_3734().method_44252(class_2168.ofPlayer(player), command);
    }

    /** Saves and stops the server; the client is disconnected. */
    public void stop() {
        server.stop();
        LoopbackConnection.disconnect();
    }
}
