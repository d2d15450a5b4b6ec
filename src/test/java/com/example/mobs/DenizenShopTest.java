/*
 * Drives a denizen through a running game to check its shop and its levelling. Each test summons a
 * denizen by command and wins its trust with a poppy. One test then trades through the opened
 * DenizenShopMenu, placing stacks in its payment, sell and convert slots and sending the matching
 * packets; the other has it kill zombies. The helpers read the player's inventory: coins() turns
 * every coin stack into one copper total, and unitCopper() prices one item, so the tests can
 * compute the exact change and proceeds they expect. Both tests share the game, player and level
 * set up once in start().
 */
package com.example.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.CoinBundleContents;
import com.example.ItemValues;
import com.example.ModItems;
import com.example.Play;
import com.example.entity.DenizenEntity;
import com.example.menu.DenizenShopMenu;
import com.example.network.DenizenShopBuyPacket;
import com.example.network.DenizenShopConvertPacket;
import com.example.network.DenizenShopSellConfirmPacket;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DenizenShopTest {
    /**
     * JUnit fills this directory before start() runs, and the game built on it serves both tests.
     */
    @TempDir static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        level = player.level();
    }

    /**
     * Summons at (2, 64, 2) and reads the new entity's id as the number after the last " as " in
     * the command output; the cast fails if the entity is not living.
     */
    static LivingEntity summon(String id) {
        String out = play.run("summon " + id + " 2 64 2");
        return (LivingEntity) level.getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    static long coins() {
        long total = 0;
        for (ItemStack s : player.getInventory().getItems()) {
            CoinBundleContents.Tier tier = CoinBundleContents.Tier.ofItem(s.getItem());
            // Each coin tier counts as 10 to the power of its ordinal, times the stack size: three
            // coins of the tier with ordinal 2 add 300. Stacks that are not coins have a null tier
            // and are skipped.
            if (tier != null) total += (long) Math.pow(10, tier.ordinal()) * s.getCount();
        }
        return total;
    }

    static int count(Item item) {
        return player.getInventory().getItems().stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    static long unitCopper(ItemStack stack) {
        // orElseThrow fails the test at once if the item has no base value, rather than letting a
        // missing price count as zero.
        return ItemValues.toCopperEquivalent(ItemValues.getBaseValue(stack).orElseThrow());
    }

    @Test
    void trustedDenizenOpensItsShopAndBuysSellsAndConvertsAtItsPrices() {
        DenizenEntity denizen = (DenizenEntity) summon("adventurermod:denizen");
        List<ItemStack> stock = denizen.getShopStock();
        // Between four entries and the menu's STOCK_COUNT, with no item offered twice, and each
        // entry tradeable and non-empty.
        assertTrue(stock.size() >= 4 && stock.size() <= DenizenShopMenu.STOCK_COUNT, "stock " + stock);
        assertEquals(stock.size(), new HashSet<>(stock.stream().map(ItemStack::getItem).toList()).size(), "no item twice");
        assertTrue(stock.stream().allMatch(s -> ItemValues.tradeableItems().contains(s.getItem()) && s.getCount() >= 1));

        // The use comes from an empty hand, and the shop must stay closed while the denizen does
        // not yet trust the player.
        play.run("give minecraft:air", "use " + denizen.getId());
        assertFalse(player.containerMenu instanceof DenizenShopMenu, "an untrusted denizen does not trade");
        play.run("give minecraft:poppy", "use " + denizen.getId());
        assertTrue(denizen.isTrusted(), "a flower wins its trust");
        play.run("use " + denizen.getId());
        DenizenShopMenu menu = assertInstanceOf(DenizenShopMenu.class, player.containerMenu);
        assertTrue(denizen.isTrading());

        // Buy one of offer 0 with emerald coins: the change comes back in coins.
        ItemStack offer = stock.get(0).copy();
        // The selling price is at least one copper. With a unit value of 40 and a multiplier of
        // 1.5 the price is 60.
        long price = Math.max(1, Math.round(unitCopper(offer) * (double) denizen.getSellPriceMultiplier()));
        // Payment is rounded up to the next whole thousand, always more than the price: 60 gives
        // 1000, so one emerald coin goes in and 940 should come back, while a price of exactly
        // 1000 gives 2000.
        long paid = (price / 1000 + 1) * 1000;
        menu.slots.get(DenizenShopMenu.PAYMENT_SLOT_START).set(new ItemStack(ModItems.EMERALD_COIN, (int) (paid / 1000)));
        ClientPlayNetworking.send(new DenizenShopBuyPacket(0, 1));
        assertEquals(1, count(offer.getItem()));
        // The stock list is the denizen's own, so the buy shrinks offer 0; an offer that held a
        // single item may now be empty and counts as zero.
        assertEquals(offer.getCount() - 1, stock.get(0).isEmpty() ? 0 : stock.get(0).getCount());
        // The emerald coins were spent from the payment slot, so the inventory holds exactly the
        // change.
        assertEquals(paid - price, coins());
        assertTrue(menu.slots.get(DenizenShopMenu.PAYMENT_SLOT_START).getItem().isEmpty());
        // With the payment slot now empty, a buy of offer 1 must leave the coin total unchanged.
        ClientPlayNetworking.send(new DenizenShopBuyPacket(1, 1));
        assertEquals(paid - price, coins(), "nothing is sold without payment");

        // Sell: the sell slot's stack turns into coins at the denizen's sell rate.
        long before = coins();
        ItemStack sold = new ItemStack(ModItems.DRAKE_SCALE, 3);
        // Expected proceeds for three scales at the sell rate derived from the buy multiplier: a
        // unit value of 50 and a rate of 0.5 give 150 × 0.5 = 75 copper.
        long expected = Math.round(unitCopper(sold) * 3 * (double) ItemValues.sellMultiplierFromBuy(denizen.getSellPriceMultiplier()));
        menu.slots.get(DenizenShopMenu.SELL_SLOT_INDEX).set(sold);
        ClientPlayNetworking.send(new DenizenShopSellConfirmPacket());
        assertTrue(menu.slots.get(DenizenShopMenu.SELL_SLOT_INDEX).getItem().isEmpty());
        assertEquals(before + expected, coins());

        // Convert: ten iron up to one gold, one gold down to ten iron.
        int gold = count(ModItems.GOLD_COIN), iron = count(ModItems.IRON_COIN);
        // Twelve iron converted upward: ten become one gold in the inventory and two stay in the
        // slot.
        menu.slots.get(DenizenShopMenu.CONVERT_SLOT_INDEX).set(new ItemStack(ModItems.IRON_COIN, 12));
        ClientPlayNetworking.send(new DenizenShopConvertPacket(true));
        assertEquals(gold + 1, count(ModItems.GOLD_COIN));
        assertEquals(2, menu.slots.get(DenizenShopMenu.CONVERT_SLOT_INDEX).getItem().getCount());
        menu.slots.get(DenizenShopMenu.CONVERT_SLOT_INDEX).set(new ItemStack(ModItems.GOLD_COIN, 1));
        // false converts downward: one gold becomes ten iron in the inventory and the slot
        // empties.
        ClientPlayNetworking.send(new DenizenShopConvertPacket(false));
        assertEquals(iron + 10, count(ModItems.IRON_COIN));
        assertTrue(menu.slots.get(DenizenShopMenu.CONVERT_SLOT_INDEX).getItem().isEmpty());

        // Closing the menu must end the trade; the denizen is discarded so it does not linger in
        // the shared level.
        menu.removed(player);
        assertFalse(denizen.isTrading());
        denizen.discard();
    }

    @Test
    void trustedDenizenLevelsUpFromKillsOfSturdyVictims() {
        DenizenEntity denizen = (DenizenEntity) summon("adventurermod:denizen");
        play.run("give minecraft:poppy", "use " + denizen.getId());
        // The level and the kill count needed for the next level are read before any kill.
        int startLevel = denizen.getSpawnLevel();
        int needed = denizen.getKillsRequiredForNextLevel();
        for (int i = 0; i < needed; i++) {
            LivingEntity victim = summon("minecraft:zombie");
            // A 10,000-point mob attack credited to the denizen kills each zombie in one hit.
            victim.hurtServer(level, level.damageSources().mobAttack(denizen), 10_000);
            assertFalse(victim.isAlive());
            // The first kill shows that progress starts from zero and rises by one per kill.
            if (i == 0) assertEquals(1, denizen.getKillProgress());
        }
        assertEquals(startLevel + 1, denizen.getSpawnLevel());
        // The level kept by MobTierTracker must reach at least the new level too.
        assertTrue(MobTierTracker.getLevel(denizen.getUUID()) >= startLevel + 1, "its scaling follows its level");
    }
}
