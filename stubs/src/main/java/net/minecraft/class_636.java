// Stand-in of Minecraft 1.20.1 client.network.ClientPlayerInteractionManager (class_636): the player's actions, carried out on the integrated server.
package net.minecraft;

import java.util.function.Supplier;

public class class_636 {
    private final Supplier<class_3222> serverPlayer;

    public class_636(Supplier<class_3222> serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** A creative player sets the stack of an inventory slot outright. */
    public void method_2909(class_1799 stack, int slotId) { // clickCreativeStack
        class_3222 player = serverPlayer.get();
        if (player != null && player.method_7337()) {
            player.method_31548().method_5447(slotId, stack.method_7972());
        }
    }

    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) { // clickSlot
        class_3222 server = serverPlayer.get();
        if (server != null && server.field_7512.field_7763 == syncId) {
            server.field_7512.method_7593(slotId, button, actionType, server);
        }
    }
}
