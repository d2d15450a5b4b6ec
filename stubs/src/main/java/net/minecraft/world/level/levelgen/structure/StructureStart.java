// Stand-in for Minecraft's StructureStart: one generated structure, anchored in a chunk, with its bounds.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    /** What a search finds when there is no structure there. */
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), new BoundingBox(0, 0, 0, 0, 0, 0));

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final BoundingBox boundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox boundingBox) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.boundingBox = boundingBox;
    }

    public boolean isValid() {
        return structure != null;
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
