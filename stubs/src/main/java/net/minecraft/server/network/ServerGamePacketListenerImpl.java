// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; keeps what the server sends, and moves to the respawned player.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** Every packet sent to this player, in order, for the stand-in client to read. */
    public final List<Packet<?>> sent = new ArrayList<>();
    private ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Stand-in hook for the client's respawn request (the death screen's Respawn button): a dead player respawns, and this connection serves the new one. */
    public void standin$respawn() {
        if (player.isDeadOrDying()) {
            player = player.getServer().getPlayerList().respawn(player);
        }
    }

    /**
     * Only records the packet; the game sends it to the client.
     */
    public void send(Packet<?> packet) {
        sent.add(packet);
    }
}
