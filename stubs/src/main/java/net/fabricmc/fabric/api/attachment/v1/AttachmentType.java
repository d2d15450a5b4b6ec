// Stand-in for Fabric API's AttachmentType: an attachment's id, save codec, death-copy flag and sync codec.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AttachmentType<A> {
    private final Identifier identifier;
    private final Codec<A> persistenceCodec;
    private final boolean copyOnDeath;
    private final StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
    private final AttachmentSyncPredicate syncPredicate;

    AttachmentType(Identifier identifier, Codec<A> persistenceCodec, boolean copyOnDeath,
            StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, AttachmentSyncPredicate syncPredicate) {
        this.identifier = identifier;
        this.persistenceCodec = persistenceCodec;
        this.copyOnDeath = copyOnDeath;
        this.syncCodec = syncCodec;
        this.syncPredicate = syncPredicate;
    }

    public Identifier identifier() {
        return identifier;
    }

    /** The codec used to save the value with its target, or null when the value is not saved. */
    public Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    /** Whether a respawned player keeps the value of the dead one. */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    @Override
    public String toString() {
        return "AttachmentType[" + identifier + "]";
    }
}
