// Stand-in for Minecraft's ItemTintSources: the codec of each tint source type, by id.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class ItemTintSources {
    /**
     * This map starts empty in this stub. In Minecraft, the vanilla tint source codecs are added
     * to this mapper when the client starts.
     */
    public static final Map<Identifier, MapCodec<? extends ItemTintSource>> ID_MAPPER = new LinkedHashMap<>();

    private ItemTintSources() {}
}
