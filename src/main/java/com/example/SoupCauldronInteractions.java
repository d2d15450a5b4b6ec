/*
 * A server-side use-block handler for water cauldrons keeps each cauldron's cooking state in
 * SoupCauldronSavedData, keyed by position. onUseBlock sorts the held item into bowl, flower,
 * booster, shovel or food ingredient, checks heat and whether the broth is mixed, then records the
 * item and marks the data dirty. Additions also send the broth color to every player in the level.
 * Bowls go to ladle, which requires isReady, hands out a soup built from state.soup, lowers the
 * water one level, and drops the state when the block is no longer a water cauldron.
 */
package com.example;

import com.example.network.ModHud;
import com.example.network.SoupCauldronActiveSyncPacket;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.SuspiciousEffectHolder;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Cooking soup in a water cauldron heated by a Magma Block below it: put in up to 4 food
 * ingredients, up to 3 flowers (their suspicious-stew effects) and optionally Redstone or
 * Nether Wart (doubles those effects' durations), mix with a Wooden Shovel, then once it has
 * simmered (SoupCauldronTicker) each Bowl takes one soup and one level of water.
 */
public class SoupCauldronInteractions {
    private SoupCauldronInteractions() {}

    public static void register() {
        UseBlockCallback.EVENT.register(SoupCauldronInteractions::onUseBlock);
    }

    /**
     * Heat counts only a Magma Block directly below. It is checked on each add or mix and never
     * stored, so bowls do not check it.
     */
    static boolean isHeated(Level level, BlockPos pos) {
        return level.getBlockState(pos.below()).is(Blocks.MAGMA_BLOCK);
    }

    /** Tells every player of the level the pot's broth color (-1: plain water). */
    static void sync(ServerLevel level, BlockPos pos, SoupCauldronState state) {
        // A null state, sent after the cauldron empties, also gives -1.
        int color = state != null && state.isActiveForRendering() ? state.getPreviewColor() : -1;
        for (ServerPlayer player : level.players()) {
            ServerPlayNetworking.send(player, new SoupCauldronActiveSyncPacket(pos, color));
        }
    }

    private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // This only runs on the server; on the client it passes.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;
        BlockPos pos = hit.getBlockPos();
        // Only water cauldrons are handled; every other block keeps its normal behaviour.
        if (!level.getBlockState(pos).is(Blocks.WATER_CAULDRON)) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        SoupCauldronSavedData data = SoupCauldronSavedData.get(serverLevel);
        // No entry means nothing has been added to this cauldron yet.
        SoupCauldronState state = data.all().get(pos);
        if (stack.is(Items.BOWL)) {
            // A bowl on a cauldron with no soup state passes through to normal handling.
            return state == null ? InteractionResult.PASS : ladle(serverLevel, pos, data, state, player, stack);
        }

        // Any item with a suspicious-stew effect counts as a flower.
        boolean flower = SuspiciousEffectHolder.tryGet(stack.getItem()) != null;
        boolean booster = stack.is(Items.REDSTONE) || stack.is(Items.NETHER_WART);
        boolean shovel = stack.is(Items.WOODEN_SHOVEL);
        // Items that are none of these pass, so other items keep their normal cauldron use.
        if (!flower && !booster && !shovel && !SandwichInteractions.isValidIngredient(stack)) return InteractionResult.PASS;
        // This returns SUCCESS even though nothing is added, which ends the event so no other
        // handling runs for this click.
        if (!isHeated(level, pos)) {
            ModHud.show(player, "§6The water is cold. Place the cauldron on a Magma Block to heat it.", 60);
            return InteractionResult.SUCCESS;
        }
        // Once mixed, the contents are fixed, and nothing more can be added or mixed again.
        if (state != null && state.mixed) {
            ModHud.show(player, "§6The broth is already mixed. Collect the soup with Bowls.", 60);
            return InteractionResult.SUCCESS;
        }

        if (shovel) {
            // Flowers or a booster alone cannot be mixed; at least one food ingredient is needed.
            if (state == null || state.ingredients.isEmpty()) {
                ModHud.show(player, "§6Add at least one food ingredient before mixing.", 60);
                return InteractionResult.SUCCESS;
            }
            state.mixed = true;
            // Simmering counts from zero at the moment of mixing; isReady depends on that count.
            state.cookTicks = 0;
            data.setDirty();
            level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.6f, 1.2f);
            ModHud.show(player, "§aYou mix the broth. Let it simmer a little.", 60);
            return InteractionResult.SUCCESS;
        }

        if (state == null) {
            state = new SoupCauldronState();
            // The entry is stored under an immutable copy, because the hit position can be a
            // mutable object.
            data.all().put(pos.immutable(), state);
        }
        if (flower) {
            if (state.flowers.size() >= SoupCauldronState.MAX_FLOWERS) {
                ModHud.show(player, "§6The soup already has " + SoupCauldronState.MAX_FLOWERS + " flowers.", 60);
                return InteractionResult.SUCCESS;
            }
            // Each flower is kept as a registry holder. Repeats are allowed until there are
            // MAX_FLOWERS of them.
            state.flowers.add(BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()));
        } else if (booster) {
            if (state.boosted) {
                ModHud.show(player, "§6The soup is already boosted.", 60);
                return InteractionResult.SUCCESS;
            }
            // Redstone and Nether Wart share one flag, so only one booster of either kind is
            // accepted.
            state.boosted = true;
        } else {
            if (state.ingredients.size() >= SoupCauldronState.MAX_INGREDIENTS) {
                ModHud.show(player, "§6The soup already has " + SoupCauldronState.MAX_INGREDIENTS + " ingredients.", 60);
                return InteractionResult.SUCCESS;
            }
            state.ingredients.add(BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()));
        }
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.4f, 1.4f);
        data.setDirty();
        // Each addition can change the preview color, so every player in the level gets the new
        // value.
        sync(serverLevel, pos, state);
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult ladle(ServerLevel level, BlockPos pos, SoupCauldronSavedData data,
                                           SoupCauldronState state, Player player, ItemStack bowl) {
        // isReady is false for broth that is unmixed and for broth that is still simmering; the
        // message tells the two apart.
        if (!state.isReady()) {
            ModHud.show(player, state.mixed ? "§6The soup is still cooking."
                    : "§6Mix the broth with a Wooden Shovel first.", 60);
            return InteractionResult.SUCCESS;
        }
        // Every bowl gets the same soup from state.soup until the water runs out.
        ItemStack soup = HomemadeSoupItem.create(state.soup);
        if (!player.getAbilities().instabuild) bowl.shrink(1);
        if (!player.getInventory().add(soup)) player.drop(soup, false);
        // Each bowl removes one water level. At the last level the block turns into an empty
        // cauldron.
        LayeredCauldronBlock.lowerFillLevel(level.getBlockState(pos), level, pos);
        // Once the block is no longer a water cauldron, the state is discarded and clients are
        // sent -1 to clear the color.
        if (!level.getBlockState(pos).is(Blocks.WATER_CAULDRON)) {
            data.all().remove(pos);
            sync(level, pos, null);
        }
        data.setDirty();
        level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0f, 0.9f);
        return InteractionResult.SUCCESS;
    }
}
