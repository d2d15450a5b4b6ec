// Stand-in for Minecraft's RegistryDataLoader: at server start, reads from data/ on the class path the placed features that biome modifications name, decoding their configured features with the feature's codec and registering them under their ids.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    /**
     * Registers each placed feature a biome modification names, and the configured feature it names under its own id
     * (once per JVM); a missing or broken file stops the start, naming it.
     */
    @SuppressWarnings("unchecked")
    public static void loadPlacedFeatures() {
        Registry<PlacedFeature> registry = (Registry<PlacedFeature>) BuiltInRegistries.byKey(Registries.PLACED_FEATURE);
        Registry<ConfiguredFeature<?, ?>> configuredFeatures = (Registry<ConfiguredFeature<?, ?>>) BuiltInRegistries.byKey(Registries.CONFIGURED_FEATURE);
        for (ResourceKey<PlacedFeature> key : BiomeModifications.standin$placedFeatures()) {
            if (!registry.containsKey(key.identifier())) {
                // Only an id string is read from "feature", whereas Minecraft's placed feature
                // file may also hold the configured feature inline.
                Identifier configured = read(key.identifier(), "placed_feature", json -> Identifier.parse(json.get("feature").getAsString()));
                Holder<ConfiguredFeature<?, ?>> feature = configuredFeatures.get(configured).<Holder<ConfiguredFeature<?, ?>>>map(h -> h)
                        .orElseGet(() -> Registry.registerForHolder(configuredFeatures, configured, read(configured, "configured_feature", json -> configured(
                                BuiltInRegistries.FEATURE.getOptional(Identifier.parse(json.get("type").getAsString()))
                                        .orElseThrow(() -> new IllegalStateException("unknown feature " + json.get("type"))),
                                json.get("config")))));
                // The file's placement list is not read, whereas Minecraft's placed feature keeps
                // and applies its placement modifiers.
                Registry.register(registry, key.identifier(), new PlacedFeature(feature));
            }
        }
    }

    /** Reads data/<namespace>/worldgen/<kind>/<path>.json and decodes it. */
    private static <T> T read(Identifier id, String kind, Function<JsonObject, T> decode) {
        String file = "data/" + id.getNamespace() + "/worldgen/" + kind + "/" + id.getPath() + ".json";
        try (InputStream in = RegistryDataLoader.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                throw new IllegalStateException("no such file");
            }
            return decode.apply(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load " + file + ": " + e.getMessage(), e);
        }
    }

    private static <FC extends FeatureConfiguration> ConfiguredFeature<?, ?> configured(Feature<FC> feature, JsonElement config) {
        return new ConfiguredFeature<>(feature, feature.configurationCodec().parse(NbtOps.INSTANCE, nbt(config)).getOrThrow());
    }

    /** The JSON as NBT, for the codec. */
    private static Tag nbt(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Tag> map = new LinkedHashMap<>();
            json.getAsJsonObject().asMap().forEach((name, value) -> map.put(name, nbt(value)));
            return NbtOps.INSTANCE.createMap(map);
        } else if (json.isJsonArray()) {
            return NbtOps.INSTANCE.createList(json.getAsJsonArray().asList().stream().map(RegistryDataLoader::nbt));
        }
        var value = json.getAsJsonPrimitive();
        return value.isNumber() ? NbtOps.INSTANCE.createDouble(value.getAsDouble())
                : value.isBoolean() ? NbtOps.INSTANCE.createBoolean(value.getAsBoolean())
                : NbtOps.INSTANCE.createString(value.getAsString());
    }
}
