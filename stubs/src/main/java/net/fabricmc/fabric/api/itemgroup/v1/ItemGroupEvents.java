// Stand-in of Fabric API's ItemGroupEvents (modifyEntriesEvent only).
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> MODIFY_EVENTS = new ConcurrentHashMap<>();

    private ItemGroupEvents() {
    }

    // The same event is returned for the same key; the item group fires it when it collects its entries.
    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> registryKey) {
        Objects.requireNonNull(registryKey, "registryKey");
        return MODIFY_EVENTS.computeIfAbsent(registryKey, key -> EventFactory.createArrayBacked(ModifyEntries.class,
                listeners -> entries -> {
                    for (ModifyEntries listener : listeners) {
                        listener.modifyEntries(entries);
                    }
                }));
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(FabricItemGroupEntries entries);
    }
}
