package com.evneza;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.launch.IntegratedSession;

/**
 * Starts single-player sessions as the launcher does, each on a world of its own. The game
 * directory (and with it the config) is shared by every test of the run.
 */
final class TestGame {
    static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();

    static {
        FabricLoaderImpl.setGameDir(GAME_DIR);
    }

    private TestGame() {
    }

    static IntegratedSession start() {
        try {
            Files.createDirectories(GAME_DIR);
            return IntegratedSession.start(Files.createTempDirectory(GAME_DIR, "world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
