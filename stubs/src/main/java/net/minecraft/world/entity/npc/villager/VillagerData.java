// Stand-in for Minecraft's VillagerData: a villager's type, profession and level.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * Only withType and withProfession here; the game's record also has withLevel.
 */
public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    public VillagerData withType(Holder<VillagerType> type) {
        return new VillagerData(type, profession, level);
    }

    public VillagerData withProfession(HolderLookup.Provider registries, ResourceKey<VillagerProfession> key) {
        return new VillagerData(type, registries.lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(key), level);
    }
}
