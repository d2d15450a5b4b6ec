// Stand-in for Minecraft's EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    /**
     * It lacks the game's JOCKEY, BUCKET, DISPENSER and other reasons.
     */
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, COMMAND, EVENT, TRIGGERED, LOAD, SPAWN_ITEM_USE
}
