// Stand-in of Minecraft 1.20.1 client.world.ClientWorld (class_638): mirrors the integrated server's world, its blocks, entities and time.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final class_3218 serverWorld;

    public class_638(class_3218 serverWorld) {
        super(serverWorld.method_27983(), true, 0L, serverWorld.chunks, serverWorld.entities);
        this.serverWorld = serverWorld;
    }

    @Override
    public long method_8510() {
        return serverWorld.method_8510();
    }

    @Override
    public long method_8532() {
        return serverWorld.method_8532();
    }

    @Override
    public List<? extends class_1657> method_18456() {
        return serverWorld.method_18456();
    }

    @Override
    public class_5455 method_30349() {
        return serverWorld.method_30349();
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    /**
     * Block changes are dropped and report false here; Minecraft's client world applies them to
     * its own chunks.
     */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return false;
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        return false;
    }
}
