/*
 * Sends the list of item stacks from an opened Old Bundle to the client; it uses the
 * registry-aware buffer because item stacks need registry access to be serialized.
 */
package com.example.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Server→client: the items an opened Old Bundle gave the player, for the reward HUD.
 */
public record OldBundleRewardPacket(List<ItemStack> items) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION =
            Identifier.fromNamespaceAndPath("adventurermod", "old_bundle_reward");
    public static final Type<OldBundleRewardPacket> TYPE = new Type<>(ID_LOCATION);
    /**
     * The optional item stack codec is wrapped as a list codec: a length prefix, then each stack,
     * and empty stacks are accepted as list entries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OldBundleRewardPacket> STREAM_CODEC =
        StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), OldBundleRewardPacket::items,
            OldBundleRewardPacket::new
        );

    @Override
    public Type<OldBundleRewardPacket> type() { return TYPE; }
}
