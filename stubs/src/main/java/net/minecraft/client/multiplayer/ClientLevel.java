// Stand-in for Minecraft's client-side level: shows a server level's blocks, block entities and entities (the same objects, as one process holds both sides), the client's own player in place of its server player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level shown;
    /** The entities seen at the last client tick, to tell which left. */
    private List<Entity> loaded = List.of();

    public ClientLevel(Level shown) {
        super(shown.dimension(), true);
        this.shown = shown;
    }

    /** Stand-in hook for the client tick: the server level this level shows. */
    public Level standin$shown() {
        return shown;
    }

    /** Stand-in hook for the client tick: fires ClientEntityEvents.ENTITY_UNLOAD for each entity gone since the last tick. */
    public void standin$tick() {
        List<Entity> now = getAllEntities();
        for (Entity entity : loaded) {
            if (!now.contains(entity)) {
                ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
            }
        }
        loaded = now;
    }

    /** Stand-in hook for standin.RenderFrame: the shown level's block entities. */
    public List<BlockEntity> standin$blockEntities() {
        return shown.standin$blockEntities();
    }

    @Override
    public long getGameTime() {
        return shown.getGameTime();
    }

    @Override
    public RegistryAccess registryAccess() {
        return shown.registryAccess();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return shown.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return shown.getBlockEntity(pos);
    }

    /** The shown level's entities, with the client's own player in place of the server player it mirrors. */
    @Override
    public List<Entity> getAllEntities() {
        LocalPlayer self = Minecraft.getInstance().player;
        List<Entity> all = new ArrayList<>();
        for (Entity entity : shown.getAllEntities()) {
            all.add(self != null && entity == self.standin$source() ? self : entity);
        }
        return all;
    }

    @Override
    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    @Override
    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }
}
