// Stand-in for Minecraft's ComponentSerialization: saves a text as its string and style.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;

/**
 * Translatable text comes back literal with its shown string, whereas Minecraft's codec keeps the
 * translation key.
 */
public final class ComponentSerialization {
    /** {@code {text, color?, bold?, italic?}}. */
    public static final Codec<Component> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("text").forGetter(Component::getString),
            Codec.INT.optionalFieldOf("color").forGetter(c -> Optional.ofNullable(c.getStyle().color())),
            Codec.BOOL.optionalFieldOf("bold", false).forGetter(c -> c.getStyle().bold()),
            Codec.BOOL.optionalFieldOf("italic", false).forGetter(c -> c.getStyle().italic())
    ).apply(i, (text, color, bold, italic) -> Component.literal(text)
            .setStyle(new Style(color.orElse(null), bold, italic))));

    private ComponentSerialization() {
    }
}
