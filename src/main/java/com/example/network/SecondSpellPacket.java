/*
 * Asks the server to attempt the sender's second spell. The payload carries no data, and register
 * binds the codec and installs the receiver.
 */
package com.example.network;

import com.example.spells.SecondSpellCaster;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record SecondSpellPacket() implements CustomPacketPayload {

    public static final Type<SecondSpellPacket> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("adventurermod", "second_spell"));

    public static final StreamCodec<FriendlyByteBuf, SecondSpellPacket> CODEC =
        StreamCodec.unit(new SecondSpellPacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void register() {
        // The type is registered with its codec for serverbound play first, and only then is the
        // receiver for that type installed.
        PayloadTypeRegistry.serverboundPlay().register(TYPE, CODEC);
        ServerPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            // The player comes from the networking context, not the payload, so the cast attempt
            // is always made for the sender.
            ServerPlayer player = context.player();
            // Cast runs on the server thread.
            context.server().execute(() -> SecondSpellCaster.attemptCast(player));
        });
    }
}
