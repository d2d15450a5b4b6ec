package com.example.network;

import com.example.spells.PsychicSpell;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Psychic control clicks: right click pushes the held target one step away, sneak + right click
 * pulls it one step closer (between {@link PsychicSpell#MIN_DISTANCE} and {@link PsychicSpell#MAX_DISTANCE}).
 * Without a held target the click does nothing; with no click the target floats where it is.
 */
public final class PsychicControlHandler {
    private PsychicControlHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(PsychicControlPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                UUID id = player.getUUID();
                if (!PsychicSpell.controlled.containsKey(id)) return;
                double dist = PsychicSpell.holdDistance.getOrDefault(id, PsychicSpell.BASE_DISTANCE);
                dist += payload.sneaking() ? -PsychicSpell.DISTANCE_STEP : PsychicSpell.DISTANCE_STEP;
                PsychicSpell.holdDistance.put(id,
                        Math.max(PsychicSpell.MIN_DISTANCE, Math.min(PsychicSpell.MAX_DISTANCE, dist)));
            });
        });
    }
}
