// Stand-in for Minecraft's HopperScreen: the screen of the hopper menu, a row of five slots over the inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.HopperMenu;

public class HopperScreen extends AbstractContainerScreen<HopperMenu> {
    public HopperScreen(HopperMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 133);
    }
}
