package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * HUD text line: shown for {@code durationTicks}; among lines of several sources the client
 * keeps the one with the highest priority, then the nearest.
 */
public record ModHudTextPayload(
    String text,
    int durationTicks,
    int priority,
    String source,
    float distance
) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "mod_hud_text");
    public static final Type<ModHudTextPayload> TYPE = new Type<>(ID_LOCATION);

    public static final StreamCodec<FriendlyByteBuf, ModHudTextPayload> CODEC = StreamCodec.of(
        (buf, pkt) -> {
            buf.writeUtf(pkt.text);
            buf.writeVarInt(pkt.durationTicks);
            buf.writeVarInt(pkt.priority);
            buf.writeUtf(pkt.source);
            buf.writeFloat(pkt.distance);
        },
        buf -> new ModHudTextPayload(buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readFloat())
    );

    @Override
    public Type<ModHudTextPayload> type() { return TYPE; }
}
