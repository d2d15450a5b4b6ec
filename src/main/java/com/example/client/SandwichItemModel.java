package com.example.client;

import com.example.ModDataComponents;
import com.example.SandwichContents;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The item model of a Homemade Sandwich (item model type {@code adventurermod:sandwich}): the
 * bread, the fillings of its {@link ModDataComponents#SANDWICH_CONTENTS} in stacking order and
 * the top bread, each drawn with its own item's model.
 */
public class SandwichItemModel implements ItemModel {

    public static void register() {
        ItemModels.ID_MAPPER.put(Identifier.fromNamespaceAndPath("adventurermod", "sandwich"), Unbaked.MAP_CODEC);
    }

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
                       @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
        ItemStack bread = new ItemStack(Items.BREAD);
        resolver.appendItemLayers(output, bread, displayContext, level, owner, seed);
        SandwichContents contents = stack.get(ModDataComponents.SANDWICH_CONTENTS);
        if (contents != null) {
            for (Holder<Item> ingredient : contents.ingredients()) {
                resolver.appendItemLayers(output, new ItemStack(ingredient), displayContext, level, owner, seed);
            }
        }
        resolver.appendItemLayers(output, bread, displayContext, level, owner, seed);
    }

    /** The model as named in an item definition; it has no fields and no dependencies. */
    record Unbaked() implements ItemModel.Unbaked {
        static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(Unbaked::new);

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public ItemModel bake(ItemModel.BakingContext context) {
            return new SandwichItemModel();
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
        }
    }
}
