// Stand-in for Minecraft's ItemStackRenderState: the item a renderer will draw.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    final java.util.List<ItemStack> layers = new java.util.ArrayList<>();

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    public void clear() {
        layers.clear();
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (!isEmpty()) {
            collector.standin$submitItem(poseStack, this, lightCoords, outlineColor);
        }
    }

    /** Stand-in hook for tests: the stacks whose layers make up this item, in order. */
    public java.util.List<ItemStack> standin$layers() {
        return layers;
    }
}
