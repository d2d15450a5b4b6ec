// Stand-in for Minecraft's MenuScreens: which screen the client opens for each menu type the server opens.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        register(MenuType.GENERIC_9x3, ContainerScreen::new);
        register(MenuType.GENERIC_9x6, ContainerScreen::new);
        register(MenuType.HOPPER, HopperScreen::new);
        register(MenuType.BREWING_STAND, BrewingStandScreen::new);
    }

    private MenuScreens() {}

    /** Registering a menu type twice throws. */
    public static synchronized <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    /** Stand-in hook for the server opening a menu: opens its screen with the same menu object; false if no screen is registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean standin$open(AbstractContainerMenu menu, Minecraft minecraft, Component title) {
        ScreenConstructor factory;
        synchronized (MenuScreens.class) {
            factory = SCREENS.get(menu.getType());
        }
        if (factory == null) {
            return false;
        }
        minecraft.gui.setScreen(factory.create(menu, minecraft.player.getInventory(), title));
        return true;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
