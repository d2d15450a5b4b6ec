// Stand-in for Minecraft's LevelEvent: numbers of the effects a level can play at a position.
package net.minecraft.world.level.block;

public final class LevelEvent {
    public static final int PARTICLES_AND_SOUND_PLANT_GROWTH = 1505;

    private LevelEvent() {
    }
}
