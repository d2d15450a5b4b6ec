package com.example;

import com.example.network.ModHud;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ManaWellBlock extends Block implements EntityBlock {
    /**
     * The codec rebuilds the block from its properties alone, matching the single-argument
     * constructor.
     */
    public static final MapCodec<ManaWellBlock> CODEC = simpleCodec(ManaWellBlock::new);
    public static final BooleanProperty RESTING = BooleanProperty.create("resting");

    // Base slab + narrow pillar + full-width top section.
    private static final VoxelShape SHAPE =
            Shapes.or(
                    Block.box(0, 0, 0, 16, 2, 16),
                    Block.box(5, 2, 5, 11, 8, 11),
                    Block.box(0, 8, 0, 16, 16, 16));

    private static final int PERSONAL_XP_VAULT_COLOR = 0xFFFF69B4;

    public ManaWellBlock(BlockBehaviour.Properties props) {
        super(props);
        // Every new well starts with RESTING set to false.
        registerDefaultState(this.stateDefinition.any().setValue(RESTING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // RESTING must be registered here, because the setValue call in the constructor throws for
        // a property the state definition lacks.
        builder.add(RESTING);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // One shape serves every state; RESTING does not change the outline.
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ManaWellBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return createTickerHelper(type, ModBlockEntities.MANA_WELL,
                (l, pos, s, be) -> ManaWellBlockEntity.serverTick(l, pos, s, be));
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, E extends BlockEntity> BlockEntityTicker<T> createTickerHelper(
            BlockEntityType<T> type, BlockEntityType<E> handledType, BlockEntityTicker<? super E> ticker) {
        // The ticker is handed out only when asked for the Mana Well's own block entity type. The
        // unchecked cast holds because the two types are then the same object. Any other type gets
        // null, meaning no ticking.
        return handledType == type ? (BlockEntityTicker<T>) ticker : null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        BlockEntity be = level.getBlockEntity(pos);
        // With no block entity, or one of another type, both use paths pass the interaction on
        // untouched.
        if (be instanceof ManaWellBlockEntity well) {
            // The Magic Ender Eye routes first: it binds the well as a Private XP Vault or
            // converts it into a Teleportation Well, or explains why it can't.
            if (stack.getItem() == ModItems.MAGIC_ENDER_EYE) return handleMagicEnderEye(well, level, pos, player, stack);
            // A bound Private XP Vault refuses quartz and bottles; other items fall through.
            if (well.isPersonalVaultActive()) {
                // An empty hand is handed on first. Any other item that is neither quartz nor a
                // bottle falls through to the checks below, as if no vault were bound.
                if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
                if (stack.is(Items.QUARTZ) || stack.is(Items.GLASS_BOTTLE)) {
                    // The client answers SUCCESS so the arm swings and the request reaches the
                    // server. The server alone decides, shows the reason and returns FAIL. Every
                    // handler below follows this split, which is also why casting level to
                    // ServerLevel after the client check holds.
                    if (level.isClientSide()) return InteractionResult.SUCCESS;
                    ModHud.show(player, "This well is a bound Private XP Vault — sneak nearby to deposit, right-click empty-handed to withdraw.", 60);
                    return InteractionResult.FAIL;
                }
            }
            // While converting into a Teleportation Well, every item interaction is refused.
            if (well.isTeleportActivating()) {
                // This runs for an empty hand as well, before any TRY_WITH_EMPTY_HAND hand-off, so
                // a converting well refuses everything here.
                if (level.isClientSide()) return InteractionResult.SUCCESS;
                ModHud.show(player, "This well is busy converting into a Teleportation Well.", 60);
                return InteractionResult.FAIL;
            }
            // A Teleportation Well takes held items as connection-code items.
            if (well.isTeleportActive()) {
                // The empty check must precede the insert; otherwise an empty stack would be
                // offered as a code item.
                if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
                return handleTeleportCodeInsert(stack, well, level, pos, player);
            }
            // While charges remain, this branch shadows everything after it. Ready products and
            // block feeding wait until the charge is drained.
            if (well.getXpCharges() > 0) {
                // While the well holds an enchanting charge, only quartz, bottles and an empty
                // hand are accepted; any other item is refused with a reason.
                if (stack.is(Items.QUARTZ)) return handleQuartzCharge(stack, well, level, pos, player);
                if (stack.is(Items.GLASS_BOTTLE)) return handleXpBottle(stack, well, level, pos, player);
                if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
                if (level.isClientSide()) return InteractionResult.SUCCESS;
                ModHud.show(player, "The well is busy with its enchanting charge — use a quartz, a bottle, or an empty hand.", 60);
                return InteractionResult.FAIL;
            }
            // Finished products are claimed before any new input is considered.
            if (well.isCrystariteReady()) return handleCrystariteClaim(well, level, pos, player);
            if (well.isGildingReady())    return handleGildingClaim(well, level, pos, player);
            if (well.isArcaneReady())     return handleArcaneClaim(well, level, pos, player);
            if (stack.is(Items.GOLD_BLOCK))       return handleGoldBlock(stack, well, level, pos, player);
            if (stack.is(Items.APPLE))            return handleGildingApple(stack, well, level, pos, player);
            if (stack.is(Items.LAPIS_BLOCK))      return handleLapisBlock(stack, well, level, pos, player);
            if (stack.is(Items.BEETROOT))         return handleArcaneBeetroot(stack, well, level, pos, player);
            // Minotaur Horn and Drake Claw are the two catalysts for priming a crystarite charge.
            if (stack.is(ModItems.MINOTAUR_HORN) || stack.is(ModItems.DRAKE_CLAW)) {
                return handleCrystariteCharmCatalyst(stack, well, level, pos, player);
            }
            // With a primed crystarite charge, the Rift Sword goes into ritual slot 11.
            if (stack.getItem() == ModItems.RIFT_SWORD && well.isCrystariteCharmReady()) {
                return handleCrystariteUpgrade(stack, well, level, pos, player, ManaWellBlockEntity.PIECE_RIFT_SWORD);
            }
            // A negative index means the stack is not a ritual piece. Ritual pieces are tested
            // before the crystal and tool branches.
            int ritualPieceIndex = ManaWellBlockEntity.ritualPieceIndexFor(stack);
            if (ritualPieceIndex >= 0) return handleCrystariteUpgrade(stack, well, level, pos, player, ritualPieceIndex);
            if (stack.is(ModItems.MAGIC_CRYSTAL)) return handleMagicCrystal(stack, well, level, pos, player);
            if (stack.is(ModItems.MAGIC_CRYSTAL_CHUNK)) return handleMagicCrystalChunk(stack, well, level, pos, player);
            if (stack.is(ModItems.RIFT_CRYSTAL)) return handleRiftCrystal(stack, well, level, pos, player);
            if (stack.is(ModItems.VOLATILE_CRYSTAL)) return handleVolatileCrystal(stack, well, level, pos, player);
            if (stack.is(ModItems.WITHERING_CRYSTAL)) return handleWitherCrystal(stack, well, level, pos, player);
            if (stack.getItem() instanceof RiftSwordItem) return handleRiftSwordCharge(stack, well, level, pos, player);
            if (stack.getItem() instanceof MagicStaffItem) return handleMagicStaffRepair(stack, well, level, pos, player);
            // Quartz starts the first enchanting charge; a bottle reports that none is stored.
            if (stack.is(Items.QUARTZ)) return handleQuartzCharge(stack, well, level, pos, player);
            if (stack.is(Items.GLASS_BOTTLE)) return handleXpBottle(stack, well, level, pos, player);
            // An empty hand goes on to useWithoutItem (block withdrawals).
            if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Unhandled items are left to other handlers.
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hitResult) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ManaWellBlockEntity well) {
            // Teleportation states take priority: a converting well refuses, an active one
            // teleports or hands back a code item.
            if (well.isTeleportActivating()) {
                if (level.isClientSide()) return InteractionResult.SUCCESS;
                ModHud.show(player, "This well is busy converting into a Teleportation Well.", 60);
                return InteractionResult.FAIL;
            }
            // An active Teleportation Well takes every empty-hand use, ahead of the vault and the
            // XP charge.
            if (well.isTeleportActive()) return handleTeleportEmptyHand(well, level, pos, player);
            // Private XP Vault: empty-handed right-click withdraws 10 XP from the player's vault.
            if (well.isPersonalVaultActive()) return handlePersonalXpWithdraw(well, level, pos, player);
            // Withdrawing XP comes before the claims. A well holding a charge must be drained
            // before its finished product can be collected empty-handed.
            if (well.getXpCharges() > 0) return handleXpWithdraw(well, level, pos, player);
            if (well.isCrystariteReady()) return handleCrystariteClaim(well, level, pos, player);
            if (well.isGildingReady())    return handleGildingClaim(well, level, pos, player);
            if (well.isArcaneReady())     return handleArcaneClaim(well, level, pos, player);
            // Empty-handed right-click takes one block back while the stack isn't spinning yet
            // (gold is checked before lapis).
            if (well.getGildingBlockCount() > 0 && !well.isGildingSpinning()) return handleGildingWithdraw(well, level, pos, player);
            if (well.getArcaneBlockCount() > 0 && !well.isArcaneSpinning()) return handleArcaneWithdraw(well, level, pos, player);
        }
        return InteractionResult.PASS;
    }

    // ---- Gold Block stacking (Enchanted Golden Apple) ----

    /**
     * Place one Gold Block into the well. Up to 10 blocks stack; the well decides whether it
     * accepts the block.
     */
    private InteractionResult handleGoldBlock(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean accepted = well.tryAddGoldBlock((ServerLevel) level, pos);
        if (accepted) {
            stack.shrink(1);
            // The pitch climbs 0.03 per stored block, read after the add. The first block plays at
            // 1.03 and the tenth at 1.3.
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.6f, 1.0f + well.getGildingBlockCount() * 0.03f);
            // The count is read after the add, so the first accepted block shows 1/10.
            ModHud.show(player, "Gold Block placed (" + well.getGildingBlockCount() + "/10). Feed an Apple once all 10 are in.", 60);
            if (player instanceof ServerPlayer serverPlayer) {
                // This is granted on every accepted Gold Block, not only the first.
                AdvancementUtil.grant(serverPlayer, "enchanted_golden_apple_advancement");
            }
            return InteractionResult.CONSUME;
        }
        // The checks are ordered: a full stack wins over spinning, and anything else is put down
        // to missing mana. The 10 and 1000 in the texts are literals and have to be kept in step
        // with GILDING_BLOCKS_REQUIRED and the well's mana limit.
        String reason = well.getGildingBlockCount() >= ManaWellBlockEntity.GILDING_BLOCKS_REQUIRED
                ? "All 10 Gold Blocks are already in place — feed the well an Apple."
                : well.isGildingSpinning()
                        ? "The well is already gilding an apple."
                        : "The well must be fully charged (1000 mana) to accept a Gold Block.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /**
     * Feed an Apple to a well holding all 10 Gold Blocks, starting the gilding spin. The result
     * is collected with a later tap (see {@link #handleGildingClaim}).
     */
    private InteractionResult handleGildingApple(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartGildingSpin((ServerLevel) level, pos);
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.6f, 1.0f);
            ModHud.show(player, "The Gold Blocks begin spinning around the apple. This will take 20 seconds.", 60);
            return InteractionResult.CONSUME;
        }
        String reason = well.getGildingBlockCount() < ManaWellBlockEntity.GILDING_BLOCKS_REQUIRED
                ? "The well needs all 10 Gold Blocks in place before it will accept an Apple."
                : "The well is already busy with something else.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /** Claim the finished gilding result, giving it to the player or dropping it at their feet. */
    private InteractionResult handleGildingClaim(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack result = well.claimGildingApple((ServerLevel) level, pos);
        // An empty result means nothing was ready to claim; PASS then plays no sound and gives
        // nothing.
        if (result.isEmpty()) return InteractionResult.PASS;
        giveOrDrop(player, result);
        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.7f, 1.3f);
        return InteractionResult.SUCCESS;
    }

    /** Pull one Gold Block back out of a stack that isn't spinning. */
    private InteractionResult handleGildingWithdraw(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // When no block can be removed, nothing is given and the use passes on.
        if (!well.tryRemoveGoldBlock()) return InteractionResult.PASS;
        giveOrDrop(player, new ItemStack(Items.GOLD_BLOCK));
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 0.5f, 0.9f);
        // The count is read after the removal, so taking one block from a full stack shows 9/10.
        ModHud.show(player, "Gold Block withdrawn (" + well.getGildingBlockCount() + "/10).", 60);
        return InteractionResult.CONSUME;
    }

    // ---- Lapis Block stacking (Arcane Beetroot) ----

    /**
     * Place one Lapis Lazuli Block into the well. Up to 10 blocks stack; the well decides
     * whether it accepts the block.
     */
    private InteractionResult handleLapisBlock(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean accepted = well.tryAddLapisBlock((ServerLevel) level, pos);
        if (accepted) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.6f, 1.0f + well.getArcaneBlockCount() * 0.03f);
            ModHud.show(player, "Lapis Lazuli Block placed (" + well.getArcaneBlockCount() + "/10). Feed a Beetroot once all 10 are in.", 60);
            return InteractionResult.CONSUME;
        }
        // The same ordering as for gold applies. Keep the literal 10 and 1000 in step with
        // ARCANE_BLOCKS_REQUIRED and the mana limit.
        String reason = well.getArcaneBlockCount() >= ManaWellBlockEntity.ARCANE_BLOCKS_REQUIRED
                ? "All 10 Lapis Lazuli Blocks are already in place — feed the well a Beetroot."
                : well.isArcaneSpinning()
                        ? "The well is already weaving arcane energy."
                        : "The well must be fully charged (1000 mana) to accept a Lapis Lazuli Block.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /**
     * Feed a Beetroot to a well holding all 10 Lapis Lazuli Blocks, starting the arcane spin.
     * The result is collected with a later tap (see {@link #handleArcaneClaim}).
     */
    private InteractionResult handleArcaneBeetroot(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartArcaneSpin((ServerLevel) level, pos);
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.6f, 1.0f);
            ModHud.show(player, "The Lapis Blocks begin spinning around the beetroot. This will take 20 seconds.", 60);
            return InteractionResult.CONSUME;
        }
        String reason = well.getArcaneBlockCount() < ManaWellBlockEntity.ARCANE_BLOCKS_REQUIRED
                ? "The well needs all 10 Lapis Lazuli Blocks in place before it will accept a Beetroot."
                : "The well is already busy with something else.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /** Claim the finished arcane result, giving it to the player or dropping it at their feet. */
    private InteractionResult handleArcaneClaim(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack result = well.claimArcaneBeetroot((ServerLevel) level, pos);
        if (result.isEmpty()) return InteractionResult.PASS;
        giveOrDrop(player, result);
        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.7f, 1.3f);
        return InteractionResult.SUCCESS;
    }

    /** Pull one Lapis Lazuli Block back out of a stack that isn't spinning. */
    private InteractionResult handleArcaneWithdraw(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!well.tryRemoveLapisBlock()) return InteractionResult.PASS;
        giveOrDrop(player, new ItemStack(Items.LAPIS_BLOCK));
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 0.5f, 0.9f);
        ModHud.show(player, "Lapis Lazuli Block withdrawn (" + well.getArcaneBlockCount() + "/10).", 60);
        return InteractionResult.CONSUME;
    }

    /**
     * When the inventory can't take the stack, it is dropped at the player rather than lost.
     */
    private static void giveOrDrop(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    // ---- Crystarite forging ----

    /**
     * Feed a Minotaur Horn or Drake Claw as a catalyst for priming a crystarite charge. Once the
     * well has what it needs, it starts priming; otherwise it waits for the other catalyst.
     */
    private InteractionResult handleCrystariteCharmCatalyst(ItemStack stack, ManaWellBlockEntity well,
                                                             Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (well.tryFeedCrystariteCharmCatalyst(stack.getItem())) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.6f, 1.1f);
            // This is read after feeding. If the well is now charging, this catalyst completed the
            // pair; otherwise it is still waiting for the other one.
            String message = well.isCrystariteCharmCharging()
                    ? "The well begins priming a crystarite charge. This will take 2 minutes."
                    : "The well accepts the catalyst and waits for the other one.";
            ModHud.show(player, message, 60);
            return InteractionResult.CONSUME;
        }
        String reason;
        // The first match wins: a primed charge, then priming in progress, then missing mana when
        // no crystarite work is running or ready. Anything else is reported as busy.
        if (well.isCrystariteCharmReady()) reason = "A crystarite charge is already primed — feed it a netherite piece.";
        else if (well.isCrystariteCharmCharging()) reason = "The well is already priming a crystarite charge.";
        else if (!well.isCrystariteCharging() && !well.isCrystariteReady()) reason = "The well must be fully charged (1000 mana) to begin priming a crystarite charge.";
        else reason = "The well is already busy with something else.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /**
     * Feed a primed well one ritual piece. The piece is consumed and the crystallizing ritual
     * starts.
     */
    private InteractionResult handleCrystariteUpgrade(ItemStack stack, ManaWellBlockEntity well,
                                                       Level level, BlockPos pos, Player player,
                                                       int pieceIndex) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The well is shown the whole held stack. Only one item is removed from it, and only after
        // the ritual actually starts.
        boolean started = well.tryStartCrystariteUpgrade(stack, pieceIndex);
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.6f, 0.8f);
            ModHud.show(player, "The well begins crystallizing the item. This will take 5 minutes.", 60);
            return InteractionResult.CONSUME;
        }
        String reason = well.isCrystariteCharmReady()
                ? "The well is already busy with something else."
                : "The well needs a primed crystarite charge first — feed it a Minotaur Horn while fully charged.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /** Claim the finished crystarite creation, giving it to the player or dropping it at their feet. */
    private InteractionResult handleCrystariteClaim(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack result = well.claimCrystariteUpgrade((ServerLevel) level, pos);
        if (result.isEmpty()) return InteractionResult.PASS;
        if (!player.getInventory().add(result)) player.drop(result, false);
        level.playSound(null, pos, SoundEvents.TOTEM_USE, SoundSource.BLOCKS, 0.7f, 1.2f);
        ((ServerLevel) level).sendParticles(new DustParticleOptions(0xFFAD1555, 1.5f),
                pos.getX() + 0.5, pos.getY() + 1.6, pos.getZ() + 0.5, 40, 0.3, 0.3, 0.3, 0.08);
        ModHud.show(player, "The well yields its crystarite creation.", 60);
        return InteractionResult.CONSUME;
    }

    private InteractionResult handleMagicCrystal(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartCharging();
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_PLACE, SoundSource.BLOCKS, 0.6f, 1.0f);
            return InteractionResult.CONSUME;
        }
        String reason;
        // Charging is checked first, then a full well. Anything else is put down to the cooldown.
        if (well.isCharging()) reason = "The well is already charging.";
        else if (well.getStoredMana() >= ManaWellBlockEntity.MAX_STORED_MANA) reason = "The well is already full.";
        else reason = "The well is recovering — try again later.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    private InteractionResult handleMagicCrystalChunk(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartChargingChunk();
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_PLACE, SoundSource.BLOCKS, 0.8f, 0.8f);
            return InteractionResult.CONSUME;
        }
        String reason;
        if (well.isCharging()) reason = "The well is already charging.";
        else if (well.getStoredMana() >= ManaWellBlockEntity.MAX_STORED_MANA) reason = "The well is already full.";
        else reason = "The well is recovering — try again later.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /**
     * Feed a Rift Crystal to the well to build a rift charge, which a Rift Sword can later claim.
     * Rejected with a reason when the well can't start.
     */
    private InteractionResult handleRiftCrystal(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartRiftCharging((ServerLevel) level, pos);
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.6f, 0.8f);
            return InteractionResult.CONSUME;
        }
        // A waiting rift charge is reported before falling back to the shared reasons.
        String reason = well.isRiftReady()
                ? "A rift charge is already waiting — use the Rift Sword to claim it."
                : describeWhyBusy(well, ManaWellBlockEntity.RIFT_MANA_COST);
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /** Feed a Volatile Crystal to start charging a volatile explosion. */
    private InteractionResult handleVolatileCrystal(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartVolatileCharging((ServerLevel) level, pos);
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.6f, 0.6f);
            return InteractionResult.CONSUME;
        }
        ModHud.show(player, describeWhyBusy(well, ManaWellBlockEntity.VOLATILE_MANA_COST), 60);
        return InteractionResult.FAIL;
    }

    /** Feed a Withering Crystal to start charging a wither pulse. */
    private InteractionResult handleWitherCrystal(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartWitherCharging((ServerLevel) level, pos);
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.6f, 0.5f);
            return InteractionResult.CONSUME;
        }
        ModHud.show(player, describeWhyBusy(well, ManaWellBlockEntity.WITHER_MANA_COST), 60);
        return InteractionResult.FAIL;
    }

    /** Shared "why didn't the well accept this crystal" message so the three branches read consistent. */
    private static String describeWhyBusy(ManaWellBlockEntity well, int manaCost) {
        // The first active rift, volatile or wither state decides the message. Only when none
        // applies is missing mana blamed, quoting the cost passed in.
        if (well.isRiftCharging())        return "The rift crystal is already spinning.";
        if (well.isRiftReady())           return "A rift charge is already waiting — use the Rift Sword to claim it.";
        if (well.isVolatileCharging())    return "The well is already charging a volatile explosion.";
        if (well.isWitherCharging())      return "The well is already charging a wither pulse.";
        return "The well needs at least " + manaCost + " mana stored first.";
    }

    /** Rift Sword + Mana Well: a ready rift charge refills the sword to its maximum charge. */
    private InteractionResult handleRiftSwordCharge(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The ready charge is spent whole: the sword is set to maxChargeOf no matter how much
        // charge it already had.
        if (well.consumeRiftCharge()) {
            RiftSwordItem.setCharge(stack, RiftSwordItem.maxChargeOf(stack));
            level.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 0.8f, 1.2f);
            ModHud.show(player, "The Rift Sword hums with restored power.", 60);
            return InteractionResult.CONSUME;
        }
        ModHud.show(player, "The well has no rift charge ready.", 60);
        return InteractionResult.FAIL;
    }

    /** Magic Staff + Mana Well: spend the well's stored mana to restore 20 durability. */
    private InteractionResult handleMagicStaffRepair(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // An undamaged staff is turned away before tryRepairStaff, so no mana is spent on it.
        if (!stack.isDamaged()) {
            ModHud.show(player, "The staff doesn't need repairing.", 60);
            return InteractionResult.FAIL;
        }
        boolean paid = well.tryRepairStaff((ServerLevel) level, pos);
        if (paid) {
            int repair = ManaWellBlockEntity.STAFF_REPAIR_DURABILITY;
            // The damage is clamped at zero. A staff at 15 damage with a repair of 20 ends at 0,
            // not -5.
            int newDamage = Math.max(0, stack.getDamageValue() - repair);
            stack.setDamageValue(newDamage);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7f, 1.3f);
            ((ServerLevel) level).sendParticles(new DustParticleOptions(0xFFAD1555, 1.3f),
                    pos.getX() + 0.5, pos.getY() + 1.3, pos.getZ() + 0.5, 20, 0.3, 0.2, 0.3, 0.05);
            ModHud.show(player, "The well mends the staff — " + repair + " durability restored.", 60);
            return InteractionResult.CONSUME;
        }
        // The 100 in the text is a literal and has to be kept in step with what tryRepairStaff
        // requires.
        ModHud.show(player, "The well needs at least 100 mana stored first.", 60);
        return InteractionResult.FAIL;
    }

    private InteractionResult handleQuartzCharge(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartQuartzCharge();
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.5f, 1.4f);
            // Granted on every accepted quartz.
            if (player instanceof ServerPlayer serverPlayer) {
                AdvancementUtil.grant(serverPlayer, "mana_well_experience_advancement");
            }
            return InteractionResult.CONSUME;
        }
        String reason;
        // The first match wins: a quartz already draining, then charges at MAX_XP_CHARGES, then
        // the cooldown, and otherwise too little mana.
        if (well.isChargingQuartz()) reason = "The well is already draining a quartz.";
        else if (well.getXpCharges() >= ManaWellBlockEntity.MAX_XP_CHARGES) reason = "The well's enchanting charge is already full.";
        else if (well.getCooldownTicks() > 0) reason = "The well is recovering — try again later.";
        else reason = "The well needs at least 100 mana stored to accept its first quartz.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    private InteractionResult handleXpBottle(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (well.getXpCharges() <= 0) {
            ModHud.show(player, "The well has no enchanting charge stored.", 60);
            return InteractionResult.FAIL;
        }
        // 50/50 chance the well keeps its charge while still filling the bottle.
        boolean refunded = level.getRandom().nextBoolean();
        // Either way the glass bottle is consumed and an experience bottle is given. The coin flip
        // only decides whether a charge is drained.
        if (!refunded) well.tryTakeXpCharge((ServerLevel) level, pos);
        stack.shrink(1);
        ItemStack xpBottle = new ItemStack(Items.EXPERIENCE_BOTTLE);
        if (!player.getInventory().add(xpBottle)) player.drop(xpBottle, false);
        level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.6f, 1.2f);
        if (refunded) ModHud.show(player, "The well's charge holds steady — no charge drained!", 60);
        return InteractionResult.CONSUME;
    }

    private InteractionResult handleXpWithdraw(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (well.tryTakeXpCharge((ServerLevel) level, pos)) {
            // XP is granted only after the well's charge was taken. A failed take passes the use
            // on with nothing given.
            player.giveExperiencePoints(ManaWellBlockEntity.XP_POINTS_PER_RIGHT_CLICK);
            level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.7f, 1.1f);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    // ---------------------------------------------------------------------
    // MAGIC ENDER EYE — Private XP Vault OR Teleportation Well
    //
    // A well holding an enchanting charge is bound as a Private XP Vault; otherwise the eye
    // tries to convert it into a Teleportation Well.
    // ---------------------------------------------------------------------

    private static final DustParticleOptions PERSONAL_XP_VAULT_DUST =
            new DustParticleOptions(PERSONAL_XP_VAULT_COLOR, 1.0f);

    /**
     * The vault check runs first, then the teleport states, so the eye is never consumed on a well
     * already committed to either path.
     */
    private InteractionResult handleMagicEnderEye(ManaWellBlockEntity well, Level level, BlockPos pos,
                                                  Player player, ItemStack stack) {
        // An already-bound vault doesn't need the eye.
        if (well.isPersonalVaultActive()) {
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            ModHud.show(player, "This well is already bound as a Private XP Vault — sneak nearby to deposit, right-click empty-handed to withdraw. The eye isn't needed anymore.", 60);
            return InteractionResult.FAIL;
        }
        // Already (becoming) a Teleportation Well — explain instead of consuming the eye.
        if (well.isTeleportActive() || well.isTeleportActivating()) {
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            ModHud.show(player, well.isTeleportActivating()
                    ? "This well is already converting into a Teleportation Well."
                    : "This well is already a Teleportation Well — the eye isn't needed anymore. Right-click it with items to set a connection code, or empty-handed to teleport.", 60);
            return InteractionResult.FAIL;
        }
        // A well with an enchanting charge becomes a Private XP Vault; otherwise try the
        // Teleportation Well path.
        if (well.getXpCharges() > 0) return handlePersonalVaultActivation(well, level, pos, player, stack);
        return handleTeleportActivation(well, level, pos, player, stack);
    }

    /**
     * Eye on a well with an enchanting charge: starts binding it as a Private XP Vault. The eye
     * is consumed only when the binding actually starts.
     */
    private InteractionResult handlePersonalVaultActivation(ManaWellBlockEntity well, Level level, BlockPos pos, Player player, ItemStack stack) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The eye shrinks only when the binding starts; a failed start leaves it in hand.
        if (well.tryStartPersonalVaultActivation()) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 0.5f, 1.2f);
            ModHud.show(player, "The Magic Ender Eye begins binding this well to you. This will take 10 seconds.", 60);
            return InteractionResult.CONSUME;
        }
        String reason = well.isPersonalVaultCharging()
                ? "The Magic Ender Eye is already binding this well."
                : "This well needs to hold an Enchanting XP Charge first — feed it a Quartz while it holds at least 100 mana.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /**
     * Empty-hand right-click on a Private XP Vault: moves 10 XP from the player's stored vault
     * balance into their experience. Fails with a reason when fewer than 10 are stored.
     */
    private InteractionResult handlePersonalXpWithdraw(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The balance is read from the player's data, not from this well, so every bound Private
        // XP Vault draws from the same per-player pool.
        PlayerData data = PlayerDataManager.get(player);
        // Withdrawals come only in whole chunks of XP_POINTS_PER_RIGHT_CLICK. A balance smaller
        // than one chunk is refused and stays stored.
        if (data.personalManaWellXp < ManaWellBlockEntity.XP_POINTS_PER_RIGHT_CLICK) {
            ModHud.show(player, "You have 0 charges in your private vault.", 60);
            return InteractionResult.FAIL;
        }
        // The balance is debited before the XP is granted. This only runs on the server, because
        // the client returned above.
        data.personalManaWellXp -= ManaWellBlockEntity.XP_POINTS_PER_RIGHT_CLICK;
        player.giveExperiencePoints(ManaWellBlockEntity.XP_POINTS_PER_RIGHT_CLICK);
        level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.7f, 1.1f);
        ((ServerLevel) level).sendParticles(PERSONAL_XP_VAULT_DUST,
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 10, 0.2, 0.15, 0.2, 0.02);
        return InteractionResult.CONSUME;
    }

    // ---------------------------------------------------------------------
    // MAGIC ENDER EYE — Teleportation Well states
    // ---------------------------------------------------------------------

    /**
     * Eye on a well without an enchanting charge: starts converting it into a Teleportation
     * Well, consuming the eye. Otherwise shows why the conversion can't start.
     */
    private InteractionResult handleTeleportActivation(ManaWellBlockEntity well, Level level, BlockPos pos, Player player, ItemStack stack) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean started = well.tryStartTeleportActivation();
        if (started) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 0.6f, 0.8f);
            ModHud.show(player, "The Magic Ender Eye begins converting this well into a Teleportation Well. This will take 10 seconds.", 60);
            return InteractionResult.CONSUME;
        }
        String reason;
        if (well.isTeleportActivating()) reason = "The Magic Ender Eye is already converting this well.";
        else if (well.getXpCharges() > 0 || well.isPersonalVaultActive() || well.isPersonalVaultCharging())
            reason = "This well is committed to its Enchanting XP Charge / Private XP Vault — it can't also become a Teleportation Well.";
        else reason = "This well must be fully charged (1000 mana) to accept the eye.";
        ModHud.show(player, reason, 60);
        return InteractionResult.FAIL;
    }

    /** Item stack on a teleport well — adds one item to the connection code (max 3). */
    private InteractionResult handleTeleportCodeInsert(ItemStack stack, ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A full code is refused before anything is copied or consumed.
        if (well.isTeleportCodeFull()) {
            ModHud.show(player, "This well's connection code is already set (3/3). Sneak with an empty hand to remove an item — you need an empty hand to teleport.", 60);
            return InteractionResult.FAIL;
        }
        // The well is offered a one-item copy. The held stack loses one item only after the insert
        // succeeds.
        ItemStack single = stack.copyWithCount(1);
        if (well.tryInsertTeleportCodeItem(single)) {
            stack.shrink(1);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                    0.6f, 1.2f + well.getTeleportCodeCount() * 0.1f);
            // The connection is usable as soon as any code item is set; more items make it more specific.
            if (well.isTeleportCodeFull()) {
                ModHud.show(player, "Connection code set (3/3). You need an empty hand to teleport to a matching well.", 60);
            } else {
                // The count is read after the insert. With one item set, the text offers up to 2
                // more.
                ModHud.show(player, "Connection code item placed (" + well.getTeleportCodeCount() + "/3) — already usable. You need an empty hand to teleport, or add up to " + (3 - well.getTeleportCodeCount()) + " more item(s) to make the code more specific.", 60);
            }
            return InteractionResult.CONSUME;
        }
        // A refused insert shows no message and leaves the held stack untouched.
        return InteractionResult.FAIL;
    }

    /** Empty-hand right-click on a teleport well — sneaking removes a code item, otherwise teleports. */
    private InteractionResult handleTeleportEmptyHand(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        // Sneaking empty-hand removes the last-inserted code item.
        if (player.isShiftKeyDown()) return handleTeleportCodeWithdraw(well, level, pos, player);
        return handleTeleportTrigger(well, level, pos, player);
    }

    /** Sneaking + empty hand — pull the last-inserted connection-code item back out. */
    private InteractionResult handleTeleportCodeWithdraw(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Items come out in reverse order of insertion. An empty result means there was nothing to
        // remove.
        ItemStack removed = well.tryRemoveLastTeleportCodeItem();
        if (removed.isEmpty()) {
            ModHud.show(player, "There's no connection-code item to remove.", 60);
            return InteractionResult.FAIL;
        }
        giveOrDrop(player, removed);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 0.5f, 0.9f);
        ModHud.show(player, "Connection code item removed (" + well.getTeleportCodeCount() + "/3).", 60);
        return InteractionResult.CONSUME;
    }

    /** Teleport attempt; both main hand and offhand must be empty. */
    private InteractionResult handleTeleportTrigger(ManaWellBlockEntity well, Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Require BOTH hands empty; only then attempt the teleport.
        if (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()) {
            ModHud.show(player, "Your hands need to be empty to trigger a teleport.", 60);
            return InteractionResult.FAIL;
        }
        // Without a server player and a server level, the attempt fails without a message.
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
            ManaWellBlockEntity.TeleportAttemptResult result = well.tryTeleport(sl, pos, sp);
            switch (result) {
                case NO_CODE -> ModHud.show(player, "Insert an item into this well and a matching well elsewhere to establish a connection.", 60);
                case NO_TARGET -> ModHud.show(player, "Couldn't locate another Teleportation Well with the same connection code.", 60);
                // The 200 in the text is a literal and has to be kept in step with what
                // tryTeleport requires.
                case NO_MANA -> ModHud.show(player, "Not enough mana to teleport — need 200 mana between this well, any Mana Well within 2 blocks, and yourself.", 60);
                default -> { }
            }
            // Only SUCCESS counts. Every other result, including any without a message above,
            // returns FAIL.
            return result == ManaWellBlockEntity.TeleportAttemptResult.SUCCESS
                    ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        return InteractionResult.FAIL;
    }

}
