/*
 * Draws a client-side shop container screen with a stock area, a payment area, a sell slot and a
 * coin conversion column, and turns clicks into packets sent to the server. Each background pass
 * lays out the panels and stores the screen rectangles of the clickable controls as {x, y, width,
 * height} arrays; mouseClicked tests clicks against those stored rectangles. Two modal popups,
 * sell confirmation and buy quantity, are driven by pendingSellConfirm and pendingBuyStockIndex.
 * extractRenderState draws whichever popup is open over the finished screen, and mouseClicked
 * swallows every click outside that popup's buttons. Prices come from the menu as copper, iron,
 * gold and emerald counts and are drawn either as text or as coin icons.
 */
package com.example.client;

import com.example.CoinBundleContents;
import com.example.ItemValues;
import com.example.ModItems;
import com.example.menu.DenizenShopMenu;
import com.example.network.DenizenShopBuyPacket;
import com.example.network.DenizenShopConvertPacket;
import com.example.network.DenizenShopSellConfirmPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DenizenShopScreen extends AbstractContainerScreen<DenizenShopMenu> {
    private static final int COLOR_PANEL_BG = 0xFFC6C6C6;
    private static final int COLOR_BORDER_OUTER = 0xFF000000;
    private static final int COLOR_BEVEL_LIGHT = 0xFFFFFFFF;
    private static final int COLOR_BEVEL_DARK = 0xFF555555;
    private static final int COLOR_SECTION_HEADER = 0xFF404040;
    private static final int COLOR_SLOT_BG = 0xFF8B8B8B;
    private static final int COLOR_SLOT_BORDER = 0xFF373737;
    private static final int COLOR_HINT_TEXT = 0xFF404040;
    private static final int COLOR_BUTTON_FACE = 0xFFC6C6C6;
    private static final int COLOR_BUTTON_HOVER = 0xFFE0E0F0;
    private static final int COLOR_COPPER = 0xFFB6672E;
    private static final int COLOR_IRON = 0xFF5A5A5A;
    private static final int COLOR_GOLD = 0xFFFFAA00;
    private static final int COLOR_EMERALD = 0xFF55FF55;
    private static final int COLOR_NOT_TRADEABLE = 0xFF404040;
    private static final int COLOR_SECTION_PANEL_BG = 0xFFB0B0B0;
    private static final int SLOT_SIZE = 18;

    // Colours for the sell and buy popups.
    private static final int COLOR_POPUP_DIM = 0xB0000000;
    private static final int COLOR_POPUP_BORDER = 0xFF000000;
    private static final int COLOR_POPUP_BG = 0xF0100010;
    private static final int COLOR_POPUP_TEXT = 0xFFFFFFFF;
    private static final int COLOR_POPUP_CONFIRM_BG = 0xFF3E7A3E;
    private static final int COLOR_POPUP_CONFIRM_BG_HOVER = 0xFF4F9E4F;
    private static final int COLOR_POPUP_CONFIRM_TEXT = 0xFFE9FFE9;
    private static final int COLOR_POPUP_CANCEL_BG = 0xFF7A3E3E;
    private static final int COLOR_POPUP_CANCEL_BG_HOVER = 0xFF9E4F4F;
    private static final int COLOR_POPUP_CANCEL_TEXT = 0xFFFFE9E9;
    private static final int POPUP_WIDTH = 200;
    private static final int POPUP_HEIGHT = 96;
    private static final int BUY_POPUP_HEIGHT = 132;
    private static final int POPUP_BUTTON_WIDTH = 76;
    private static final int POPUP_BUTTON_HEIGHT = 18;
    private static final float CLICK_SOUND_VOLUME = 0.35f;
    private static final int QUANTITY_BUTTON_SIZE = 16;

    /**
     * True while the sell confirmation popup is open. mouseClicked returns early while either
     * popup is open, so a second popup can only open after the first one is closed.
     */
    private boolean pendingSellConfirm = false;
    /** Stock slot index being purchased, or {@code -1} if no buy popup is open. */
    private int pendingBuyStockIndex = -1;
    /**
     * Kept between 1 and pendingBuyMax by the minus and plus handlers in mouseClicked.
     */
    private int pendingBuyQuantity = 1;
    /**
     * Set to the stack count of the clicked stock slot when the buy popup opens, so a player can
     * request at most the whole visible stack.
     */
    private int pendingBuyMax = 1;
    /**
     * Each bounds array holds screen-space {x, y, width, height} and is rebuilt during drawing. A
     * null array makes contains return false, which disables that control until it is drawn again.
     */
    private int[] priceBounds;
    private int[] convertUpBounds;
    private int[] convertDownBounds;
    /**
     * Shared by both popups. Whichever popup was drawn last sets these bounds, and only one popup
     * can be open at a time.
     */
    private int[] popupConfirmBounds;
    private int[] popupCancelBounds;
    private int[] buyQuantityMinusBounds;
    private int[] buyQuantityPlusBounds;
    /**
     * One rectangle per stock slot, filled on each background pass. Entries stay null before the
     * first pass, and contains then treats them as misses.
     */
    private final int[][] stockSlotBounds = new int[DenizenShopMenu.STOCK_COUNT][];
    private static final int COIN_ICON_SIZE = 16;
    /**
     * Only this many pixels of the 16-pixel coin item are counted when spacing the icon row, so
     * the amount text starts close to the coin.
     */
    private static final int COIN_ICON_VISIBLE_WIDTH = 6;
    private static final int COIN_ICON_MARGIN = 5;
    private static final int COIN_ICON_GAP = 1;

    public DenizenShopScreen(DenizenShopMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 196, 258);
        // With an image height of 258 this puts the inventory label row at 258 - 94 = 164.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    /**
     * Paints the frame, section panels and slot frames, and refreshes the stock, convert and sell
     * click rectangles on every call. Because the rectangles are rebuilt here, they follow leftPos
     * and topPos when the window is resized.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;

        // The black rectangle is one pixel larger on each side and is painted first, so the panel
        // fill leaves a 1-pixel outline around it.
        graphics.fill(x - 1, y - 1, x + this.imageWidth + 1, y + this.imageHeight + 1, COLOR_BORDER_OUTER);
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, COLOR_PANEL_BG);
        graphics.fill(x, y, x + this.imageWidth, y + 2, COLOR_BEVEL_LIGHT);
        graphics.fill(x, y, x + 2, y + this.imageHeight, COLOR_BEVEL_LIGHT);
        // The dark bevel strips are painted after the light ones, so they win where they overlap,
        // at the top-right and bottom-left corners.
        graphics.fill(x, y + this.imageHeight - 2, x + this.imageWidth, y + this.imageHeight, COLOR_BEVEL_DARK);
        graphics.fill(x + this.imageWidth - 2, y, x + this.imageWidth, y + this.imageHeight, COLOR_BEVEL_DARK);

        Font font = this.font;

        // Section panels behind grouped shop areas.
        drawSectionPanel(graphics, x + 8, y + 6, x + 70, y + 84);
        drawSectionPanel(graphics, x + 76, y + 6, x + 188, y + 84);
        drawSectionPanel(graphics, x + 8, y + 90, x + 108, y + 172);
        drawSectionPanel(graphics, x + 120, y + 90, x + 188, y + 172);

        graphics.text(font, "For Sale", x + 12, y + 12, COLOR_SECTION_HEADER, false);
        graphics.text(font, "Payment", x + 12, y + 93, COLOR_SECTION_HEADER, false);
        graphics.text(font, "Sell", x + 80, y + 16, COLOR_SECTION_HEADER, false);

        // Shop slot frames.
        for (Slot slot : this.menu.slots) {
            if (isFramedSlot(slot)) {
                drawSlotFrame(graphics, x + slot.x, y + slot.y);
            }
        }

        // Cache stock slot bounds for click handling.
        for (int i = 0; i < DenizenShopMenu.STOCK_COUNT; i++) {
            Slot stockSlot = this.menu.slots.get(DenizenShopMenu.STOCK_START + i);
            // Width and height are 16 rather than SLOT_SIZE, so only the item area inside the
            // 18-pixel frame counts as a hit.
            stockSlotBounds[i] = new int[]{x + stockSlot.x, y + stockSlot.y, 16, 16};
        }

        // Payment label.
        int paymentRowX = x + 12;
        int paymentRowY = y + 103;
        int paymentRowWidth = 90;
        long paymentCopper = this.menu.getPaymentCopperValue();
        // The loaded-copper text appears only when the payment value is positive; an empty payment
        // area shows nothing here.
        if (paymentCopper > 0) {
            String loadedText = paymentCopper + "c loaded";
            drawCentered(graphics, font, loadedText, paymentRowX, paymentRowWidth, paymentRowY + SLOT_SIZE + 4, COLOR_HINT_TEXT);
        }

        // Conversion panel: gold coin label and up/down arrows.
        int convertColumnCenterX = x + 154;
        // SLOT_SIZE / 2 is 9, so the arrow column starts at x + 145, and its buttons at x + 144,
        // with an 18 by 12 size.
        int convertSlotScreenX = convertColumnCenterX - (SLOT_SIZE / 2);
        String convertLabel = "Convert";
        // The label is centred as if an 18-pixel icon sat before the text. The coin item is drawn
        // 5 pixels left of the label start, and the text starts at convertLabelX + 7.
        int convertLabelWidth = 18 + font.width(convertLabel);
        int convertLabelX = convertColumnCenterX - (convertLabelWidth / 2);
        int convertLabelY = y + 93;
        graphics.item(new ItemStack(ModItems.GOLD_COIN), convertLabelX - 5, convertLabelY - 6);
        graphics.text(font, convertLabel, convertLabelX + 18 - 12 + 1, convertLabelY + 2, COLOR_HINT_TEXT, false);
        int convertUpY = y + 108;
        int convertDownY = y + 144;

        // The down button sits 36 pixels below the up button. The ratio text at y + 159 is centred
        // over a 20-pixel span starting one pixel left of the column.
        convertUpBounds = new int[]{convertSlotScreenX - 1, convertUpY, SLOT_SIZE, 12};
        convertDownBounds = new int[]{convertSlotScreenX - 1, convertDownY, SLOT_SIZE, 12};
        drawArrowButton(graphics, font, convertUpBounds, "\u25B2", mouseX, mouseY);
        drawArrowButton(graphics, font, convertDownBounds, "\u25BC", mouseX, mouseY);
        String ratioText = CoinBundleContents.TIER_RATIO + "\u2191 / 1\u2193";
        drawCentered(graphics, font, ratioText, convertSlotScreenX - 1, 20, y + 159, COLOR_HINT_TEXT);

        // Sell panel layout.
        int sellSlotScreenY = y + 24;
        int sellPanelCenterX = x + 132;

        // Inline price under the sell slot, or a hint when the item can't be sold.
        int priceY = sellSlotScreenY + SLOT_SIZE + 2;

        // Three cases: a tradeable item gets a price row and a clickable sell button; a
        // non-tradeable item gets the "Not tradeable" hint; an empty sell slot gets neither. The
        // last two clear priceBounds, so right-click selling is then ignored.
        if (this.menu.isSellTradeable()) {
            int copper = this.menu.getSellCopper();
            int iron = this.menu.getSellIron();
            int gold = this.menu.getSellGold();
            int emerald = this.menu.getSellEmerald();
            long sellCopperTotal = copperTotal(copper, iron, gold, emerald);

            int rowWidth = coinIconRowWidth(font, copper, iron, gold, emerald);
            String totalText = "(" + sellCopperTotal + "c)";
            int totalWidth = font.width(totalText);
            // One pixel separates the icons from the "(Nc)" total, but only when icons exist. The
            // whole row is centred on x + 132.
            int fullWidth = rowWidth + (rowWidth > 0 ? 1 : 0) + totalWidth;
            int rowX = sellPanelCenterX - (fullWidth / 2);

            // drawCoinIconRow returns the end of the last number, which is the same as rowX +
            // rowWidth, so the total text lines up with the computed centring.
            int afterIconsX = drawCoinIconRow(graphics, font, rowX, priceY, copper, iron, gold, emerald);
            graphics.text(font, totalText, afterIconsX + 1, priceY + 3, COLOR_HINT_TEXT, false);

            // Right-click hint directly under price row.
            // Inline button background behind sell hint.
            int buttonLeft = x + 80;
            int buttonRight = x + 184;
            int buttonTop = y + 56;
            int buttonBottom = y + 78;

            // Uses the same half-open test as contains, so hover and click agree on the button's
            // edges.
            boolean hoveredSell = mouseX >= buttonLeft && mouseX < buttonRight
                    && mouseY >= buttonTop && mouseY < buttonBottom;
            graphics.fill(buttonLeft - 1, buttonTop - 1, buttonRight + 1, buttonBottom + 1, COLOR_BORDER_OUTER);
            graphics.fill(buttonLeft, buttonTop, buttonRight, buttonBottom, hoveredSell ? COLOR_BUTTON_HOVER : COLOR_BUTTON_FACE);
            graphics.fill(buttonLeft, buttonTop, buttonRight, buttonTop + 1, COLOR_BEVEL_LIGHT);
            graphics.fill(buttonLeft, buttonTop, buttonLeft + 1, buttonBottom, COLOR_BEVEL_LIGHT);
            graphics.fill(buttonLeft, buttonBottom - 1, buttonRight, buttonBottom, COLOR_BEVEL_DARK);
            graphics.fill(buttonRight - 1, buttonTop, buttonRight, buttonBottom, COLOR_BEVEL_DARK);

            drawCentered(graphics, font, "Right-click to sell", buttonLeft, (buttonRight - buttonLeft), buttonTop + ((buttonBottom - buttonTop - font.lineHeight) / 2), COLOR_HINT_TEXT);
            // The stored rectangle is 104 by 22 and matches the drawn face, not its outer border.
            priceBounds = new int[]{buttonLeft, buttonTop, buttonRight - buttonLeft, buttonBottom - buttonTop};
        } else if (!this.menu.slots.get(DenizenShopMenu.SELL_SLOT_INDEX).getItem().isEmpty()) {
            priceBounds = null;
            drawCentered(graphics, font, "Not tradeable", x + 80, 104, priceY + 2, COLOR_NOT_TRADEABLE);
        } else {
            priceBounds = null;
        }
    }

    /**
     * The superclass draws the screen first, so a popup and its dim overlay cover the slots, the
     * items and the shop panels.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (pendingSellConfirm) {
            renderSellConfirmPopup(graphics, this.font, mouseX, mouseY);
        }
        if (pendingBuyStockIndex >= 0) {
            renderBuyQuantityPopup(graphics, this.font, mouseX, mouseY);
        }
    }

    /**
     * Leaves the label pass empty and does not call the superclass version, so no title or
     * inventory caption is drawn here.
     */
    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // No centred title labels in the compact layout.
    }

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        // The base tooltip is copied into a new ArrayList before the two price lines are added.
        List<Component> tooltip = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        if (this.hoveredSlot != null) {
            // A negative index means the hovered slot is not a stock slot; those tooltips stay
            // unchanged. For example, a unit price of 135 copper is split by
            // ItemValues.copperToCoins into tiers, then followed by "(135c each)".
            int stockIndex = this.menu.indexOfStockSlot(this.hoveredSlot);
            if (stockIndex >= 0 && !stack.isEmpty()) {
                long unitCopper = this.menu.getStockUnitPrice(stockIndex);
                CoinBundleContents unitPrice = ItemValues.copperToCoins(unitCopper);
                tooltip.add(priceComponent(unitPrice.copper(), unitPrice.iron(), unitPrice.gold(), unitPrice.emerald()));
                tooltip.add(Component.literal("(" + unitCopper + "c each)"));
            }
        }
        return tooltip;
    }

    /**
     * Checks clicks in a fixed order: the open popup, right-click sell, the convert arrows, the
     * stock slots, and only then the superclass. Any hit returns true so the click is not handled
     * again as a slot click.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // While sell confirmation is open, only allow confirm/cancel interactions.
        if (pendingSellConfirm) {
            if (contains(popupConfirmBounds, mouseX, mouseY)) {
                playClickSound();
                ClientPlayNetworking.send(new DenizenShopSellConfirmPacket());
                pendingSellConfirm = false;
                return true;
            }
            if (contains(popupCancelBounds, mouseX, mouseY)) {
                playClickSound();
                pendingSellConfirm = false;
                return true;
            }
            // Clicks outside both popup buttons are consumed, so the screen behind the popup
            // cannot be clicked.
            return true;
        }

        // While buy quantity popup is open, only allow -/+/confirm/cancel.
        if (pendingBuyStockIndex >= 0) {
            if (contains(buyQuantityMinusBounds, mouseX, mouseY)) {
                playClickSound();
                // Clamped to the range 1 through pendingBuyMax. With a stack of 16, pressing plus
                // at 16 leaves the quantity at 16, and pressing minus at 1 leaves it at 1.
                pendingBuyQuantity = Math.max(1, pendingBuyQuantity - 1);
                return true;
            }
            if (contains(buyQuantityPlusBounds, mouseX, mouseY)) {
                playClickSound();
                pendingBuyQuantity = Math.min(pendingBuyMax, pendingBuyQuantity + 1);
                return true;
            }
            if (contains(popupConfirmBounds, mouseX, mouseY)) {
                playClickSound();
                // Sends the stock index and chosen quantity, then closes the popup. Any price
                // check is left to the server; the preview shown here is only computed locally.
                ClientPlayNetworking.send(new DenizenShopBuyPacket(pendingBuyStockIndex, pendingBuyQuantity));
                pendingBuyStockIndex = -1;
                return true;
            }
            if (contains(popupCancelBounds, mouseX, mouseY)) {
                playClickSound();
                pendingBuyStockIndex = -1;
                return true;
            }
            return true;
        }

        // Right-click the sell button to open confirmation popup.
        if (button == 1 && this.menu.isSellTradeable()) {
            if (contains(priceBounds, mouseX, mouseY)) {
                playClickSound();
                pendingSellConfirm = true;
                return true;
            }
        }

        // Left-click conversion arrows to send server packets.
        if (button == 0 && contains(convertUpBounds, mouseX, mouseY)) {
            playClickSound();
            // The boolean selects the direction: true for the up arrow and false for the down
            // arrow.
            ClientPlayNetworking.send(new DenizenShopConvertPacket(true));
            return true;
        }

        if (button == 0 && contains(convertDownBounds, mouseX, mouseY)) {
            playClickSound();
            ClientPlayNetworking.send(new DenizenShopConvertPacket(false));
            return true;
        }

        // Click a stock slot to open the buy-quantity popup.
        for (int i = 0; i < DenizenShopMenu.STOCK_COUNT; i++) {
            if (contains(stockSlotBounds[i], mouseX, mouseY)) {
                ItemStack offer = this.menu.slots.get(DenizenShopMenu.STOCK_START + i).getItem();
                // A click on an empty stock slot is consumed without opening a popup or playing a
                // sound.
                if (offer.isEmpty()) {
                    return true;
                }
                playClickSound();
                pendingBuyStockIndex = i;
                pendingBuyMax = offer.getCount();
                pendingBuyQuantity = 1;
                return true;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Dims the whole window, then draws a 200 by 96 box centred on it. The box shows the menu's
     * current sell counts as coin text, their copper total, and the Confirm and Cancel buttons.
     */
    private void renderSellConfirmPopup(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        graphics.fill(0, 0, this.width, this.height, COLOR_POPUP_DIM);

        int boxX = (this.width - POPUP_WIDTH) / 2;
        int boxY = (this.height - POPUP_HEIGHT) / 2;
        graphics.fill(boxX - 1, boxY - 1, boxX + POPUP_WIDTH + 1, boxY + POPUP_HEIGHT + 1, COLOR_POPUP_BORDER);
        graphics.fill(boxX, boxY, boxX + POPUP_WIDTH, boxY + POPUP_HEIGHT, COLOR_POPUP_BG);

        String line1 = "Sell this item?";
        int textY = boxY + 14;
        drawCentered(graphics, font, line1, boxX, POPUP_WIDTH, textY, COLOR_POPUP_TEXT);

        // The price line is measured with priceTextWidth, which uses the same tier rules as
        // drawPrice, so the centring matches what is drawn.
        int priceLineY = textY + font.lineHeight + 4;
        int priceLineWidth = priceTextWidth(
                font,
                this.menu.getSellCopper(),
                this.menu.getSellIron(),
                this.menu.getSellGold(),
                this.menu.getSellEmerald()
        );
        drawPrice(
                graphics,
                font,
                boxX + ((POPUP_WIDTH - priceLineWidth) / 2),
                priceLineY,
                this.menu.getSellCopper(),
                this.menu.getSellIron(),
                this.menu.getSellGold(),
                this.menu.getSellEmerald()
        );

        long popupCopperTotal = copperTotal(
                this.menu.getSellCopper(),
                this.menu.getSellIron(),
                this.menu.getSellGold(),
                this.menu.getSellEmerald()
        );
        String s = "(" + popupCopperTotal + "c)";
        drawCentered(graphics, font, s, boxX, POPUP_WIDTH, priceLineY + font.lineHeight + 2, COLOR_HINT_TEXT);

        // The buttons sit at boxY + 96 - 18 - 10 = boxY + 68. Confirm starts at boxX + 100 - 76 -
        // 7 = boxX + 17, and Cancel at boxX + 107, leaving a 14-pixel gap.
        int buttonY = boxY + POPUP_HEIGHT - POPUP_BUTTON_HEIGHT - 10;
        int gap = 14;
        int confirmX = boxX + (POPUP_WIDTH / 2) - POPUP_BUTTON_WIDTH - (gap / 2);
        int cancelX = boxX + (POPUP_WIDTH / 2) + (gap / 2);
        popupConfirmBounds = new int[]{confirmX, buttonY, POPUP_BUTTON_WIDTH, POPUP_BUTTON_HEIGHT};
        popupCancelBounds = new int[]{cancelX, buttonY, POPUP_BUTTON_WIDTH, POPUP_BUTTON_HEIGHT};

        drawPopupButton(graphics, font, popupConfirmBounds, "Confirm", mouseX, mouseY,
                COLOR_POPUP_CONFIRM_BG, COLOR_POPUP_CONFIRM_BG_HOVER, COLOR_POPUP_CONFIRM_TEXT);
        drawPopupButton(graphics, font, popupCancelBounds, "Cancel", mouseX, mouseY,
                COLOR_POPUP_CANCEL_BG, COLOR_POPUP_CANCEL_BG_HOVER, COLOR_POPUP_CANCEL_TEXT);
    }

    /**
     * Same layout as the sell popup but 132 pixels tall. It adds a quantity row with minus and
     * plus buttons and a price preview for the chosen quantity.
     */
    private void renderBuyQuantityPopup(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        graphics.fill(0, 0, this.width, this.height, COLOR_POPUP_DIM);

        int boxX = (this.width - POPUP_WIDTH) / 2;
        int boxY = (this.height - BUY_POPUP_HEIGHT) / 2;
        graphics.fill(boxX - 1, boxY - 1, boxX + POPUP_WIDTH + 1, boxY + BUY_POPUP_HEIGHT + 1, COLOR_POPUP_BORDER);
        graphics.fill(boxX, boxY, boxX + POPUP_WIDTH, boxY + BUY_POPUP_HEIGHT, COLOR_POPUP_BG);

        String line1 = "Buy how many?";
        int textY = boxY + 14;
        drawCentered(graphics, font, line1, boxX, POPUP_WIDTH, textY, COLOR_POPUP_TEXT);

        // Quantity row with +/- buttons.
        int quantityRowY = textY + font.lineHeight + 10;
        String quantityText = pendingBuyQuantity + " / " + pendingBuyMax;
        int quantityTextWidth = font.width(quantityText);
        int quantityCenterX = boxX + (POPUP_WIDTH / 2);
        // The buttons sit 8 pixels outside the centred "quantity / max" text, so they move apart
        // as the numbers get wider. Both start 2 pixels above the row.
        buyQuantityMinusBounds = new int[]{
                quantityCenterX - (quantityTextWidth / 2) - QUANTITY_BUTTON_SIZE - 8,
                quantityRowY - 2,
                QUANTITY_BUTTON_SIZE,
                QUANTITY_BUTTON_SIZE
        };
        buyQuantityPlusBounds = new int[]{
                quantityCenterX + (quantityTextWidth / 2) + 8,
                quantityRowY - 2,
                QUANTITY_BUTTON_SIZE,
                QUANTITY_BUTTON_SIZE
        };

        drawArrowButton(graphics, font, buyQuantityMinusBounds, "-", mouseX, mouseY);
        drawArrowButton(graphics, font, buyQuantityPlusBounds, "+", mouseX, mouseY);
        graphics.text(font, quantityText, quantityCenterX - (quantityTextWidth / 2), quantityRowY + ((QUANTITY_BUTTON_SIZE - font.lineHeight) / 2) - 2, COLOR_POPUP_TEXT, false);

        // Preview of total price.
        long unitPrice = this.menu.getStockUnitPrice(pendingBuyStockIndex);
        // The product is computed as a long. For example, a unit price of 45 and a quantity of 3
        // gives 135, which copperToCoins then splits into coin tiers for display.
        long totalCopperPreview = unitPrice * pendingBuyQuantity;
        CoinBundleContents previewCoins = ItemValues.copperToCoins(totalCopperPreview);
        int priceLineY = quantityRowY + QUANTITY_BUTTON_SIZE + 10;
        int priceLineWidth = priceTextWidth(font, previewCoins.copper(), previewCoins.iron(), previewCoins.gold(), previewCoins.emerald());
        drawPrice(
                graphics,
                font,
                boxX + ((POPUP_WIDTH - priceLineWidth) / 2),
                priceLineY,
                previewCoins.copper(),
                previewCoins.iron(),
                previewCoins.gold(),
                previewCoins.emerald()
        );
        String s = "(" + totalCopperPreview + "c)";
        drawCentered(graphics, font, s, boxX, POPUP_WIDTH, priceLineY + font.lineHeight + 2, COLOR_HINT_TEXT);

        // Confirm / Cancel buttons.
        int buttonY = boxY + BUY_POPUP_HEIGHT - POPUP_BUTTON_HEIGHT - 10;
        int gap = 14;
        int confirmX = boxX + (POPUP_WIDTH / 2) - POPUP_BUTTON_WIDTH - (gap / 2);
        int cancelX = boxX + (POPUP_WIDTH / 2) + (gap / 2);
        popupConfirmBounds = new int[]{confirmX, buttonY, POPUP_BUTTON_WIDTH, POPUP_BUTTON_HEIGHT};
        popupCancelBounds = new int[]{cancelX, buttonY, POPUP_BUTTON_WIDTH, POPUP_BUTTON_HEIGHT};

        drawPopupButton(graphics, font, popupConfirmBounds, "Confirm", mouseX, mouseY,
                COLOR_POPUP_CONFIRM_BG, COLOR_POPUP_CONFIRM_BG_HOVER, COLOR_POPUP_CONFIRM_TEXT);
        drawPopupButton(graphics, font, popupCancelBounds, "Cancel", mouseX, mouseY,
                COLOR_POPUP_CANCEL_BG, COLOR_POPUP_CANCEL_BG_HOVER, COLOR_POPUP_CANCEL_TEXT);
    }

    /**
     * Draws a flat popup button: a 1-pixel black outline, then a face in the hover colour while
     * the mouse is inside bounds, then the centred label.
     */
    private void drawPopupButton(GuiGraphicsExtractor graphics, Font font, int[] bounds, String label, int mouseX, int mouseY,
                                 int bg, int bgHover, int textColor) {
        boolean hovered = contains(bounds, mouseX, mouseY);

        graphics.fill(bounds[0] - 1, bounds[1] - 1, bounds[0] + bounds[2] + 1, bounds[1] + bounds[3] + 1, COLOR_BORDER_OUTER);
        graphics.fill(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3], hovered ? bgHover : bg);

        drawCentered(graphics, font, label, bounds[0], bounds[2], bounds[1] + ((bounds[3] - font.lineHeight) / 2), textColor);
    }

    /**
     * The chained ranges cover every index from 0 through 51 without gaps, so any slot whose index
     * is in 0..51 gets a frame.
     */
    private boolean isFramedSlot(Slot slot) {
        int idx = slot.index;
        return idx == 0
                || idx == 1
                || (idx >= 2 && idx < 7)
                || (idx >= 7 && idx < 16)
                || (idx >= 16 && idx < 52);
    }

    /**
     * Draws an 18-pixel square starting one pixel before the slot. Light lines mark its bottom and
     * right inner edges, and a 16-by-16 grey area fills the item space.
     */
    private void drawSlotFrame(GuiGraphicsExtractor graphics, int screenX, int screenY) {
        int outerRight = screenX + SLOT_SIZE - 1;
        int outerBottom = screenY + SLOT_SIZE - 1;
        graphics.fill(screenX - 1, screenY - 1, outerRight, outerBottom, COLOR_SLOT_BORDER);
        graphics.fill(screenX, outerBottom - 1, outerRight, outerBottom, COLOR_BEVEL_LIGHT);
        graphics.fill(outerRight - 1, screenY, outerRight, outerBottom, COLOR_BEVEL_LIGHT);
        graphics.fill(screenX, screenY, outerRight - 1, outerBottom - 1, COLOR_SLOT_BG);
    }

    /**
     * The later fills overwrite the earlier ones: a dark outline, a grey interior, a dark inner
     * top and left, and light bottom and right edges, giving a recessed look.
     */
    private void drawSectionPanel(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        graphics.fill(left, top, right, bottom, COLOR_BEVEL_DARK);
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1, COLOR_SECTION_PANEL_BG);
        graphics.fill(left + 1, top + 1, right - 1, top + 2, COLOR_BEVEL_DARK);
        graphics.fill(left + 1, top + 1, left + 2, bottom - 1, COLOR_BEVEL_DARK);
        graphics.fill(left + 1, bottom - 2, right - 1, bottom - 1, COLOR_BEVEL_LIGHT);
        graphics.fill(right - 2, top + 1, right - 1, bottom - 1, COLOR_BEVEL_LIGHT);
    }

    /**
     * Used for both the convert arrows and the quantity minus and plus buttons. The glyph is
     * centred across bw + 2 starting at bx - 1, which centres it on the same point as the button
     * face.
     */
    private void drawArrowButton(GuiGraphicsExtractor graphics, Font font, int[] bounds, String glyph, int mouseX, int mouseY) {
        boolean hovered = contains(bounds, mouseX, mouseY);

        int bx = bounds[0];
        int by = bounds[1];
        int bw = bounds[2];
        int bh = bounds[3];

        graphics.fill(bx - 1, by - 1, bx + bw + 1, by + bh + 1, COLOR_BORDER_OUTER);
        graphics.fill(bx, by, bx + bw, by + bh, hovered ? COLOR_BUTTON_HOVER : COLOR_BUTTON_FACE);
        graphics.fill(bx, by, bx + bw, by + 1, COLOR_BEVEL_LIGHT);
        graphics.fill(bx, by, bx + 1, by + bh, COLOR_BEVEL_LIGHT);
        graphics.fill(bx, by + bh - 1, bx + bw, by + bh, COLOR_BEVEL_DARK);
        graphics.fill(bx + bw - 1, by, bx + bw, by + bh, COLOR_BEVEL_DARK);

        drawCentered(graphics, font, glyph, bx - 1, bw + 2, by + ((bh - font.lineHeight) / 2), COLOR_HINT_TEXT);
    }

    /**
     * Writes the coin tiers from highest to lowest, each as amount, letter and a trailing space,
     * and returns the x after the last one. For example, 1 gold, 0 iron and 3 copper gives "1g 3c
     * ".
     */
    private int drawPrice(GuiGraphicsExtractor graphics, Font font, int x, int y, int copper, int iron, int gold, int emerald) {
        int drawX = x;
        if (emerald > 0) {
            drawX = drawCoinAmount(graphics, font, drawX, y, emerald, "e", COLOR_EMERALD);
        }
        if (gold > 0) {
            drawX = drawCoinAmount(graphics, font, drawX, y, gold, "g", COLOR_GOLD);
        }
        if (iron > 0) {
            drawX = drawCoinAmount(graphics, font, drawX, y, iron, "i", COLOR_IRON);
        }
        // Copper is also written when all higher tiers are zero, so a zero price still shows "0c "
        // instead of nothing.
        if (copper > 0 || (emerald == 0 && gold == 0 && iron == 0)) {
            drawX = drawCoinAmount(graphics, font, drawX, y, copper, "c", COLOR_COPPER);
        }
        return drawX;
    }

    private int drawCoinAmount(GuiGraphicsExtractor graphics, Font font, int x, int y, int amount, String suffix, int color) {
        String text = amount + suffix + " ";
        graphics.text(font, text, x, y, color, false);
        return x + font.width(text);
    }

    /**
     * Must use the same entry conditions as drawCoinIconRow. For example, two entries whose
     * numbers are 5 pixels wide give (6 + 1 + 5) * 2 + 1 = 25.
     */
    private int coinIconRowWidth(Font font, int copper, int iron, int gold, int emerald) {
        int width = 0;
        if (emerald > 0) width += coinEntryWidth(font, emerald);
        if (gold > 0) width += coinEntryWidth(font, gold);
        if (iron > 0) width += coinEntryWidth(font, iron);
        if (copper > 0 || (emerald == 0 && gold == 0 && iron == 0)) width += coinEntryWidth(font, copper);
        int entries = (emerald > 0 ? 1 : 0) + (gold > 0 ? 1 : 0) + (iron > 0 ? 1 : 0) + ((copper > 0 || (emerald == 0 && gold == 0 && iron == 0)) ? 1 : 0);
        return width + Math.max(0, entries - 1) * COIN_ICON_GAP;
    }

    private int coinEntryWidth(Font font, int amount) {
        return COIN_ICON_VISIBLE_WIDTH + COIN_ICON_GAP + font.width(String.valueOf(amount));
    }

    private int drawCoinIconRow(GuiGraphicsExtractor graphics, Font font, int x, int y, int copper, int iron, int gold, int emerald) {
        int drawX = x;
        if (emerald > 0) drawX = drawCoinIcon(graphics, font, drawX, y, ModItems.EMERALD_COIN, emerald);
        if (gold > 0) drawX = drawCoinIcon(graphics, font, drawX, y, ModItems.GOLD_COIN, gold);
        if (iron > 0) drawX = drawCoinIcon(graphics, font, drawX, y, ModItems.IRON_COIN, iron);
        if (copper > 0 || (emerald == 0 && gold == 0 && iron == 0)) drawX = drawCoinIcon(graphics, font, drawX, y, ModItems.COPPER_COIN, copper);
        // Each drawCoinIcon call advances by the entry width plus one gap. Removing the final gap
        // makes the result equal x + coinIconRowWidth.
        return drawX - COIN_ICON_GAP; // Remove trailing gap.
    }

    /**
     * The 16-pixel item is drawn 5 pixels left of visibleX and 5 pixels above y at scale 1. The
     * number starts 7 pixels right of visibleX. The return value includes one trailing gap, which
     * the caller removes after the last coin.
     */
    private int drawCoinIcon(GuiGraphicsExtractor graphics, Font font, int visibleX, int y, Item coinItem, int amount) {
        float scale = 1.0f;
        int boxX = visibleX - COIN_ICON_MARGIN;
        int iconY = y - 5;

        graphics.pose().pushMatrix();
        graphics.pose().translate(boxX, iconY);
        graphics.pose().scale(scale, scale);
        graphics.item(new ItemStack(coinItem), 0, 0);
        graphics.pose().popMatrix();

        String text = String.valueOf(amount);
        int textX = visibleX + COIN_ICON_VISIBLE_WIDTH + COIN_ICON_GAP;
        // With a 9-pixel line height, (16 - 9) / 2 is 3, so the text sits 3 pixels below y.
        int textY = y + ((COIN_ICON_SIZE - font.lineHeight) / 2) + 1 - 1; // Moved 1px up.
        graphics.text(font, text, textX, textY, COLOR_HINT_TEXT, false);
        return textX + font.width(text) + COIN_ICON_GAP;
    }

    /**
     * Measures the same strings that drawPrice writes, including trailing spaces, so callers can
     * centre the result.
     */
    private int priceTextWidth(Font font, int copper, int iron, int gold, int emerald) {
        int width = 0;
        if (emerald > 0) {
            width += font.width(emerald + "e ");
        }
        if (gold > 0) {
            width += font.width(gold + "g ");
        }
        if (iron > 0) {
            width += font.width(iron + "i ");
        }
        if (copper > 0 || (emerald == 0 && gold == 0 && iron == 0)) {
            width += font.width(copper + "c ");
        }
        return width;
    }

    /**
     * Passes the four counts to ItemValues as one bundle, so the totals shown here follow whatever
     * tier ratios that class applies.
     */
    private static long copperTotal(int copper, int iron, int gold, int emerald) {
        return ItemValues.toCopperEquivalent(new CoinBundleContents(copper, iron, gold, emerald));
    }

    /**
     * Builds the tooltip version of the price. Here `sb.isEmpty()` stands in for "no higher tier
     * was written", and trim drops the final space, so 2 emeralds and nothing else gives "2e".
     */
    private Component priceComponent(int copper, int iron, int gold, int emerald) {
        StringBuilder sb = new StringBuilder();
        if (emerald > 0) {
            sb.append(emerald).append("e ");
        }
        if (gold > 0) {
            sb.append(gold).append("g ");
        }
        if (iron > 0) {
            sb.append(iron).append("i ");
        }
        if (copper > 0 || sb.isEmpty()) {
            sb.append(copper).append("c");
        }
        return Component.literal(sb.toString().trim());
    }

    /**
     * Integer division rounds the offset down. For example, a 50-pixel text in a 104-pixel area
     * starts 27 pixels in.
     */
    private void drawCentered(GuiGraphicsExtractor graphics, Font font, String text, int areaX, int areaWidth, int y, int color) {
        int textWidth = font.width(text);
        graphics.text(font, text, areaX + (areaWidth - textWidth) / 2, y, color, false);
    }

    /**
     * The test is half-open: a rectangle at x 10 with width 18 accepts 10 through 27.999 but not
     * 28. This stops neighbouring controls from both matching on a shared edge.
     */
    private static boolean contains(int[] bounds, double mouseX, double mouseY) {
        if (bounds == null) {
            return false;
        }
        return mouseX >= bounds[0]
                && mouseX < bounds[0] + bounds[2]
                && mouseY >= bounds[1]
                && mouseY < bounds[1] + bounds[3];
    }

    private void playClickSound() {
        // Plays as a UI sound, with pitch 1.0 and volume CLICK_SOUND_VOLUME.
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, CLICK_SOUND_VOLUME));
    }
}
