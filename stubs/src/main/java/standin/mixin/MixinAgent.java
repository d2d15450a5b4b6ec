// Stand-in for Fabric Loader's Mixin start-up: a Java agent that boots Mixin and applies the mods' mixins as classes load.
package standin.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

/**
 * Started with {@code -javaagent:target/standin-agent.jar}, before any game or mod class loads: boots Mixin with
 * {@link StandinMixinService}, adds the mixin configs that each {@code fabric.mod.json} on the class path names
 * (all but server-only ones: client and server share this process) tagged with the mod's id, moves Mixin to its
 * DEFAULT phase as Fabric Loader does, then hands each class that loads to Mixin's transformer
 * ({@link MixinClassTransformer}).
 */
public final class MixinAgent {
    private static boolean started;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        start(instrumentation);
    }

    public static void agentmain(String args, Instrumentation instrumentation) {
        start(instrumentation);
    }

    private static synchronized void start(Instrumentation instrumentation) {
        if (started) {
            return;
        }
        started = true;
        MixinBootstrap.init();
        Map<String, String> configs = mixinConfigs();
        configs.keySet().forEach(Mixins::addConfiguration);
        for (Config config : Mixins.getConfigs()) {
            String modId = configs.get(config.getName());
            if (modId != null) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
                config.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
            }
        }
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinClassTransformer(StandinMixinService.transformer()));
    }

    /** Config name to mod id, from the "mixins" of every fabric.mod.json: a name, or {"config", "environment"}. */
    private static Map<String, String> mixinConfigs() {
        Map<String, String> configs = new LinkedHashMap<>();
        try {
            Enumeration<URL> mods = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("mixins")) {
                        continue;
                    }
                    String modId = mod.get("id").getAsString();
                    for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                        if (entry.isJsonPrimitive()) {
                            configs.put(entry.getAsString(), modId);
                            continue;
                        }
                        JsonObject object = entry.getAsJsonObject();
                        String side = object.has("environment") ? object.get("environment").getAsString() : "*";
                        if (!side.equals("server")) {
                            configs.put(object.get("config").getAsString(), modId);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        return configs;
    }

    /** MixinEnvironment.gotoPhase is package-private; Fabric Loader calls it the same way. */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to phase " + phase, e);
        }
    }
}
