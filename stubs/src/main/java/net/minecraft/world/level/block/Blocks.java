// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Water, lava, fire, soul fire, the anvils, magma, the cauldron and the grindstone are plain
 * Blocks here, with none of their own game classes' behaviour; water and lava are not liquid
 * blocks as they are in the game.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f)));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_TUFF_BRICKS = register("chiseled_tuff_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CAKE = register("cake", new CakeBlock(BlockBehaviour.Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));
    public static final Block HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of()));
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(BlockBehaviour.Properties.of()));
    public static final Block GRINDSTONE = register("grindstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of().noCollision()));
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block BREWING_STAND = register("brewing_stand", new BrewingStandBlock(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
