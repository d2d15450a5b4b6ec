// Stand-in for Fabric API's ServerChunkEvents: a chunk loaded into or unloaded from a server level.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (world, chunk, generated) -> {
                for (Load listener : listeners) {
                    listener.onChunkLoad(world, chunk, generated);
                }
            });

    public static final Event<Unload> CHUNK_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (world, chunk) -> {
                for (Unload listener : listeners) {
                    listener.onChunkUnload(world, chunk);
                }
            });

    private ServerChunkEvents() {}

    @FunctionalInterface
    public interface Load {
        /** generated: the chunk was just generated rather than read from the save. */
        void onChunkLoad(ServerLevel world, LevelChunk chunk, boolean generated);
    }

    @FunctionalInterface
    public interface Unload {
        void onChunkUnload(ServerLevel world, LevelChunk chunk);
    }
}
