/*
 * Defines and poses the Starvy model. createBodyLayer builds a body, a head with a child jaw, a
 * tail and four legs on a 64 by 32 texture. setupAnim turns the head by the view angles and opens
 * the jaw when the state is tame. The constructor looks up the head and then the jaw under it, so
 * both names must match the mesh. StarvyBackLayer reuses this model with a state that is always
 * marked tame.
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
 * The Starvy, a small lizard: a long low body, a head with a hinged jaw, a tail and four legs.
 * A tamed Starvy holds its mouth open.
 */
public class StarvyEntityModel extends EntityModel<StarvyEntityRenderer.StarvyRenderState> {
    /**
     * This is the jaw pitch in radians for the open mouth, about 34 degrees.
     */
    private static final float OPEN_JAW = 0.6f;

    private final ModelPart head;
    private final ModelPart jaw;

    public StarvyEntityModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        // The jaw is a child of the head, so it is fetched from the head and follows the head's
        // rotation.
        this.jaw = this.head.getChild("jaw");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Offsets are in model pixels. The body's box spans y 18 to 22, and the legs hang from 21
        // to 24 below it.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 20.0F, 0.0F));

        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 14).addBox(-2.5F, -2.0F, -5.0F, 5.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 19.0F, -5.0F));
        // The jaw pivots at the head box's lower edge, y 1 in head space, so an x rotation hinges
        // it from that edge.
        head.addOrReplaceChild("jaw", CubeListBuilder.create().texOffs(20, 14).addBox(-2.5F, 0.0F, -5.0F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 1.0F, 0.0F));

        root.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(0, 22).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 20.0F, 5.0F));

        root.addOrReplaceChild("right_front_leg", CubeListBuilder.create().texOffs(32, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(-3.0F, 21.0F, -3.0F));
        // mirror() flips the texture of the left legs so they reuse the right legs' texture area,
        // and mirror(false) keeps the flip from reaching later boxes.
        root.addOrReplaceChild("left_front_leg", CubeListBuilder.create().texOffs(32, 0).mirror().addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(3.0F, 21.0F, -3.0F));
        root.addOrReplaceChild("right_hind_leg", CubeListBuilder.create().texOffs(32, 5).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(-3.0F, 21.0F, 3.0F));
        root.addOrReplaceChild("left_hind_leg", CubeListBuilder.create().texOffs(32, 5).mirror().addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(3.0F, 21.0F, 3.0F));

        // The 64 by 32 size scales the texOffs values above and must match the texture's size.
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(StarvyEntityRenderer.StarvyRenderState state) {
        super.setupAnim(state);
        // View angles in degrees become radians, so a head pitch of 45 gives about 0.785.
        this.head.xRot = state.xRot * 0.017453292F;
        this.head.yRot = state.yRot * 0.017453292F;
        // Once tamed a Starvy opens its mouth (the Adventurer's Guide, "Magic Creatures")
        this.jaw.xRot = state.tame ? OPEN_JAW : 0.0F;
    }
}
