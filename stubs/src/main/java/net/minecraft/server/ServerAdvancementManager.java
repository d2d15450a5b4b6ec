// Stand-in for Minecraft's ServerAdvancementManager: the advancements the server knows, by id, loaded from data/*/advancement/*.json on the class path (id, criteria names and display title, a plain text).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        try {
            for (java.net.URL url : java.util.Collections.list(getClass().getClassLoader().getResources("data"))) {
                // Jar URLs are skipped, so only advancements in plain folders load, unlike the
                // game, which loads them from every data pack.
                if (!url.getProtocol().equals("file")) {
                    continue;
                }
                try (var files = java.nio.file.Files.walk(java.nio.file.Path.of(url.toURI()))) {
                    // Only files directly in an advancement folder load, unlike the game, which
                    // reads its subfolders too.
                    for (java.nio.file.Path file : files.filter(f -> f.getParent().getFileName().toString().equals("advancement")
                            && f.toString().endsWith(".json")).toList()) {
                        String name = file.getFileName().toString();
                        Identifier id = Identifier.fromNamespaceAndPath(file.getParent().getParent().getFileName().toString(),
                                name.substring(0, name.length() - ".json".length()));
                        var json = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
                        net.minecraft.network.chat.Component title = json.has("display")
                                ? net.minecraft.network.chat.Component.literal(json.getAsJsonObject("display").get("title").getAsString()) : null;
                        advancements.put(id, new AdvancementHolder(id, java.util.List.copyOf(json.getAsJsonObject("criteria").keySet()), title));
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot load advancements", e);
        }
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
