// Stand-in for Minecraft's PathType: kinds of ground a mob's path may cross (no pathfinding here).
package net.minecraft.world.level.pathfinder;

public enum PathType {
    WALKABLE, WATER, LAVA, DAMAGE_FIRE, DANGER_FIRE
}
