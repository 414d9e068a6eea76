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
        // Position, count and spread are ignored here, so every player in the world is counted;
        // the game counts only the players close enough to be sent the particles.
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
                method_8649(entityFromNbt(nbt));
            }
            unloadedEntities.remove(pos.method_8324());
        }
    }

    /** Writes the world as the game writes its region files: the time, every block and block entity, and the entities other than players. */
    public void saveWorld(Path file) {
        class_2487 root = new class_2487();
        root.method_10544("Time", time);
        root.method_10544("DayTime", timeOfDay);
        class_2499 blocks = new class_2499();
        for (class_2818 chunk : chunks.values()) {
            for (Map.Entry<class_2338, class_2680> entry : chunk.states.entrySet()) {
                if (entry.getValue().method_26215()) {
                    continue;
                }
                class_2487 block = new class_2487();
                block.method_10569("X", entry.getKey().method_10263());
                block.method_10569("Y", entry.getKey().method_10264());
                block.method_10569("Z", entry.getKey().method_10260());
                block.method_10582("Name", class_7923.field_41175.method_10221(entry.getValue().method_26204()).toString());
                class_2487 properties = new class_2487();
                entry.getValue().method_11656().forEach((property, value) -> properties.method_10582(property.method_11899(), name(property, value)));
                block.method_10566("Properties", properties);
                class_2586 blockEntity = chunk.blockEntities.get(entry.getKey());
                if (blockEntity != null) {
                    block.method_10566("BlockEntity", blockEntity.method_38244());
                }
                blocks.add(block);
            }
        }
        root.method_10566("Blocks", blocks);
        class_2499 saved = new class_2499();
        for (class_1297 entity : method_27909()) {
            if (!(entity instanceof class_1657) && !entity.method_5765()) {
                saved.add(entityNbt(entity));
            }
        }
        unloadedEntities.values().forEach(saved::addAll);
        root.method_10566("Entities", saved);
        class_26.writeFile(file, root);
    }

    /** Reads back what saveWorld wrote: blocks first, as their chunks load, then the entities. */
    public void loadWorld(Path file) {
        class_2487 root = class_26.readFile(file);
        if (root == null) {
            return;
        }
        time = root.method_10537("Time");
        timeOfDay = root.method_10537("DayTime");
        class_2499 blocks = root.method_10554("Blocks", class_2520.TYPE_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            class_2487 block = blocks.method_10602(i);
            class_2338 pos = new class_2338(block.method_10550("X"), block.method_10550("Y"), block.method_10550("Z"));
            class_2680 state = class_7923.field_41175.method_10223(new class_2960(block.method_10558("Name"))).method_9564();
            class_2487 properties = block.method_10562("Properties");
            for (class_2769<?> property : state.method_11656().keySet()) {
                state = withValue(state, property, properties.method_10558(property.method_11899()));
            }
            method_8501(pos, state);
            if (block.method_10545("BlockEntity") && method_8321(pos) != null) {
                method_8321(pos).method_11014(block.method_10562("BlockEntity"));
            }
        }
        class_2499 entities = root.method_10554("Entities", class_2520.TYPE_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            method_8649(entityFromNbt(entities.method_10602(i)));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }

    private static <T extends Comparable<T>> class_2680 withValue(class_2680 state, class_2769<T> property, String name) {
        for (T value : property.method_11898()) {
            if (property.method_11901(value).equals(name)) {
                return state.method_11657(property, value);
            }
        }
        return state;
    }

    private static class_2487 entityNbt(class_1297 entity) {
        class_2487 nbt = entity.method_5647(new class_2487());
        nbt.method_10582("id", class_7923.field_41177.method_10221(entity.method_5864()).toString());
        return nbt;
    }

    private class_1297 entityFromNbt(class_2487 nbt) {
        class_1297 entity = class_7923.field_41177.method_10223(new class_2960(nbt.method_10558("id"))).method_5883(this);
        entity.method_5651(nbt);
        return entity;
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
                saved.add(entityNbt(entity));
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
        // Only time, entities and block entities are handled here; the game's tick also runs
        // weather, random and scheduled block ticks, and chunk loading.
        time++;
        // Day time advances on every tick here, unlike the game, where it advances only while the
        // doDaylightCycle game rule is on.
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
