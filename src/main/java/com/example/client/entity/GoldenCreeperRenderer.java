/*
 * Renders creepers with the vanilla creeper model and swaps in a golden texture when the entity is
 * a GoldenCreeperEntity. extractRenderState records that class test in a render-state subclass,
 * and getTextureLocation reads the flag back later without the entity. Any other creeper or state
 * falls back to the vanilla texture.
 */
package com.example.client.entity;

import com.example.entity.GoldenCreeperEntity;

import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Creeper;

public class GoldenCreeperRenderer extends CreeperRenderer {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("adventurermod", "textures/entity/golden_creeper.png");

    public GoldenCreeperRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public GoldenCreeperRenderState createRenderState() {
        return new GoldenCreeperRenderState();
    }

    @Override
    public void extractRenderState(Creeper entity, CreeperRenderState reuse, float partialTick) {
        super.extractRenderState(entity, reuse, partialTick);
        // The parameter is typed as the vanilla state, so the subclass is checked first. States
        // from createRenderState here always pass.
        if (reuse instanceof GoldenCreeperRenderState goldenState) {
            // Golden creepers are recognised by their class type
            goldenState.isGolden = entity instanceof GoldenCreeperEntity;
        }
    }

    @Override
    public Identifier getTextureLocation(CreeperRenderState state) {
        if (state instanceof GoldenCreeperRenderState goldenState && goldenState.isGolden) {
            return TEXTURE;
        }
        return super.getTextureLocation(state);
    }

    public static class GoldenCreeperRenderState extends CreeperRenderState {
        /**
         * Defaults to false, so an unfilled state reads as a plain creeper.
         */
        public boolean isGolden;
    }
}
