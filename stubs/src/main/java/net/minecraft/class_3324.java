// Stand-in of Minecraft 1.20.1 server.PlayerManager (class_3324): the players of the server, with their permission levels.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() { // getPlayerList
        return players;
    }

    public class_3222 method_14602(UUID uuid) { // getPlayer
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public void addToOperators(UUID uuid) {
        operators.add(uuid);
    }

    public boolean isOperator(UUID uuid) {
        return operators.contains(uuid);
    }

    /** Puts the player in its world and lists it, as a login does. */
    public void method_14570(class_3222 player) { // onPlayerConnect
        players.add(player);
        player.method_51469().method_8649(player);
    }
}
