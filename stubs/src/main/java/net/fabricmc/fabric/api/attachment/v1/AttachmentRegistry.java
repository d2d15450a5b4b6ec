// Stand-in for Fabric API's AttachmentRegistry: builds attachment types and keeps them by id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new HashMap<>();

    private AttachmentRegistry() {}

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    /** Stand-in hook for loading saved attachments: the type registered under the id, or null. */
    public static synchronized AttachmentType<?> standin$get(Identifier id) {
        return TYPES.get(id);
    }

    private static synchronized <A> AttachmentType<A> register(AttachmentType<A> type) {
        if (TYPES.containsKey(type.identifier())) {
            throw new IllegalArgumentException("Attachment type " + type.identifier() + " is already registered");
        }
        TYPES.put(type.identifier(), type);
        return type;
    }

    public static final class Builder<A> {
        private Codec<A> persistenceCodec;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
        private AttachmentSyncPredicate syncPredicate;

        private Builder() {}

        public Builder<A> persistent(Codec<A> codec) {
            this.persistenceCodec = codec;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
            this.syncCodec = codec;
            this.syncPredicate = predicate;
            return this;
        }

        public AttachmentType<A> buildAndRegister(Identifier id) {
            return register(new AttachmentType<>(id, persistenceCodec, copyOnDeath, syncCodec, syncPredicate));
        }
    }
}
