// Stand-in for Fabric API's ItemTooltipCallback: lets mods edit an item's tooltip lines after the game built them.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class,
            listeners -> (stack, tooltipContext, tooltipType, lines) -> {
                for (ItemTooltipCallback listener : listeners) {
                    listener.getTooltip(stack, tooltipContext, tooltipType, lines);
                }
            });

    /** lines is mutable: listeners add, remove and replace lines in it. */
    void getTooltip(ItemStack stack, Item.TooltipContext tooltipContext, TooltipFlag tooltipType, List<Component> lines);
}
