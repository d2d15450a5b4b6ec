// Stand-in for Minecraft's ServerPlayer: the server's view of a connected player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** The player's connection; a respawned player takes over the dead one's. */
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /**
     * Each tick the open menu sends its changes (slots, data slots) to the client, then closes (the client's screen
     * with it) once it is no longer valid for this player, as the game's server player does.
     */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    /** Opens the menu; the client of this player opens its screen with the same menu object, as the open packet would. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) {
            Minecraft.getInstance().standin$menuOpened(this, containerMenu, provider.getDisplayName());
        }
        return id;
    }

    /** Closes the menu; the client of this player closes its copy and its screen, as the close packet would. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Minecraft.getInstance().standin$menuClosed(this);
    }

    /** After a death: the new player keeps what the game keeps of the dead one (here the attachments that copy on death), then COPY_FROM fires. */
    public void restoreFrom(ServerPlayer that) {
        that.standin$attachments().forEach((type, value) -> {
            if (type.copyOnDeath()) {
                standin$attachments().put(type, value);
            }
        });
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(that, this, false);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }
}
