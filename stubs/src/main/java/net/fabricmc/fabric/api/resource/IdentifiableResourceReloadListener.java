// Stand-in of Fabric API's IdentifiableResourceReloadListener.
package net.fabricmc.fabric.api.resource;

import java.util.Collection;
import java.util.Collections;
import net.minecraft.class_2960;

public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();

    // Ids of the listeners that must reload before this one.
    default Collection<class_2960> getFabricDependencies() {
        return Collections.emptyList();
    }
}
