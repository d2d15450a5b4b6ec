// Stand-in for Minecraft's TagValueInput: a ValueInput reading from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * The reporter and registries go unused: values parse through plain NbtOps and a parse failure
     * just gives empty, where Minecraft parses with registry-aware ops and reports the failure.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBoolean(key).orElse(fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getInt(key).orElse(fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLong(key).orElse(fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.get(key) instanceof NumericTag n ? n.box().floatValue() : fallback;
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getString(key).orElse(fallback);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).result();
    }
}
