package com.example.client.entity;

import com.example.client.ClientCarriedStarvyState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Quaternionf;

/**
 * Draws the Starvy a player carries on their back (see StarvyPlacementHandler), with its shirt.
 * The client learns only of its own player's Starvy, so only the local player shows one.
 */
public class StarvyBackLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private final StarvyEntityModel model;
    private final StarvyShirtModel shirtModel;
    private final StarvyEntityRenderer.StarvyRenderState starvyState = new StarvyEntityRenderer.StarvyRenderState();

    public StarvyBackLayer(AvatarRenderer<?> renderer, EntityRendererProvider.Context context) {
        super(renderer);
        this.model = new StarvyEntityModel(context.bakeLayer(ModEntityModelLayers.STARVY));
        this.shirtModel = new StarvyShirtModel(context.bakeLayer(ModEntityModelLayers.STARVY_SHIRT));
        // Only a tamed Starvy can be lifted, so the carried one has its mouth open
        this.starvyState.tame = true;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
                       AvatarRenderState state, float yRot, float xRot) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (ClientCarriedStarvyState.get() == null || player == null || state.id != player.getId()) return;

        this.starvyState.ageInTicks = state.ageInTicks;
        poseStack.pushPose();
        // Clinging upright to the back, belly against the player, head up
        poseStack.translate(0.0, 0.4, 0.4);
        poseStack.mulPose(new Quaternionf().rotationX((float)Math.toRadians(-90.0)));
        poseStack.translate(0.0, -1.25, 0.0);
        submitNodeCollector.submitModel(this.model, this.starvyState, poseStack, RenderTypes.entityCutout(StarvyEntityRenderer.TEXTURE),
            lightCoords, OverlayTexture.NO_OVERLAY, -1, (TextureAtlasSprite)null, state.outlineColor, null);
        submitNodeCollector.submitModel(this.shirtModel, this.starvyState, poseStack, RenderTypes.entityCutout(StarvyEntityRenderer.SHIRT_TEXTURE),
            lightCoords, OverlayTexture.NO_OVERLAY, -1, (TextureAtlasSprite)null, state.outlineColor, null);
        poseStack.popPose();
    }
}
