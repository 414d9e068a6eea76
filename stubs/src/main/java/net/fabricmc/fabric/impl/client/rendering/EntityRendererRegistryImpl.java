// Stand-in of Fabric API's EntityRendererRegistryImpl: keeps the factories for the launcher.
package net.fabricmc.fabric.impl.client.rendering;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRendererRegistryImpl {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

    private EntityRendererRegistryImpl() {
    }

    public static synchronized void register(class_1299<?> entityType, class_5617<?> factory) {
        FACTORIES.put(Objects.requireNonNull(entityType, "entityType"), Objects.requireNonNull(factory, "factory"));
    }

    // Null when no renderer was registered for the type.
    public static synchronized class_5617<?> get(class_1299<?> entityType) {
        return FACTORIES.get(entityType);
    }
}
