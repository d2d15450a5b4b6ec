// Stand-in for Minecraft's LootContext: the random source and the parameters (killed entity...) of one loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final RandomSource random;
    private final Map<LootContextParam<?>, Object> params = new HashMap<>();

    public LootContext(RandomSource random) {
        this.random = random;
    }

    public <T> LootContext withParameter(LootContextParam<T> param, T value) {
        params.put(param, value);
        return this;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The parameter's value, or null when this roll has none. */
    @SuppressWarnings("unchecked")
    public <T> T getOptionalParameter(LootContextParam<T> param) {
        return (T) params.get(param);
    }
}
