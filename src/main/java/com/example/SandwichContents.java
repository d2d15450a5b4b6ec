package com.example;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * What a Homemade Sandwich holds: its fillings (in stacking order), its food value and the
 * effects rolled from the fillings when it was finished (SandwichInteractions.compute*).
 */
public record SandwichContents(List<Holder<Item>> ingredients, float nutrition, float saturationValue,
                               List<SoupContents.Effect> effects) {

    public static final Codec<SandwichContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().listOf().fieldOf("ingredients").forGetter(SandwichContents::ingredients),
            Codec.FLOAT.fieldOf("nutrition").forGetter(SandwichContents::nutrition),
            Codec.FLOAT.fieldOf("saturation").forGetter(SandwichContents::saturationValue),
            SoupContents.Effect.CODEC.listOf().fieldOf("effects").forGetter(SandwichContents::effects)
    ).apply(i, SandwichContents::new));
}
