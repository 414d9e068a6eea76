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

    /** Reads the player's saved data, puts it in its world and lists it, as a login does. */
    public void method_14570(class_3222 player) { // onPlayerConnect
        class_2487 saved = class_26.readFile(playerFile(player));
        if (saved != null) {
            player.method_5651(saved);
        }
        players.add(player);
        player.method_51469().method_8649(player);
    }

    /** Writes every player's data into the world's playerdata folder. */
    public void savePlayers() {
        for (class_3222 player : players) {
            class_26.writeFile(playerFile(player), player.method_5647(new class_2487()));
        }
    }

    private java.nio.file.Path playerFile(class_3222 player) {
        return server.getWorldDirectory().resolve("playerdata").resolve(player.method_5667() + ".dat");
    }
}
