/*
 * Defines the mesh for the Starvy's shirt layer: a single body box inflated on every side, drawn
 * with its own texture by the renderer's shirt layer.
 */
package com.example.client.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Starvy's shirt: a slightly larger copy of its body, drawn over it with its own texture.
 */
public class StarvyShirtModel extends EntityModel<StarvyEntityRenderer.StarvyRenderState> {

    public StarvyShirtModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The box is 6×4×10 and starts at (-3, -2, -5). A CubeDeformation of 0.3 grows each face
        // outward by 0.3, which gives 6.6×4.6×10.6. The part is offset 20 units down from the
        // root.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 10.0F, new CubeDeformation(0.3F)), PartPose.offset(0.0F, 20.0F, 0.0F));

        // The shirt texture is mapped as 32 pixels wide by 16 pixels high.
        return LayerDefinition.create(mesh, 32, 16);
    }
}
