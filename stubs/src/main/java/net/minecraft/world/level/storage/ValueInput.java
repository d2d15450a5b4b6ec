// Stand-in for Minecraft's ValueInput: named values read back while loading, with a fallback when absent.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    String getStringOr(String key, String fallback);

    /** Reads a value with its codec; empty when absent or unreadable. */
    <T> Optional<T> read(String key, Codec<T> codec);
}
