// Stand-in for Minecraft's ContainerScreen: the screen of the vanilla chest menus, as tall as the chest's rows.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    /** The player's inventory and hotbar slots come after the chest's. */
    private static final int PLAYER_SLOTS = 36;

    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 114 + (menu.slots.size() - PLAYER_SLOTS) / 9 * 18);
    }
}
