/*
 * Declares a client-to-server payload with no data, together with its receiver. When the payload
 * arrives, the server passes the sending player to SpellCaster.attemptCast. Because the codec is a
 * unit codec, only the type identifier travels over the wire.
 */
package com.example.network;

import com.example.spells.SpellCaster;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record FirstSpellPacket() implements CustomPacketPayload {

    public static final Type<FirstSpellPacket> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("adventurermod", "first_spell"));

    public static final StreamCodec<FriendlyByteBuf, FirstSpellPacket> CODEC =
        StreamCodec.unit(new FirstSpellPacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Adds the receiver only: the type is registered with the other C2S payloads in ExampleMod. */
    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            // The player is taken from the context when the packet is received, and the queued
            // task works on that reference.
            ServerPlayer player = context.player();
            // Cast runs on the server thread.
            context.server().execute(() -> SpellCaster.attemptCast(player));
        });
    }
}
