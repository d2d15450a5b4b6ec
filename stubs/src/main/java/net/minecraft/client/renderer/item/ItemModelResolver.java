// Stand-in for Minecraft's ItemModelResolver: fills an item render state with the stacks to draw; no item models are loaded.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    /** Clears the state, then adds the stack's layers. */
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
                                 Level level, ItemOwner owner, int seed) {
        state.clear();
        appendItemLayers(state, stack, displayContext, level, owner, seed);
    }

    /** Adds the stack (one layer; its model is not resolved here), unless it is empty. */
    public void appendItemLayers(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
                                 Level level, ItemOwner owner, int seed) {
        if (!stack.isEmpty()) {
            state.layers.add(stack);
        }
    }
}
