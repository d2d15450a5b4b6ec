/*
 * Defines the minotaur's geometry and poses it each frame from the render state. createBodyLayer
 * builds a mesh rooted at a cube-less "controller" part that holds the legs and a "body" part, and
 * the body carries the chest, belly, head and both arms. The constructor finds those parts by name
 * and bakes eight keyframe animations against the same root. setupAnim plays one animation chosen
 * by priority and then adds head look rotation. translateToHand walks the controller, body and arm
 * chain so held items follow the animated arm.
 */
package com.example.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.animation.KeyframeAnimation;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.HumanoidArm;

public class MinotaurEntityModel extends EntityModel<MinotaurEntityRenderState> implements ArmedModel<MinotaurEntityRenderState> {
	/**
	 * Top of the hierarchy: moving it carries both legs and the body, and translateToHand starts
	 * its transform chain here.
	 */
	private final ModelPart controller;
	private final ModelPart legLeft;
	private final ModelPart legRight;
	private final ModelPart body;
	private final ModelPart chest;
	private final ModelPart belly;
	private final ModelPart head;
	private final ModelPart armRight;
	private final ModelPart armLeft;
	private final KeyframeAnimation idle;
	private final KeyframeAnimation walk;
	private final KeyframeAnimation run;
	private final KeyframeAnimation roar;
	private final KeyframeAnimation attack;
	private final KeyframeAnimation hurt;
    private final KeyframeAnimation slam;
    private final KeyframeAnimation throwUp;

	/**
	 * The child names must match those given in createBodyLayer. ModelPart.getChild throws on an
	 * unknown name, so a mismatch fails at construction rather than at render time.
	 */
	public MinotaurEntityModel(ModelPart root) {
		super(root);
		this.controller = root.getChild("controller");
		this.legLeft = this.controller.getChild("leg_left");
		this.legRight = this.controller.getChild("leg_right");
		this.body = this.controller.getChild("body");
		this.chest = this.body.getChild("chest");
		this.belly = this.body.getChild("belly");
		this.head = this.body.getChild("head");
		this.armRight = this.body.getChild("arm_right");
		this.armLeft = this.body.getChild("arm_left");
		// Each animation is baked once against the root so its channels bind to the named parts,
		// then reused every frame.
		this.idle = MinotaurAnimation.IDLE.bake(root);
		this.walk = MinotaurAnimation.WALK.bake(root);
		this.run = MinotaurAnimation.RUN.bake(root);
		this.roar = MinotaurAnimation.ROAR.bake(root);
        this.attack = MinotaurAnimation.ATTACK.bake(root);
        this.hurt = MinotaurAnimation.HURT.bake(root);
        this.slam = MinotaurAnimation.SLAM.bake(root);
        this.throwUp = MinotaurAnimation.THROW_UP.bake(root);
	}

