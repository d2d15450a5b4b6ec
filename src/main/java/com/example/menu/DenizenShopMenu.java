package com.example.menu;

import com.example.CoinBundleContents;
import com.example.ItemValues;
import com.example.ModItems;
import com.example.ModMenuTypes;
import com.example.entity.DenizenEntity;
import com.example.network.DenizenShopOpenPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Buy/sell screen for the Denizen Trader.
 *
 * <h3>Slot map (index → purpose)</h3>
 * <pre>
 *   0      : Sell slot  — drop items here to sell them to the shop
 *   1      : Convert slot — stack of Venturi coin items; △ upgrades, ▽ downgrades
 *   2..6   : Payment slots (5) — drop Venturi coins to pay for stock purchases
 *   7..15  : Stock slots (9, 3x3) — shop items; read-only
 *   16..51 : Standard player main+hotbar (3 rows of 9 + hotbar)
 * </pre>
 *
 * <h3>Buy flow</h3>
 * Player places Venturi coins in the payment slots (copper/iron/gold/emerald), then
 * picks a stock slot. {@link #tryBuyStock} totals the payment slots, pays
 * the price, returns any change, and gives the item to the player.
 *
 * <h3>Sell flow</h3>
 * Player places a tradeable item in the sell slot. The price breakdown is shown;
 * on confirmation the server takes the sell-slot content, credits the
 * player coins, and clears the slot.
 *
 * <h3>Convert flow</h3>
 * Player puts a stack of one Venturi coin tier in the convert slot. ▲ turns 10
 * units into 1 coin of the next higher tier; ▼ turns 1 unit into 10 coins of the
 * next lower tier.
 *
 */
public class DenizenShopMenu extends AbstractContainerMenu {

    // ── Slot layout constants ──────────────────────────────────────────────
    public static final int STOCK_COUNT = 9;

    public static final int SELL_SLOT_INDEX     = 0;
    public static final int CONVERT_SLOT_INDEX  = 1;
    public static final int PAYMENT_SLOT_START  = 2;
    public static final int PAYMENT_SLOT_COUNT  = 5;
    public static final int STOCK_START         = 7;
    /**
     * Equals 16. clicked() treats indices 7..15 as stock because this is the upper bound of that
     * range.
     */
    public static final int PLAYER_INV_START    = STOCK_START + STOCK_COUNT;  // == 16
    public static final int PLAYER_INV_COUNT    = 36;

    // ── ContainerData (server → client sync) ───────────────────────────────
    // Layout: [0] sell-tradeable-flag, [1..4] sell breakdown (copper/iron/gold/emerald),
    //         [5..40] stock prices (9 * 4 = 36), [41..76] per-unit stock prices (9 * 4 = 36)
    public static final int DATA_SELL_TRADEABLE      = 0;
    public static final int DATA_SELL_COPPER         = 1;
    public static final int DATA_SELL_IRON           = 2;
    public static final int DATA_SELL_GOLD           = 3;
    public static final int DATA_SELL_EMERALD        = 4;
    public static final int DATA_STOCK_PRICE_START   = 5;
    /**
     * Each stock slot takes four consecutive entries in copper, iron, gold, emerald order. The
     * getters below index with stockIndex * 4 plus that offset.
     */
    public static final int DATA_STOCK_UNIT_PRICE_START = DATA_STOCK_PRICE_START + STOCK_COUNT * 4;  // == 41
    private static final int DATA_SIZE               = DATA_STOCK_UNIT_PRICE_START + STOCK_COUNT * 4;  // == 77

    private final DenizenEntity denizen;
    private final Player ownerPlayer;
    private final Slot sellSlot;
    private final Slot convertSlot;
    private final List<Slot> paymentSlots = new ArrayList<>();
    private final List<Slot> stockSlots = new ArrayList<>();
    private final ContainerData priceData = new SimpleContainerData(DATA_SIZE);

    // ── Client-side constructor (from MenuType factory) ────────────────────
    public DenizenShopMenu(int containerId, Inventory playerInventory) {
        // take() clears the stash, so it must be read exactly once per client construction. With
        // nothing stashed it yields -1.
        this(containerId, playerInventory,
                resolveDenizen(playerInventory, PendingDenizenShopOpen.take()));
    }

    private static DenizenEntity resolveDenizen(Inventory playerInventory, int entityId) {
        Level level = playerInventory.player.level();
        // A missing entity or a non-denizen fails the instanceof test, so the menu is built with a
        // null denizen and stillValid closes it.
        return level.getEntity(entityId) instanceof DenizenEntity d ? d : null;
    }

    // ── Server-side constructor ────────────────────────────────────────────
    public DenizenShopMenu(int containerId, Inventory playerInventory, DenizenEntity denizen) {
        super(ModMenuTypes.DENIZEN_SHOP, containerId);
        this.denizen = denizen;
        this.ownerPlayer = playerInventory.player;

        // Mark the denizen as trading while this screen is up; the matching reset is in
        // removed(). A null denizen leaves the menu in place and stillValid drops it.
        if (this.denizen != null) this.denizen.setTrading(true);

        // Sell slot.
        Container sellContainer = new SimpleContainer(1);
        // Slots must be added in index order: sell, convert, payment, stock, then player
        // inventory. The index constants above depend on this order.
        sellSlot = addSlot(new Slot(sellContainer, 0, 123, 24));

        // Convert slot: any Venturi coin allowed. ▲ confirms an upgrade (10 lower =
        // 1 higher), ▼ downgrades 1 higher tier into 10 of the lower tier.
        Container convertContainer = new SimpleContainer(1);
        convertSlot = addSlot(new AnyCoinSlot(convertContainer, 0, 145, 123));

        // Payment slots (slots 2..6), one row.
        Container paymentContainer = new SimpleContainer(PAYMENT_SLOT_COUNT);
        for (int i = 0; i < PAYMENT_SLOT_COUNT; i++) {
            paymentSlots.add(addSlot(new AnyCoinSlot(paymentContainer, i, 12 + i * 18, 103)));
        }

        // Stock slots: read-only display of the shop inventory on the server, or a
        // plain container filled by sync on the client — either way, can't be placed into.
        boolean virtualClient = playerInventory.player.level().isClientSide();
        // On the client the stock contents arrive through slot sync, so a plain container of nine
        // is enough.
        Container stockContainer = (denizen == null || virtualClient)
                ? new SimpleContainer(STOCK_COUNT)
                : new ShopStockContainer(denizen.getShopStock());
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int index = row * 3 + col;
                Slot s = addSlot(new StockSlot(stockContainer, index, 12 + col * 18, 22 + row * 18));
                stockSlots.add(s);
            }
        }

        // Player inventory
        int invX = 12;
        int invY = 178;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9..35 are the three main rows and take menu indices 16..42.
                // The hotbar follows as 43..51.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, invX + col * 18, invY + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            // 58 = 3 rows * 18 px plus a 4 px gap above the hotbar.
            addSlot(new Slot(playerInventory, col, invX + col * 18, invY + 58));
        }

        // Registers all 77 price entries for sync. The client getters read these values.
        addDataSlots(priceData);

        // Items left in the sell/convert/payment slots by an earlier session that was
        // not closed cleanly are parked in the pending-return snapshot. Hand them back
        // now. The snapshot is cleared after the payout, so a fresh open is a no-op.
        if (ownerPlayer instanceof ServerPlayer sp) {
            // Only a server player matches here, so the payout never runs on the client.
            restorePendingReturn(sp);
        }
    }

    // ── Factory ────────────────────────────────────────────────────────────

    /**
     * Opens this menu for the given player. Sends a {@link DenizenShopOpenPacket} with
     * the entity ID before {@code openMenu}, so the client-side constructor can resolve
     * the denizen.
     */
    public static void openFor(ServerPlayer player, DenizenEntity denizen) {
        // Must go out before openMenu. The client constructor reads the stashed ID when the open
        // arrives, and a late packet would leave it resolving -1.
        ServerPlayNetworking.send(player, new DenizenShopOpenPacket(denizen.getId()));
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new DenizenShopMenu(containerId, inventory, denizen),
                denizen.getDisplayName()));
    }

    @Override
    public boolean stillValid(Player player) {
        if (denizen == null) return false;
        // Keep the menu alive while the denizen is alive and within 8 blocks
        // (squared = 64), measured against the entity rather than a fixed position.
        return denizen.isAlive() && player.distanceToSqr(denizen) < 64.0;
    }

    @Override
    public void broadcastChanges() {
        // Refresh the price data slots from the live shop state so the client
        // sees changes without having to re-open the menu.
        if (denizen != null) {
            // Runs on every broadcast, so prices follow stock and multiplier changes while the
            // screen is open.
            recomputePrices();
        }
        // Refresh the in-memory recovery snapshot before flushing. It lives only
        // in this JVM and does not survive a restart.
        if (ownerPlayer instanceof ServerPlayer sp) {
            // Rewritten every tick from the current slot contents. Once the slots are emptied, the
            // entry is removed.
            persistPendingReturnSnapshot(sp);
        }
        // Runs after the refresh so this flush carries the new prices.
        super.broadcastChanges();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The trading flag clear is best-effort: if it throws, we still want the
        // item-return path below to run.
        try {
            if (denizen != null) denizen.setTrading(false);
        } catch (Exception e) {
            System.err.println("DenizenShopMenu#removed: failed to clear trading flag, continuing with item return: " + e);
        }
        if (player instanceof ServerPlayer sp) {
            // Return loose items so they don't stay in the menu's containers.
            // Each slot is wrapped individually so one failure doesn't stop the rest.
            // Slots are cleared by returnSlotToPlayer, so calling it twice is a no-op.
            try { returnSlotToPlayer(player, sellSlot);    } catch (Exception e) { System.err.println("DenizenShopMenu#removed: failed to return sell slot item: " + e); }
            try { returnSlotToPlayer(player, convertSlot); } catch (Exception e) { System.err.println("DenizenShopMenu#removed: failed to return convert slot item: " + e); }
            for (Slot s : paymentSlots) {
                try { returnSlotToPlayer(player, s); } catch (Exception e) { System.err.println("DenizenShopMenu#removed: failed to return a payment slot item: " + e); }
            }
            // Must follow the returns. A snapshot left in place would pay the same items out again
            // on the next open.
            clearPendingReturnSnapshot(sp);
        }
    }

    private static void returnSlotToPlayer(Player player, Slot slot) {
        ItemStack s = slot.getItem();
        if (!s.isEmpty()) {
            giveItem(player, s);
            // giveItem shrinks this same stack as it hands it over. The slot is reset explicitly
            // rather than relying on that.
            slot.set(ItemStack.EMPTY);
        }
    }

    // ── Recovery snapshot ──────────────────────────────────────────────────
    // In-memory register of items currently held in the menu's sell/convert/payment
    // slots, keyed by player UUID. If a later menu open finds an entry, it restores it.
    private static final Map<UUID, List<ItemStack>>
            PENDING_RETURNS = new HashMap<>();

    /** Write current payout slots into {@link #PENDING_RETURNS} so a lost close can be undone. */
    private void persistPendingReturnSnapshot(ServerPlayer player) {
        // Capacity 7 = 1 sell + 1 convert + 5 payment slots.
        List<ItemStack> nonEmpty = new ArrayList<>(7);
        // Copies, so later changes to the slot stacks don't alter the saved snapshot.
        if (!sellSlot.getItem().isEmpty())    nonEmpty.add(sellSlot.getItem().copy());
        if (!convertSlot.getItem().isEmpty()) nonEmpty.add(convertSlot.getItem().copy());
        for (Slot s : paymentSlots) {
            if (!s.getItem().isEmpty()) nonEmpty.add(s.getItem().copy());
        }
        if (nonEmpty.isEmpty()) {
            PENDING_RETURNS.remove(player.getUUID());
        } else {
            PENDING_RETURNS.put(player.getUUID(), nonEmpty);
        }
    }

    private static void clearPendingReturnSnapshot(ServerPlayer player) {
        PENDING_RETURNS.remove(player.getUUID());
    }

    /**
     * If a previous menu session left items in the payout slots without a clean
     * close, hand them back to the player and clear the snapshot.
     * Idempotent across re-opens.
     */
    public static void restorePendingReturn(ServerPlayer player) {
        // remove() reads and clears in one step, so a second call finds nothing and gives nothing.
        List<ItemStack> saved = PENDING_RETURNS.remove(player.getUUID());
        if (saved == null) return;
        for (ItemStack s : saved) {
            giveItem(player, s);
        }
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput containerInput, Player player) {
        // Stock slots are read-only — ignore every click on them.
        if (slotIndex >= STOCK_START && slotIndex < PLAYER_INV_START) {
            return;
        }
        super.clicked(slotIndex, button, containerInput, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        if (index < PLAYER_INV_START) {
            // Stock slots can't be shift-clicked out
            if (index >= PAYMENT_SLOT_START + PAYMENT_SLOT_COUNT) return ItemStack.EMPTY;
            // Menu slot → player inventory
            if (!moveItemStackTo(original, PLAYER_INV_START, PLAYER_INV_START + PLAYER_INV_COUNT, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Player inventory → menu slots:
            //  - coins go to payment (if the shift-clicked item is Venturi currency)
            //  - tradeable items go to the sell slot
            boolean moved;
            // The coin check comes first, so coins always go to payment even if ItemValues also
            // counts them as tradeable.
            if (CoinBundleContents.Tier.ofItem(original.getItem()) != null) {
                moved = moveItemStackTo(original, PAYMENT_SLOT_START, PAYMENT_SLOT_START + PAYMENT_SLOT_COUNT, false);
            } else if (ItemValues.isTradeable(original)) {
                moved = moveItemStackTo(original, SELL_SLOT_INDEX, SELL_SLOT_INDEX + 1, false);
            } else {
                moved = false;
            }
            if (!moved) return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks original in place. What is left is what stays in the source
        // slot.
        if (original.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved tells the shift-click caller to stop repeating.
        if (original.getCount() == copy.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, original);
        return copy;
    }

    // ── Data accessors (server or client via priceData sync) ───────────────
    public boolean isSellTradeable()            { return priceData.get(DATA_SELL_TRADEABLE) != 0; }
    public int getSellCopper()                  { return priceData.get(DATA_SELL_COPPER); }
    public int getSellIron()                    { return priceData.get(DATA_SELL_IRON); }
    public int getSellGold()                    { return priceData.get(DATA_SELL_GOLD); }
    public int getSellEmerald()                 { return priceData.get(DATA_SELL_EMERALD); }

    /**
     * Example: stock slot 2, gold → 5 + 2 * 4 + 2 = 15.
     */
    public int getStockCopper(int stockIndex)   { return priceData.get(DATA_STOCK_PRICE_START + stockIndex * 4); }
    public int getStockIron(int stockIndex)     { return priceData.get(DATA_STOCK_PRICE_START + stockIndex * 4 + 1); }
    public int getStockGold(int stockIndex)     { return priceData.get(DATA_STOCK_PRICE_START + stockIndex * 4 + 2); }
    public int getStockEmerald(int stockIndex)  { return priceData.get(DATA_STOCK_PRICE_START + stockIndex * 4 + 3); }

    /** Per-unit sale price (copper-equivalent) of a stock slot. */
    public long getStockUnitPrice(int stockIndex) {
        // Example: stock slot 3 → entries 53..56.
        int base = DATA_STOCK_UNIT_PRICE_START + stockIndex * 4;
        CoinBundleContents unit = new CoinBundleContents(
                priceData.get(base),
                priceData.get(base + 1),
                priceData.get(base + 2),
                priceData.get(base + 3));
        return ItemValues.toCopperEquivalent(unit);
    }

    /** @return the index (0..8) of the given slot if it is a stock slot, or -1. */
    public int indexOfStockSlot(Slot slot) {
        // Returns -1 for any slot that is not a stock slot.
        return stockSlots.indexOf(slot);
    }

    /** @return total copper-equivalent value currently in the payment slots. */
    public long getPaymentCopperValue() {
        long total = 0;
        // Non-coin items are worth 0, so they never count toward payment.
        for (Slot s : paymentSlots) total += copperValueOf(s.getItem());
        return total;
    }

    // ── Price recomputation (server-side) ──────────────────────────────────
    /** Called from {@link #broadcastChanges} to refresh priceData. */
    private void recomputePrices() {
        // Sell slot — any item with a known base value.
        ItemStack sellStack = sellSlot.getItem();
        Optional<CoinBundleContents> sellBase =
                sellStack.isEmpty() ? Optional.empty() : ItemValues.getBaseValue(sellStack);
        if (sellBase.isPresent()) {
            long unit = ItemValues.toCopperEquivalent(sellBase.get());
            // Selling uses a multiplier derived from the buy multiplier, while stock prices use
            // getSellPriceMultiplier directly. trySellSlotItem must use the same formula so the
            // shown price matches the payout.
            float mult = ItemValues.sellMultiplierFromBuy(denizen.getSellPriceMultiplier());
            // The unit-by-count product is taken in long before scaling. Example: unit 15, count
            // 4, mult 0.5 → 30 copper.
            long total = Math.round((double) (unit * sellStack.getCount()) * mult);
            CoinBundleContents coins = ItemValues.copperToCoins(total);
            priceData.set(DATA_SELL_TRADEABLE, 1);
            priceData.set(DATA_SELL_COPPER,  coins.copper());
            priceData.set(DATA_SELL_IRON,    coins.iron());
            priceData.set(DATA_SELL_GOLD,    coins.gold());
            priceData.set(DATA_SELL_EMERALD, coins.emerald());
        } else {
            priceData.set(DATA_SELL_TRADEABLE, 0);
            priceData.set(DATA_SELL_COPPER, 0);
            priceData.set(DATA_SELL_IRON, 0);
            priceData.set(DATA_SELL_GOLD, 0);
            priceData.set(DATA_SELL_EMERALD, 0);
        }

        // Stock prices from the denizen's shop stock.
        List<ItemStack> stock = denizen.getShopStock();
        for (int i = 0; i < STOCK_COUNT; i++) {
            // Stock lists shorter than nine leave the trailing entries at zero.
            ItemStack stack = i < stock.size() ? stock.get(i) : ItemStack.EMPTY;
            Optional<CoinBundleContents> base =
                    stack.isEmpty() ? Optional.empty() : ItemValues.getBaseValue(stack);
            int priceBase = DATA_STOCK_PRICE_START + i * 4;
            if (base.isPresent()) {
                long unit = ItemValues.toCopperEquivalent(base.get());
                // Full-stack figure for display only. tryBuyStock prices the actual purchase
                // itself.
                long total = Math.round((double) (unit * stack.getCount()) * denizen.getSellPriceMultiplier());
                CoinBundleContents coins = ItemValues.copperToCoins(total);
                priceData.set(priceBase,     coins.copper());
                priceData.set(priceBase + 1, coins.iron());
                priceData.set(priceBase + 2, coins.gold());
                priceData.set(priceBase + 3, coins.emerald());
                // Per-unit price (sale price for count 1), rounded and floored at 1 copper.
                long unitTotal = Math.round((double) unit * denizen.getSellPriceMultiplier());
                // Example: unit 1 at multiplier 0.4 rounds to 0, and the floor lifts it to 1
                // copper.
                CoinBundleContents unitCoins = ItemValues.copperToCoins(Math.max(1, unitTotal));
                int unitBase = DATA_STOCK_UNIT_PRICE_START + i * 4;
                priceData.set(unitBase,     unitCoins.copper());
                priceData.set(unitBase + 1, unitCoins.iron());
                priceData.set(unitBase + 2, unitCoins.gold());
                priceData.set(unitBase + 3, unitCoins.emerald());
            } else {
                priceData.set(priceBase,     0);
                priceData.set(priceBase + 1, 0);
                priceData.set(priceBase + 2, 0);
                priceData.set(priceBase + 3, 0);
                // Clear the per-unit slot too so the client sees zeros instead of stale values.
                int unitBase = DATA_STOCK_UNIT_PRICE_START + i * 4;
                priceData.set(unitBase,     0);
                priceData.set(unitBase + 1, 0);
                priceData.set(unitBase + 2, 0);
                priceData.set(unitBase + 3, 0);
            }
        }
    }

    // ── Buy flow ───────────────────────────────────────────────────────────
    /** Player attempted to buy {@code quantity} of stock@index. */
    public void tryBuyStock(ServerPlayer player, int stockIndex, int quantity) {
        // Re-checked here because this runs on a client request and the denizen may have died
        // since the screen opened.
        if (denizen == null || !denizen.isAlive()) return;
        List<ItemStack> stock = denizen.getShopStock();
        if (stockIndex < 0 || stockIndex >= stock.size()) return;
        ItemStack offer = stock.get(stockIndex);
        if (offer.isEmpty()) return;
        if (quantity <= 0) return;
        // A request larger than the stock is clamped to what remains, not refused.
        quantity = Math.min(quantity, offer.getCount());

        // Price the purchase. Pricing floor is 1 copper per purchase so prices
        // cannot round to 0 when the multiplier scales the base price down.
        Optional<CoinBundleContents> base = ItemValues.getBaseValue(offer);
        if (base.isEmpty()) return;
        long unit = ItemValues.toCopperEquivalent(base.get());
        // Example: unit 3, quantity 5, multiplier 1.5 → 22.5, which rounds to 23 copper.
        long price = Math.max(1, Math.round((double) (unit * quantity) * denizen.getSellPriceMultiplier()));

        // Checked before any draining, so a short payment takes no coins at all.
        long available = getPaymentCopperValue();
        if (available < price) {
            player.sendSystemMessage(Component.literal("§cNot enough coins for that."));
            return;
        }

        // Whole coins are consumed, so the overshoot comes back as change.
        long change = drainPayment(price);
        if (change > 0) giveCoins(player, ItemValues.copperToCoins(change));

        ItemStack purchased = offer.copy();
        purchased.setCount(quantity);
        // Never negative, because quantity was clamped to the offer count.
        int remaining = offer.getCount() - quantity;
        // Buying a slot to 0 leaves it empty.
        if (remaining <= 0) {
            // Writes to the denizen's list directly, which the server-side stock slots also read.
            stock.set(stockIndex, ItemStack.EMPTY);
        } else {
            // Replaces the list entry with a fresh copy instead of shrinking offer in place.
            ItemStack remainder = offer.copy();
            remainder.setCount(remaining);
            stock.set(stockIndex, remainder);
        }
        giveItem(player, purchased);
    }

    // ── Sell flow ──────────────────────────────────────────────────────────
    /** Player confirmed the sell; dump the sell slot for coins. */
    public void trySellSlotItem(ServerPlayer player) {
        if (denizen == null) return;
        ItemStack stack = sellSlot.getItem();
        if (stack.isEmpty()) return;
        Optional<CoinBundleContents> base = ItemValues.getBaseValue(stack);
        if (base.isEmpty()) return;
        long unit = ItemValues.toCopperEquivalent(base.get());
        float mult = ItemValues.sellMultiplierFromBuy(denizen.getSellPriceMultiplier());
        // Must match the sell computation in recomputePrices so the payout equals the displayed
        // price.
        long total = Math.round((double) (unit * stack.getCount()) * mult);
        // The slot is emptied before coins are given out.
        sellSlot.set(ItemStack.EMPTY);
        giveCoins(player, ItemValues.copperToCoins(total));
    }

    // ── Convert flow ──────────────────────────────────────────────────────
    public void tryConvert(ServerPlayer player, boolean up) {
        ItemStack stack = convertSlot.getItem();
        if (stack.isEmpty()) return;
        CoinBundleContents.Tier tier = CoinBundleContents.Tier.ofItem(stack.getItem());
        // Non-coin items in the slot are ignored.
        if (tier == null) return;
        CoinBundleContents.Tier[] all = CoinBundleContents.Tier.values();
        // Relies on Tier declaration order running from the lowest to the highest tier.
        int idx = tier.ordinal();
        // Upgrade path: each 10 lower-tier items → 1 higher-tier coin.
        // Downgrade path: each 1 higher-tier item → 10 lower-tier coins.
        final int conv = CoinBundleContents.TIER_RATIO;
        if (up) {
            if (idx >= all.length - 1) return; // already the highest tier
            if (stack.getCount() < conv) return;
            // shrink mutates the slot's own stack. set() re-commits it, or empties the slot when
            // the count hits 0.
            stack.shrink(conv);
            convertSlot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
            // TIER_RATIO coins of this tier become one coin of the next tier up.
            giveCoinStacks(player, all[idx + 1].item(), 1);
        } else {
            if (idx <= 0) return; // already the lowest tier
            stack.shrink(1);
            convertSlot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
            giveCoinStacks(player, all[idx - 1].item(), conv);
        }
    }

    // ── Internal payment helpers ───────────────────────────────────────────

    /**
     * Drains {@code copperRequired} copper-equivalent from the payment slots, consuming
     * whole coins slot by slot. Returns any overpayment as a positive
     * copper value (0 means exact payment).
     */
    private long drainPayment(long copperRequired) {
        long remaining = copperRequired;
        for (Slot s : paymentSlots) {
            // Payment slots are drained in order, 2 through 6, stopping once the price is covered.
            if (remaining <= 0) break;
            ItemStack stack = s.getItem();
            if (stack.isEmpty()) continue;
            long eachValue = tierCopperValue(stack.getItem());
            // Non-coin stacks are skipped and left in place.
            if (eachValue <= 0) continue;

            // Compute ceil division so we burn enough coins to cover `remaining`.
            long needed = (remaining + eachValue - 1) / eachValue;
            // The cast is exact because the result never exceeds the stack's int count.
            int toConsume = (int) Math.min(stack.getCount(), needed);
            long consumedValue = toConsume * eachValue;
            stack.shrink(toConsume);
            s.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
            remaining -= consumedValue; // going negative → overpayment
        }
        // Once available has been checked, remaining never stays positive here.
        return remaining < 0 ? -remaining : 0;
    }

    private static long tierCopperValue(Item item) {
        CoinBundleContents.Tier tier = CoinBundleContents.Tier.ofItem(item);
        if (tier == null) return 0;
        long base = CoinBundleContents.TIER_RATIO;
        // Each tier is worth TIER_RATIO times the one below it, with copper as 1.
        return switch (tier) {
            case COPPER -> 1;
            case IRON -> base;
            case GOLD -> base * base;
            case EMERALD -> base * base * base;
        };
    }

    private static long copperValueOf(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        return tierCopperValue(stack.getItem()) * stack.getCount();
    }

    // ── Item-drop helpers ──────────────────────────────────────────────────
    private static void giveCoins(Player player, CoinBundleContents coins) {
        giveCoinStacks(player, ModItems.COPPER_COIN, coins.copper());
        giveCoinStacks(player, ModItems.IRON_COIN, coins.iron());
        giveCoinStacks(player, ModItems.GOLD_COIN, coins.gold());
        giveCoinStacks(player, ModItems.EMERALD_COIN, coins.emerald());
    }

    private static void giveCoinStacks(Player player, Item coin, long count) {
        // Splits large payouts into max-size stacks. Example: 130 coins at max 64 → 64, 64, 2.
        int stackSize = new ItemStack(coin).getMaxStackSize();
        while (count > 0) {
            // The cast is exact because chunk is at most stackSize.
            int chunk = (int) Math.min(stackSize, count);
            giveItem(player, new ItemStack(coin, chunk));
            count -= chunk;
        }
    }

    /**
     * Hand a stack to the player. Whatever fits goes into the inventory; the
     * rest is dropped at the player's feet so items are never silently voided.
     *
     * <p>`Inventory.add` MUTATES the stack (shrinks it as it places items into
     * slots), so after the call the caller's reference is whatever didn't fit.</p>
     */
    private static void giveItem(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Let the inventory absorb what it can first; any leftover is what
        // didn't fit and gets dropped.
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            // Whatever the inventory could not take lands at the player's feet.
            player.drop(stack, false);
        }
    }

    // ── Slot subclasses ────────────────────────────────────────────────────

    /** Stock slots: read-only display of the shop inventory. */
    private static class StockSlot extends Slot {
        StockSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }
        /**
         * Blocks both placing and taking. clicked() also filters these indices.
         */
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        @Override public boolean mayPickup(Player player) { return false; }
    }

    /**
     * Adapts the denizen's in-memory stock list into a Container for the menu.
     * Writes go straight to the shop stock list.
     */
    private static final class ShopStockContainer implements Container {
        private final List<ItemStack> stock;
        ShopStockContainer(List<ItemStack> stock) { this.stock = stock; }
        @Override public int getContainerSize() { return stock.size(); }
        @Override public boolean isEmpty() {
            for (ItemStack s : stock) if (!s.isEmpty()) return false;
            return true;
        }
        @Override public ItemStack getItem(int slot) {
            // Out-of-range indices read as EMPTY instead of throwing.
            return slot >= 0 && slot < stock.size() ? stock.get(slot) : ItemStack.EMPTY;
        }
        @Override public ItemStack removeItem(int slot, int amount) {
            ItemStack s = getItem(slot);
            if (s.isEmpty()) return ItemStack.EMPTY;
            // split shrinks s, which is the list element itself, so the stock list updates in
            // place.
            ItemStack removed = s.split(amount);
            if (s.isEmpty()) stock.set(slot, ItemStack.EMPTY);
            return removed;
        }
        @Override public ItemStack removeItemNoUpdate(int slot) {
            ItemStack s = getItem(slot);
            // The stack is returned as it was, after its list entry has been cleared.
            if (slot >= 0 && slot < stock.size()) stock.set(slot, ItemStack.EMPTY);
            return s;
        }
        @Override public void setItem(int slot, ItemStack stack) {
            if (slot >= 0 && slot < stock.size()) stock.set(slot, stack);
        }
        @Override public void setChanged() { /* no-op; container is the live list */ }
        @Override public boolean stillValid(Player player) { return true; }
        @Override public void clearContent() {
            for (int i = 0; i < stock.size(); i++) stock.set(i, ItemStack.EMPTY);
        }
    }

    /** Convert and payment slots: any Venturi coin. */
    private static class AnyCoinSlot extends Slot {
        AnyCoinSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }
        @Override public boolean mayPlace(ItemStack stack) {
            return CoinBundleContents.Tier.ofItem(stack.getItem()) != null;
        }
        /**
         * Coin slots hold up to 64 whatever the container's own limit is.
         */
        @Override public int getMaxStackSize() { return 64; }
    }
}
