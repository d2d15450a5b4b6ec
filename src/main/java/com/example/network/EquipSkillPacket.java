/*
 * Defines the payload that carries a skill name and a slot number, using a composite codec that
 * pairs each field with its record accessor.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Request to equip the named skill into the given slot. */
public record EquipSkillPacket(String skillName, int slot) implements CustomPacketPayload {

    public static final Type<EquipSkillPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("adventurermod", "equip_skill"));

    /**
     * The composite encodes in listed order, the name as a length-prefixed UTF-8 string and then
     * the slot as a VarInt, and decodes in the same order into the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, EquipSkillPacket> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, EquipSkillPacket::skillName,
                    ByteBufCodecs.VAR_INT,     EquipSkillPacket::slot,
                    EquipSkillPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
