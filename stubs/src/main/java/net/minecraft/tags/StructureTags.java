// Stand-in for Minecraft's StructureTags: the structure tags the mod searches by, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    public static final TagKey<Structure> VILLAGE = TagKey.vanilla(Registries.STRUCTURE, "village",
            "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga");

    private StructureTags() {
    }
}
