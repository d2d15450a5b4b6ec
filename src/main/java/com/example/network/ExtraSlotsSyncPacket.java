/*
 * Sends a list of item stacks from server to client as one payload, serialised by a list codec
 * built from the optional-stack codec.
 */
package com.example.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Server → Client: the contents of the 18 extra inventory slots, in slot order. */
public record ExtraSlotsSyncPacket(List<ItemStack> items) implements CustomPacketPayload {

    public static final Type<ExtraSlotsSyncPacket> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("adventurermod", "extra_slots_sync"));

    /**
     * Each element uses the optional codec, so empty slots stay in the list and every stack keeps
     * its index. The list codec writes the length first, so a list of any size decodes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExtraSlotsSyncPacket> CODEC = StreamCodec.composite(
        ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), ExtraSlotsSyncPacket::items,
        ExtraSlotsSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
