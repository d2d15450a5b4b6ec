// Stand-in for Minecraft's ModelPart: a baked part with its cubes, named children and a pose; nothing is drawn.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** This part and all parts below it, depth first. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> parts = new ArrayList<>();
        parts.add(this);
        for (ModelPart child : children.values()) {
            parts.addAll(child.getAllParts());
        }
        return parts;
    }

    /** Back to the pose the part was baked with. */
    public void resetPose() {
        loadPose(initialPose);
    }

    /** Moves the pose stack to this part: offset (in 1/16 blocks), rotation Z-Y-X, scale. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    /** Stand-in hook for baking: sets the baked pose and applies it. */
    public void standin$setInitialPose(PartPose pose) {
        initialPose = pose;
        loadPose(pose);
    }

    /** Stand-in hook for the animation baker and tests: the named children. */
    public Map<String, ModelPart> standin$children() {
        return children;
    }

    /** Stand-in hook for tests: the cubes of this part. */
    public List<Cube> standin$cubes() {
        return cubes;
    }

    private void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    /** One box: corner, size, growth, texture offset and mirroring, as it was defined. */
    public record Cube(int texU, int texV, float minX, float minY, float minZ, float width, float height, float depth,
                       float growX, float growY, float growZ, boolean mirror, int texWidth, int texHeight) {
    }
}
