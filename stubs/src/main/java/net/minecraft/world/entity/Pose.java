// Stand-in for Minecraft's Pose: the body poses an entity can take.
package net.minecraft.world.entity;

/**
 * Fewer constants than the game's enum, so ordinals differ.
 */
public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING
}
