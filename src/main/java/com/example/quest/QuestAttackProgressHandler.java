/*
 * Hooks the attack-entity event so that each server-side hit by a player is counted towards
 * attack-type objectives. The hit is keyed by the struck entity's registry id and goes through
 * QuestKillProgressHandler's shared counting routine.
 */
package com.example.quest;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

/** Counts hits by a player towards their active attack-mob ("punch it once") quests. */
public final class QuestAttackProgressHandler {

    private QuestAttackProgressHandler() {
    }

    public static void register() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Client-side calls, and attackers that are not server players, are not counted.
            if (world.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            QuestKillProgressHandler.count(sp, QuestObjective.Type.ATTACK_MOB,
                    BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            // Always returns PASS, so counting never cancels or changes the attack itself.
            return InteractionResult.PASS;
        });
    }
}
