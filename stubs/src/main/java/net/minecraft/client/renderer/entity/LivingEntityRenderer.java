// Stand-in for Minecraft's LivingEntityRenderer: a model and its layers; each frame the model is posed and it and the layers are submitted.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    /** Full-bright packed light; the stand-in has no lighting. */
    private static final int LIGHT = 0xF000F0;

    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();
    protected float shadowRadius;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    /** Fills the base fields and the head's yaw (relative to the body) and pitch. */
    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        float yaw = (entity.getYRot() - entity.yBodyRot) % 360.0F;
        state.yRot = yaw >= 180.0F ? yaw - 360.0F : yaw < -180.0F ? yaw + 360.0F : yaw;
        state.xRot = entity.getXRot();
    }

    /** Poses the model for the state, submits it with the entity's texture, then each layer. */
    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        model.setupAnim(state);
        collector.submitModel(model, state, poseStack, RenderTypes.entityCutout(getTextureLocation(state)), LIGHT,
                OverlayTexture.NO_OVERLAY, -1, null, state.outlineColor, null);
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, LIGHT, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /** Stand-in hook for Fabric's layer registration callback: adds a layer given without its types. */
    @SuppressWarnings("unchecked")
    public void standin$addLayer(RenderLayer<?, ?> layer) {
        layers.add((RenderLayer<S, M>) layer);
    }

    /** Stand-in hook for tests: the layers, in order. */
    public List<RenderLayer<S, M>> standin$layers() {
        return layers;
    }
}
