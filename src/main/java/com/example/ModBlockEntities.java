/*
 * Creates four block entity types under the adventurermod namespace and registers each one,
 * binding each constructor to the blocks that may host it. Registration happens in static field
 * initializers, in declaration order, when the class first loads, which is why initialize() can be
 * empty. Reading the ModBlocks fields here triggers ModBlocks' own initialization if it has not
 * yet run.
 */
package com.example;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ModBlockEntities {
    public static final BlockEntityType<ManaWellBlockEntity> MANA_WELL =
            register("mana_well",
                    FabricBlockEntityTypeBuilder.create(ManaWellBlockEntity::new,
                            new Block[]{ModBlocks.MANA_WELL}).build());

    /**
     * One type covers both the standing and the wall torch, so either block can hold a
     * MagicBlazeTorchBlockEntity.
     */
    public static final BlockEntityType<MagicBlazeTorchBlockEntity> MAGIC_BLAZE_TORCH =
            register("magic_blaze_torch",
                    FabricBlockEntityTypeBuilder.create(MagicBlazeTorchBlockEntity::new,
                            new Block[]{ModBlocks.MAGIC_BLAZE_TORCH,
                            ModBlocks.MAGIC_BLAZE_TORCH_WALL}).build());

    public static final BlockEntityType<ChallengerChestBlockEntity> CHALLENGER_CHEST =
            register("challenger_chest",
                    FabricBlockEntityTypeBuilder.create(ChallengerChestBlockEntity::new,
                            new Block[]{ModBlocks.CHALLENGER_CHEST}).build());

    public static final BlockEntityType<SandwichBlockEntity> SANDWICH =
            register("sandwich",
                    FabricBlockEntityTypeBuilder.create(SandwichBlockEntity::new,
                            new Block[]{ModBlocks.SANDWICH}).build());

    /**
     * Builds the adventurermod:name key and returns the registered type, which the static fields
     * above keep.
     */
    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType<T> type) {
        ResourceKey<BlockEntityType<?>> key = ResourceKey.create(
                Registries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("adventurermod", name)
        );
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, key, type);
    }

    /**
     * Calling this loads the class and so runs the four registrations above; it does nothing else.
     */
    public static void initialize() {}
}
