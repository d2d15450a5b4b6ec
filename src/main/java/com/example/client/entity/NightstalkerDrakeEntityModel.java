/*
 * Builds the drake's client-side model and poses it each frame from a render state. The static
 * createBodyLayer defines a named tree of pivots and boxes on a 512 by 512 texture, and the
 * constructor expects a root with exactly that layout: it looks up each part by the same names and
 * bakes nine keyframe animations against that root. On each frame setupAnim resets the pose, picks
 * at most one animation by a fixed priority (walk may carry run on top of it), and then adds the
 * look angles to the head. The part names used in createBodyLayer and in the constructor must stay
 * in step.
 */
package com.example.client.entity;

import net.minecraft.client.animation.KeyframeAnimation;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Keeps direct references to the movable parts so setupAnim can reach them without walking the
 * tree. The references are final and are set once in the constructor. After that, only the pose
 * values of the parts change from frame to frame.
 */
public class NightstalkerDrakeEntityModel extends EntityModel<NightstalkerDrakeEntityRenderState> {
    // Модельные части
    private final ModelPart body;
    /**
     * Each field is resolved from its parent in the constructor, so the nesting mirrors the part
     * tree. The tail chain hangs off body_back, and the false wing bones and the neck hang off
     * body_front.
     */
    private final ModelPart body_back;
    private final ModelPart tail;
    private final ModelPart tail_base;
    private final ModelPart tail_middle1;
    private final ModelPart tail_middle2;
    private final ModelPart tail_middle3;
    private final ModelPart tail_tip;
    private final ModelPart body_middle;
    private final ModelPart body_front;
    private final ModelPart false_wing_bone_base_right;
    private final ModelPart false_wing_bone_tip_right;
    private final ModelPart false_wing_bone_base_left;
    private final ModelPart false_wing_bone_tip_left;
    /**
     * neck, neck_base and neck_front are three nested pivots between body_front and head, so head
     * inherits the rotation of each of them.
     */
    private final ModelPart neck;
    private final ModelPart neck_base;
    private final ModelPart neck_front;
    private final ModelPart head;
    private final ModelPart lower_mouth;
    private final ModelPart upper_mouth;
    /**
     * The four legs are children of root, not body. An animation that moves body leaves the legs
     * where they are, so a gait that needs them to follow has to move them itself.
     */
    private final ModelPart left_back_leg;
    private final ModelPart left_back_leg_base;
    private final ModelPart left_back_leg_middle1;
    private final ModelPart left_back_leg_middle2;
    private final ModelPart left_back_foot;
    private final ModelPart right_back_leg;
    private final ModelPart right_back_leg_base;
    private final ModelPart right_back_leg_middle1;
    private final ModelPart right_back_leg_middle2;
    private final ModelPart right_back_foot;
    private final ModelPart right_front_leg;
    private final ModelPart right_front_leg_middle1;
    private final ModelPart right_front_leg_middle2;
    private final ModelPart right_front_leg_foot;
    private final ModelPart left_front_leg;
    private final ModelPart left_front_leg_middle1;
    private final ModelPart left_front_leg_middle2;
    private final ModelPart left_front_leg_foot;

    // Анимации
    private final KeyframeAnimation idle;
    /**
     * Never applied alone. setupAnim only plays run inside the walk branch and after walk, so
     * run's keyframes are applied to parts that walk has already posed in the same frame.
     */
    private final KeyframeAnimation run;
    private final KeyframeAnimation walk;
    /**
     * Each of the attack, slam, tail whip, sit and roar animations has its own branch in
     * setupAnim, and no two of them are applied in the same frame.
     */
    private final KeyframeAnimation attackMouth;
    private final KeyframeAnimation attackHorn;
    private final KeyframeAnimation slam;
    private final KeyframeAnimation tailWhip;
    private final KeyframeAnimation sitIdle;
    private final KeyframeAnimation roar;

