// Stand-in for Minecraft's ItemModels: the codec of each item model type, by id.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class ItemModels {
    public static final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER = new LinkedHashMap<>();

    private ItemModels() {}
}