	/**
	 * Offsets are in model units and relative to the parent. For example, the controller at (-3,
	 * -11.2, -5.8) plus the body offset (4, 9.8, 5.8) puts the body pivot at (1, -1.4, 0) from the
	 * root.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition modelData = new MeshDefinition();
		PartDefinition partdefinition = modelData.getRoot();

		// No cubes, only a pivot, so it adds a shared transform without adding geometry.
		PartDefinition controller = partdefinition.addOrReplaceChild("controller", CubeListBuilder.create(), PartPose.offset(-3.0F, -11.2F, -5.8F));

		// The second box covers the bottom 4 units of the leg (y 13 to 17). It is inflated by 0.3
		// so its faces sit outside the leg's own faces instead of on them.
		controller.addOrReplaceChild("leg_left", CubeListBuilder.create().texOffs(104, 64).addBox(-4.0F, 0.0F, -4.0F, 8.0F, 17.0F, 8.0F, new CubeDeformation(0.0F))
		.texOffs(104, 92).addBox(-4.0F, 13.0F, -4.0F, 8.0F, 4.0F, 8.0F, new CubeDeformation(0.3F)), PartPose.offset(11.0F, 18.2F, 5.8F));

		// The mirror flag persists in the builder, so each box resets it with mirror(false). The
		// pivot is 1 unit lower than leg_left's and the boxes start 1 unit higher (-1 and 12
		// instead of 0 and 13). The tops therefore line up at y 7 from the controller: 8 - 1 = 7 =
		// 7 + 0.
		controller.addOrReplaceChild("leg_right", CubeListBuilder.create().texOffs(104, 92).mirror().addBox(-4.0F, 12.0F, -4.0F, 8.0F, 4.0F, 8.0F, new CubeDeformation(0.3F)).mirror(false)
		.texOffs(104, 64).mirror().addBox(-4.0F, -1.0F, -4.0F, 8.0F, 17.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offset(-3.0F, 19.2F, 5.8F));

		PartDefinition body = controller.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(4.0F, 9.8F, 5.8F));

		body.addOrReplaceChild("chest", CubeListBuilder.create().texOffs(0, 0).addBox(-13.997F, -19.997F, -8.003F, 28.0F, 20.0F, 16.0F, new CubeDeformation(0.001F)), PartPose.offset(0.0F, 0.0F, 0.0F));

		body.addOrReplaceChild("belly", CubeListBuilder.create().texOffs(0, 36).addBox(-9.997F, -7.997F, -8.003F, 20.0F, 20.0F, 12.0F, new CubeDeformation(0.001F)), PartPose.offset(0.0F, 0.4F, 2.4F));

		// Besides the main block and a front box inflated by 0.2, two stacked boxes extend outward
		// on each side (x 8 to 20 and -20 to -8). The negative-x pair is mirrored.
		body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(64, 36).addBox(-7.997F, -9.997F, -8.003F, 16.0F, 12.0F, 16.0F, new CubeDeformation(0.001F))
		.texOffs(101, 13).addBox(-4.4F, -3.2F, -10.2F, 9.0F, 5.0F, 4.0F, new CubeDeformation(0.2F))
		.texOffs(40, 112).addBox(8.003F, -11.597F, -4.003F, 12.0F, 8.0F, 8.0F, new CubeDeformation(0.001F))
		.texOffs(80, 120).addBox(12.003F, -19.599F, -4.003F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.001F))
		.texOffs(0, 116).mirror().addBox(-20.003F, -11.597F, -4.003F, 12.0F, 8.0F, 8.0F, new CubeDeformation(0.001F)).mirror(false)
		.texOffs(112, 120).mirror().addBox(-20.003F, -19.599F, -4.003F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.001F)).mirror(false), PartPose.offset(0.0F, -19.0F, -4.2F));

		// The arm pivot sits at the shoulder, and the 36-unit box hangs downward from there, which
		// translateToHand relies on when it moves toward the hand.
		body.addOrReplaceChild("arm_right", CubeListBuilder.create().texOffs(0, 68).mirror().addBox(-8.003F, -4.397F, -6.003F, 8.0F, 36.0F, 12.0F, new CubeDeformation(0.001F)).mirror(false), PartPose.offset(-14.0F, -15.6F, 0.0F));

		body.addOrReplaceChild("arm_left", CubeListBuilder.create().texOffs(64, 64).addBox(-1.997F, -3.397F, -6.003F, 8.0F, 36.0F, 12.0F, new CubeDeformation(0.001F)), PartPose.offset(16.0F, -16.6F, 0.0F));

		// 144 by 144 is the texture size the texOffs pixel coordinates are laid out in. For
		// example, texOffs(112, 120) with an 8x8x8 box spans u up to 112 + 2*(8+8) = 144, exactly
		// the right edge.
		return LayerDefinition.create(modelData, 144, 144);
	}

	/**
	 * The else-if chain applies exactly one animation per frame, even when several states are
	 * started. The priority is roar, slam, throw-up, attack, hurt, run, walk, idle. A running
	 * minotaur that is hurt therefore plays hurt, and walk plus idle plays only walk.
	 */
	@Override
	public void setupAnim(MinotaurEntityRenderState state) {
		super.setupAnim(state);

        if (state.roarAnimationState.isStarted()) {
			this.roar.apply(state.roarAnimationState, state.ageInTicks);
        } else if (state.slamAnimationState.isStarted()) {
            this.slam.apply(state.slamAnimationState, state.ageInTicks);
        } else if (state.throwUpAnimationState.isStarted()) {
            this.throwUp.apply(state.throwUpAnimationState, state.ageInTicks);
        } else if (state.attackAnimationState.isStarted()) {
            this.attack.apply(state.attackAnimationState, state.ageInTicks);
        } else if (state.hurtAnimationState.isStarted()) {
            this.hurt.apply(state.hurtAnimationState, state.ageInTicks);
		} else if (state.runAnimationState.isStarted()) {
			this.run.apply(state.runAnimationState, state.ageInTicks);
		} else if (state.walkAnimationState.isStarted()) {
			this.walk.apply(state.walkAnimationState, state.ageInTicks);
        } else if (state.idleAnimationState.isStarted()) {
			this.idle.apply(state.idleAnimationState, state.ageInTicks);
		}

        // Head tracking (additive, only when not roaring, slamming or throwing)
        if (!state.roarAnimationState.isStarted() && !state.slamAnimationState.isStarted() && !state.throwUpAnimationState.isStarted()) {
            // The factor is pi/180, converting degrees to radians, so a yRot of 90 adds about
            // 1.5708. The += stacks on whatever head rotation the chosen animation set, including
            // attack and hurt.
            this.head.xRot += state.xRot * 0.017453292F;
            this.head.yRot += state.yRot * 0.017453292F;
        }
	}

    /**
     * Parent transforms are replayed in hierarchy order because each part's pose is relative to
     * its parent. Leaving out controller or body would place the item away from the animated arm.
     */
    @Override
    public void translateToHand(MinotaurEntityRenderState state, HumanoidArm side, PoseStack poseStack) {
        boolean isLeft = side == HumanoidArm.LEFT;
        ModelPart arm = isLeft ? this.armLeft : this.armRight;
        this.controller.translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        arm.translateAndRotate(poseStack);
        // Offset down to the end of the arm so the item sits in the hand
        if (isLeft) {
            // After translateAndRotate the stack is in block units, so 1 moves 16 model units
            // along the 36-unit arm. The sideways offset of 0.12 is mirrored per side.
            poseStack.translate(0.12, 1, 0);
        } else {
            poseStack.translate(-0.12, 1, 0);
        }
        // Scales everything the hand layer draws afterward, so the held item appears 1.5 times
        // larger.
        poseStack.scale(1.5f, 1.5f, 1.5f);
    }
}
