package com.example;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ToolMaterial;

/** Crystarite tools: Netherite upgraded in a Mana Well, about 1.2x as durable and a bit stronger. */
public class CrystariteToolMaterial {
    public static final ToolMaterial INSTANCE = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2437, 10.0F, 5.0F, 15, ItemTags.NETHERITE_TOOL_MATERIALS);

    private CrystariteToolMaterial() {}
}
