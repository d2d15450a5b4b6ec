// Stand-in for Fabric API's ServerPlayNetworking: server receivers and sending to the in-process client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    /** The connection of the in-process client: set on JOIN, cleared on DISCONNECT. */
    static volatile ServerGamePacketListenerImpl connection;

    private ServerPlayNetworking() {}

    /** Returns false (and keeps the first) if the type already has a receiver. The type must be registered first. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().standin$isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id()
                    + ": no serverbound payload type registered with that id");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Encodes and decodes the payload, then hands the copy to the client's receiver. Payloads for a player
     * other than the joined one are encoded and dropped (that player has no client here).
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = PayloadTypeRegistry.clientboundPlay().standin$transfer(payload, player.level().registryAccess());
        ServerGamePacketListenerImpl current = connection;
        if (current == null || current.getPlayer().getUUID().equals(player.getUUID())) {
            ClientPlayNetworking.standin$receive(copy);
        }
    }

    /** Stand-in hook for ClientPlayNetworking.send: the client's payload arrives for the joined player. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void standin$receiveFromClient(CustomPacketPayload payload) {
        ServerGamePacketListenerImpl current = connection;
        if (current == null) {
            throw new IllegalStateException("Cannot send packets when not in game (no player joined)");
        }
        ServerPlayer player = current.getPlayer();
        CustomPacketPayload copy = PayloadTypeRegistry.serverboundPlay().standin$transfer(payload, player.level().registryAccess());
        PlayPayloadHandler handler;
        synchronized (ServerPlayNetworking.class) {
            handler = RECEIVERS.get(copy.type().id());
        }
        if (handler != null) {
            var seenAs = net.minecraft.world.entity.Entity.standin$seenAs; // the server sees its own entities
            net.minecraft.world.entity.Entity.standin$seenAs = java.util.function.UnaryOperator.identity();
            try {
                handler.receive(copy, new Context(player.level().getServer(), player));
            } finally {
                net.minecraft.world.entity.Entity.standin$seenAs = seenAs;
            }
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
