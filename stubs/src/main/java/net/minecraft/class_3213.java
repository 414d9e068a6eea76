// Stand-in of Minecraft 1.20.1 entity.boss.ServerBossBar (class_3213): a boss bar and the players who see it.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 displayName, class_1260 color, class_1261 style) {
        super(displayName, color, style);
    }

    public void method_14088(class_3222 player) { // addPlayer
        players.add(player);
    }

    public Collection<class_3222> method_14092() { // getPlayers
        return Set.copyOf(players);
    }

    public void method_14094() { // clearPlayers
        players.clear();
    }
}
