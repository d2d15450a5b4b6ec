/*
 * Each static field registers one block under the adventurermod namespace, so every block is
 * created and registered when the class first loads. Calling the empty initialize method forces
 * that load. Every entry goes through register, which builds a registry key, sets it on the
 * properties, builds the block from those properties and registers it.
 */
package com.example;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ModBlocks {
    /**
     * noOcclusion stops this block from hiding neighbouring faces, since it does not fill its
     * whole cube.
     */
    public static final Block MANA_WELL = register("mana_well",
        ManaWellBlock::new,
        BlockBehaviour.Properties.of().strength(3.0f).noOcclusion());

    // Standing and wall forms of the Magic Blaze Torch share one block entity type.
    public static final Block MAGIC_BLAZE_TORCH = register("magic_blaze_torch",
        MagicBlazeTorchBlock::new,
        BlockBehaviour.Properties.of().noCollision().instabreak().lightLevel(state -> 14));
    /**
     * These are the same properties as the standing torch: no collision, instant breaking and
     * light level 14 in every state.
     */
    public static final Block MAGIC_BLAZE_TORCH_WALL = register("magic_blaze_torch_wall",
        MagicBlazeTorchWallBlock::new,
        BlockBehaviour.Properties.of().noCollision().instabreak().lightLevel(state -> 14));

    public static final Block CHALLENGER_CHEST = register("challenger_chest",
        ChallengerChestBlock::new,
        BlockBehaviour.Properties.of().strength(2.5f).noOcclusion());

    public static final Block SANDWICH = register("sandwich",
        SandwichBlock::new,
        BlockBehaviour.Properties.of().strength(0.5f).noOcclusion());

    public static final Block NIGHTSTALKER_DRAKE_EGG = register("nightstalker_drake_egg",
        NightstalkerDrakeEggBlock::new,
        BlockBehaviour.Properties.of().strength(0.5f).noOcclusion());

    /** Creates the block under the mod namespace, registers it and returns it. */
    private static <T extends Block> T register(String name,
        Function<BlockBehaviour.Properties, T> blockFactory,
        BlockBehaviour.Properties settings) {
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("adventurermod", name));
        // The key must be on the properties before the factory runs, because the block reads its
        // id from them when it is constructed.
        T block = blockFactory.apply(settings.setId(blockKey));
        Registry.register(BuiltInRegistries.BLOCK, blockKey, block);
        return block;
    }

    /**
     * The method is empty: calling it loads the class, which runs every register call above.
     */
    public static void initialize() {}
}
