// Stand-in of Minecraft 1.20.1 client.network.ClientPlayerEntity (class_746): the client's copy of the player, kept in step with the server's.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_5477().getString());
        this.uuid = serverPlayer.method_5667();
    }

    /** Copies what the server sends: position, inventory, abilities and effects' results; the look goes the other way. */
    public void syncWith(class_3222 serverPlayer) {
        method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        serverPlayer.method_36456(method_36454());
        serverPlayer.method_36457(method_36455());
        serverPlayer.method_5660(method_5715());
        serverPlayer.method_31548().field_7545 = method_31548().field_7545;
        for (int slot = 0; slot < method_31548().method_5439(); slot++) {
            method_31548().method_5447(slot, serverPlayer.method_31548().method_5438(slot).method_7972());
        }
        method_31549().field_7477 = serverPlayer.method_31549().field_7477;
        field_7520 = serverPlayer.field_7520;
    }
}
