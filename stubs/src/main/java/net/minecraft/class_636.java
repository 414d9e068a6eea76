// Stand-in of Minecraft 1.20.1 client.network.ClientPlayerInteractionManager (class_636): the player's actions, carried out on the integrated server.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseItemCallback;

import java.util.function.Supplier;

public class class_636 {
    private final Supplier<class_3222> serverPlayer;

    public class_636(Supplier<class_3222> serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** A right click with an item: Fabric's UseItemCallback on the client first; after a pass or a success the server carries the use out. */
    public class_1269 method_2919(class_1657 player, class_1268 hand) { // interactItem
        class_1269 result = UseItemCallback.EVENT.invoker().interact(player, player.method_37908(), hand).method_5467();
        class_3222 server = serverPlayer.get();
        if (result == class_1269.field_5811 || result == class_1269.field_5812) {
            class_1269 served = server.field_13974.method_14256(server, server.method_51469(), server.method_5998(hand), hand);
            return result == class_1269.field_5811 ? served : result;
        }
        return result;
    }

    /** A creative player sets the stack of a slot of its inventory screen (by the slot's id) outright. */
    public void method_2909(class_1799 stack, int slotId) { // clickCreativeStack
        class_3222 player = serverPlayer.get();
        if (player != null && player.method_7337()) {
            player.field_7498.method_7611(slotId).method_7673(stack.method_7972());
        }
    }

    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) { // clickSlot
        class_3222 server = serverPlayer.get();
        if (server != null && server.field_7512.field_7763 == syncId) {
            server.field_7512.method_7593(slotId, button, actionType, server);
        }
    }
}
