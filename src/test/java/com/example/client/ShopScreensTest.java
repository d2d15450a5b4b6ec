/*
 * Drives the Denizen shop screen and the coin pouch chest through console commands, and checks
 * that each click trades on the server for what the screen showed. One Play game is built in start
 * and shared by every test, so items, coins and the player's position carry over between tests.
 * Each shop test first calls openShop, which summons a Denizen, opens its shop and records the
 * panel corner in left and top. clickSlot then turns a menu slot index into screen coordinates
 * from that corner. Other helpers read the screen's texts back, click a text at its middle, and
 * total coins in copper so buys and sales can be checked against shown prices.
 */
package com.example.client;

import static com.example.Play.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.CoinBundleContents;
import com.example.ModItems;
import com.example.Play;
import com.example.Play.Text;
import com.example.menu.DenizenShopMenu;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The Denizen shop screen's controls and the coin pouch's buttons trade on the server as they show. */
class ShopScreensTest {
    /**
     * JUnit fills this directory before start runs, and it is handed to Play when the game is
     * built.
     */
    @TempDir static Path dir;
    static Play play;
    static ServerPlayer player;
    /**
     * The server-side shop menu from the last openShop. clickSlot takes slot positions from it,
     * and the asserts read slot contents from it.
     */
    static DenizenShopMenu menu;
    /** The shop panel's corner on the screen: its "For Sale" header is drawn at (+12, +12). */
    static int left;
    /**
     * Set together with left by openShop, from the header's y.
     */
    static int top;

    @BeforeAll
    static void start() throws Exception {
        // Built once for the class, so every test shares the same world, player and inventory.
        play = new Play(dir);
        player = play.game.player();
    }

    /** The open screen's texts, as the console's {@code screen} line prints them. */
    static List<Text> screen() {
        return play.texts("screen");
    }

    /**
     * Needs an exact match of a whole text line. "Confirm" inside a longer line does not count.
     */
    static boolean shows(String text) {
        return screen().stream().anyMatch(t -> t.text().equals(text));
    }

    /** The copper total a popup or price line shows as "(Nc)". */
    static long shownCopper(List<Text> texts) {
        // Keeps only texts that are exactly a number in brackets followed by c, takes the last one
        // in screen order, and strips every non-digit, so "(640c)" gives 640. If no text matches,
        // it throws an AssertionError listing the texts, so a missing price fails the test instead
        // of reading as zero.
        return texts.stream().filter(t -> t.text().matches("\\(\\d+c\\)")).reduce((a, b) -> b)
                .map(t -> Long.parseLong(t.text().replaceAll("\\D", ""))).orElseThrow(() -> new AssertionError("no price: " + texts));
    }

    /** Clicks the middle of a shown text (the stand-in font: 6 wide a character, 9 high). */
    static void click(Text at) {
        // A text starts at x and each character is 6 wide, so half its width is length × 3. y + 4
        // sits near the middle of the 9-high line. For "+" at (100, 50) the click lands at (103,
        // 54).
        play.run("click " + (at.x() + at.text().length() * 3) + " " + (at.y() + 4));
    }

    static void rightClick(Text at) {
        // Clicks the same point as click, with the console's right-button word added.
        play.run("click " + (at.x() + at.text().length() * 3) + " " + (at.y() + 4) + " right");
    }

    static void close() {
        // Sends Escape straight to the client's open screen rather than through the console, which
        // closes it as a player's key press would.
        Minecraft.getInstance().gui.screen().keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
    }

    /** A trusted Denizen's shop, opened by using it. */
    static void openShop() {
        // The console answers summon with a line ending in "as <id>". The regex pulls that entity
        // id out of output that may span several lines.
        String out = play.run("summon adventurermod:denizen 2 64 2");
        int id = Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1"));
        play.run("give minecraft:poppy", "use " + id, "use " + id, "tick"); // a tick on, the server has sent the prices
        assertInstanceOf(DenizenShopScreen.class, Minecraft.getInstance().gui.screen());
        // Both sides' menus are taken. The server's is kept in menu for later clicks and reads;
        // the client's is checked to be a separate object built from the open packet.
        menu = (DenizenShopMenu) player.containerMenu;
        DenizenShopMenu shown = (DenizenShopMenu) Minecraft.getInstance().player.containerMenu;
        assertNotSame(menu, shown, "the client built its own menu, as the open packet has it do");
        assertTrue(shown.stillValid(Minecraft.getInstance().player), "for the Denizen the open packet named");
        assertTrue(ItemStack.matches(menu.slots.get(DenizenShopMenu.STOCK_START).getItem(),
                shown.slots.get(DenizenShopMenu.STOCK_START).getItem()), "with the stock the server sent");
        Text header = find(screen(), "For Sale");
        // The header is drawn at (+12, +12) from the panel corner, so subtracting 12 recovers the
        // corner that slot coordinates are measured from.
        left = header.x() - 12;
        top = header.y() - 12;
    }

