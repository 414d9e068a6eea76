// Stand-in of Minecraft 1.20.1 server.network.ServerPlayerInteractionManager (class_3225): a player's clicks on blocks and items, as the server carries them out.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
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

    /** A left click on a block: Fabric's AttackBlockCallback; a PASS lets mining start. */
    public class_1269 attackBlock(class_2338 pos, class_2350 direction) {
        return AttackBlockCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, pos, direction);
    }

    /** A finished break: the block goes, its loot table's drops fall, then Fabric's AFTER event runs. */
    public boolean breakBlock(class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        world.method_8501(pos, class_2246.field_10124.method_9564());
        for (class_1799 drop : class_2248.method_9609(state, world, pos, blockEntity, player, player.method_6047())) {
            class_2248.method_9577(world, pos, drop);
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
        return true;
    }

    /** A right click on an entity: Fabric's UseEntityCallback first, then the entity's own use. */
    public class_1269 interactEntity(class_1297 entity, class_1268 hand) {
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(), hand, entity, null);
        return result != class_1269.field_5811 ? result : entity.method_5688(player, hand);
    }

    /** A left click on an entity: Fabric's AttackEntityCallback first, then a player's hit. */
    public void attackEntity(class_1297 entity) {
        if (AttackEntityCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, entity, null) == class_1269.field_5811) {
            entity.method_5643(player.method_37908().method_48963().method_48802(player), 1.0F);
        }
    }
}
