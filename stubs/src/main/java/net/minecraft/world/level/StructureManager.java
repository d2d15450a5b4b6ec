// Stand-in for Minecraft's StructureManager: finds the structures of a level; none generate here, so it finds only those added.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

@SuppressWarnings("unchecked")
public class StructureManager {
    /** The structures standing in this level, with their structure ids (nothing generates; a test adds them). */
    private final Map<StructureStart, Identifier> starts = new LinkedHashMap<>();

    public StructureManager(LevelAccessor level) {
    }

    /** Adds a standing structure; its kind joins the structure registry under its id, as a datapack would put it there. */
    public void addStart(Identifier structureId, StructureStart start) {
        starts.put(start, structureId);
        var registry = BuiltInRegistries.byKey(Registries.STRUCTURE);
        if (start.getStructure() != null && registry.getValue(structureId) == null) {
            Registry.register((Registry<Structure>) registry, structureId, start.getStructure());
        }
    }

    /** The added start anchored in that chunk of the structure's registered id, or null. */
    public StructureStart getStartForStructure(ChunkPos chunk, Structure structure) {
        Identifier id = ((Registry<Structure>) BuiltInRegistries.byKey(Registries.STRUCTURE)).getKey(structure);
        for (Map.Entry<StructureStart, Identifier> e : starts.entrySet()) {
            if (e.getValue().equals(id) && e.getKey().getChunkPos().equals(chunk)) {
                return e.getKey();
            }
        }
        return null;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, ResourceKey<Structure> structure) {
        return find(pos, structure.identifier()::equals);
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> structureTag) {
        return find(pos, structureTag::hasVanillaMember);
    }

    /** The first added structure of a matching id whose bounds hold the position. */
    private StructureStart find(BlockPos pos, Predicate<Identifier> id) {
        for (Map.Entry<StructureStart, Identifier> e : starts.entrySet()) {
            var b = e.getKey().getBoundingBox();
            if (id.test(e.getValue()) && pos.getX() >= b.minX() && pos.getX() <= b.maxX() && pos.getY() >= b.minY()
                    && pos.getY() <= b.maxY() && pos.getZ() >= b.minZ() && pos.getZ() <= b.maxZ()) {
                return e.getKey();
            }
        }
        return StructureStart.INVALID_START;
    }
}
