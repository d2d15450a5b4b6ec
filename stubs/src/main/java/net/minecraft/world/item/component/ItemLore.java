// Stand-in for Minecraft's ItemLore component: extra tooltip lines.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * Stores the lines and encodes them as a bare list of text components.
 */
public record ItemLore(List<Component> lines) {
    public static final Codec<ItemLore> CODEC = ComponentSerialization.CODEC.listOf()
            .xmap(ItemLore::new, ItemLore::lines);
}
