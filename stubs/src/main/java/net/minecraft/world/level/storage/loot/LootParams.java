// Stand-in for Minecraft's LootParams: the level and the parameters a loot roll is given.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public final class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    /** A roll's context: the level's random source and these parameters. */
    @SuppressWarnings("unchecked")
    LootContext context() {
        LootContext context = new LootContext(level.getRandom());
        params.forEach((param, value) -> context.withParameter((LootContextParam<Object>) param, value));
        return context;
    }

    public static final class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** The set names the parameters the kind of roll requires; as in the game, a missing one throws. */
        public LootParams create(Set<LootContextParam<?>> paramSet) {
            // Unlike the game, parameters outside the set are kept instead of rejected.
            List<LootContextParam<?>> missing = paramSet.stream().filter(p -> !params.containsKey(p)).toList();
            if (!missing.isEmpty()) {
                throw new IllegalArgumentException("Missing required parameters: " + missing);
            }
            return new LootParams(level, Map.copyOf(params));
        }
    }
}
