package com.example.client.entity;

import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The one skeleton of the Denizen NPC, shared by the base model and its tint overlays so they
 * animate alike. Every part is always built (the walk animation and the head rotation find
 * them), but only the parts named in the included set get their cubes.
 */
public class DenizenSkeleton {

    /**
     * Builds the skeleton with cubes for the included parts only.
     *
     * @param includedParts names of the parts that get their cubes
     * @param realInflate   how far the solid parts are grown
     * @param decalInflate  how far the flat decal parts (the eyes) are grown
     */
    public static LayerDefinition createBodyLayer(Set<String> includedParts, float realInflate, float decalInflate) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition head = root.addOrReplaceChild("head",
            cube(includedParts, "head", 0, 0, -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, realInflate), PartPose.offset(0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("hair_top",
            cube(includedParts, "hair_top", 32, 0, -4.5F, -9.0F, -4.5F, 9.0F, 2.0F, 9.0F, realInflate), PartPose.offset(0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("hair_left",
            cube(includedParts, "hair_left", 0, 16, 3.5F, -8.0F, -4.5F, 1.0F, 5.0F, 9.0F, realInflate), PartPose.offset(0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("hair_right",
            cube(includedParts, "hair_right", 20, 16, -4.5F, -8.0F, -4.5F, 1.0F, 5.0F, 9.0F, realInflate), PartPose.offset(0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("hair_front",
            cube(includedParts, "hair_front", 40, 16, -3.5F, -8.0F, -4.5F, 7.0F, 2.0F, 1.0F, realInflate), PartPose.offset(0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("hair_back",
            cube(includedParts, "hair_back", 40, 20, -3.5F, -8.0F, 3.5F, 7.0F, 7.0F, 1.0F, realInflate), PartPose.offset(0.0F, 0.0F, 0.0F));
        PartDefinition ponytailBase = head.addOrReplaceChild("ponytail_base",
            cube(includedParts, "ponytail_base", 56, 16, -1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 1.0F, realInflate), PartPose.offset(0.0F, -6.0F, 4.5F));
        ponytailBase.addOrReplaceChild("ponytail",
            cube(includedParts, "ponytail", 56, 20, -1.0F, 0.0F, 0.0F, 2.0F, 6.0F, 1.0F, realInflate), PartPose.offset(0.0F, 0.0F, 1.0F));
        head.addOrReplaceChild("eyes",
            cube(includedParts, "eyes", 0, 30, -3.0F, -5.0F, -4.0F, 6.0F, 1.0F, 0.0F, decalInflate), PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition torso = root.addOrReplaceChild("torso",
            cube(includedParts, "torso", 16, 32, -4.0F, 0.0F, -2.0F, 8.0F, 7.0F, 4.0F, realInflate), PartPose.offset(0.0F, 0.0F, 0.0F));
        torso.addOrReplaceChild("chest_r1",
            cube(includedParts, "chest_r1", 16, 44, -1.5F, -1.5F, -1.0F, 3.0F, 3.0F, 1.0F, realInflate),
            PartPose.offsetAndRotation(-2.0F, 3.0F, -2.0F, -0.3927F, 0.0F, 0.0F));
        torso.addOrReplaceChild("chest_r2",
            cube(includedParts, "chest_r2", 24, 44, -1.5F, -1.5F, -1.0F, 3.0F, 3.0F, 1.0F, realInflate),
            PartPose.offsetAndRotation(2.0F, 3.0F, -2.0F, -0.3927F, 0.0F, 0.0F));
        root.addOrReplaceChild("hips",
            cube(includedParts, "hips", 16, 48, -4.0F, 7.0F, -2.0F, 8.0F, 5.0F, 4.0F, realInflate), PartPose.offset(0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("right_arm_base",
            cube(includedParts, "right_arm_base", 40, 32, -2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, realInflate), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm_base",
            cube(includedParts, "left_arm_base", 40, 48, -1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, realInflate), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg_base",
            cube(includedParts, "right_leg_base", 0, 32, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, realInflate), PartPose.offset(-2.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg_base",
            cube(includedParts, "left_leg_base", 0, 48, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, realInflate), PartPose.offset(2.0F, 12.0F, 0.0F));

        return LayerDefinition.create(mesh, 64, 64);
    }

    /** The cubes of one part: its box when the part is included, none otherwise. */
    private static CubeListBuilder cube(Set<String> includedParts, String name, int u, int v,
                                        float x, float y, float z, float width, float height, float depth, float inflate) {
        CubeListBuilder builder = CubeListBuilder.create();
        if (includedParts.contains(name)) {
            builder.texOffs(u, v).addBox(x, y, z, width, height, depth, new CubeDeformation(inflate));
        }
        return builder;
    }
}
