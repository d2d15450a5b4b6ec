package com.example;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ToolMaterial;

/**
 * Battle Axe: a heavy Netherite-grade axe, a weapon that hits harder than any axe and a tool
 * that chops like one. Minotaurs may carry it.
 */
public class BattleAxeItem extends AxeItem {
    public BattleAxeItem(Properties properties) {
        this(ToolMaterial.NETHERITE, properties);
    }

    protected BattleAxeItem(ToolMaterial material, Properties properties) {
        super(material, 7.0f, -3.2f, properties);
    }
}
