// Stand-in of Fabric Loader's FabricLoaderImpl: holds the game directory set by the launcher.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.nio.file.Paths;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static volatile Path gameDir = Paths.get("run").toAbsolutePath().normalize();

    private FabricLoaderImpl() {
    }

    // Must be called before mod classes that keep a config path in a static field are loaded.
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    // Only the path is derived; the directory is not created here.
    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
