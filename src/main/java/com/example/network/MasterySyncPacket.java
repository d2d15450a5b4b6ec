/*
 * Sends each weapon mastery type's XP from server to client as an entry count followed by
 * ordinal/value pairs. sendTo copies the player's map into a fresh EnumMap before building the
 * packet. The decoder rebuilds an EnumMap by looking each ordinal up in the enum's constants.
 */
package com.example.network;

import com.example.PlayerData;
import com.example.WeaponMasteryType;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server→client: weapon mastery XP per mastery type.
 */
public record MasterySyncPacket(Map<WeaponMasteryType, Integer> masteryXp) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "mastery_sync");
    public static final Type<MasterySyncPacket> TYPE = new Type<>(ID_LOCATION);
    public static final StreamCodec<FriendlyByteBuf, MasterySyncPacket> STREAM_CODEC = StreamCodec.of(
        (buf, pkt) -> {
            // The entry count comes first so the reader knows how many pairs follow; an empty map
            // writes only 0.
            buf.writeVarInt(pkt.masteryXp.size());
            for (Map.Entry<WeaponMasteryType, Integer> e : pkt.masteryXp.entrySet()) {
                buf.writeVarInt(e.getKey().ordinal());
                buf.writeVarInt(e.getValue());
            }
        },
        buf -> {
            Map<WeaponMasteryType, Integer> map = new EnumMap<>(WeaponMasteryType.class);
            int size = buf.readVarInt();
            for (int i = 0; i < size; i++) {
                // The ordinal indexes values(), so client and server need the same constant order
                // of WeaponMasteryType; for example, ordinal 2 maps to the third constant.
                WeaponMasteryType type = WeaponMasteryType.values()[buf.readVarInt()];
                map.put(type, buf.readVarInt());
            }
            return new MasterySyncPacket(map);
        }
    );

    /** Sends a snapshot of the player's mastery XP to their client. */
    public static void sendTo(ServerPlayer player, PlayerData data) {
        // Because of this copy, later changes to data.weaponMasteryXp do not alter the map inside
        // the packet being sent.
        Map<WeaponMasteryType, Integer> copy = new EnumMap<>(WeaponMasteryType.class);
        copy.putAll(data.weaponMasteryXp);
        ServerPlayNetworking.send(player, new MasterySyncPacket(copy));
    }

    @Override
    public Type<MasterySyncPacket> type() { return TYPE; }
}
