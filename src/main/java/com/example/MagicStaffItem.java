package com.example;

import net.minecraft.world.item.Item;

/**
 * Magic Staff: held in either hand, spells are 20% stronger for 20% less mana and each cast
 * wears it by one durability (SpellApplier); a Mana Well repairs it (ManaWellBlock).
 */
public class MagicStaffItem extends Item {
    public MagicStaffItem(Properties properties) {
        super(properties);
    }
}
