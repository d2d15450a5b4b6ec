package com.example.network;

import com.example.PlayerData;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: the player's full PlayerData as saved, plus the live {@code maxMana} the client shows.
 */
public record SyncPlayerDataPacket(CompoundTag data) implements CustomPacketPayload {
    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "sync_player_data");
    public static final Type<SyncPlayerDataPacket> TYPE = new Type<>(ID_LOCATION);

    public static final StreamCodec<FriendlyByteBuf, SyncPlayerDataPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, SyncPlayerDataPacket::data,
            SyncPlayerDataPacket::new
    );

    /** Takes a RegistryAccess as well, which is a HolderLookup.Provider. */
    public static SyncPlayerDataPacket of(PlayerData data, HolderLookup.Provider provider) {
        CompoundTag nbt = new CompoundTag();
        data.writeToNbt(nbt, provider);
        // writeToNbt leaves out maxMana (it is derived on the server); the client reads it here.
        nbt.putInt("maxMana", data.maxMana);
        return new SyncPlayerDataPacket(nbt);
    }

    @Override
    public Type<SyncPlayerDataPacket> type() {
        return TYPE;
    }
}
