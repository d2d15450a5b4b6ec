// Stand-in for Minecraft's PlayerList: the players connected to the server, and its operators.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().name().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** A system message to every player (overlay: the action bar). */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        server.overworld().addFreshEntity(player);
    }

    /** The player's saved state comes back (position, inventory, attachments...), as when the game lets a player in; nothing for a new player. */
    public void load(ServerPlayer player) {
        try {
            CompoundTag tag = NbtIo.read(playerFile(player));
            if (tag != null) {
                player.load(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), tag));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The player leaves: its state is saved first, as the game saves a player who leaves. */
    public void removePlayer(ServerPlayer player) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
        player.saveWithoutId(output);
        try {
            Files.createDirectories(playerFile(player).getParent());
            NbtIo.write(output.buildResult(), playerFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.remove(player);
        player.level().removeEntity(player);
    }

    /**
     * Respawns a dead player as the game does: the dead one leaves its level, a new player at the spawn takes its
     * connection and what the game copies from it, the client follows the new player, then AFTER_RESPAWN fires.
     */
    public ServerPlayer respawn(ServerPlayer player) {
        players.remove(player);
        player.remove(Entity.RemovalReason.KILLED);
        ServerPlayer respawned = new ServerPlayer(server, server.overworld(), player.getGameProfile());
        respawned.connection = player.connection;
        respawned.restoreFrom(player);
        respawned.setPos(0.5, 64, 0.5); // the world spawn, where the player first joined
        addPlayer(respawned);
        Minecraft.getInstance().standin$respawned(respawned);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, respawned, false);
        return respawned;
    }

    private Path playerFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    public boolean isOp(NameAndId player) {
        return ops.contains(player.id());
    }

    public void op(NameAndId player) {
        ops.add(player.id());
    }

    public void deop(NameAndId player) {
        ops.remove(player.id());
    }
}
