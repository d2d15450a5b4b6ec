// Stand-in for Minecraft's AttributeModifier: an id, an amount and how the amount applies.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
    /** As the game saves one (with its entity, or as fields of an item's modifier entry): its id, amount and operation. */
    public static final MapCodec<AttributeModifier> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.xmap(Identifier::parse, Identifier::toString).fieldOf("id").forGetter(AttributeModifier::id),
            Codec.DOUBLE.fieldOf("amount").forGetter(AttributeModifier::amount),
            Codec.STRING.xmap(Operation::valueOf, Operation::name).fieldOf("operation").forGetter(AttributeModifier::operation)
    ).apply(i, AttributeModifier::new));
    public static final Codec<AttributeModifier> CODEC = MAP_CODEC.codec();

    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** Base value (after ADD_VALUE) times amount, added on. */
        ADD_MULTIPLIED_BASE,
        /** The running total multiplied by (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
