// Stand-in for Minecraft's ServerLevel: a level run by the server, holding its players.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** This level's saved data, in the world folder's data/ (overworld) or dimensions/<namespace>/<path>/data/. */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            java.nio.file.Path root = server.getWorldPath(LevelResource.ROOT);
            dataStorage = new DimensionDataStorage(dimension() == Level.OVERWORLD ? root.resolve("data")
                    : root.resolve("dimensions").resolve(dimension().identifier().getNamespace()).resolve(dimension().identifier().getPath()).resolve("data"));
        }
        return dataStorage;
    }

    /** Stand-in hook for the server stopping: writes this level's blocks and entities to region/<dimension>.dat in the world folder. */
    public void standin$saveChunks() {
        try {
            Files.createDirectories(chunksFile().getParent());
            NbtIo.write(standin$save(), chunksFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in hook for the server starting: reads back what a stop saved; false when this level was never saved. */
    public boolean standin$loadChunks() {
        try {
            CompoundTag tag = NbtIo.read(chunksFile());
            if (tag != null) {
                standin$load(tag);
            }
            return tag != null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private java.nio.file.Path chunksFile() {
        return server.getWorldPath(LevelResource.ROOT).resolve("region").resolve(dimension().identifier().getPath() + ".dat");
    }

    /** Adds the entity and fires ENTITY_LOAD, then START_TRACKING for each player that now sees another entity (no view distance here). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        for (Entity other : List.copyOf(entities)) {
            if (other == entity) {
                continue;
            }
            if (entity instanceof ServerPlayer player) {
                EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, player);
            } else if (other instanceof ServerPlayer player) {
                EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
            }
        }
        return true;
    }

    /** Removes the entity and fires ENTITY_UNLOAD. */
    @Override
    public void removeEntity(Entity entity) {
        if (entities.contains(entity)) {
            super.removeEntity(entity);
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        }
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Here a chunk's saved entities load with its blocks, before anything ticks: they are always loaded. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) {
            if (e.getUUID().equals(uuid)) {
                return e;
            }
        }
        return null;
    }

    /** One game tick of this level: the time advances, blocks and block entities tick, then every entity. */
    public void tick() {
        gameTime++;
        tickBlocks();
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved()) {
                e.tick();
            }
        }
    }

    /** The game's explosion, see {@link ServerExplosion}; fire is not lit here. */
    @Override
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        ServerExplosion.explode(this, source, new Vec3(x, y, z), radius, interaction);
    }

    /** Shows the particles on the client (one process holds both sides), as the game's particles packet does. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        showOnClient(particle, x, y, z, count, dx, dy, dz, speed);
        return count;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
            boolean alwaysShow, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        player.connection.send(new ClientboundLevelParticlesPacket(particle, overrideLimiter, alwaysShow, x, y, z,
                (float) dx, (float) dy, (float) dz, (float) speed, count));
        showOnClient(particle, x, y, z, count, dx, dy, dz, speed);
        return true;
    }

    /** Count 0: one particle moving by speed times the spread; else count particles spread by a gaussian, random speeds. */
    private void showOnClient(ParticleOptions particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        if (count == 0) {
            standin.RenderFrame.addParticle(particle, x, y, z, speed * dx, speed * dy, speed * dz);
            return;
        }
        for (int i = 0; i < count; i++) {
            standin.RenderFrame.addParticle(particle,
                    x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
                    random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
    }
}
