/*
 * Registers a block-use listener that acts only when the held stack is a Magic Crystal Chunk and
 * the target is a Grindstone; anything else passes to other handlers and vanilla. The client
 * answers SUCCESS at once, so the grinding itself happens only on the server.
 */
package com.example;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * Grindstone recycling: using a Magic Crystal Chunk on a Grindstone grinds it into
 * {@value #CRYSTALS_PER_CHUNK} Magic Crystals (a chunk holds five crystals' worth of mana).
 */
public final class GrindstoneRecyclingHandler {
    private static final int CRYSTALS_PER_CHUNK = 5;

    private GrindstoneRecyclingHandler() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.is(ModItems.MAGIC_CRYSTAL_CHUNK)) return InteractionResult.PASS;
            if (!world.getBlockState(hitResult.getBlockPos()).is(Blocks.GRINDSTONE)) return InteractionResult.PASS;
            if (world.isClientSide()) return InteractionResult.SUCCESS;

            // Creative players keep the chunk. Crystals that don't fit in the inventory are
            // dropped at the player's feet.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            ItemStack crystals = new ItemStack(ModItems.MAGIC_CRYSTAL, CRYSTALS_PER_CHUNK);
            if (!player.getInventory().add(crystals)) player.drop(crystals, false);
            world.playSound(null, hitResult.getBlockPos(), SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
            return InteractionResult.SUCCESS;
        });
    }
}
