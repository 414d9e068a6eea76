// Stand-in of Fabric API's ServerLivingEntityEvents (ALLOW_DAMAGE and AFTER_DEATH).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    // The damage goes ahead only if every listener allows it; the first false stops the rest.
    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class,
            listeners -> (entity, source, amount) -> {
                for (AllowDamage listener : listeners) {
                    if (!listener.allowDamage(entity, source, amount)) {
                        return false;
                    }
                }
                return true;
            });

    // Every listener runs.
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
            listeners -> (entity, damageSource) -> {
                for (AfterDeath listener : listeners) {
                    listener.afterDeath(entity, damageSource);
                }
            });

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, class_1282 source, float amount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(class_1309 entity, class_1282 damageSource);
    }
}
