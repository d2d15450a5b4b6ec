// Stand-in for Fabric API's EntityTrackingEvents: a player starts seeing (tracking) an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Fabric API also offers STOP_TRACKING, which this stub leaves out.
 */
public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class,
            listeners -> (trackedEntity, player) -> {
                for (StartTracking listener : listeners) {
                    listener.onStartTracking(trackedEntity, player);
                }
            });

    private EntityTrackingEvents() {}

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }
}
