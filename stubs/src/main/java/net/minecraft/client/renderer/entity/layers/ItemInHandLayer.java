// Stand-in for Minecraft's ItemInHandLayer: submits the held items at the model's hands.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;

public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S> & ArmedModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot) {
        submitArmWithItem(state, state.rightHandItem, HumanoidArm.RIGHT, poseStack, collector, lightCoords);
        submitArmWithItem(state, state.leftHandItem, HumanoidArm.LEFT, poseStack, collector, lightCoords);
    }

    private void submitArmWithItem(S state, ItemStackRenderState item, HumanoidArm arm, PoseStack poseStack,
                                   SubmitNodeCollector collector, int lightCoords) {
        if (item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Only the hand transform is applied here; the game then also rotates the item and offsets
        // it before submitting it.
        getParentModel().translateToHand(state, arm, poseStack);
        item.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
