// Stand-in of Minecraft 1.20.1 world.World (class_1937): block states, block entities and entities by position.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1936, AutoCloseable {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, new class_2960("overworld")); // OVERWORLD
    public final class_5819 field_9229; // random
    public final boolean field_9236; // isClient
    private final class_5321<class_1937> registryKey;
    private final class_8109 damageSources = new class_8109();
    protected final Map<Long, class_2818> chunks;
    protected final Map<UUID, class_1297> entities;
    protected long time;
    protected long timeOfDay;

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient, long seed) {
        this(registryKey, isClient, seed, new HashMap<>(), new LinkedHashMap<>());
    }

    /** A world over the given blocks and entities, so a client world can mirror the server's. */
    protected class_1937(class_5321<class_1937> registryKey, boolean isClient, long seed, Map<Long, class_2818> chunks,
            Map<UUID, class_1297> entities) {
        this.registryKey = registryKey;
        this.field_9236 = isClient;
        this.field_9229 = class_5819.method_43049(seed);
        this.chunks = chunks;
        this.entities = entities;
    }

    public class_5321<class_1937> method_27983() { // getRegistryKey
        return registryKey;
    }

    /**
     * Every world here has the overworld's height of 384 and bottom of -64, whereas Minecraft
     * takes both from the dimension type.
     */
    @Override
    public int method_31605() {
        return 384;
    }

    @Override
    public int method_31607() {
        return -64;
    }

    @Override
    public boolean method_8608() {
        return field_9236;
    }

    public long method_8510() { // getTime
        return time;
    }

    public long method_8532() { // getTimeOfDay
        return timeOfDay;
    }

    public void method_29199(long timeOfDay) { // setTimeOfDay
        this.timeOfDay = timeOfDay;
    }

    public class_8109 method_48963() { // getDamageSources
        return damageSources;
    }

    @Override
    public class_5819 method_8409() {
        return field_9229;
    }

    public class_2818 method_8497(int chunkX, int chunkZ) { // getChunk
        return chunks.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ), k -> new class_2818(this, new class_1923(chunkX, chunkZ)));
    }

    protected class_2818 chunkAt(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return chunkAt(pos).method_8320(pos);
    }

    /**
     * Only the water block gives a water fluid state, whereas Minecraft reads the fluid from each
     * block state, waterlogged ones included.
     */
    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_27852(class_2246.field_10382) ? class_3610.WATER : class_3610.EMPTY;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return chunkAt(pos).blockEntities.get(pos);
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { // setBlockState
        return method_8652(pos, state, 3);
    }

    /**
     * The flags are ignored and no neighbour updates run, unlike Minecraft, where flags choose the
     * updates and client sync.
     */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        pos = pos.method_10062();
        class_2818 chunk = chunkAt(pos);
        class_2680 old = chunk.method_8320(pos);
        if (old == state) {
            return false;
        }
        if (state.method_26215()) {
            chunk.states.remove(pos);
        } else {
            chunk.states.put(pos, state);
        }
        class_2586 blockEntity = chunk.blockEntities.get(pos);
        if (old.method_26204() != state.method_26204() || blockEntity == null) {
            if (blockEntity != null) {
                chunk.blockEntities.remove(pos);
            }
            class_2586 created = state.method_26204().method_10123(pos, state);
            if (created != null) {
                chunk.blockEntities.put(pos, created);
            }
        } else {
            blockEntity.method_31664(state);
        }
        onBlockChanged(pos, old, state);
        return true;
    }

    protected void onBlockChanged(class_2338 pos, class_2680 oldState, class_2680 newState) {
    }

    /**
     * The heightmap type is ignored and the first non-air block from the top counts, unlike
     * Minecraft's per-type heightmaps.
     */
    @Override
    public class_2338 method_8598(class_2902.class_2903 heightmap, class_2338 pos) {
        for (int y = method_31600() - 1; y >= method_31607(); y--) {
            class_2338 candidate = new class_2338(pos.method_10263(), y, pos.method_10260());
            if (!method_8320(candidate).method_26215()) {
                return candidate.method_10084();
            }
        }
        return new class_2338(pos.method_10263(), method_31607(), pos.method_10260());
    }

    @Override
    public boolean method_22340(class_2338 pos) {
        return chunks.containsKey(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
    }

    public Iterable<class_1297> method_27909() { // iterateEntities
        return new ArrayList<>(entities.values());
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5667())) {
            return false;
        }
        entity.setWorld(this);
        entities.put(entity.method_5667(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(class_1297 entity) {
    }

    /** Called by an entity as it is removed, so the world lets go of it. */
    void removeEntity(class_1297 entity) {
        if (entities.remove(entity.method_5667(), entity)) {
            onEntityRemoved(entity);
        }
    }

    protected void onEntityRemoved(class_1297 entity) {
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity != except && entity.method_5829().method_994(box) && (predicate == null || predicate.test(entity))) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entityClass.isInstance(entity) && entity.method_5829().method_994(box)
                    && (predicate == null || predicate.test(entityClass.cast(entity)))) {
                result.add(entityClass.cast(entity));
            }
        }
        return result;
    }

    @Override
    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            T cast = filter.method_31796(entity);
            if (cast != null && entity.method_5829().method_994(box) && (predicate == null || predicate.test(cast))) {
                result.add(cast);
            }
        }
        return result;
    }

    public abstract List<? extends class_1657> method_18456(); // getPlayers

    @Override
    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_1657 closest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (class_1657 player : method_18456()) {
            double distance = player.method_5858(entity);
            if (distance < best && !player.method_7325()) {
                best = distance;
                closest = player;
            }
        }
        return closest;
    }

    /**
     * The status is handled on the entity at once, whereas Minecraft's server world sends it to
     * clients in a packet.
     */
    public void method_8421(class_1297 entity, byte status) { // sendEntityStatus
        entity.method_5711(status);
    }

    /**
     * No sound is played or sent here, unlike Minecraft.
     */
    @Override
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    @Override
    public class_1266 method_8404(class_2338 pos) {
        return new class_1266();
    }

    @Override
    public void method_20290(int eventId, class_2338 pos, int data) {
    }

    @Override
    public void close() {
    }
}
