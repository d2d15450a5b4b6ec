/*
 * Works in two phases. extractRenderState turns the block entity into an ordered list of resolved
 * item layers: the bottom bread, then each ingredient, then the top bread when capped. submit
 * draws that list bottom to top without touching the block entity. The SandwichRenderState carries
 * the layers, and the light value read in submit, between the two phases.
 */
package com.example.client;

import com.example.SandwichBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Draws a placed sandwich as it is being built: the bottom bread, each ingredient in the order
 * it was added, and the top bread once capped, every layer an item lying flat on the one below.
 */
public class SandwichBlockEntityRenderer implements BlockEntityRenderer<SandwichBlockEntity, SandwichBlockEntityRenderer.SandwichRenderState> {
    // Distance between two layers in the layers' own (half-size) space: 1/16 of a block
    private static final float LAYER_STEP = 0.125F;

    /**
     * Taken once from the provider context and used to resolve every layer's item model.
     */
    private final ItemModelResolver itemModelResolver;

    public SandwichBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public SandwichRenderState createRenderState() {
        return new SandwichRenderState();
    }

    @Override
    public void extractRenderState(SandwichBlockEntity sandwich, SandwichRenderState state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The super call fills the base render-state fields, including lightCoords, which submit
        // passes to each layer.
        BlockEntityRenderer.super.extractRenderState(sandwich, state, partialTick, cameraPosition, breakProgress);
        List<ItemStack> stacks = new ArrayList<>();
        // The bottom bread is always the first layer, so a sandwich with no ingredients still
        // shows one slice.
        stacks.add(new ItemStack(Items.BREAD));
        for (Holder<Item> ingredient : sandwich.getIngredients()) {
            stacks.add(new ItemStack(ingredient));
        }
        if (sandwich.isCapped()) {
            stacks.add(new ItemStack(Items.BREAD));
        }
        // Clearing first keeps layers from an earlier extraction into the same state from piling
        // up.
        state.layers.clear();
        for (ItemStack stack : stacks) {
            ItemStackRenderState layer = new ItemStackRenderState();
            // Each layer is resolved as a FIXED display with no owner and seed 0. Only the top
            // model of each stack is kept.
            this.itemModelResolver.updateForTopItem(layer, stack, ItemDisplayContext.FIXED, sandwich.getLevel(), null, 0);
            state.layers.add(layer);
        }
    }

    @Override
    public void submit(SandwichRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraState) {
        poseStack.pushPose();
        // Moves to the block's horizontal centre, lifted 1/32 of a block.
        poseStack.translate(0.5, 1.0 / 32.0, 0.5);
        // Lying flat: the layers' -z now points up
        poseStack.mulPose(new Quaternionf().rotationX((float)Math.toRadians(90.0)));
        // After this scale, translations are in half-size units, so LAYER_STEP is halved in block
        // space.
        poseStack.scale(0.5F, 0.5F, 0.5F);
        for (ItemStackRenderState layer : state.layers) {
            layer.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            // Each layer is shifted after it is drawn, so the next sits on top. Layer k is lifted
            // 1/32 + k/16 of a block; with four layers the top one is at 7/32.
            poseStack.translate(0.0, 0.0, -LAYER_STEP);
        }
        // Popping restores the pose stack for whatever renders after this block.
        poseStack.popPose();
    }

    public static class SandwichRenderState extends BlockEntityRenderState {
        /**
         * Filled in order by extractRenderState and drawn in that same order by submit, so list
         * position is stacking height.
         */
        public final List<ItemStackRenderState> layers = new ArrayList<>();
    }
}
