/*
 * Renders the nightstalker drake with its baked model, a 1.2 shadow radius and one fixed texture.
 * extractRenderState copies the drake's nine animation states, plus its rider and saddle status,
 * into its render state each frame for the model to read. The renderer makes no per-frame choices
 * of its own.
 */
package com.example.client.entity;

import com.example.entity.NightstalkerDrakeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class NightstalkerDrakeEntityRenderer extends MobRenderer<NightstalkerDrakeEntity, NightstalkerDrakeEntityRenderState, NightstalkerDrakeEntityModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("adventurermod", "textures/entity/nightstalker_drake.png");

    public NightstalkerDrakeEntityRenderer(EntityRendererProvider.Context context) {
        // NIGHTSTALKER_DRAKE is registered in ModEntityModelLayers with
        // NightstalkerDrakeEntityModel::createBodyLayer, which supplies this mesh.
        super(context, new NightstalkerDrakeEntityModel(context.bakeLayer(ModEntityModelLayers.NIGHTSTALKER_DRAKE)), 1.2f);
    }

    @Override
    public NightstalkerDrakeEntityRenderState createRenderState() {
        return new NightstalkerDrakeEntityRenderState();
    }

    @Override
    public void extractRenderState(NightstalkerDrakeEntity entity, NightstalkerDrakeEntityRenderState state, float partialTick) {
        // The base fields are filled first. The copies below then overwrite every drake-specific
        // field of the reused state.
        super.extractRenderState(entity, state, partialTick);
        state.idleAnimationState.copyFrom(entity.idleAnimationState);
        state.runAnimationState.copyFrom(entity.runAnimationState);
        state.walkAnimationState.copyFrom(entity.walkAnimationState);
        state.attackMouthAnimationState.copyFrom(entity.attackMouthAnimationState);
        state.attackHornAnimationState.copyFrom(entity.attackHornAnimationState);
        state.slamAnimationState.copyFrom(entity.slamAnimationState);
        state.tailWhipAnimationState.copyFrom(entity.tailWhipAnimationState);
        state.sitIdleAnimationState.copyFrom(entity.sitIdleAnimationState);
        state.roarAnimationState.copyFrom(entity.roarAnimationState);
        // isVehicle is true whenever the drake has any passenger, not only when a player is riding
        // it.
        state.isRidden = entity.isVehicle();
        state.hasSaddle = entity.hasSaddle();
    }

    @Override
    public Identifier getTextureLocation(NightstalkerDrakeEntityRenderState state) {
        return TEXTURE;
    }
}
