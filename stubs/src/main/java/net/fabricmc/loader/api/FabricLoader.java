// Stand-in for Fabric Loader's FabricLoader: the game and config folders, under system property standin.gameDir.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game folder (root of config/ and the world save): system property {@code standin.gameDir}, default "run". */
    public Path getGameDir() {
        return Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }
}