    static void clickSlot(int index) {
        clickSlot(index, "");
    }

    /** Clicks the slot as the console's {@code click} line does, with its button word ("right", "shift") if any. */
    static void clickSlot(int index, String button) {
        // A slot's x and y are the top-left of a 16-pixel slot relative to the panel, so +8 hits
        // its centre. For example, a slot at (8, 18) with left 100 and top 40 is clicked at (116,
        // 66). With no button word the command simply ends in a space.
        play.run("click " + (left + menu.slots.get(index).x + 8) + " " + (top + menu.slots.get(index).y + 8) + " " + button);
    }

    /** The shop slot showing the main-hand stack. */
    static int mainHandSlot() {
        // Searches only from PLAYER_INV_START on, so stock, payment, sell and convert slots are
        // skipped. It compares by identity: the slot whose stack is the very object the player
        // holds. It throws NoSuchElementException if no slot holds that object.
        return IntStream.range(DenizenShopMenu.PLAYER_INV_START, menu.slots.size())
                .filter(i -> menu.slots.get(i).getItem() == player.getMainHandItem()).findFirst().orElseThrow();
    }

    /** Gives the stack to the main hand and moves it with two clicks into the shop slot. */
    static void put(String item, int count, int slot) {
        play.run("give " + item + " " + count);
        // The first click lifts the held stack onto the cursor, and the second drops it into the
        // target slot.
        clickSlot(mainHandSlot());
        clickSlot(slot);
    }

