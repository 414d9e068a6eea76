// Stand-in of Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/**
 * Only getConfigDir is declared here, unlike Fabric Loader's interface, which has many more, such
 * as isModLoaded.
 */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getConfigDir();
}
