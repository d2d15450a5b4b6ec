// Stand-in for Minecraft's AdvancementHolder: an advancement's id and the names of its criteria.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, List<String> criteria) {
}
