// Stand-in for Minecraft's ValueOutput: named values written while saving a block entity or an entity.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putString(String key, String value);

    /** Writes a value with its codec. */
    <T> void store(String key, Codec<T> codec, T value);
}
