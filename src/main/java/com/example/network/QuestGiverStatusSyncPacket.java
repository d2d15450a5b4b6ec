/*
 * Carries a server-to-client list of quest-id and status-byte pairs, one per active quest.
 * STREAM_CODEC encodes the whole list: a count, then each Entry as a UTF-8 string followed by a
 * single byte.
 */
package com.example.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server→client: per-giver status for the player's active quests.
 *
 * <p>Status values:
 * <ul>
 *   <li>{@link #STATUS_ALIVE} — giver is alive.</li>
 *   <li>{@link #STATUS_SEARCHING} — giver is dead but not permanently lost.</li>
 *   <li>{@link #STATUS_LOST} — giver is permanently gone.</li>
 * </ul>
 */
public record QuestGiverStatusSyncPacket(List<Entry> entries) implements CustomPacketPayload {

    /**
     * Entry.status holds one of these three bytes, as chosen by QuestGiverStatusSync.
     */
    public static final byte STATUS_ALIVE     = 0;
    public static final byte STATUS_SEARCHING = 1;
    public static final byte STATUS_LOST      = 2;

    public record Entry(String questId, byte status) {
        /**
         * The order of fields in the codec sets the wire order: questId first, then status, and
         * the constructor receives them in that same order.
         */
        public static final StreamCodec<FriendlyByteBuf, Entry> CODEC =
            StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Entry::questId,
                ByteBufCodecs.BYTE,        Entry::status,
                Entry::new
            );
    }

    public static final Identifier ID_LOCATION =
            Identifier.fromNamespaceAndPath("adventurermod", "quest_giver_status_sync");
    public static final Type<QuestGiverStatusSyncPacket> TYPE = new Type<>(ID_LOCATION);
    /**
     * Wrapping Entry.CODEC with ByteBufCodecs.list() writes a VarInt count and then each entry in
     * turn, so two entries encode as 2, id, byte, id, byte.
     */
    public static final StreamCodec<FriendlyByteBuf, QuestGiverStatusSyncPacket> STREAM_CODEC =
        StreamCodec.composite(
            Entry.CODEC.apply(ByteBufCodecs.list()), QuestGiverStatusSyncPacket::entries,
            QuestGiverStatusSyncPacket::new
        );

    /**
     * Returns the narrower Type<QuestGiverStatusSyncPacket>, which Java allows as a covariant
     * override.
     */
    @Override
    public Type<QuestGiverStatusSyncPacket> type() { return TYPE; }
}
