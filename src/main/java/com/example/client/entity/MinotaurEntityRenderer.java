/*
 * Connects the minotaur model to the mob renderer with a 0.6 shadow radius and an item-in-hand
 * layer. Each frame, extractRenderState copies the entity's held-item data and its eight animation
 * states into a MinotaurEntityRenderState, and the model reads them when posing. The texture is
 * one fixed image.
 */
package com.example.client.entity;

import com.example.entity.MinotaurEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

public class MinotaurEntityRenderer extends MobRenderer<MinotaurEntity, MinotaurEntityRenderState, MinotaurEntityModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("adventurermod", "textures/entity/minotaur.png");
    private final ItemModelResolver itemModelResolver;

    public MinotaurEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new MinotaurEntityModel(context.bakeLayer(ModEntityModelLayers.MINOTAUR)), 0.6f);
        // Kept for extractArmedEntityRenderState, which needs it every frame to resolve the held
        // item models.
        this.itemModelResolver = context.getItemModelResolver();
        // ItemInHandLayer positions items through the model's translateToHand, which is why the
        // model implements ArmedModel.
        this.addLayer(
            new ItemInHandLayer<>(this)
        );
    }

    @Override
    public MinotaurEntityRenderState createRenderState() {
        return new MinotaurEntityRenderState();
    }

    @Override
    public void extractRenderState(MinotaurEntity entity, MinotaurEntityRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // This fills the held-item fields the hand layer reads. It runs after super so the base
        // living fields are already set.
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, itemModelResolver, partialTick);
        // The state object is reused across frames, so each of the eight animation states is
        // copied every time. Skipping one would leave the model reading stale timing.
        state.idleAnimationState.copyFrom(entity.idleAnimationState);
        state.walkAnimationState.copyFrom(entity.walkAnimationState);
        state.runAnimationState.copyFrom(entity.runAnimationState);
        state.roarAnimationState.copyFrom(entity.roarAnimationState);
        state.attackAnimationState.copyFrom(entity.attackAnimationState);
        state.hurtAnimationState.copyFrom(entity.hurtAnimationState);
        state.slamAnimationState.copyFrom(entity.slamAnimationState);
        state.throwUpAnimationState.copyFrom(entity.throwUpAnimationState);
    }

    @Override
    public Identifier getTextureLocation(MinotaurEntityRenderState state) {
        return TEXTURE;
    }
}
