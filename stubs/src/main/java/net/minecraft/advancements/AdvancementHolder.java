// Stand-in for Minecraft's AdvancementHolder: an advancement's id, the names of its criteria and its display title (null when it has no display).
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, List<String> criteria, Component title) {
}