    static int count(Container container, Item item) {
        // Sums the counts over every slot holding that item, wherever it is. A container without
        // the item gives 0.
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(item)) n += container.getItem(i).getCount();
        }
        return n;
    }

    /** Copper worth of the player's coins, with those lying in the shop's payment slots. */
    static long coins() {
        // Each coin tier is worth ten times the one below it, by ordinal: tier 0 is 1 copper, tier
        // 1 is 10, tier 2 is 100, tier 3 is 1000. So 64 coins of tier 3 come to 64000. The payment
        // slots are counted too, so coins merely moved into them do not look spent.
        long total = 0;
        // Copied into a new list so that adding the payment stacks leaves the inventory's own list
        // untouched.
        List<ItemStack> stacks = new ArrayList<>(player.getInventory().getItems());
        for (int i = 0; i < DenizenShopMenu.PAYMENT_SLOT_COUNT; i++) {
            stacks.add(menu.slots.get(DenizenShopMenu.PAYMENT_SLOT_START + i).getItem());
        }
        for (ItemStack s : stacks) {
            CoinBundleContents.Tier tier = CoinBundleContents.Tier.ofItem(s.getItem());
            // ofItem gives null for a stack that is not a coin, and such stacks add nothing.
            if (tier != null) total += (long) Math.pow(10, tier.ordinal()) * s.getCount();
        }
        return total;
    }

    @Test
    void shopScreenBuysSellsAndConvertsForWhatItShows() {
        openShop();

        // Buy: coins in a payment slot, click the largest offer, up to all of it, confirm: the items for the total shown.
        put("adventurermod:emerald_coin", 64, DenizenShopMenu.PAYMENT_SLOT_START);
        // The screen totals the payment slot as soon as the coins land there: 64 × 1000 copper.
        assertTrue(shows("64000c loaded"));
        // Picks the stock slot with the largest stack, so the quantity popup has the most steps to
        // walk.
        int offerSlot = IntStream.range(DenizenShopMenu.STOCK_START, DenizenShopMenu.PLAYER_INV_START).boxed()
                .max(Comparator.comparingInt(i -> menu.slots.get(i).getItem().getCount())).orElseThrow();
        // Copied because buying empties the slot, and the item and count are still needed
        // afterwards.
        ItemStack offer = menu.slots.get(offerSlot).getItem().copy();
        int had = count(player.getInventory(), offer.getItem());
        clickSlot(offerSlot);
        List<Text> popup = screen();
        find(popup, "Buy how many?");
        // The popup starts at one, so count − 1 presses of + reach the whole offer. The + found in
        // the first read of the popup is clicked again each time.
        for (int i = 1; i < offer.getCount(); i++) {
            click(find(popup, "+"));
        }
        popup = screen();
        find(popup, offer.getCount() + " / " + offer.getCount());
        // The price is read before Confirm, while the popup still shows it.
        long price = shownCopper(popup);
        long before = coins();
        click(find(popup, "Confirm"));
        assertEquals(had + offer.getCount(), count(player.getInventory(), offer.getItem()));
        assertTrue(menu.slots.get(offerSlot).getItem().isEmpty(), "the whole offer is bought");
        // The popup shows the rounded unit price times the count; the server rounds the whole purchase at once.
        assertEquals(price, before - coins(), offer.getCount() / 2.0 + 1, "the buy costs what the popup showed");
        assertFalse(shows("Buy how many?"));

        // Sell: the server prices the sell slot; right-click the sell button, cancel, then confirm.
        put("adventurermod:drake_scale", 3, DenizenShopMenu.SELL_SLOT_INDEX);
        // The tick lets the server price the sell slot and send that price before the screen is
        // read.
        play.run("tick");
        List<Text> shown = screen();
        Text sellButton = find(shown, "Right-click to sell");
        long promised = shownCopper(shown);
        rightClick(sellButton);
        popup = screen();
        find(popup, "Sell this item?");
        assertEquals(promised, shownCopper(popup));
        click(find(popup, "Cancel"));
        // The three scales are still in the sell slot, so a second right-click can reopen the same
        // popup.
        assertEquals(3, menu.slots.get(DenizenShopMenu.SELL_SLOT_INDEX).getItem().getCount(), "cancel sells nothing");
        rightClick(sellButton);
        before = coins();
        click(find(screen(), "Confirm"));
        assertTrue(menu.slots.get(DenizenShopMenu.SELL_SLOT_INDEX).getItem().isEmpty());
        assertEquals(before + promised, coins(), "the sale pays what the screen showed");

        // Convert: the arrows beside the convert slot, ten iron up to a gold, one iron down to ten copper.
        put("adventurermod:iron_coin", 12, DenizenShopMenu.CONVERT_SLOT_INDEX);
        int gold = count(player.getInventory(), ModItems.GOLD_COIN);
        int copper = count(player.getInventory(), ModItems.COPPER_COIN);
        // The texts are read once, and both arrows are clicked where they were first found.
        shown = screen();
        click(find(shown, "▲"));
        assertEquals(gold + 1, count(player.getInventory(), ModItems.GOLD_COIN));
        click(find(shown, "▼"));
        assertEquals(copper + 10, count(player.getInventory(), ModItems.COPPER_COIN));
        assertEquals(1, menu.slots.get(DenizenShopMenu.CONVERT_SLOT_INDEX).getItem().getCount());
        close();
    }

    @Test
    void shopPopupsKeepTheQuantityWithinTheOfferAndHoldBackClicksBehindThem() {
        openShop();
        // A poppy gets no sell price, so after the tick the panel says Not tradeable and shows no
        // sell button.
        put("minecraft:poppy", 1, DenizenShopMenu.SELL_SLOT_INDEX);
        play.run("tick");
        assertTrue(shows("Not tradeable"));
        assertFalse(shows("Right-click to sell"));

        // The convert slot is filled so that a ▲ arrow exists. It is clicked later while the popup
        // covers it.
        put("adventurermod:iron_coin", 12, DenizenShopMenu.CONVERT_SLOT_INDEX);
        Text up = find(screen(), "▲");
        ItemStack offer = menu.slots.get(DenizenShopMenu.STOCK_START).getItem().copy();
        int had = count(player.getInventory(), offer.getItem());
        clickSlot(DenizenShopMenu.STOCK_START);
        List<Text> popup = screen();
        // Pressing - at one leaves the quantity at one.
        click(find(popup, "-"));
        assertTrue(shows("1 / " + offer.getCount()), "not below one");
        // Loops count + 1 times. From one that would pass the offer by two, so the quantity must
        // stop at the offer's count.
        for (int i = 0; i <= offer.getCount(); i++) {
            click(find(popup, "+"));
        }
        assertTrue(shows(offer.getCount() + " / " + offer.getCount()), "not above what is offered");
        // up was found before the popup opened. Clicking its spot now must hit the popup, so the
        // convert slot keeps all 12 coins.
        click(up);
        assertEquals(12, menu.slots.get(DenizenShopMenu.CONVERT_SLOT_INDEX).getItem().getCount(), "the popup holds back the arrow under it");
        click(find(popup, "Cancel"));
        assertFalse(shows("Buy how many?"));
        assertEquals(offer.getCount(), menu.slots.get(DenizenShopMenu.STOCK_START).getItem().getCount(), "cancel buys nothing");
        assertEquals(had, count(player.getInventory(), offer.getItem()));
        close();
    }

    @Test
    void shiftClickOnCoinsMovesThemIntoThePaymentSlots() {
        openShop();
        play.run("give adventurermod:emerald_coin 5");
        // Shift-click quick-moves the held coins. They must land in the first payment slot rather
        // than elsewhere in the inventory.
        clickSlot(mainHandSlot(), "shift");
        ItemStack paid = menu.slots.get(DenizenShopMenu.PAYMENT_SLOT_START).getItem();
        assertTrue(paid.is(ModItems.EMERALD_COIN) && paid.getCount() == 5, "the quick move puts coins where they pay: " + paid);
        assertTrue(player.getMainHandItem().isEmpty());
        // 5 coins × 1000 copper.
        assertTrue(shows("5000c loaded"));
        close();
    }

    @Test
    void theShopClosesWhenThePlayerGoesFarFromTheDenizenAndGivesBackThePayment() {
        openShop();
        put("adventurermod:iron_coin", 7, DenizenShopMenu.PAYMENT_SLOT_START);
        // Counted after the 7 coins are in the payment slot, so their return adds exactly 7.
        int iron = count(player.getInventory(), ModItems.IRON_COIN);
        // Moves far from the Denizen at (2, 64, 2). One tick lets the server close the menu.
        play.run("tp 40 64 40", "tick");
        assertEquals("[screen] none", play.run("screen").trim(), "its screen closed with it");
        assertSame(player.inventoryMenu, player.containerMenu);
        assertEquals(iron + 7, count(player.getInventory(), ModItems.IRON_COIN), "the coins in the payment slot came back");
        // Back near the origin for the tests that follow.
        play.run("tp 0.5 64 0.5");
    }

    @Test
    void coinPouchButtonsConvertItsCoinsAndAPlainChestHasNone() {
        play.run("give adventurermod:coin_bundle");
        // The pouch gets its coins by setting its container component directly: 12 copper and 1
        // gold.
        player.getMainHandItem().set(DataComponents.CONTAINER, ItemContainerContents.fromItems(
                List.of(new ItemStack(ModItems.COPPER_COIN, 12), new ItemStack(ModItems.GOLD_COIN, 1))));
        play.run("use");
        Container pouch = assertInstanceOf(ChestMenu.class, player.containerMenu).getContainer();
        List<Text> shown = screen();
        // Sorting by y orders the arrows top to bottom. As the clicks below show, index 0 is the
        // copper–iron pair and index 1 the iron–gold pair.
        List<Text> up = shown.stream().filter(t -> t.text().equals("▲")).sorted(Comparator.comparingInt(Text::y)).toList();
        List<Text> down = shown.stream().filter(t -> t.text().equals("▼")).sorted(Comparator.comparingInt(Text::y)).toList();
        assertEquals(3, up.size(), "one pair per neighbouring tiers");
        assertEquals(3, down.size());

        // With 12 copper, ▲ on the first pair makes 1 iron from 10 copper, leaving 2. ▼ on the
        // second pair breaks the gold into 10 iron, giving 11. ▼ on the first pair breaks one iron
        // into 10 copper, giving 10 iron and 12 copper.
        click(up.get(0));
        assertEquals(2, count(pouch, ModItems.COPPER_COIN));
        assertEquals(1, count(pouch, ModItems.IRON_COIN));
        assertTrue(shows("10 Copper → 1 Iron"), "its tooltip");
        click(down.get(1));
        assertEquals(0, count(pouch, ModItems.GOLD_COIN));
        assertEquals(11, count(pouch, ModItems.IRON_COIN));
        click(down.get(0));
        assertEquals(10, count(pouch, ModItems.IRON_COIN));
        assertEquals(12, count(pouch, ModItems.COPPER_COIN));

        // A plain chest is placed and opened. Its title shows as the untranslated key
        // container.chest.
        play.run("setblock 3 64 3 minecraft:chest", "use 3 64 3");
        assertTrue(shows("container.chest"));
        assertFalse(shows("▲"), "only the pouch's chest gets the coin buttons");
        close();
    }
}
