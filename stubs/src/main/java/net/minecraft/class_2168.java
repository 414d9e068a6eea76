// Stand-in of Minecraft 1.20.1 server.command.ServerCommandSource (class_2168): who runs a command, where, with which permission level.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int level;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity, int level, Consumer<class_2561> output) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.level = level;
        this.output = output;
    }

    /** A player's own source: its world, position and permission level; feedback goes to its chat. */
    public static class_2168 ofPlayer(class_3222 player) {
        return new class_2168(player.method_5682(), player.method_51469(), player.method_19538(), player,
            player.getPermissionLevel(), message -> player.method_7353(message, false));
    }

    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public MinecraftServer method_9211() { // getServer
        return server;
    }

    public class_3218 method_9225() { // getWorld
        return world;
    }

    public class_243 method_9222() { // getPosition
        return position;
    }

    public class_3222 method_44023() { // getPlayer
        return entity instanceof class_3222 player ? player : null;
    }

    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) { // sendFeedback
        // broadcastToOps is ignored; when it is true, Minecraft also relays the feedback to
        // operators.
        output.accept(feedbackSupplier.get());
    }

    public void method_9213(class_2561 message) { // sendError
        output.accept(message.method_27661().method_27692(class_124.field_1061));
    }
}
