// Stand-in for Minecraft's SoundManager: plays nothing, keeps each sound it was asked to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) {
        played.add(sound);
    }

    /** Stand-in hook for tests: every sound asked for, in order. */
    public List<SimpleSoundInstance> standin$played() {
        return played;
    }
}
