/*
 * Wraps a single ItemStack in a payload whose TYPE identifies it and whose CODEC serialises it.
 */
package com.example.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Server → Client: the stack the player now carries on the cursor (after an extra-slot click). */
public record CarriedItemSyncPacket(ItemStack item) implements CustomPacketPayload {

    public static final Type<CarriedItemSyncPacket> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("adventurermod", "carried_item_sync"));

    /**
     * The optional stack codec also encodes an empty stack, so a cleared cursor can be sent. It
     * uses the registry-aware buffer to encode item components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CarriedItemSyncPacket> CODEC = StreamCodec.composite(
        ItemStack.OPTIONAL_STREAM_CODEC, CarriedItemSyncPacket::item,
        CarriedItemSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
