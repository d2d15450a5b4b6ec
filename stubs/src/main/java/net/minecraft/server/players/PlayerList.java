// Stand-in for Minecraft's PlayerList: the players connected to the server, and its operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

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

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        server.overworld().addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.level().removeEntity(player);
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
