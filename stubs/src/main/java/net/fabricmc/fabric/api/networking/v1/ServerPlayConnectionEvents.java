// Stand-in for Fabric API's ServerPlayConnectionEvents: a player joined (ready to play) or disconnected.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            listeners -> (handler, sender, server) -> {
                for (Join listener : listeners) {
                    listener.onPlayReady(handler, sender, server);
                }
            });

    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (handler, server) -> {
                for (Disconnect listener : listeners) {
                    listener.onPlayDisconnect(handler, server);
                }
            });

    static {
        // The in-process client speaks for the player of the last join (see ServerPlayNetworking).
        JOIN.register((handler, sender, server) -> ServerPlayNetworking.connection = handler);
        // Unlike Fabric API, whose events start with no listeners, this stub registers its own
        // pair first, so they run before any mod listener.
        DISCONNECT.register((handler, server) -> {
            if (ServerPlayNetworking.connection == handler) {
                ServerPlayNetworking.connection = null;
            }
        });
    }

    private ServerPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
