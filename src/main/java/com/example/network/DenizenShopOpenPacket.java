/*
 * Defines the payload that names a target entity by its integer network id, written as one VarInt;
 * turning that id back into an entity is up to whichever receiver handles it.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Opens the Denizen Shop for the entity with the given id.
 */
public record DenizenShopOpenPacket(int entityId) implements CustomPacketPayload {
    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "denizen_shop_open");
    public static final Type<DenizenShopOpenPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * Write and read use the same single VarInt, so the id arrives unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, DenizenShopOpenPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeVarInt(pkt.entityId()),
            buf -> new DenizenShopOpenPacket(buf.readVarInt())
    );

    @Override
    public Type<DenizenShopOpenPacket> type() {
        return TYPE;
    }
}
