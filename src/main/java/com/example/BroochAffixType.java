/*
 * Lists the kinds of stat bonus a brooch can carry, each with a display label and the lowest
 * rarity it may roll at. Codecs save it by its lowercase constant name, while the stream codec
 * sends its ordinal, so reordering constants changes network ids.
 */
package com.example;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum BroochAffixType implements StringRepresentable {
    DAMAGE("Damage", BroochRarity.COMMON),
    BOW_DAMAGE("Bow Damage", BroochRarity.COMMON),
    SPEED("Speed", BroochRarity.COMMON),
    MINING_SPEED("Mining Speed", BroochRarity.COMMON),
    ATTACK_SPEED("Attack Speed", BroochRarity.COMMON),
    RESISTANCE("Resistance", BroochRarity.COMMON),
    FORTUNE("Fortune", BroochRarity.COMMON),
    CRITICAL_CHANCE("Critical Chance", BroochRarity.COMMON),
    MAX_MANA("Max Mana", BroochRarity.RARE),
    MANA_REGEN("Mana Regen", BroochRarity.RARE),
    LOOTING("Looting", BroochRarity.COMMON);

    private final String label;
    private final BroochRarity minRarity;

    BroochAffixType(String label, BroochRarity minRarity) {
        this.label = label;
        this.minRarity = minRarity;
    }

    public String label() {
        return label;
    }

    /**
     * Compares ordinals, so BroochRarity's declaration order is the rank: MAX_MANA (minimum RARE)
     * is eligible for RARE, EPIC and LEGENDARY but not COMMON or UNCOMMON.
     */
    public boolean isEligibleFor(BroochRarity rarity) {
        return rarity.ordinal() >= minRarity.ordinal();
    }

    public static final Codec<BroochAffixType> CODEC = StringRepresentable.fromEnum(BroochAffixType::values);
    /**
     * An incoming id outside 0..values().length-1 throws ArrayIndexOutOfBoundsException from the
     * array lookup.
     */
    public static final StreamCodec<ByteBuf, BroochAffixType> STREAM_CODEC =
            ByteBufCodecs.idMapper(id -> BroochAffixType.values()[id], Enum::ordinal);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
