package com.example;

import net.minecraft.world.item.Item;

/**
 * The Adventurer's Guide, given once on first join. Opening it is done on the client,
 * which shows the guide screen when the item is used (ExampleModClient's UseItemCallback).
 */
public class AdventurersGuideItem extends Item {
    public AdventurersGuideItem(Properties properties) {
        super(properties);
    }
}
