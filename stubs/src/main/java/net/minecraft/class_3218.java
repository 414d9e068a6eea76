// Stand-in of Minecraft 1.20.1 server.world.ServerWorld (class_3218): ticks its entities and block entities.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5425 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 persistentStateManager;
    private final class_4153 pointOfInterestStorage = new class_4153();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Map<Long, List<class_2487>> unloadedEntities = new HashMap<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey, Path dataDirectory, long seed) {
        super(registryKey, false, seed);
        this.server = server;
        this.persistentStateManager = new class_26(dataDirectory);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_3215 method_14178() { // getChunkManager
        return chunkManager;
    }

    public class_26 method_17983() { // getPersistentStateManager
        return persistentStateManager;
    }

    public class_4153 method_19494() { // getPointOfInterestStorage
        return pointOfInterestStorage;
    }

    @Override
    public class_5455 method_30349() {
        return server.method_30611();
    }

    public class_1297 method_14190(UUID uuid) { // getEntity
        return entities.get(uuid);
    }

    @Override
    public List<class_3222> method_18456() {
        return method_18766(player -> true);
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) { // getPlayers
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_3222 player && predicate.test(player)) {
                players.add(player);
            }
        }
        return players;
    }

    /** Particles are only drawn by clients; the count of players that would be sent them is returned. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
            double deltaX, double deltaY, double deltaZ, double speed) { // spawnParticles
        return method_18456().size();
    }

    public boolean method_37116(long chunkPos) { // isChunkLoaded
        return loadedChunks.contains(chunkPos);
    }

    @Override
    public boolean method_22340(class_2338 pos) {
        return method_37116(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
    }

    class_2818 getLoadedChunk(int chunkX, int chunkZ) {
        return method_37116(class_1923.method_8331(chunkX, chunkZ)) ? chunks.get(class_1923.method_8331(chunkX, chunkZ)) : null;
    }

    void loadChunk(class_1923 pos) {
        if (loadedChunks.add(pos.method_8324())) {
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, super.method_8497(pos.field_9181, pos.field_9180));
            for (class_2487 nbt : unloadedEntities.getOrDefault(pos.method_8324(), List.of())) {
                class_1297 entity = class_7923.field_41177.method_10223(new class_2960(nbt.method_10558("id"))).method_5883(this);
                entity.method_5651(nbt);
                method_8649(entity);
            }
            unloadedEntities.remove(pos.method_8324());
        }
    }

    /** Unloads the chunk: CHUNK_UNLOAD, then its entities other than players are saved and leave the world until it loads again. */
    public void unloadChunk(int chunkX, int chunkZ) {
        long key = class_1923.method_8331(chunkX, chunkZ);
        if (!loadedChunks.remove(key)) {
            return;
        }
        ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this, chunks.get(key));
        List<class_2487> saved = new ArrayList<>();
        for (class_1297 entity : method_27909()) {
            class_2338 pos = entity.method_24515();
            if (!(entity instanceof class_1657) && !entity.method_5765() && pos.method_10263() >> 4 == chunkX && pos.method_10260() >> 4 == chunkZ) {
                class_2487 nbt = entity.method_5647(new class_2487());
                nbt.method_10582("id", class_7923.field_41177.method_10221(entity.method_5864()).toString());
                saved.add(nbt);
                entity.method_5650(class_1297.class_5529.field_27000);
            }
        }
        unloadedEntities.put(key, saved);
    }

    @Override
    public class_2818 method_8497(int chunkX, int chunkZ) {
        loadChunk(new class_1923(chunkX, chunkZ));
        return super.method_8497(chunkX, chunkZ);
    }

    @Override
    protected void onBlockChanged(class_2338 pos, class_2680 oldState, class_2680 newState) {
        pointOfInterestStorage.onBlockChanged(pos, oldState, newState);
    }

    @Override
    protected void onEntityAdded(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityRemoved(class_1297 entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** One game tick: time moves on, then every entity and ticking block entity ticks. */
    public void tick() {
        time++;
        timeOfDay++;
        for (class_1297 entity : method_27909()) {
            if (!entity.method_31481() && !entity.method_5765()) {
                entity.method_5773();
            }
        }
        for (long chunkPos : new ArrayList<>(loadedChunks)) {
            for (class_2586 blockEntity : new ArrayList<>(chunks.get(chunkPos).blockEntities.values())) {
                blockEntity.serverTick(this);
            }
        }
    }
}
