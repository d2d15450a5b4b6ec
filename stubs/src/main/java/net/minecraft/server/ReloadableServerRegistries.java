// Stand-in for Minecraft's ReloadableServerRegistries: loads data/*/loot_table/**/*.json from the class path into the LOOT_TABLE registry (item entries, set_count, copy_components and registered functions, constant and uniform numbers only), and an empty table for each entity type and each vanilla chest the mod names without one.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public final class ReloadableServerRegistries {
    /** The vanilla chest loot tables the mod adds to; the game's own contents are not here, so they hold what MODIFY adds. */
    private static final List<String> VANILLA_CHESTS = List.of("simple_dungeon", "abandoned_mineshaft", "spawn_bonus_chest",
            "igloo_chest", "shipwreck_supply", "shipwreck_treasure", "shipwreck_map", "pillager_outpost", "underwater_ruin_small",
            "underwater_ruin_big", "ruined_portal", "buried_treasure", "desert_pyramid", "jungle_temple", "jungle_temple_dispenser",
            "woodland_mansion", "stronghold_corridor", "stronghold_crossing", "stronghold_library", "nether_bridge",
            "bastion_treasure", "bastion_other", "bastion_bridge", "bastion_hoglin_stable", "end_city_treasure", "ancient_city",
            "ancient_city_ice_box", "village/village_weaponsmith", "village/village_toolsmith", "village/village_armorer",
            "village/village_butcher", "village/village_cartographer", "village/village_desert_house",
            "village/village_plains_house", "village/village_savanna_house", "village/village_snowy_house",
            "village/village_taiga_house", "village/village_fisher", "village/village_fletcher", "village/village_mason",
            "village/village_shepherd", "village/village_tannery", "village/village_temple");

    private ReloadableServerRegistries() {
    }

    /** The loaded tables, as the server hands them out. */
    public static final class Holder {
        @SuppressWarnings("unchecked")
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return ((Registry<LootTable>) BuiltInRegistries.byKey(Registries.LOOT_TABLE)).get(key).map(h -> h.value()).orElse(LootTable.EMPTY);
        }
    }

    /** Registers each loot table found on the class path (once per JVM: tables already there are kept), firing MODIFY. */
    @SuppressWarnings("unchecked")
    public static void loadLootTables() {
        Registry<LootTable> registry = (Registry<LootTable>) BuiltInRegistries.byKey(Registries.LOOT_TABLE);
        try {
            for (URL url : Collections.list(ReloadableServerRegistries.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        // already open
                    }
                }
                Path data = Path.of(uri);
                List<Path> namespaces;
                try (Stream<Path> list = Files.list(data)) {
                    namespaces = list.toList();
                }
                for (Path namespace : namespaces) {
                    Path root = namespace.resolve("loot_table");
                    if (!Files.isDirectory(root)) {
                        continue;
                    }
                    List<Path> files;
                    try (Stream<Path> walk = Files.walk(root)) {
                        files = walk.filter(p -> p.toString().endsWith(".json")).toList();
                    }
                    for (Path file : files) {
                        String path = root.relativize(file).toString().replace('\\', '/');
                        Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                path.substring(0, path.length() - ".json".length()));
                        // A table already in the registry is kept and its file skipped, unlike the
                        // game, which rebuilds every table on each reload.
                        if (registry.get(id).isPresent()) {
                            continue;
                        }
                        LootTable.Builder builder;
                        try (Reader reader = Files.newBufferedReader(file)) {
                            builder = table(JsonParser.parseReader(reader).getAsJsonObject());
                        } catch (IllegalArgumentException e) {
                            continue; // as the game does with a table naming what is not registered: left out
                        }
                        register(registry, ResourceKey.create(Registries.LOOT_TABLE, id), builder);
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot load loot tables", e);
        }
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) { // each entity type's table, empty without a file
            ResourceKey<LootTable> key = type.getDefaultLootTable();
            if (key != null && registry.get(key).isEmpty()) {
                register(registry, key, LootTable.lootTable());
            }
        }
        for (String chest : VANILLA_CHESTS) { // each vanilla chest table the mod names, empty
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("chests/" + chest));
            if (registry.get(key).isEmpty()) {
                register(registry, key, LootTable.lootTable());
            }
        }
    }

    private static void register(Registry<LootTable> registry, ResourceKey<LootTable> key, LootTable.Builder builder) {
        // Only MODIFY fires, and always with source MOD, even for vanilla keys; Fabric also fires
        // REPLACE first and reports vanilla tables as VANILLA.
        LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, LootTableSource.MOD, RegistryAccess.BUILT_IN);
        Registry.register(registry, key, builder.build());
    }

    private static LootTable.Builder table(JsonObject json) {
        LootTable.Builder table = LootTable.lootTable();
        for (JsonElement p : json.has("pools") ? json.getAsJsonArray("pools") : new com.google.gson.JsonArray()) {
            JsonObject pool = p.getAsJsonObject();
            // Only rolls is read here; bonus_rolls, pool conditions and pool functions, which the
            // game applies, are ignored.
            LootPool.Builder builder = LootPool.lootPool().setRolls(number(pool.get("rolls")));
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                // Every entry is taken as an item entry by its name; the game's other entry types
                // (tag, empty, another table, alternatives) and entry conditions and quality are
                // not read.
                LootPoolSingletonContainer.Builder<?> item = LootItem.lootTableItem(
                        registered(BuiltInRegistries.ITEM, entry.get("name").getAsString()));
                if (entry.has("weight")) {
                    item.setWeight(entry.get("weight").getAsInt());
                }
                if (entry.has("functions")) {
                    for (JsonElement f : entry.getAsJsonArray("functions")) {
                        LootItemFunction function = function(f.getAsJsonObject());
                        item.apply(() -> function);
                    }
                }
                builder.add(item);
            }
            table.pool(builder.build());
        }
        return table;
    }

    /** set_count and copy_components (from the block entity) by hand; any other function by its registered codec, which here reads no fields. */
    private static LootItemFunction function(JsonObject json) {
        Identifier type = Identifier.parse(json.get("function").getAsString());
        if (type.equals(Identifier.withDefaultNamespace("set_count"))) {
            // Only count is read, so add counts as false and any conditions are dropped.
            return SetItemCountFunction.setCount(number(json.get("count"))).build();
        }
        if (type.equals(Identifier.withDefaultNamespace("copy_components"))) {
            // The source and include fields are not read: every copy_components function here
            // copies from the block entity.
            return CopyComponentsFunction.copyComponentsFromBlockEntity().build();
        }
        return registered(BuiltInRegistries.LOOT_FUNCTION_TYPE, type.toString()).decode(NbtOps.INSTANCE, Map.of()).getOrThrow();
    }

    private static <T> T registered(Registry<T> registry, String id) {
        T value = registry.getValue(Identifier.parse(id));
        if (value == null) {
            throw new IllegalArgumentException("Unknown " + id);
        }
        return value;
    }

    private static NumberProvider number(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return ConstantValue.exactly(json.getAsFloat());
        }
        JsonObject o = json.getAsJsonObject();
        if (o.has("value")) {
            return ConstantValue.exactly(o.get("value").getAsFloat());
        }
        // Any other object is read as uniform by min and max; the game also has binomial, score
        // and storage providers, chosen by their type field.
        return UniformGenerator.between(o.get("min").getAsFloat(), o.get("max").getAsFloat());
    }
}
