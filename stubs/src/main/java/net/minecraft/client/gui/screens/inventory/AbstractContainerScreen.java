// Stand-in for Minecraft's AbstractContainerScreen: a screen over the client's copy of a menu; centres its panel, draws the slots' items and labels, the hovered item's tooltip, and sends slot clicks to the server's menu.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final int SLOT_SIZE = 16;
    private static final int LABEL_COLOR = 0xFF404040;

    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, 176, 166);
    }

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    /** Stand-in hook for the client: the menu this screen shows. */
    public T standin$menu() {
        return menu;
    }

    /** Centres the panel. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Widgets, then each slot's item, the labels, the carried stack at the mouse and the hovered item's tooltip. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.getItem().isEmpty()) {
                graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            }
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
            }
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        if (!menu.getCarried().isEmpty()) {
            graphics.item(menu.getCarried(), mouseX - 8, mouseY - 8);
        } else if (hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.standin$tooltip(font, getTooltipFromContainerItem(hoveredSlot.getItem()), mouseX, mouseY);
        }
    }

    /** The screen title and the player inventory title, relative to the panel. */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title.getString(), titleLabelX, titleLabelY, LABEL_COLOR, false);
        graphics.text(font, playerInventoryTitle.getString(), inventoryLabelX, inventoryLabelY, LABEL_COLOR, false);
    }

    /** The item's own lines (its name and attribute modifiers), then what ItemTooltipCallback listeners make of them. */
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
        return lines;
    }

    /** Widgets first; a click on a slot picks up or puts down (shift: moves the stack) for the player. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        for (Slot slot : menu.slots) {
            if (isHovering(slot, event.x(), event.y())) {
                ContainerInput input = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0 ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
                // As the click packet does: the server's menu of the same id takes the click and sends back what changed.
                net.minecraft.server.level.ServerPlayer server = minecraft.player.standin$source();
                if (server.containerMenu.containerId == menu.containerId) {
                    server.containerMenu.clicked(slot.index, event.button(), input, server);
                    server.containerMenu.broadcastChanges();
                }
                return true;
            }
        }
        return false;
    }

    /** The inventory key closes a container screen, as Escape closes any screen. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (net.minecraft.client.Minecraft.getInstance().options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /** Closing the screen closes the player's container. */
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - leftPos;
        double y = mouseY - topPos;
        return x >= slot.x - 1 && x < slot.x + SLOT_SIZE + 1 && y >= slot.y - 1 && y < slot.y + SLOT_SIZE + 1;
    }
}
