/*
 * Defines an empty client-to-server payload whose arrival makes the server call
 * SpellCaster.attemptCast for the sending player with the argument 1. register() binds the
 * payload's codec and its receiver, and it must run before clients send this payload, otherwise
 * the payload cannot be decoded or handled.
 */
package com.example.network;

import com.example.spells.SpellCaster;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record FirstSpellPacketB() implements CustomPacketPayload {

    public static final Type<FirstSpellPacketB> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("adventurermod", "first_spell_b"));

    /**
     * The payload has no fields, so the unit codec writes no bytes and always decodes to this one
     * shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, FirstSpellPacketB> CODEC =
        StreamCodec.unit(new FirstSpellPacketB());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void register() {
        // Binds TYPE's identifier to CODEC for serverbound play packets, so incoming bytes under
        // that identifier decode to this record.
        PayloadTypeRegistry.serverboundPlay().register(TYPE, CODEC);
        // The payload carries nothing, so only the sending player taken from the context matters
        // to the handler.
        ServerPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // Cast runs on the server thread.
            context.server().execute(() -> SpellCaster.attemptCast(player, 1));
        });
    }
}
