// Stand-in for Minecraft's SynchedEntityData: an entity's synched values by accessor; a change tells the owner.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final SyncedDataHolder holder;
    private final Map<EntityDataAccessor<?>, Object> defaults;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(SyncedDataHolder holder, Map<EntityDataAccessor<?>, Object> defaults) {
        this.holder = holder;
        this.defaults = defaults;
        this.values = new LinkedHashMap<>(defaults);
    }

    /** A new key; each call gets its own id. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner class is ignored and one counter serves every class, whereas Minecraft numbers
        // ids per class hierarchy and stops at a fixed maximum.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown entity data accessor " + accessor.id());
        }
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(get(accessor), value)) {
            values.put(accessor, value);
            holder.onSyncedDataUpdated(accessor);
        }
    }

    /** The values that differ from their defaults, or null when none do. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> changed = new ArrayList<>();
        values.forEach((accessor, value) -> {
            if (!Objects.equals(value, defaults.get(accessor))) {
                changed.add(DataValue.of(accessor, value));
            }
        });
        return changed.isEmpty() ? null : changed;
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        @SuppressWarnings("unchecked")
        private static <T> DataValue<T> of(EntityDataAccessor<T> accessor, Object value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), (T) value);
        }
    }

    /** Collects the default value of each accessor while an entity is being built. */
    public static final class Builder {
        private final SyncedDataHolder holder;
        private final Map<EntityDataAccessor<?>, Object> defaults = new LinkedHashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defaults.containsKey(accessor)) {
                throw new IllegalArgumentException("Duplicate entity data accessor " + accessor.id());
            }
            defaults.put(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder, defaults);
        }
    }
}
