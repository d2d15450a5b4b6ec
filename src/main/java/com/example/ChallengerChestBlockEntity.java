package com.example;

import com.example.entity.ModEntityTypes;
import com.example.mobs.MobScaler;
import com.mojang.math.Transformation;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Block entity for {@link ChallengerChestBlock}. Implements the chest life cycle:
 *
 * <ol>
 *   <li><b>DORMANT</b>: starts with an empty inventory. On trigger (player opens the chest), spawns
 *       wave of challengers with a chance of some powerful mobs (minotaur and golden creeper)
 *   <li><b>ACTIVE</b>: challengers are alive, chest stays closed. Periodically checks whether the
 *       challengers are dead. If the player walks too far away, leaves or dies, or the timeout runs out,
 *       abandon: void all challengers and reset to DORMANT.
 *   <li><b>LOOTED</b>: once all challengers are dead, replace block with a vanilla {@link
 *       net.minecraft.world.level.block.ChestBlock ChestBlock} seeded with the reward loot table, so
 *       opening it gives the loot and never dispenses challengers again.
 * </ol>
 *
 * <p>Format description of NBT inherited from {@link RandomizableContainerBlockEntity}. Our new fields:
 * <ul>
 *   <li>{@code ChallengerState}: String, name of {@link State}
 *   <li>{@code ActiveTicks}: Int, ticks since spawn used to enforce {@link #ACTIVE_TIMEOUT_TICKS}
 *   <li>{@code SpawnedChallengers}: List&lt;UUID&gt;, entity IDs of challengers
 *   <li>{@code TriggeringPlayer}: UUID, player who opened the chest
 *   <li>{@code DisplayEntity}: UUID, Block Display used to render the chest
 * </ul>
 */
public class ChallengerChestBlockEntity extends RandomizableContainerBlockEntity {

    public enum State {
        DORMANT,
        ACTIVE,
        LOOTED
    }

    /** Loot table rolled by the vanilla chest that replaces this one after the challenge. */
    public static final ResourceKey<LootTable> REWARD_LOOT_TABLE =
            ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("adventurermod", "chests/challenger_chest"));

    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    private static final int CHECK_INTERVAL_TICKS = 20;
    /** Challengers spawn in a ring up to this far from the chest. */
    private static final double SPAWN_RADIUS = 3.0D;
    /** Distance from the chest at which participation is considered abandoned. */
    private static final double ABANDON_DISTANCE = 50.0D;
    /** Fallback reset after the challengers survive this long. */
    private static final int ACTIVE_TIMEOUT_TICKS = 6_000; // 5 min

    /** Duration of the glow effect applied to all challengers. */
    private static final int GLOW_DURATION_TICKS = 200; // 10 sec
    /** Rare chance of 1/this to spawn a single ultra-powerful mob. */
    private static final int GOLDEN_CREEPER_ONLY_ODDS = 150;
    private static final int MINOTAUR_ONLY_ODDS = 800;
    /** 1/this chance that exactly one challenger per spawn is promoted to a GENERAL. */
    private static final int GENERAL_ODDS = 100;

    private State state = State.DORMANT;
    /** Entity UUIDs of all living challengers currently spawned from this chest. */
    private final List<UUID> spawnedChallengers = new ArrayList<>();
    private UUID triggeringPlayer = null;
    private int activeTicks = 0;
    private int checkCooldown = 0;
    /** UUID of the Block Display entity rendering the chest model. */
    private UUID displayEntityUUID = null;
    /** 27 slots = three full rows. */
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    private static final float DISPLAY_SCALE = 0.99F;
    private static final float DISPLAY_RECENTER_OFFSET = 0.004999995F;

    public ChallengerChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHALLENGER_CHEST, pos, state);
    }

    public State getState() {
        return state;
    }

    /** Called when a player first opens the chest while it is in DORMANT state. */
    public void trigger(ServerLevel level, ServerPlayer player) {
        if (state != State.DORMANT) {
            return;
        }

        spawnChallengers(level, player);
        state = State.ACTIVE;
        triggeringPlayer = player.getUUID();
        activeTicks = 0;
        checkCooldown = CHECK_INTERVAL_TICKS;

        level.playSound(null, getBlockPos(), SoundEvents.TRIAL_SPAWNER_OPEN_SHUTTER, SoundSource.BLOCKS, 1.0f, 1.0f);
        setChanged();
    }

    /** Shrinks the displayed chest model slightly and keeps it centered in the block. */
    private static final Transformation DISPLAY_TRANSFORMATION = new Transformation(
            new Vector3f(DISPLAY_RECENTER_OFFSET, DISPLAY_RECENTER_OFFSET, DISPLAY_RECENTER_OFFSET),
            new Quaternionf(),
            new Vector3f(DISPLAY_SCALE, DISPLAY_SCALE, DISPLAY_SCALE),
            new Quaternionf());

    private void spawnDisplayEntity(ServerLevel level) {
        Entity entity = EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.TRIGGERED);
        if (!(entity instanceof Display.BlockDisplay display)) return;

        BlockPos pos = getBlockPos();
        display.setPos(pos.getX(), pos.getY(), pos.getZ());
        display.setBlockState(Blocks.CHEST.defaultBlockState());
        display.setTransformation(DISPLAY_TRANSFORMATION);

        level.addFreshEntity(display);
        this.displayEntityUUID = display.getUUID();
    }

    /** Removes the rendering display entity, e.g. when the block is broken or converted. */
    private void removeDisplayEntity(ServerLevel level) {
        if (displayEntityUUID == null) return;
        Entity entity = level.getEntity(displayEntityUUID);
        if (entity != null) {
            entity.discard();
        }
        displayEntityUUID = null;
    }

    /** Periodic ambient trial-spawner effects while challengers are alive. */
    private void playActiveEffects(ServerLevel level, BlockPos pos) {
        double x = pos.getX() + 0.5D;
        double y = pos.getY() + 0.5D;
        double z = pos.getZ() + 0.5D;

        // small particles around the chest
        level.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER, x, y + 0.5D, z, 6, 0.4D, 0.4D, 0.4D, 0.0D);

        // Trial Spawner ambient noise
        level.playSound(null, pos, SoundEvents.TRIAL_SPAWNER_AMBIENT, SoundSource.BLOCKS, 0.5f, 1.0f);
    }

    /**
     * Spawn a wave of 6 to 12 hostile mobs from {@link #challengerPool()} in a ring around the chest.
     *
     * <p>Rare spawn option: one of the challengers has a 1/{@link #GENERAL_ODDS} chance to become
     * a GENERAL (see {@link MobScaler#forceGeneral}).
     *
     * <p>Very rare spawn option: only one ultra-powerful mob without any escort.
     * <ul>
     *   <li>1/{@link #MINOTAUR_ONLY_ODDS} for Minotaur,
     *   <li>1/{@link #GOLDEN_CREEPER_ONLY_ODDS} for Golden Creeper.
     * </ul>
     */
    private void spawnChallengers(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.getRandom();
        spawnedChallengers.clear();

        if (random.nextInt(GOLDEN_CREEPER_ONLY_ODDS) == 0) {
            spawnOne(level, ModEntityTypes.GOLDEN_CREEPER);
            return;
        }

        if (random.nextInt(MINOTAUR_ONLY_ODDS) == 0) {
            spawnOne(level, ModEntityTypes.MINOTAUR);
            return;
        }

        int count = 6 + random.nextInt(7);
        List<EntityType<? extends Mob>> pool = challengerPool();

        List<Mob> wave = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Mob mob = spawnOne(level, pool.get(random.nextInt(pool.size())));
            if (mob != null) {
                wave.add(mob);
            }
        }

        if (!wave.isEmpty() && random.nextInt(GENERAL_ODDS) == 0) {
            Mob chosen = wave.get(random.nextInt(wave.size()));
            MobScaler.forceGeneral(chosen, level, player);
        }
    }

    /** Vanilla hostile mobs a regular wave is drawn from. */
    private List<EntityType<? extends Mob>> challengerPool() {
        return List.of(
                EntityTypes.ZOMBIE,
                EntityTypes.HUSK,
                EntityTypes.SKELETON,
                EntityTypes.STRAY,
                EntityTypes.SPIDER,
                EntityTypes.CAVE_SPIDER,
                EntityTypes.WITCH
        );
    }

    /** Spawn one challenger near the chest, register its UUID, return it. */
    private Mob spawnOne(ServerLevel level, EntityType<? extends Mob> type) {
        RandomSource random = level.getRandom();
        BlockPos floor = findSafeSpawnFloor(level, getBlockPos(), random);
        BlockPos spawnBlock = floor.above();
        double x = spawnBlock.getX() + 0.5D;
        double y = spawnBlock.getY();
        double z = spawnBlock.getZ() + 0.5D;
        float yaw = random.nextFloat() * 360.0F;

        Mob mob = type.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) {
            return null;
        }
        mob.setPos(x, y, z);
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), EntitySpawnReason.TRIGGERED, null);
        level.addFreshEntity(mob);

        spawnedChallengers.add(mob.getUUID());
        return mob;
    }

    private static final int SPAWN_SEARCH_ATTEMPTS = 8;
    private static final int SPAWN_VERTICAL_SEARCH_RANGE = 2;

    /**
     * Picks a spawn floor position for a challenger around {@code chestPos}.
     *
     * <p>Candidates lie between 1.5 and {@link #SPAWN_RADIUS} blocks from the chest. Each candidate
     * column is scanned from one block below the chest up to {@link #SPAWN_VERTICAL_SEARCH_RANGE}
     * blocks above it; if nothing valid is found, the block below the chest is used.
     *
     * @return floor BlockPos to spawn on
     */
    private BlockPos findSafeSpawnFloor(ServerLevel level, BlockPos chestPos, RandomSource random) {
        for (int attempt = 0; attempt < SPAWN_SEARCH_ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double dist = 1.5D + random.nextDouble() * (SPAWN_RADIUS - 1.5D); // random radius in [1.5, SPAWN_RADIUS)
            int x = (int) Math.floor(chestPos.getX() + 0.5D + Math.cos(angle) * dist);
            int z = (int) Math.floor(chestPos.getZ() + 0.5D + Math.sin(angle) * dist);

            for (int dy = -1; dy <= SPAWN_VERTICAL_SEARCH_RANGE; dy++) {
                BlockPos candidate = new BlockPos(x, chestPos.getY() + dy, z);
                if (isSafeFloor(level, candidate)) {
                    return candidate;
                }
            }
        }

        // In the unlikely case that no safe spot is found for a challenger.
        return chestPos.below();
    }

    /** A spawn floor is safe iff the block is solid and the two blocks above it are air. */
    private boolean isSafeFloor(ServerLevel level, BlockPos floor) {
        BlockState below = level.getBlockState(floor);
        if (!below.isSolid()) {
            return false;
        }
        return level.getBlockState(floor.above()).isAir() && level.getBlockState(floor.above(2)).isAir();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ChallengerChestBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Only once the chunk's entities have loaded: until then a saved display is not found yet.
        if ((be.displayEntityUUID == null || serverLevel.getEntity(be.displayEntityUUID) == null)
                && serverLevel.areEntitiesLoaded(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4))) {
            be.spawnDisplayEntity(serverLevel); // attempt periodic self-healing
        }

        if (be.state != State.ACTIVE) {
            return;
        }

        if (--be.checkCooldown > 0) {
            return;
        }
        be.checkCooldown = CHECK_INTERVAL_TICKS; //reset circle waiting for period tick
        be.activeTicks += CHECK_INTERVAL_TICKS;

        // thematic flavour particles + sound
        be.playActiveEffects(serverLevel, pos);

        // remove dead everything from spawnedChallengers
        be.spawnedChallengers.removeIf(uuid -> {
            Entity entity = serverLevel.getEntity(uuid);
            return entity == null || !entity.isAlive();
        });

        // once every challenger is gone the chest turns into a reward chest
        if (be.spawnedChallengers.isEmpty()) {
            be.convertToVanillaChest(serverLevel, pos);
            return;
        }

        // resetting because timed out or player too far
        if (be.shouldAbandon(serverLevel)) {
            be.reset(serverLevel);
            serverLevel.sendBlockUpdated(pos, state, state, 3);
        }
    }

    /**
     * Replace the challenger chest with a vanilla {@code minecraft:chest}, seeded with the reward loot
     * table, and play the conversion effects.
     */
    private void convertToVanillaChest(ServerLevel level, BlockPos pos) {

        removeDisplayEntity(level);

        // Use a fresh random loot-table seed so every converted chest rolls its own rewards.
        long lootSeed = level.getRandom().nextLong();

        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);

        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chestEntity) {
            chestEntity.setLootTable(REWARD_LOOT_TABLE, lootSeed);
        }

        playConversionEffects(level, pos);
    }

    /** Smoke and a fire-extinguished sound as the chest converts from challenger chest to normal chest. */
    private void playConversionEffects(ServerLevel level, BlockPos pos) {
        double x = pos.getX() + 0.5D;
        double y = pos.getY() + 0.5D;
        double z = pos.getZ() + 0.5D;

        // Fire-Extinguish = simulates conversion from Challenger Chest to normal chest
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0f, 1.0f);

        // Thick smoke above the chest lid
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 0.4D, z, 40, 0.3D, 0.35D, 0.3D, 0.02D);

        // And a lighter wisp of ordinary smoke to make it feel like the chest just wakes up.
        level.sendParticles(ParticleTypes.SMOKE, x, y + 0.4D, z, 30, 0.25D, 0.3D, 0.25D, 0.03D);
    }

    /** Checks whether to abandon the chest due to timeout or player proximity. */
    private boolean shouldAbandon(ServerLevel level) {
        if (activeTicks >= ACTIVE_TIMEOUT_TICKS) {
            return true;
        }

        ServerPlayer player = triggeringPlayer == null ? null : level.getServer().getPlayerList().getPlayer(triggeringPlayer);
        if (player == null) {
            // The triggering player is unknown or not online.
            return true;
        }
        if (!player.isAlive()) {
            return true;
        }
        return player.distanceToSqr(getBlockPos().getX() + 0.5D, getBlockPos().getY() + 0.5D, getBlockPos().getZ() + 0.5D) > ABANDON_DISTANCE * ABANDON_DISTANCE;
    }

    /** Void all tracked challengers and return this chest to DORMANT state. */
    public void reset(ServerLevel level) {
        voidAllChallengers(level);
        state = State.DORMANT;
        triggeringPlayer = null;
        activeTicks = 0;
        setChanged();
    }

    public void voidAllChallengers(ServerLevel level) {
        for (UUID uuid : spawnedChallengers) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                entity.discard();
            }
        }
        spawnedChallengers.clear();
    }

    /** Apply a temporary glowing effect to every living tracked challenger. */
    public void glowChallengers(ServerLevel level) {
        if (state != State.ACTIVE) {
            return;
        }
        for (UUID uuid : spawnedChallengers) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof Mob mob && mob.isAlive()) {
                mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, GLOW_DURATION_TICKS, 0));
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level == null || level.isClientSide()) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            if (this.state == State.ACTIVE) {
                voidAllChallengers(serverLevel);
            }
            removeDisplayEntity(serverLevel);
        }

        // The block is being destroyed: drop all items it holds, if any.
        unpackLootTable(null);
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack drop = getItem(i);

            if (!drop.isEmpty()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
            }
        }
    }

    /**
     * Title shown in the chest UI.
     */
    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.adventurermod.challenger_chest");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return ChestMenu.threeRows(containerId, inventory, this);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> newItems) {
        this.items = newItems;
    }

    @Override
    public int getContainerSize() {
        return 27;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("ChallengerState", state.name());
        output.putInt("ActiveTicks", activeTicks);
        output.store("SpawnedChallengers", UUID_CODEC.listOf(), spawnedChallengers);
        if (triggeringPlayer != null) {
            output.store("TriggeringPlayer", UUID_CODEC, triggeringPlayer);
        }
        if (displayEntityUUID != null) {
            output.store("DisplayEntity", UUID_CODEC, displayEntityUUID);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        state = State.valueOf(input.getStringOr("ChallengerState", State.DORMANT.name()));
        activeTicks = input.getIntOr("ActiveTicks", 0);

        spawnedChallengers.clear();
        spawnedChallengers.addAll(input.read("SpawnedChallengers", UUID_CODEC.listOf()).orElse(List.of()));

        triggeringPlayer = input.read("TriggeringPlayer", UUID_CODEC).orElse(null);
        displayEntityUUID = input.read("DisplayEntity", UUID_CODEC).orElse(null);
    }
}
