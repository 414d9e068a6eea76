// Stand-in of Minecraft 1.20.1 server.MinecraftServer: one overworld, its players, data and a task queue, ticked by its host.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_60;

public class MinecraftServer {
    private final Path worldDirectory;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_5455.class_6890 registryManager = new class_5455.class_6890() {
    };
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_1863 recipeManager = new class_1863();
    private class_2989 advancementLoader = new class_2989();
    private class_60 lootManager = new class_60();
    private class_2170 commandManager;
    private int ticks;

    public MinecraftServer(Path worldDirectory, long seed) {
        this.worldDirectory = worldDirectory;
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, worldDirectory.resolve("data"), seed));
    }

    public Path getWorldDirectory() {
        return worldDirectory;
    }

    /** Fires SERVER_STARTING, loads the saved world, builds the command tree and fires SERVER_STARTED, as the game does when it starts. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        method_30002().loadWorld(worldDirectory.resolve("level.dat"));
        commandManager = new class_2170();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public class_2170 method_3734() { // getCommandManager
        return commandManager;
    }

    public Iterable<class_3218> method_3738() { // getWorlds
        return List.copyOf(worlds.values());
    }

    public class_3218 method_3847(class_5321<class_1937> key) { // getWorld
        return worlds.get(key);
    }

    public class_3218 method_30002() { // getOverworld
        return worlds.get(class_1937.field_25179);
    }

    public class_3324 method_3760() { // getPlayerManager
        return playerManager;
    }

    public class_1863 method_3772() { // getRecipeManager
        return recipeManager;
    }

    public class_2989 method_3851() { // getAdvancementLoader
        return advancementLoader;
    }

    public class_60 method_3857() { // getLootManager
        return lootManager;
    }

    public class_5455.class_6890 method_30611() { // getRegistryManager
        return registryManager;
    }

    /** Runs the task at the start of the next tick, on the thread that ticks the server. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: queued tasks, START_SERVER_TICK, every world, END_SERVER_TICK. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ticks++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 world : method_3738()) {
            world.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Reloads the data packs (recipes, advancements, loot tables) and fires END_DATA_PACK_RELOAD with the outcome. */
    public boolean reloadResources() {
        boolean success;
        try {
            recipeManager = new class_1863();
            advancementLoader = new class_2989();
            lootManager = new class_60();
            success = true;
        } catch (RuntimeException e) {
            success = false;
        }
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, null, success);
        return success;
    }

    /** Saves every world's saved data, the world itself and the players, as the game does on a save or when it stops. */
    public void save() {
        for (class_3218 world : method_3738()) {
            world.method_17983().method_125();
        }
        method_30002().saveWorld(worldDirectory.resolve("level.dat"));
        playerManager.savePlayers();
    }

    /** Fires SERVER_STOPPING, then saves. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        save();
    }
}
