// Stand-in of Minecraft 1.20.1 server.network.ServerPlayerInteractionManager (class_3225): a player's clicks on blocks and items, as the server carries them out.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;

public class class_3225 {
    private final class_3222 player;

    public class_3225(class_3222 player) {
        this.player = player;
    }

    /** Fabric's UseBlockCallback first; then the block's own use (not while sneaking with an item), then the item's use on the block. */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) { // interactBlock
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
        if (result != class_1269.field_5811) {
            return result;
        }
        boolean bypassBlock = player.method_5715() && (!player.method_6047().method_7960() || !player.method_6079().method_7960());
        if (!bypassBlock) {
            class_2680 state = world.method_8320(hit.method_17777());
            class_1269 used = state.method_26204().method_9534(state, world, hit.method_17777(), player, hand, hit);
            if (used.method_23665()) {
                return used;
            }
        }
        if (stack.method_7960()) {
            return class_1269.field_5811;
        }
        return stack.method_7909().method_7884(new class_1838(player, hand, hit));
    }

    /** Fabric's UseItemCallback first, then the item's own use. */
    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) { // interactItem
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, world, hand);
        if (result.method_5467() != class_1269.field_5811) {
            return result.method_5467();
        }
        return stack.method_7960() ? class_1269.field_5811 : stack.method_7909().method_7836(world, player, hand).method_5467();
    }
}
