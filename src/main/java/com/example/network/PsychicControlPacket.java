/*
 * Tells the server whether the player was sneaking at a Psychic control click, carried as a single
 * boolean.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: Psychic control click — push the held target away, or pull it closer when sneaking.
 */
public record PsychicControlPacket(
        boolean sneaking
) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath(
            "adventurermod", "psychic_control"
    );
    public static final Type<PsychicControlPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * The one flag picks the direction on the server: true pulls the held target one step closer,
     * and false pushes it one step away.
     */
    public static final StreamCodec<FriendlyByteBuf, PsychicControlPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeBoolean(pkt.sneaking()),
            buf -> new PsychicControlPacket(buf.readBoolean())
    );

    @Override
    public Type<PsychicControlPacket> type() {
        return TYPE;
    }
}
