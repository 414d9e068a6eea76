// Stand-in of Minecraft 1.20.1 server.network.ServerPlayerEntity (class_3222): its connection, advancements and spawn point.
package net.minecraft;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public class_3244 field_13987; // networkHandler
    public final class_3225 field_13974 = new class_3225(this); // interactionManager
    private final class_2985 advancementTracker;
    private class_5321<class_1937> spawnPointDimension = class_1937.field_25179;
    private class_2338 spawnPointPosition;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, name);
        this.server = server;
        this.uuid = uuid;
        this.field_13987 = new class_3244(this);
        this.advancementTracker = new class_2985(this);
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() { // getServerWorld
        return (class_3218) method_37908();
    }

    public class_2985 method_14236() { // getAdvancementTracker
        return advancementTracker;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        field_13987.sendMessage(message, overlay);
    }

    // The stand-in's player stays connected while the server runs.
    public boolean method_14239() { // isDisconnected
        return false;
    }

    public class_2338 method_26280() { // getSpawnPointPosition
        return spawnPointPosition;
    }

    public class_5321<class_1937> method_26281() { // getSpawnPointDimension
        return spawnPointDimension;
    }

    /**
     * Angle, forced and sendMessage are ignored here; the game also stores the angle and the
     * forced flag and, when sendMessage is set and the point changes, tells the player the spawn
     * point was set.
     */
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) { // setSpawnPoint
        if (pos == null) {
            spawnPointPosition = null;
            spawnPointDimension = class_1937.field_25179;
            return;
        }
        spawnPointDimension = dimension;
        spawnPointPosition = pos;
    }

    @Override
    public boolean method_48105(class_3218 destination, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        return super.method_48105(destination, x, y, z, flags, yaw, pitch);
    }

    public void method_5859(double x, double y, double z) { // requestTeleport
        method_5814(x, y, z);
    }

    /** The player's saved data: what LivingEntity keeps, the inventory, the levels, the spawn point and the advancements' progress. */
    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        class_2499 items = new class_2499();
        for (int slot = 0; slot < method_31548().method_5439(); slot++) {
            if (!method_31548().method_5438(slot).method_7960()) {
                class_2487 item = method_31548().method_5438(slot).method_7953(new class_2487());
                item.method_10569("Slot", slot);
                items.add(item);
            }
        }
        nbt.method_10566("Inventory", items);
        nbt.method_10569("XpLevel", field_7520);
        // Only the position is kept here; the game also saves the spawn dimension, angle and
        // forced flag.
        if (spawnPointPosition != null) {
            nbt.method_10569("SpawnX", spawnPointPosition.method_10263());
            nbt.method_10569("SpawnY", spawnPointPosition.method_10264());
            nbt.method_10569("SpawnZ", spawnPointPosition.method_10260());
        }
        // Advancement progress goes into the player data here, whereas the game saves it as its
        // own file under the world's advancements folder.
        nbt.method_10566("Advancements", advancementTracker.writeNbt());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        class_2499 items = nbt.method_10554("Inventory", class_2520.TYPE_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            method_31548().method_5447(items.method_10602(i).method_10550("Slot"), class_1799.method_7915(items.method_10602(i)));
        }
        field_7520 = nbt.method_10550("XpLevel");
        if (nbt.method_10545("SpawnX")) {
            spawnPointPosition = new class_2338(nbt.method_10550("SpawnX"), nbt.method_10550("SpawnY"), nbt.method_10550("SpawnZ"));
        }
        advancementTracker.readNbt(nbt.method_10562("Advancements"));
    }

    /** Permission level from the server's operator list: operators have level 4. */
    public int getPermissionLevel() {
        return server.method_3760().isOperator(method_5667()) ? 4 : 0;
    }
}
