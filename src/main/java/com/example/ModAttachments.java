/*
 * Declares a CompoundTag attachment, carried_starvy, that is saved with its holder, copied over on
 * death and synced to all clients. register() is empty; calling it only loads the class so that
 * the static field registers.
 */
package com.example;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

public class ModAttachments {

    public static final AttachmentType<CompoundTag> CARRIED_STARVY = AttachmentRegistry.<CompoundTag>builder()
            .persistent(CompoundTag.CODEC)
            .copyOnDeath()
            .syncWith(ByteBufCodecs.COMPOUND_TAG, AttachmentSyncPredicate.all())
            .buildAndRegister(Identifier.fromNamespaceAndPath("adventurermod", "carried_starvy"));

    private ModAttachments() {}

    public static void register() {}
}
