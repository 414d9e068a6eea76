// Stand-in of Minecraft 1.20.1 server.world.ServerChunkManager (class_3215): the loaded chunks of its world.
package net.minecraft;

public class class_3215 extends class_2802 {
    private final class_3218 world;

    public class_3215(class_3218 world) {
        this.world = world;
    }

    @Override
    public class_2818 method_21730(int chunkX, int chunkZ) {
        return world.getLoadedChunk(chunkX, chunkZ);
    }

    public void method_14096(class_3222 player) { // updatePosition
        world.loadChunk(player.method_31476());
    }

    public <T> void method_17297(class_3230<T> ticketType, class_1923 pos, int radius, T argument) { // addTicket
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                world.loadChunk(new class_1923(pos.field_9181 + x, pos.field_9180 + z));
            }
        }
    }

    // The client world mirrors the server's entities directly, so there is no tracking to restart.
    public void method_18753(class_1297 entity) { // unloadEntity
    }

    public void method_18755(class_1297 entity) { // loadEntity
    }
}
