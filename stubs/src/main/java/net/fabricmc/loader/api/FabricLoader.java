// Stand-in for Fabric Loader's FabricLoader: the game and config folders, under system property standin.gameDir, and the mods of the fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;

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

    /** The mod whose fabric.mod.json on the class path has this id. */
    public Optional<ModContainer> getModContainer(String id) {
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                if (mod.get("id").getAsString().equals(id)) {
                    Version version = () -> mod.get("version").getAsString();
                    ModMetadata metadata = () -> version;
                    return Optional.of(() -> metadata);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        return Optional.empty();
    }
}
