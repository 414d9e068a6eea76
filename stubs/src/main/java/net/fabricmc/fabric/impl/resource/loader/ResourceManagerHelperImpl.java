// Stand-in of Fabric API's ResourceManagerHelperImpl: keeps the reload listeners of one resource type.
package net.fabricmc.fabric.impl.resource.loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

public final class ResourceManagerHelperImpl implements ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelperImpl> HELPERS = new HashMap<>();
    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();
    private final Set<class_2960> ids = new HashSet<>();

    private ResourceManagerHelperImpl() {
    }

    public static synchronized ResourceManagerHelperImpl get(class_3264 type) {
        return HELPERS.computeIfAbsent(Objects.requireNonNull(type, "type"), key -> new ResourceManagerHelperImpl());
    }

    // Only synchronous listeners (class_4013) can be reloaded here. A second listener with an id
    // that is already registered is ignored.
    @Override
    public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
        Objects.requireNonNull(listener, "listener");
        if (!(listener instanceof class_4013)) {
            throw new IllegalArgumentException("Only synchronous reload listeners are supported: " + listener.getFabricId());
        }
        if (ids.add(listener.getFabricId())) {
            listeners.add(listener);
        }
    }

    // Called by the launcher: reloads every listener in registration order. Dependencies are not
    // reordered; the vanilla steps they name are expected to have run before this.
    public void reload(class_3300 manager) {
        List<IdentifiableResourceReloadListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (IdentifiableResourceReloadListener listener : snapshot) {
            ((class_4013) listener).method_14491(manager);
        }
    }
}