    /**
     * Resolves each part by walking down from root with getChild, always fetching the parent
     * before the child. If createBodyLayer no longer defines a name, getChild throws and the model
     * cannot be built. Empty pivots such as tail and neck are kept as fields so they can be posed
     * on their own.
     */
    public NightstalkerDrakeEntityModel(ModelPart root) {
        // Hands root to EntityModel, which renders and resets the whole tree from it. The fields
        // set below only alias parts inside that tree.
        super(root);
        this.body = root.getChild("body");
        this.body_back = body.getChild("body_back");
        this.tail = body_back.getChild("tail");
        this.tail_base = tail.getChild("tail_base");
        this.tail_middle1 = tail_base.getChild("tail_middle1");
        this.tail_middle2 = tail_middle1.getChild("tail_middle2");
        this.tail_middle3 = tail_middle2.getChild("tail_middle3");
        this.tail_tip = tail_middle3.getChild("tail_tip");
        this.body_middle = body.getChild("body_middle");
        this.body_front = body.getChild("body_front");
        this.false_wing_bone_base_right = body_front.getChild("false_wing_bone_base_right");
        this.false_wing_bone_tip_right = false_wing_bone_base_right.getChild("false_wing_bone_tip_right");
        this.false_wing_bone_base_left = body_front.getChild("false_wing_bone_base_left");
        this.false_wing_bone_tip_left = false_wing_bone_base_left.getChild("false_wing_bone_tip_left");
        this.neck = body_front.getChild("neck");
        this.neck_base = neck.getChild("neck_base");
        this.neck_front = neck_base.getChild("neck_front");
        // head sits five levels below body (body_front, neck, neck_base, neck_front, head), so any
        // neck pose carries the head along before setupAnim adds the look rotation.
        this.head = neck_front.getChild("head");
        this.lower_mouth = head.getChild("lower_mouth");
        this.upper_mouth = head.getChild("upper_mouth");
        // Legs are fetched straight from root because createBodyLayer adds them to the mesh root,
        // not to body.
        this.left_back_leg = root.getChild("left_back_leg");
        this.left_back_leg_base = left_back_leg.getChild("left_back_leg_base");
        this.left_back_leg_middle1 = left_back_leg_base.getChild("left_back_leg_middle1");
        this.left_back_leg_middle2 = left_back_leg_middle1.getChild("left_back_leg_middle2");
        this.left_back_foot = left_back_leg_middle2.getChild("left_back_foot");
        this.right_back_leg = root.getChild("right_back_leg");
        this.right_back_leg_base = right_back_leg.getChild("right_back_leg_base");
        this.right_back_leg_middle1 = right_back_leg_base.getChild("right_back_leg_middle1");
        this.right_back_leg_middle2 = right_back_leg_middle1.getChild("right_back_leg_middle2");
        this.right_back_foot = right_back_leg_middle2.getChild("right_back_foot");
        this.right_front_leg = root.getChild("right_front_leg");
        this.right_front_leg_middle1 = right_front_leg.getChild("right_front_leg_middle1");
        this.right_front_leg_middle2 = right_front_leg_middle1.getChild("right_front_leg_middle2");
        this.right_front_leg_foot = right_front_leg_middle2.getChild("right_front_leg_foot");
        this.left_front_leg = root.getChild("left_front_leg");
        this.left_front_leg_middle1 = left_front_leg.getChild("left_front_leg_middle1");
        this.left_front_leg_middle2 = left_front_leg_middle1.getChild("left_front_leg_middle2");
        this.left_front_leg_foot = left_front_leg_middle2.getChild("left_front_leg_foot");

        // Baking binds each definition's channels to parts of this particular root once, at
        // construction time. The resulting KeyframeAnimation is then reused on every frame.
        this.idle = NightstalkerDrakeAnimation.IDLE.bake(root);
        this.run = NightstalkerDrakeAnimation.RUN.bake(root);
        this.walk = NightstalkerDrakeAnimation.WALK.bake(root);
        this.attackMouth = NightstalkerDrakeAnimation.ATTACK_MOUTH.bake(root);
        this.attackHorn = NightstalkerDrakeAnimation.ATTACK_HORN.bake(root);
        this.slam = NightstalkerDrakeAnimation.SLAM.bake(root);
        this.tailWhip = NightstalkerDrakeAnimation.TAIL_WHIP.bake(root);
        this.sitIdle = NightstalkerDrakeAnimation.SIT_IDLE.bake(root);
        this.roar = NightstalkerDrakeAnimation.ROAR.bake(root);
    }

