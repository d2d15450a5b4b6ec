// Stand-in for Minecraft's SubmitNodeCollector: records what renderers submit (models, items, custom geometry) and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Matrix4f;

public class SubmitNodeCollector {
    private final List<Object> submitted = new ArrayList<>();

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int tintedColor, TextureAtlasSprite sprite,
                                int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        submitted.add(new ModelNode(model, state, renderType, tintedColor, outlineColor,
                new Matrix4f(poseStack.last().pose())));
    }

    /** Runs the renderer once with a buffer that keeps the vertices it emits. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        VertexRecorder buffer = new VertexRecorder();
        renderer.render(poseStack.last(), buffer);
        submitted.add(new CustomGeometryNode(renderType, List.copyOf(buffer.vertices)));
    }

    /** Stand-in hook for ItemStackRenderState.submit: keeps the item drawn at the pose. */
    public void standin$submitItem(PoseStack poseStack, ItemStackRenderState item, int lightCoords, int outlineColor) {
        submitted.add(new ItemNode(item, new Matrix4f(poseStack.last().pose())));
    }

    /** Stand-in hook for tests: everything submitted, in order. */
    public List<Object> standin$submitted() {
        return submitted;
    }

    /** Emits vertices for custom geometry. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /** A submitted model with the state it was posed for. */
    public record ModelNode(Model<?> model, Object state, RenderType renderType, int tintedColor, int outlineColor,
                            Matrix4f pose) {
    }

    /** Submitted custom geometry: its vertices (x, y, z, red, green, blue, alpha each). */
    public record CustomGeometryNode(RenderType renderType, List<float[]> vertices) {
    }

    /** A submitted item. */
    public record ItemNode(ItemStackRenderState item, Matrix4f pose) {
    }

    private static final class VertexRecorder implements VertexConsumer {
        private final List<float[]> vertices = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices.add(new float[] {x, y, z, 1.0F, 1.0F, 1.0F, 1.0F});
            return this;
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            float[] last = vertices.get(vertices.size() - 1);
            last[3] = red;
            last[4] = green;
            last[5] = blue;
            last[6] = alpha;
            return this;
        }
    }
}
