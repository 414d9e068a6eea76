// Stand-in of Fabric Loader's Knot launcher: calls the mods' main and client entrypoints, then plays a single-player session driven by stdin.
package net.fabricmc.loader.impl.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_2966;

public final class Launcher {
    private static final String END_OF_INPUT = "\u0000";
    private static boolean modsInitialized;

    private Launcher() {
    }

    /** Fills the vanilla registries, then runs every main and every client entrypoint once. */
    public static synchronized void initializeMods() {
        if (modsInitialized) {
            return;
        }
        modsInitialized = true;
        class_2966.initialize();
        try {
            for (String name : ModMetadata.entrypoints("main")) {
                ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
            }
            for (String name : ModMetadata.entrypoints("client")) {
                ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not start an entrypoint", e);
        }
    }

    /**
     * Usage: Launcher [gameDir]. Lines typed on stdin that start with / run as the player's
     * commands; stop saves the world and exits. Chat and action-bar lines are printed.
     */
    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        FabricLoaderImpl.setGameDir(gameDir);
        IntegratedSession session = IntegratedSession.start(gameDir);
        session.getPlayer().field_13987.setMessageListener((message, overlay) ->
            System.out.println((overlay ? "[Action bar] " : "[Chat] ") + message.getString()));
        System.out.println("Joined the world as " + IntegratedSession.PLAYER_NAME + ". Type /evneza <command>, or stop.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line.trim());
                }
            } catch (IOException ignored) {
                // Input is gone; the session stops as on end of input.
            }
            lines.add(END_OF_INPUT);
        }, "Stdin reader");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            // The server ticks before each poll, so lines already waiting run after the first tick.
            session.tick();
            String line;
            while ((line = lines.poll()) != null) {
                if (line.equals("stop") || line.equals(END_OF_INPUT)) {
                    session.stop();
                    System.out.println("Saved the world and stopped.");
                    return;
                }
                if (line.startsWith("/")) {
                    session.runCommand(line);
                } else if (!line.isEmpty()) {
                    System.out.println("Commands start with /; type stop to leave.");
                }
            }
            nextTick += 50_000_000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }
}
