// Stand-in for Minecraft's LootContextParamSets: which parameters each kind of loot roll takes.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    /** A mob's death: the parameters it requires. */
    public static final Set<LootContextParam<?>> ENTITY = Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN,
            LootContextParams.DAMAGE_SOURCE);

    private LootContextParamSets() {
    }
}
