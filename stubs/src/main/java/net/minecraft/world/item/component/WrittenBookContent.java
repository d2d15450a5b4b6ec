// Stand-in for Minecraft's WrittenBookContent component: a signed book's title, author and pages.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.network.Filterable;

/**
 * Generation reads as any int here, while the game's codec accepts only 0 to 3. The title has no
 * 32-character limit either.
 */
public record WrittenBookContent(Filterable<String> title, String author, int generation,
                                 List<Filterable<Component>> pages, boolean resolved) {
    /** Saves the raw title and pages (there is no chat filter here). */
    public static final Codec<WrittenBookContent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("title").forGetter(book -> book.title().raw()),
            Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
            Codec.INT.optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
            ComponentSerialization.CODEC.listOf().fieldOf("pages")
                    .forGetter(book -> book.pages().stream().map(Filterable::raw).toList()),
            Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)
    ).apply(i, (title, author, generation, pages, resolved) -> new WrittenBookContent(Filterable.passThrough(title),
            author, generation, pages.stream().map(Filterable::passThrough).toList(), resolved)));
}
