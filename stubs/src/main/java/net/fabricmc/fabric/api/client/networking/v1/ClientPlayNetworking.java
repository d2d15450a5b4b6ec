// Stand-in for Fabric API's ClientPlayNetworking: client receivers and sending to the in-process server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Map<Identifier, List<Consumer<?>>> OBSERVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** Returns false (and keeps the first) if the type already has a receiver. The type must be registered first. */
    public static synchronized <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().standin$isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id()
                    + ": no clientbound payload type registered with that id");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes and decodes the payload, then hands the copy to the server receiver for the joined player. */
    public static void send(CustomPacketPayload payload) {
        ServerPlayNetworking.standin$receiveFromClient(payload);
    }

    /** Stand-in hook for tests: the observer sees each payload of the type that reaches the client, before its receiver. */
    public static synchronized <T extends CustomPacketPayload> void standin$observe(
            CustomPacketPayload.Type<T> type, Consumer<T> observer) {
        OBSERVERS.computeIfAbsent(type.id(), id -> new ArrayList<>()).add(observer);
    }

    /** Stand-in hook for ServerPlayNetworking.send: runs the observers and the client receiver of an already decoded payload. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void standin$receive(CustomPacketPayload payload) {
        PlayPayloadHandler handler;
        List<Consumer<?>> observers;
        synchronized (ClientPlayNetworking.class) {
            handler = RECEIVERS.get(payload.type().id());
            observers = List.copyOf(OBSERVERS.getOrDefault(payload.type().id(), List.of()));
        }
        for (Consumer observer : observers) {
            observer.accept(payload);
        }
        if (handler != null) {
            Minecraft client = Minecraft.getInstance();
            handler.receive(payload, new Context(client, client.player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client, LocalPlayer player) {
    }
}
