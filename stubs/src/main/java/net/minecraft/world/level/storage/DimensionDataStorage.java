// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, read from and written to <folder>/<id>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    /** A null folder keeps the data in memory only. */
    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The loaded data: from the cache, else from its file, else new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null) {
            data = read(type);
            if (data == null) {
                data = type.constructor().get();
            }
            cache.put(type, data);
        }
        return data;
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (file == null || !Files.exists(file)) {
            return null;
        }
        // There is no data fixing or DataVersion check here, and a load error throws, where
        // Minecraft updates old tags first and logs a failed load, giving null.
        try {
            CompoundTag tag = NbtIo.read(file);
            return tag.get("data") == null ? null : type.codec().parse(NbtOps.INSTANCE, tag.get("data")).result().orElse(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes every dirty data to its file. */
    public void saveAndJoin() {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                write(entry.getKey(), entry.getValue());
                entry.getValue().setDirty(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        Path file = file(type);
        if (file == null) {
            return;
        }
        CompoundTag tag = new CompoundTag();
        // Only the data key is written; Minecraft also stamps the current DataVersion into the
        // file.
        type.codec().encodeStart(NbtOps.INSTANCE, (T) data).result().ifPresent(encoded -> tag.put("data", encoded));
        try {
            Files.createDirectories(dataFolder);
            NbtIo.write(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(SavedDataType<?> type) {
        return dataFolder == null ? null : dataFolder.resolve(type.id() + ".dat");
    }
}
