// Stand-in for Minecraft's Level: chunks of block states and block entities, and a list of entities; no lighting or physics.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_end"));
    /**
     * These bounds hold for every dimension here. In the game the Nether and the End start at y 0
     * and are 256 high.
     */
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    public final RandomSource random = RandomSource.create();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** The time of day follows the game time: there is no separate clock. */
    public long getDayTime() {
        return gameTime;
    }

    /** Day from tick 0 to 12999 of each 24000-tick day. */
    public boolean isBrightOutside() {
        // Dimension and weather are ignored, so this is true by day even in the Nether and in
        // storms. In the game it is always false in the Nether, and rain or thunder can darken the
        // day.
        return getDayTime() % 24000L < 13000L;
    }

    /**
     * Null here unless a subclass overrides it. In the game a server-side level returns its
     * server.
     */
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** Always normal: nothing here changes the difficulty. */
    @Override
    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Built from the difficulty alone. The game also weighs the chunk's inhabited time, the
        // day count and the moon phase.
        return new DifficultyInstance(getDifficulty());
    }

    /** No light engine: sky light by time of day, full by day and none by night. */
    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return isBrightOutside() ? 15 : 0;
    }

    /** Every position is in the one plains biome. */
    public Holder<Biome> getBiome(BlockPos pos) {
        return registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS);
    }

    // ── Chunks and blocks ──────────────────────────────────────────────────

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MIN_Y + HEIGHT - 1;
    }

    public int getHeight() {
        return HEIGHT;
    }

    /** The chunk, made (and announced to chunk-load listeners on a server) the first time it is asked for. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            if (this instanceof ServerLevel serverLevel) {
                ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(serverLevel, chunk, true);
            }
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Every chunk can be reached: unmade chunks are empty air. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /** Water and lava blocks hold their fluid; everything else none. */
    @Override
    public FluidState getFluidState(BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (state.is(Blocks.WATER)) {
            return Fluids.WATER.defaultFluidState();
        }
        return state.is(Blocks.LAVA) ? Fluids.LAVA.defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    /**
     * Sets the state; a different block drops the old block entity (after its preRemoveSideEffects) and gets its
     * own one if it is an EntityBlock; the same block keeps its block entity, updated to the new state.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates, shape updates or client syncing happen.
        // In the game the flags choose which of these run.
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) {
            return false;
        }
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) {
            return false;
        }
        chunk.setBlockState(pos, state);
        BlockEntity oldEntity = chunk.getBlockEntity(pos);
        if (old.getBlock() == state.getBlock()) {
            if (oldEntity != null) {
                oldEntity.setBlockState(state);
            }
            return true;
        }
        if (oldEntity != null) {
            oldEntity.preRemoveSideEffects(pos, old);
            oldEntity.setRemoved();
            chunk.removeBlockEntity(pos);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                created.setLevel(this);
                chunk.setBlockEntity(created);
            }
        }
        state.onPlace(this, pos, old, false);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air, and isMoving is ignored. The game leaves the block's fluid behind, so
        // a waterlogged block becomes water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Clients would be told of the change; there is nothing to tell here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The y above the highest non-air block of the column, or the bottom of the level. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored. In the game each type counts different blocks, for
        // example leaves or fluids.
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) {
                return y + 1;
            }
        }
        return getMinY();
    }

    /** Asks for the block's tick() after the given number of level ticks, if the block is still there then. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    /** A level's block work for one tick: the block ticks now due (on a server level), then each block entity's ticker. */
    public void tickBlocks() {
        if (this instanceof ServerLevel serverLevel) {
            List<ScheduledTick> due = new ArrayList<>();
            scheduledTicks.removeIf(t -> t.due() <= gameTime && due.add(t));
            for (ScheduledTick t : due) {
                BlockState state = getBlockState(t.pos());
                if (state.is(t.block())) {
                    state.tick(serverLevel, t.pos(), random);
                }
            }
        }
        for (BlockEntity be : standin$blockEntities()) {
            if (!be.isRemoved() && be.getBlockState().getBlock() instanceof EntityBlock entityBlock) {
                tickBlockEntity(entityBlock, be);
            }
        }
    }

    /** Stand-in hook for the client's frame and the ticks: every block entity of the level's chunks. */
    public List<BlockEntity> standin$blockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            all.addAll(chunk.getBlockEntities().values());
        }
        return all;
    }

    /** Stand-in hook for the server stopping: the level's loaded chunks. */
    public List<LevelChunk> standin$chunks() {
        return List.copyOf(chunks.values());
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (BlockEntityType<T>) be.getType());
        if (ticker != null) {
            ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
        }
    }

    /** Level events are sounds and particles for clients: nothing to play here. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** On a client an explosion is only its sound and particles: nothing here (a server level's is {@link ServerExplosion}). */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    // ── Saving ─────────────────────────────────────────────────────────────

    /**
     * Stand-in hook for the server stopping: the level's time, its blocks, its block entities (each by its own save)
     * and its entities but players (each by its own save, with its type id and its passengers), as the game keeps them.
     */
    public CompoundTag standin$save() {
        ListTag blocks = new ListTag();
        ListTag blockEntities = new ListTag();
        for (LevelChunk chunk : chunks.values()) {
            chunk.standin$blockStates().forEach((pos, state) -> {
                CompoundTag block = new CompoundTag();
                block.putInt("x", pos.getX());
                block.putInt("y", pos.getY());
                block.putInt("z", pos.getZ());
                block.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                CompoundTag properties = new CompoundTag();
                state.getValues().forEach((property, value) -> properties.putString(property.getName(), name(value)));
                block.put("Properties", properties);
                blocks.add(block);
            });
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                blockEntities.add(be.saveWithFullMetadata(registryAccess()));
            }
        }
        ListTag saved = new ListTag();
        for (Entity entity : entities) {
            if (!(entity instanceof Player) && !entity.isPassenger() && entity.shouldBeSaved()) {
                saved.add(saveEntity(entity));
            }
        }
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", gameTime);
        tag.put("Blocks", blocks);
        tag.put("BlockEntities", blockEntities);
        tag.put("Entities", saved);
        return tag;
    }

    private static String name(Comparable<?> value) {
        return value instanceof StringRepresentable named ? named.getSerializedName() : value.toString();
    }

    private CompoundTag saveEntity(Entity entity) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registryAccess());
        entity.saveWithoutId(output);
        CompoundTag tag = output.buildResult();
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
        ListTag passengers = new ListTag();
        for (Entity passenger : entity.getPassengers()) {
            if (!(passenger instanceof Player)) {
                passengers.add(saveEntity(passenger));
            }
        }
        tag.put("Passengers", passengers);
        return tag;
    }

    /** Stand-in hook for the server starting on a saved world: puts back what {@link #standin$save} wrote. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void standin$load(CompoundTag tag) {
        gameTime = tag.getLong("Time").orElse(0L);
        ListTag blocks = tag.getList("Blocks").orElseThrow();
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i).orElseThrow();
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(block.getString("Name").orElseThrow())).defaultBlockState();
            CompoundTag properties = block.getCompound("Properties").orElseThrow();
            for (Property property : state.getValues().keySet()) {
                String value = properties.getString(property.getName()).orElse("");
                for (Object possible : property.getPossibleValues()) {
                    if (name((Comparable<?>) possible).equals(value)) {
                        state = state.setValue(property, (Comparable) possible);
                    }
                }
            }
            BlockPos pos = new BlockPos(block.getInt("x").orElseThrow(), block.getInt("y").orElseThrow(), block.getInt("z").orElseThrow());
            getChunkAt(pos).setBlockState(pos, state);
        }
        ListTag blockEntities = tag.getList("BlockEntities").orElseThrow();
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag saved = blockEntities.getCompound(i).orElseThrow();
            BlockPos pos = new BlockPos(saved.getInt("x").orElseThrow(), saved.getInt("y").orElseThrow(), saved.getInt("z").orElseThrow());
            BlockEntity be = BlockEntity.loadStatic(pos, getBlockState(pos), saved, registryAccess());
            if (be != null) {
                be.setLevel(this);
                getChunkAt(pos).setBlockEntity(be);
            }
        }
        ListTag saved = tag.getList("Entities").orElseThrow();
        for (int i = 0; i < saved.size(); i++) {
            loadEntity(saved.getCompound(i).orElseThrow());
        }
    }

    private Entity loadEntity(CompoundTag tag) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(tag.getString("id").orElse("")));
        Entity entity = type == null ? null : type.create(this, EntitySpawnReason.LOAD);
        if (entity == null) {
            return null;
        }
        entity.load(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag));
        addFreshEntity(entity);
        ListTag passengers = tag.getList("Passengers").orElseThrow();
        for (int i = 0; i < passengers.size(); i++) {
            Entity passenger = loadEntity(passengers.getCompound(i).orElseThrow());
            if (passenger != null) {
                passenger.startRiding(entity, true, false);
            }
        }
        return entity;
    }

    // ── Entities ───────────────────────────────────────────────────────────

    public boolean addFreshEntity(Entity entity) {
        // No duplicate check is made and the result is always true, so adding an entity twice
        // lists it twice. The game's server level refuses an entity whose UUID is already present.
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Called by {@link Entity#remove}. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) {
                return e;
            }
        }
        return null;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public abstract List<? extends Player> players();

    /** The nearest player within maxDistance (any distance when negative). */
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        Player nearest = null;
        // creativePlayers is ignored, so spectators and creative players count too. The game
        // always leaves out spectators, and leaves out creative players as well when the flag is
        // true.
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if (d <= best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    // ── Sounds ─────────────────────────────────────────────────────────────

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Sounds are dropped here in every overload. In the game a client plays them and a server
     * sends them to nearby players.
     */
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }
}
