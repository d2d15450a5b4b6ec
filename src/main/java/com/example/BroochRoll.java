/*
 * Holds a brooch's rarity and its affix rolls as an item data component. CODEC saves the fields
 * "rarity" and "affixes", with each affix as "type" and "value". STREAM_CODEC syncs the same data,
 * sending the enums as ordinals. Each value is a fraction that BroochEffectHandler sums per type
 * over worn armor, so 0.03 means +3%.
 */
package com.example;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record BroochRoll(BroochRarity rarity, List<BroochRoll.AffixRoll> affixes) {

    public static final Codec<BroochRoll> CODEC = RecordCodecBuilder.create(i -> i.group(
            BroochRarity.CODEC.fieldOf("rarity").forGetter(BroochRoll::rarity),
            AffixRoll.CODEC.listOf().fieldOf("affixes").forGetter(BroochRoll::affixes)
    ).apply(i, BroochRoll::new));

    /**
     * The affix list is written with ByteBufCodecs.list(), which prefixes the entries with their
     * count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BroochRoll> STREAM_CODEC = StreamCodec.composite(
            BroochRarity.STREAM_CODEC, BroochRoll::rarity,
            AffixRoll.STREAM_CODEC.apply(ByteBufCodecs.list()), BroochRoll::affixes,
            BroochRoll::new
    );

    public record AffixRoll(BroochAffixType type, float value) {
        public static final Codec<AffixRoll> CODEC = RecordCodecBuilder.create(i -> i.group(
                BroochAffixType.CODEC.fieldOf("type").forGetter(AffixRoll::type),
                Codec.FLOAT.fieldOf("value").forGetter(AffixRoll::value)
        ).apply(i, AffixRoll::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, AffixRoll> STREAM_CODEC = StreamCodec.composite(
                BroochAffixType.STREAM_CODEC, AffixRoll::type,
                ByteBufCodecs.FLOAT, AffixRoll::value,
                AffixRoll::new
        );
    }
}
