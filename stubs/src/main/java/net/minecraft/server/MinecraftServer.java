// Stand-in for Minecraft's MinecraftServer: the levels, the player list, the brewing table, the tick count and the world folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private int tickCount;
    private int clearWeatherTime;
    private int weatherTime;
    private boolean raining;
    private boolean thundering;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Only the overworld is created, so getLevel gives null and getAllLevels yields nothing
        // for the Nether or the End, unlike the game, which creates a level for each dimension in
        // the world's settings.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        ReloadableServerRegistries.loadLootTables();
        net.minecraft.resources.RegistryDataLoader.loadPlacedFeatures();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** The brewing table, built once as the server starts. */
    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    /** Runs the task now: everything here runs on the one server thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.weatherTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public int getTickCount() {
        return tickCount;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    /** One server tick: every level ticks. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }
}
