// Stand-in for Minecraft's StructureManager: finds the structures of a level; none generate here, so it finds none.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureManager(LevelAccessor level) {
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, ResourceKey<Structure> structure) {
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> structureTag) {
        return StructureStart.INVALID_START;
    }
}