    /**
     * Builds the mesh as a tree. Parts made with an empty CubeListBuilder carry no geometry and
     * act as pivots. Their _r children hold the boxes with a fixed tilt, so the pivot itself
     * starts from zero rotation. Each offset is relative to the parent's pivot and measured in
     * model pixels. Adding a name that already exists under the same parent replaces the earlier
     * child, so _r names only need to be unique under their own parent.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();

        // Negative y is upward in model space, so the -25.5 offset raises the body's pivot. Every
        // body part composes its offset onto this one.
        PartDefinition body = partDefinition.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, -25.5F, 3.7F));

        // A box's origin and size are given in the pivot's frame, so here x runs from -20 to -20 +
        // 36 = 16. Its texture footprint starting at (0, 0) is 2 * (41 + 36) = 154 wide and 41 +
        // 29 = 70 tall. body_front_r1 begins at v = 70, just below it. The -0.1 deformation pulls
        // each face 0.1 inward.
        PartDefinition body_back = body.addOrReplaceChild("body_back", CubeListBuilder.create().texOffs(0, 0).addBox(-20.0F, -18.4F, -1.1F, 36.0F, 29.0F, 41.0F, new CubeDeformation(-0.1F)), PartPose.offset(0.0F, -0.0724F, 21.381F));

        // Composed pivot example: body (0, -25.5, 3.7) plus body_back (0, -0.0724, 21.381) plus
        // this offset (0, -2.1, 38.3) puts the tail root at (0, -27.6724, 63.381). The sum is
        // exact because none of those three parts has a rotation.
        PartDefinition tail = body_back.addOrReplaceChild("tail", CubeListBuilder.create(), PartPose.offset(0.0F, -2.1F, 38.3F));

        // A zero offset gives tail and tail_base the same pivot, so rotating either one swings the
        // whole chain about that point.
        PartDefinition tail_base = tail.addOrReplaceChild("tail_base", CubeListBuilder.create().texOffs(151, 315).addBox(-13.0F, -14.7F, -2.9F, 24.0F, 21.0F, 25.0F, new CubeDeformation(-0.1F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Each later segment's pivot is offset further along +z (20.6, then 22.7, 16.1 and 16.4),
        // so rotations compound down the chain. For example, a yaw on tail_middle1 also moves
        // middle2, middle3 and the tip.
        PartDefinition tail_middle1 = tail_base.addOrReplaceChild("tail_middle1", CubeListBuilder.create(), PartPose.offset(0.0F, -0.9F, 20.6F));

        // The visible box sits in an _r1 child at zero offset, so it turns about the segment's
        // pivot. It carries a fixed pitch that grows outward along the tail (-0.1396, -0.2094,
        // -0.4014, -0.576 rad) and a small roll of -0.0087 rad.
        tail_middle1.addOrReplaceChild("tail_middle1_r1", CubeListBuilder.create().texOffs(0, 126).addBox(-11.089F, -11.6393F, -1.2021F, 20.0F, 17.0F, 27.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1396F, 0.0F, -0.0087F));

        PartDefinition tail_middle2 = tail_middle1.addOrReplaceChild("tail_middle2", CubeListBuilder.create(), PartPose.offset(0.0F, 1.1F, 22.7F));

        tail_middle2.addOrReplaceChild("tail_middle2_r1", CubeListBuilder.create().texOffs(244, 1).addBox(-9.1047F, -6.2627F, 2.4948F, 16.0F, 13.0F, 19.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.2094F, 0.0F, -0.0087F));

        PartDefinition tail_middle3 = tail_middle2.addOrReplaceChild("tail_middle3", CubeListBuilder.create(), PartPose.offset(0.0F, 5.8F, 16.1F));

        tail_middle3.addOrReplaceChild("tail_middle3_r1", CubeListBuilder.create().texOffs(236, 272).addBox(-8.0864F, -7.4185F, 2.7635F, 14.0F, 11.0F, 17.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.4014F, 0.0F, -0.0087F));

        PartDefinition tail_tip = tail_middle3.addOrReplaceChild("tail_tip", CubeListBuilder.create(), PartPose.offset(0.0F, 7.6F, 16.4F));

        // tail_bone_r1 and tail_bone_r2 are a pair: their yaws (-1.0157 and 1.0157) and rolls (a
        // quarter turn, 1.5708 rad, in opposite directions) have opposite signs. r1 calls mirror()
        // to flip its texture, and mirror(false) stops the flip from reaching later boxes in the
        // same builder.
        tail_tip.addOrReplaceChild("tail_bone_r1", CubeListBuilder.create().texOffs(100, 163).mirror().addBox(2.0F, 3.0F, 3.0F, 3.0F, 8.0F, 3.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-19.8F, 5.5724F, 12.819F, 0.0F, -1.0157F, -1.5708F));

        tail_tip.addOrReplaceChild("tail_bone_r2", CubeListBuilder.create().texOffs(100, 149).addBox(-5.0F, 3.0F, 3.0F, 3.0F, 8.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(17.4F, 5.5724F, 12.819F, 0.0F, 1.0157F, 1.5708F));

        tail_tip.addOrReplaceChild("tail_bone_r3", CubeListBuilder.create().texOffs(332, 278).addBox(-11.0F, -6.0F, -4.0F, 19.0F, 17.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.7F, 3.8724F, 15.219F, -0.5934F, 0.0F, 0.0F));

        tail_tip.addOrReplaceChild("tail_tip_r1", CubeListBuilder.create().texOffs(288, 127).addBox(-6.0724F, -5.0983F, -0.0085F, 10.0F, 7.0F, 20.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.576F, 0.0F, -0.0087F));

        // In body space this box covers z from about 0.8 to 20.8, ignoring its small tilt. That
        // spans the gap between body_front's box, which ends near 8.8, and body_back's, which
        // starts near 20.3.
        PartDefinition body_middle = body.addOrReplaceChild("body_middle", CubeListBuilder.create(), PartPose.offset(0.0F, 0.4276F, 20.381F));

        body_middle.addOrReplaceChild("body_middle_r1", CubeListBuilder.create().texOffs(120, 114).addBox(-16.0F, -15.8886F, -19.5454F, 30.0F, 25.0F, 20.0F, new CubeDeformation(0.1F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0436F, 0.0F, 0.0F));

        PartDefinition body_front = body.addOrReplaceChild("body_front", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        body_front.addOrReplaceChild("body_front_r1", CubeListBuilder.create().texOffs(0, 70).addBox(-17.0F, -17.5724F, -19.2025F, 32.0F, 28.0F, 28.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0436F, 0.0F, 0.0F));

        // The two false wing bones mirror each other across x. Their pivots are at x -13.5 and
        // 13.5, their tip offsets are -22.2 and 22.2, and each roll of -1.1064 on the right is
        // +1.1064 on the left. Keeping the sides symmetric means making the sign-flipped change on
        // the other side.
        PartDefinition false_wing_bone_base_right = body_front.addOrReplaceChild("false_wing_bone_base_right", CubeListBuilder.create(), PartPose.offset(-13.5F, -14.2F, 2.7F));

        // The first box is 0 wide in x, so it draws as a flat membrane, and its 0.06 inflation
        // gives it a slight thickness. Each texOffs call applies only to the boxes added after it,
        // so the second box starts a new texture region.
        false_wing_bone_base_right.addOrReplaceChild("back_bone_r1", CubeListBuilder.create().texOffs(379, 30).addBox(-1.0F, -25.0F, -22.0F, 0.0F, 26.0F, 25.0F, new CubeDeformation(0.06F)).texOffs(404, 206).addBox(-1.0F, -25.0F, -25.9F, 2.0F, 26.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 3.9F, 0.0F, 0.0F, -1.1064F));

        false_wing_bone_base_right.addOrReplaceChild("false_wing_bone_base_r1", CubeListBuilder.create().texOffs(390, 205).addBox(-1.0167F, -26.7163F, -0.9F, 3.0F, 27.0F, 4.0F, new CubeDeformation(-0.11F)), PartPose.offsetAndRotation(-22.2F, -10.1F, -21.1F, -2.0246F, 0.0F, -1.1064F));

        // The tip pivot uses the same offset (-22.2, -10.1, -21.1) as false_wing_bone_base_r1, so
        // that box and the tip share one pivot point.
        PartDefinition false_wing_bone_tip_right = false_wing_bone_base_right.addOrReplaceChild("false_wing_bone_tip_right", CubeListBuilder.create(), PartPose.offset(-22.2F, -10.1F, -21.1F));

        false_wing_bone_tip_right.addOrReplaceChild("back_bone_r2", CubeListBuilder.create().texOffs(379, 105).addBox(-0.0167F, -23.7163F, -0.9F, 0.0F, 24.0F, 27.0F, new CubeDeformation(0.01F)), PartPose.offsetAndRotation(0.0F, 0.0F, 4.5F, -0.48F, 0.0F, -1.1064F));

        false_wing_bone_tip_right.addOrReplaceChild("false_wing_bone_tip_r1", CubeListBuilder.create().texOffs(390, 205).addBox(-1.0167F, -29.7163F, -0.9F, 3.0F, 30.0F, 4.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -1.3875F, 0.0F, -1.1064F));

        false_wing_bone_tip_right.addOrReplaceChild("false_wing_bone_tip_r2", CubeListBuilder.create().texOffs(391, 205).addBox(-0.0167F, -26.7163F, -0.9F, 2.0F, 27.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.48F, 0.0F, -1.1064F));

        PartDefinition false_wing_bone_base_left = body_front.addOrReplaceChild("false_wing_bone_base_left", CubeListBuilder.create(), PartPose.offset(13.5F, -14.2F, 2.7F));

        // The left side adds its children in a different order and with different _r numbers than
        // the right. The constructor only looks up the two pivot names, so this difference has no
        // effect on lookups.
        false_wing_bone_base_left.addOrReplaceChild("false_wing_bone_tip_r3", CubeListBuilder.create().texOffs(390, 205).mirror().addBox(-1.9833F, -26.7163F, -0.9F, 3.0F, 27.0F, 4.0F, new CubeDeformation(-0.1F)).mirror(false), PartPose.offsetAndRotation(22.2F, -10.1F, -21.1F, -2.0246F, 0.0F, 1.1064F));

        false_wing_bone_base_left.addOrReplaceChild("back_bone_r3", CubeListBuilder.create().texOffs(379, 4).mirror().addBox(1.0F, -25.0F, -22.0F, 0.0F, 26.0F, 25.0F, new CubeDeformation(0.06F)).mirror(false).texOffs(378, 206).mirror().addBox(-1.0F, -25.0F, -25.9F, 2.0F, 26.0F, 4.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 3.9F, 0.0F, 0.0F, 1.1064F));

        PartDefinition false_wing_bone_tip_left = false_wing_bone_base_left.addOrReplaceChild("false_wing_bone_tip_left", CubeListBuilder.create(), PartPose.offset(22.2F, -10.1F, -21.1F));

        false_wing_bone_tip_left.addOrReplaceChild("false_wing_bone_tip_r4", CubeListBuilder.create().texOffs(390, 205).mirror().addBox(-1.9833F, -29.7163F, -0.9F, 3.0F, 30.0F, 4.0F, new CubeDeformation(-0.1F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -1.3875F, 0.0F, 1.1064F));

        false_wing_bone_tip_left.addOrReplaceChild("false_wing_bone_tip_r5", CubeListBuilder.create().texOffs(365, 205).mirror().addBox(-1.9833F, -26.7163F, -0.9F, 2.0F, 27.0F, 4.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.48F, 0.0F, 1.1064F));

        false_wing_bone_tip_left.addOrReplaceChild("back_bone_r4", CubeListBuilder.create().texOffs(379, 80).mirror().addBox(0.0167F, -23.7163F, -0.9F, 0.0F, 24.0F, 27.0F, new CubeDeformation(0.05F)).mirror(false), PartPose.offsetAndRotation(0.0F, 0.0F, 4.5F, -0.48F, 0.0F, 1.1064F));

        // Head pivot trace: body (0, -25.5, 3.7) + neck (-3, -5.2, -15.1) + neck_front (0, -4,
        // -19.8) + head (3, -6.7724, -4.219) gives (0, -41.4724, -35.419). body_front and
        // neck_base add zero. The head's +3 cancels the neck's -3, so the head turns about x = 0.
        PartDefinition neck = body_front.addOrReplaceChild("neck", CubeListBuilder.create(), PartPose.offset(-3.0F, -5.2F, -15.1F));

        PartDefinition neck_base = neck.addOrReplaceChild("neck_base", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        neck_base.addOrReplaceChild("neck_base_r1", CubeListBuilder.create().texOffs(78, 196).addBox(-8.0F, -9.7965F, -20.8663F, 20.0F, 15.0F, 22.0F, new CubeDeformation(0.1F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.3491F, 0.0F, 0.0F));

        PartDefinition neck_front = neck_base.addOrReplaceChild("neck_front", CubeListBuilder.create(), PartPose.offset(0.0F, -4.0F, -19.8F));

        neck_front.addOrReplaceChild("neck_front_r1", CubeListBuilder.create().texOffs(299, 32).addBox(-8.0F, -12.6692F, -11.3083F, 20.0F, 15.0F, 15.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.2618F, 0.0F, 0.0F));

        // head carries its own box as well as child parts. The look rotation in setupAnim
        // therefore turns this box together with the eyes, the two head horns and both jaws.
        PartDefinition head = neck_front.addOrReplaceChild("head", CubeListBuilder.create().texOffs(94, 159).addBox(-14.0F, -11.1276F, -19.581F, 26.0F, 19.0F, 20.0F, new CubeDeformation(-0.1F)), PartPose.offset(3.0F, -6.7724F, -4.219F));

        // The eyes are a pair: the same 2 by 4 by 5 box at x -14.5 and 12.5, with yaws of -0.6458
        // and +0.6458.
        head.addOrReplaceChild("eye_right_r1", CubeListBuilder.create().texOffs(266, 196).addBox(-1.0F, -2.0F, -4.0F, 2.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-14.5F, -6.1276F, -17.981F, 0.0F, -0.6458F, 0.0F));

        head.addOrReplaceChild("eye_left_r1", CubeListBuilder.create().texOffs(124, 262).addBox(-1.0F, -2.0F, -4.0F, 2.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(12.5F, -6.1276F, -17.981F, 0.0F, 0.6458F, 0.0F));

        head.addOrReplaceChild("horn_tip_r1", CubeListBuilder.create().texOffs(314, 205).mirror().addBox(-1.0F, -14.0F, -2.0F, 6.0F, 23.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-15.5F, -10.3276F, -9.181F, -0.4769F, -0.3677F, -0.6078F));

        head.addOrReplaceChild("horn_tip_r2", CubeListBuilder.create().texOffs(314, 205).mirror().addBox(-1.0F, -14.0F, -2.0F, 6.0F, 23.0F, 5.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-15.5F, -10.3276F, -14.181F, -0.4769F, -0.3677F, -0.6078F));

        // lower_mouth and upper_mouth share the offset (-3, 5.9724, -5.581) within head, so both
        // jaws hinge on the same point. The extra boxes are side teeth, four at x -7.9 and four at
        // x 12. Each is 0 wide in x, so it is a flat square, and the 0.12 inflation makes it about
        // 0.24 thick.
        PartDefinition lower_mouth = head.addOrReplaceChild("lower_mouth", CubeListBuilder.create().texOffs(337, 244).addBox(-10.0F, -8.1F, -32.9F, 24.0F, 8.0F, 20.0F, new CubeDeformation(0.0F))
                .texOffs(2, 0).addBox(-7.9F, -10.2F, -27.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(-7.9F, -10.1F, -31.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(12.0F, -10.1F, -19.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(12.0F, -10.2F, -27.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(12.0F, -10.2F, -23.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(12.0F, -10.1F, -31.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(-7.9F, -10.1F, -19.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(-7.9F, -10.2F, -23.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offset(-3.0F, 5.9724F, -5.581F));

        // The front teeth use the same flat box turned a quarter turn in yaw, so the flat face
        // spans x. They step by 4 from x -4 to 8 across the tip of the jaw at z -32.
        lower_mouth.addOrReplaceChild("teeth_r1", CubeListBuilder.create().texOffs(2, 0).addBox(1.0F, -2.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offsetAndRotation(-4.0F, -8.1F, -32.0F, 0.0F, -1.5708F, 0.0F));

        lower_mouth.addOrReplaceChild("teeth_r2", CubeListBuilder.create().texOffs(2, 0).addBox(1.0F, -2.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offsetAndRotation(0.0F, -8.1F, -32.0F, 0.0F, -1.5708F, 0.0F));

        lower_mouth.addOrReplaceChild("teeth_r3", CubeListBuilder.create().texOffs(2, 0).addBox(1.0F, -2.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offsetAndRotation(4.0F, -8.1F, -32.0F, 0.0F, -1.5708F, 0.0F));

        lower_mouth.addOrReplaceChild("teeth_r4", CubeListBuilder.create().texOffs(2, 0).addBox(1.0F, -2.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offsetAndRotation(8.0F, -8.1F, -32.0F, 0.0F, -1.5708F, 0.0F));

        // Same layout as lower_mouth. The upper jaw box spans y -16.1 to -8.1, and its teeth start
        // around y -8.4, below that box. The lower teeth reach up to about -8.2, so at rest the
        // two rows overlap in y.
        PartDefinition upper_mouth = head.addOrReplaceChild("upper_mouth", CubeListBuilder.create().texOffs(154, 42).addBox(-10.0F, -16.1F, -33.9F, 24.0F, 8.0F, 20.0F, new CubeDeformation(0.0F))
                .texOffs(2, 0).addBox(-7.9F, -8.5F, -27.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(-7.9F, -8.4F, -31.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(12.0F, -8.4F, -19.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(12.0F, -8.5F, -27.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(12.0F, -8.5F, -23.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(12.0F, -8.4F, -31.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(-7.9F, -8.4F, -19.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F))
                .texOffs(2, 0).addBox(-7.9F, -8.5F, -23.9F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offset(-3.0F, 5.9724F, -5.581F));

        upper_mouth.addOrReplaceChild("teeth_r5", CubeListBuilder.create().texOffs(2, 0).addBox(1.0F, -2.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offsetAndRotation(-4.0F, -6.4F, -32.0F, 0.0F, -1.5708F, 0.0F));

        upper_mouth.addOrReplaceChild("teeth_r6", CubeListBuilder.create().texOffs(2, 0).addBox(1.0F, -2.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offsetAndRotation(0.0F, -6.4F, -32.0F, 0.0F, -1.5708F, 0.0F));

        upper_mouth.addOrReplaceChild("teeth_r7", CubeListBuilder.create().texOffs(2, 0).addBox(1.0F, -2.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offsetAndRotation(4.0F, -6.4F, -32.0F, 0.0F, -1.5708F, 0.0F));

        upper_mouth.addOrReplaceChild("teeth_r8", CubeListBuilder.create().texOffs(2, 0).addBox(1.0F, -2.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.12F)), PartPose.offsetAndRotation(8.0F, -6.4F, -32.0F, 0.0F, -1.5708F, 0.0F));

        // The horns added from here on hang off upper_mouth rather than head, so they move
        // whenever the upper jaw is posed.
        upper_mouth.addOrReplaceChild("horn_tip_r3", CubeListBuilder.create().texOffs(68, 217).addBox(-1.0F, -6.0F, 1.0F, 2.0F, 7.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -27.2F, -32.2F, 0.1484F, 0.0F, 0.0F));

        upper_mouth.addOrReplaceChild("horn_middle_r1", CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -6.0F, 0.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -21.2F, -30.5F, 0.288F, 0.0F, 0.0F));

        // One builder can hold several boxes: here two 2 by 7 by 2 spikes, 11 units apart in x,
        // share one pivot and one pitch.
        upper_mouth.addOrReplaceChild("horn_tip_r4", CubeListBuilder.create().texOffs(68, 217).addBox(-1.0F, -6.0F, 1.0F, 2.0F, 7.0F, 2.0F, new CubeDeformation(0.0F)).texOffs(68, 217).addBox(-12.0F, -6.0F, 1.0F, 2.0F, 7.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.0F, -17.2F, -1.6F, -0.5934F, 0.0F, 0.0F));

        upper_mouth.addOrReplaceChild("horn_tip_r5", CubeListBuilder.create().texOffs(68, 217).addBox(-1.0F, -6.0F, 1.0F, 2.0F, 7.0F, 2.0F, new CubeDeformation(0.0F)).texOffs(68, 217).addBox(10.3F, -6.0F, 1.0F, 2.0F, 7.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.3F, -17.2F, -8.6F, -0.5934F, 0.0F, 0.0F));

        upper_mouth.addOrReplaceChild("horn_tip_r6", CubeListBuilder.create().texOffs(314, 205).addBox(-5.0F, -14.0F, -2.0F, 6.0F, 23.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(18.5F, -16.3F, -3.6F, -0.4769F, 0.3677F, 0.6078F));

        upper_mouth.addOrReplaceChild("horn_tip_r7", CubeListBuilder.create().texOffs(314, 205).addBox(-5.0F, -14.0F, -2.0F, 6.0F, 23.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(18.5F, -16.3F, -8.6F, -0.4769F, 0.3677F, 0.6078F));

        upper_mouth.addOrReplaceChild("horn_base_r1", CubeListBuilder.create().texOffs(94, 126).addBox(-3.0F, -5.0F, -1.0F, 6.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, -16.2F, -29.0F, 0.3054F, 0.0F, 0.0F));

        // Each back leg root holds no geometry. The leg hangs from it as base, then middle1, then
        // middle2, then foot.
        PartDefinition left_back_leg = partDefinition.addOrReplaceChild("left_back_leg", CubeListBuilder.create(), PartPose.offset(23.3F, -12.8726F, 49.7206F));

        PartDefinition left_back_leg_base = left_back_leg.addOrReplaceChild("left_back_leg_base", CubeListBuilder.create(), PartPose.offset(-10.8F, -14.2274F, 1.4794F));

        left_back_leg_base.addOrReplaceChild("left_back_leg_base_r1", CubeListBuilder.create().texOffs(0, 170).addBox(-3.7F, -6.033F, -13.9604F, 17.0F, 24.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0436F, 0.0F, 0.0F));

        // This offset is the exact negative of left_back_leg_base's offset. At rest, middle1's
        // pivot therefore falls back on the leg root's pivot, (23.3, -12.8726, 49.7206) in mesh
        // space. The base itself turns about a point 10.8 to the side and 14.2274 higher.
        PartDefinition left_back_leg_middle1 = left_back_leg_base.addOrReplaceChild("left_back_leg_middle1", CubeListBuilder.create(), PartPose.offset(10.8F, 14.2274F, -1.4794F));

        left_back_leg_middle1.addOrReplaceChild("left_back_leg_middle1_r1", CubeListBuilder.create().texOffs(0, 217).addBox(-14.0F, -7.6796F, -8.9673F, 17.0F, 24.0F, 17.0F, new CubeDeformation(-0.56F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 1.0297F, 0.0F, 0.0F));

        // A -0.57 deformation shrinks each dimension by 1.14, so the 17 by 23 by 14 box renders as
        // 15.86 by 21.86 by 12.86.
        PartDefinition left_back_leg_middle2 = left_back_leg_middle1.addOrReplaceChild("left_back_leg_middle2", CubeListBuilder.create().texOffs(0, 258).addBox(-7.6F, -5.0F, -11.7F, 17.0F, 23.0F, 14.0F, new CubeDeformation(-0.57F)), PartPose.offset(-6.4F, 6.3639F, 15.4733F));

        PartDefinition left_back_foot = left_back_leg_middle2.addOrReplaceChild("left_back_foot", CubeListBuilder.create(), PartPose.offset(0.2F, 19.0312F, -0.3024F));

        // Four 2 by 8 by 6 claws at x -1, -6, -10.7 and -15.7 are pitched 1.2217 rad, each with
        // its own texture region. cube_r2 below adds four more at a steeper 2.5307 rad with a -0.1
        // shrink.
        left_back_foot.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(254, 99).addBox(-1.0F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(0, 295).addBox(-10.7F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(270, 99).addBox(-6.0F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(32, 295).addBox(-15.7F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.1F, 5.6775F, -16.8916F, 1.2217F, 0.0F, 0.0F));

        left_back_foot.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(298, 182).addBox(-1.0F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(-0.1F))
                .texOffs(16, 295).addBox(-6.0F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(-0.1F))
                .texOffs(282, 182).addBox(3.7F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(-0.1F))
                .texOffs(266, 182).addBox(8.7F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(-1.6F, 3.2775F, -21.2916F, 2.5307F, 0.0F, 0.0F));

        left_back_foot.addOrReplaceChild("left_back_foot_r1", CubeListBuilder.create().texOffs(68, 233).addBox(-8.3F, -7.3458F, -17.8634F, 18.0F, 8.0F, 21.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.6283F, 0.0F, 0.0F));

        // Uses the same offsets, boxes and rotations as the left back leg, with three differences:
        // the root x is -15.3 instead of 23.3, the texture regions differ, and
        // right_back_leg_base_r1 has an x offset of 1.0.
        PartDefinition right_back_leg = partDefinition.addOrReplaceChild("right_back_leg", CubeListBuilder.create(), PartPose.offset(-15.3F, -12.8726F, 49.7206F));

        PartDefinition right_back_leg_base = right_back_leg.addOrReplaceChild("right_back_leg_base", CubeListBuilder.create(), PartPose.offset(-10.8F, -14.2274F, 1.4794F));

        right_back_leg_base.addOrReplaceChild("right_back_leg_base_r1", CubeListBuilder.create().texOffs(186, 159).addBox(-3.7F, -6.033F, -13.9604F, 17.0F, 24.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(1.0F, 0.0F, 0.0F, 0.0436F, 0.0F, 0.0F));

        PartDefinition right_back_leg_middle1 = right_back_leg_base.addOrReplaceChild("right_back_leg_middle1", CubeListBuilder.create(), PartPose.offset(10.8F, 14.2274F, -1.4794F));

        right_back_leg_middle1.addOrReplaceChild("right_back_leg_middle1_r1", CubeListBuilder.create().texOffs(220, 114).addBox(-14.0F, -7.6796F, -8.9673F, 17.0F, 24.0F, 17.0F, new CubeDeformation(-0.56F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 1.0297F, 0.0F, 0.0F));

        PartDefinition right_back_leg_middle2 = right_back_leg_middle1.addOrReplaceChild("right_back_leg_middle2", CubeListBuilder.create().texOffs(62, 262).addBox(-7.6F, -5.0F, -11.7F, 17.0F, 23.0F, 14.0F, new CubeDeformation(-0.57F)), PartPose.offset(-6.4F, 6.3639F, 15.4733F));

        PartDefinition right_back_foot = right_back_leg_middle2.addOrReplaceChild("right_back_foot", CubeListBuilder.create(), PartPose.offset(0.2F, 19.0312F, -0.3024F));

        right_back_foot.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(236, 300).addBox(-1.0F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(64, 299).addBox(-10.7F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(298, 289).addBox(-6.0F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(298, 261).addBox(-15.7F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.1F, 5.6775F, -16.8916F, 1.2217F, 0.0F, 0.0F));

        right_back_foot.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(96, 299).addBox(-1.0F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(-0.1F))
                .texOffs(80, 299).addBox(-6.0F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(-0.1F))
                .texOffs(48, 299).addBox(3.7F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(-0.1F))
                .texOffs(298, 275).addBox(8.7F, -7.0F, -4.0F, 2.0F, 8.0F, 6.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(-1.6F, 3.2775F, -21.2916F, 2.5307F, 0.0F, 0.0F));

        right_back_foot.addOrReplaceChild("right_back_foot_r1", CubeListBuilder.create().texOffs(230, 70).addBox(-8.3F, -7.3458F, -17.8634F, 18.0F, 8.0F, 21.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.6283F, 0.0F, 0.0F));

        // Unlike the back legs, the top front segment carries its own box directly. The x offsets
        // of middle1, middle2 and the foot (-9.8, +9.0, +0.9) sum to 0.1, so the foot's pivot ends
        // almost straight below the leg root in x.
        PartDefinition right_front_leg = partDefinition.addOrReplaceChild("right_front_leg", CubeListBuilder.create().texOffs(212, 233).addBox(-6.3F, -4.9F, -12.4F, 14.0F, 20.0F, 19.0F, new CubeDeformation(0.0F)), PartPose.offset(-19.0F, -27.9F, 4.0F));

        PartDefinition right_front_leg_middle1 = right_front_leg.addOrReplaceChild("right_front_leg_middle1", CubeListBuilder.create(), PartPose.offset(-9.8F, 18.744F, -6.3314F));

        right_front_leg_middle1.addOrReplaceChild("right_front_leg_middle1_r1", CubeListBuilder.create().texOffs(288, 99).addBox(3.5F, -5.1215F, -2.3892F, 14.0F, 12.0F, 16.0F, new CubeDeformation(-0.4F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.1745F, 0.0F, 0.0F));

        PartDefinition right_front_leg_middle2 = right_front_leg_middle1.addOrReplaceChild("right_front_leg_middle2", CubeListBuilder.create(), PartPose.offset(9.0F, 5.5278F, 12.0646F));

        right_front_leg_middle2.addOrReplaceChild("right_front_leg_middle2_r1", CubeListBuilder.create().texOffs(180, 272).addBox(-5.4F, -2.0523F, -12.4643F, 14.0F, 28.0F, 14.0F, new CubeDeformation(-0.11F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1833F, 0.0F, 0.0F));

        PartDefinition right_front_leg_foot = right_front_leg_middle2.addOrReplaceChild("right_front_leg_foot", CubeListBuilder.create().texOffs(266, 155).addBox(-7.4F, 1.1F, -18.5F, 16.0F, 7.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.offset(0.9F, 19.7507F, -2.6416F));

        // Front feet have three 2 by 7 by 5 claws per row, at x -1, -7 and -13. The two rows are
        // pitched 1.2217 and 2.5744 rad.
        right_front_leg_foot.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(308, 86).addBox(-1.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(80, 170).addBox(-7.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(308, 74).addBox(-13.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.8F, 2.0775F, -18.0916F, 1.2217F, 0.0F, 0.0F));

        right_front_leg_foot.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(266, 311).addBox(-1.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(-0.1F))
                .texOffs(80, 182).addBox(-7.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(-0.1F))
                .texOffs(252, 311).addBox(-13.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(6.8F, 0.5775F, -22.9916F, 2.5744F, 0.0F, 0.0F));

        // Same offsets and boxes as the right front leg, apart from the root x (14.9 instead of
        // -19.0) and the texture regions. A shape change to one front leg needs the same change
        // here for the two to stay alike.
        PartDefinition left_front_leg = partDefinition.addOrReplaceChild("left_front_leg", CubeListBuilder.create().texOffs(146, 233).addBox(-6.3F, -4.9F, -12.4F, 14.0F, 20.0F, 19.0F, new CubeDeformation(0.0F)), PartPose.offset(14.9F, -27.9F, 4.0F));

        PartDefinition left_front_leg_middle1 = left_front_leg.addOrReplaceChild("left_front_leg_middle1", CubeListBuilder.create(), PartPose.offset(-9.8F, 18.744F, -6.3314F));

        left_front_leg_middle1.addOrReplaceChild("left_front_leg_middle1_r1", CubeListBuilder.create().texOffs(278, 233).addBox(3.5F, -5.1215F, -2.3892F, 14.0F, 12.0F, 16.0F, new CubeDeformation(-0.4F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.1745F, 0.0F, 0.0F));

        PartDefinition left_front_leg_middle2 = left_front_leg_middle1.addOrReplaceChild("left_front_leg_middle2", CubeListBuilder.create(), PartPose.offset(9.0F, 5.5278F, 12.0646F));

        left_front_leg_middle2.addOrReplaceChild("left_front_leg_middle2_r1", CubeListBuilder.create().texOffs(124, 272).addBox(-5.4F, -2.0523F, -12.4643F, 14.0F, 28.0F, 14.0F, new CubeDeformation(-0.11F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.1833F, 0.0F, 0.0F));

        PartDefinition left_front_leg_foot = left_front_leg_middle2.addOrReplaceChild("left_front_leg_foot", CubeListBuilder.create().texOffs(242, 206).addBox(-7.4F, 1.1F, -18.5F, 16.0F, 7.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.offset(0.9F, 19.7507F, -2.6416F));

        left_front_leg_foot.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(284, 300).addBox(-1.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(298, 303).addBox(-7.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(308, 62).addBox(-13.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(6.8F, 2.0775F, -18.0916F, 1.2217F, 0.0F, 0.0F));

        left_front_leg_foot.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(0, 309).addBox(-1.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(-0.1F))
                .texOffs(14, 309).addBox(-7.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(-0.1F))
                .texOffs(28, 309).addBox(-13.0F, -6.0F, -4.0F, 2.0F, 7.0F, 5.0F, new CubeDeformation(-0.1F)), PartPose.offsetAndRotation(6.8F, 0.5775F, -22.9916F, 2.5744F, 0.0F, 0.0F));

        // texOffs values are divided by these dimensions to get UVs, so they must match the
        // texture's size in pixels. The largest regions used, about 416 in u and 361 in v at their
        // far edges, fit inside 512.
        return LayerDefinition.create(meshDefinition, 512, 512);
    }

    /**
     * Rebuilds the pose from scratch on every frame. At most one animation is chosen, in this
     * priority: roar, attackHorn, slam, tailWhip, attackMouth, sitIdle, walk (with run), then
     * idle. For example, with roar and walk both started, only roar is applied, and the legs stay
     * at their reset pose unless roar moves them.
     */
    @Override
    public void setupAnim(NightstalkerDrakeEntityRenderState renderState) {
        // Without this reset, the += on head below and any keyframes that add to part rotations
        // would build up from one frame to the next.
        this.resetPose();

        // Called after resetPose, so anything the base class sets is layered on the freshly reset
        // pose rather than on last frame's pose.
        super.setupAnim(renderState);

        // isStarted is the only test for each branch. apply uses ageInTicks to work out how far
        // into its animation the state is.
        if (renderState.roarAnimationState.isStarted()) {
            this.roar.apply(renderState.roarAnimationState, renderState.ageInTicks);
        } else if (renderState.attackHornAnimationState.isStarted()) {
            this.attackHorn.apply(renderState.attackHornAnimationState, renderState.ageInTicks);
        } else if (renderState.slamAnimationState.isStarted()) {
            this.slam.apply(renderState.slamAnimationState, renderState.ageInTicks);
        } else if (renderState.tailWhipAnimationState.isStarted()) {
            this.tailWhip.apply(renderState.tailWhipAnimationState, renderState.ageInTicks);
        } else if (renderState.attackMouthAnimationState.isStarted()) {
            this.attackMouth.apply(renderState.attackMouthAnimationState, renderState.ageInTicks);
        } else if (renderState.sitIdleAnimationState.isStarted()) {
            this.sitIdle.apply(renderState.sitIdleAnimationState, renderState.ageInTicks);
        } else if (renderState.walkAnimationState.isStarted()) {
            this.walk.apply(renderState.walkAnimationState, renderState.ageInTicks);
            // run is only checked inside the walk branch. If run is started while walk is not, run
            // does nothing here and control falls through to the idle check.
            if (renderState.runAnimationState.isStarted()) {
                this.run.apply(renderState.runAnimationState, renderState.ageInTicks);
            }
        } else if (renderState.idleAnimationState.isStarted()) {
            // When no state is started, the model keeps its reset pose plus whatever
            // super.setupAnim set.
            this.idle.apply(renderState.idleAnimationState, renderState.ageInTicks);
        }

        // Head follows the look direction (degrees to radians) unless ridden
        if (!renderState.isRidden) {
            // Adding rather than assigning keeps any head pitch from the chosen animation. An xRot
            // of 30 adds about 0.5236 rad on top of it.
            this.head.xRot += renderState.xRot * 0.017453292F;
            // A yRot of -45 adds about -0.785 rad of yaw. Nothing here clamps the angle, so its
            // range is whatever the render state holds.
            this.head.yRot += renderState.yRot * 0.017453292F;
        }
    }
}
