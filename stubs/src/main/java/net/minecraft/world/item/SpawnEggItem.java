// Stand-in for Minecraft's SpawnEggItem: an item whose ENTITY_DATA component names the entity; spawns nothing.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }
}
