// Stand-in for Minecraft's ArmedEntityRenderState: the items in the right and left hand, and the main arm.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public final ItemStackRenderState rightHandItem = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItem = new ItemStackRenderState();

    /** Fills the hands from the entity: the main hand item in the main arm (the right one here), the off hand in the other. */
    public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state,
                                                     ItemModelResolver itemModelResolver, float partialTick) {
        state.mainArm = HumanoidArm.RIGHT;
        itemModelResolver.updateForTopItem(state.rightHandItem, entity.getMainHandItem(), ItemDisplayContext.NONE,
                entity.level(), null, entity.getId());
        itemModelResolver.updateForTopItem(state.leftHandItem, entity.getOffhandItem(), ItemDisplayContext.NONE,
                entity.level(), null, entity.getId());
    }
}
