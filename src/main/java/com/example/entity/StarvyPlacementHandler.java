/*
 * Moves a tamed Starvy between the world and a player's back. pickUp saves the entity into the
 * CARRIED_STARVY attachment, sends that tag to the client and discards the entity. onUseBlock,
 * which register hooks into the use-block event, builds a new entity from the stored tag, places
 * it on the clicked face and clears the attachment. The attachment is the state both paths share,
 * and a non-null value is what marks a player as carrying. StarvyCarrySyncPacket reports each
 * change to the client, with null meaning nothing is carried.
 */
package com.example.entity;

import com.example.ModAttachments;
import com.example.network.ModHud;
import com.example.network.StarvyCarrySyncPacket;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Carrying a Starvy on your back. Sneak-right-clicking your tamed Starvy with an empty hand lifts
 * it: its whole save data goes into the player's {@link ModAttachments#CARRIED_STARVY} attachment
 * and the entity leaves the world. Sneak-right-clicking a block with an empty hand sets it down
 * on that face again.
 */
public final class StarvyPlacementHandler {
    private StarvyPlacementHandler() {}

    public static void register() {
        UseBlockCallback.EVENT.register(StarvyPlacementHandler::onUseBlock);
    }

    /** Lifts {@code starvy} onto {@code player}'s back (called from StarvyEntity.mobInteract). */
    static void pickUp(ServerPlayer player, StarvyEntity starvy) {
        // Only one Starvy can be carried at a time; a second pick-up is refused with a HUD message
        // and the entity stays in the world.
        if (player.getAttachedOrElse(ModAttachments.CARRIED_STARVY, null) != null) {
            ModHud.show(player, "You are already carrying a Starvy.", 40);
            return;
        }
        // The data is saved without the entity type id, so placement must create the StarvyEntity
        // type itself before loading this tag.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, player.registryAccess());
        starvy.saveWithoutId(output);
        CompoundTag tag = output.buildResult();
        player.setAttached(ModAttachments.CARRIED_STARVY, tag);
        StarvyCarrySyncPacket.sendTo(player, tag);
        starvy.discard();
        player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8F, 0.8F);
    }

    private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Only sneaking with an empty main hand places the Starvy; anything else passes through to
        // normal block use.
        if (hand != InteractionHand.MAIN_HAND || !player.isShiftKeyDown() || !player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.PASS;
        }
        CompoundTag carried = player.getAttachedOrElse(ModAttachments.CARRIED_STARVY, null);
        if (carried == null) {
            return InteractionResult.PASS;
        }
        // The Starvy goes into the block beside the clicked face, and only if that space is air.
        // For example, clicking the top of a block at y=64 targets y=65.
        BlockPos placeAt = hit.getBlockPos().relative(hit.getDirection());
        if (!level.getBlockState(placeAt).isAir()) {
            return InteractionResult.PASS;
        }
        // The client reports success for the hand swing but leaves spawning and the attachment
        // change to the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        StarvyEntity starvy = ModEntityTypes.STARVY.create(level, EntitySpawnReason.LOAD);
        if (starvy == null) {
            return InteractionResult.PASS;
        }
        // The saved state is loaded first and position and yaw are set after it, so they replace
        // the saved values; the +0.5 offsets centre it on the block.
        starvy.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), carried));
        starvy.setPos(placeAt.getX() + 0.5, placeAt.getY(), placeAt.getZ() + 0.5);
        starvy.setYRot(player.getYRot());
        level.addFreshEntity(starvy);
        // The attachment is cleared only after the entity is added, so a failed create above keeps
        // the Starvy carried.
        player.removeAttached(ModAttachments.CARRIED_STARVY);
        if (player instanceof ServerPlayer serverPlayer) {
            StarvyCarrySyncPacket.sendTo(serverPlayer, null);
        }
        level.playSound(null, placeAt, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8F, 0.6F);
        return InteractionResult.SUCCESS;
    }
}
