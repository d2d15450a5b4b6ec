/*
 * Defines a fieldless request together with its own registration. register() adds the type and
 * codec to the serverbound play payload registry and installs a receiver. On the server thread,
 * that receiver asks the drake the player is riding to cycle its mounted attack type.
 */
package com.example.network;

import com.example.entity.NightstalkerDrakeEntity;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public record DrakeCycleMountedAttackPayload() implements CustomPacketPayload {

    public static final Type<DrakeCycleMountedAttackPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("adventurermod", "drake_cycle_mounted_attack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DrakeCycleMountedAttackPayload> CODEC =
        StreamCodec.unit(new DrakeCycleMountedAttackPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register() {
        // The payload type is registered with its codec first, so the server can decode the packet
        // the receiver below listens for.
        PayloadTypeRegistry.serverboundPlay().register(TYPE, CODEC);
        ServerPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                // getVehicle yields null when the player rides nothing, and instanceof is false
                // for null, so unmounted players and other vehicles are ignored.
                Entity vehicle = player.getVehicle();
                if (vehicle instanceof NightstalkerDrakeEntity drake) {
                    drake.cycleMountedAttackType(player);
                }
            });
        });
    }
}
