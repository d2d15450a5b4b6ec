package com.example.network;

import static com.example.network.Packets.listen;
import static com.example.network.Packets.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModItems;
import com.example.Play;
import com.example.menu.DenizenShopMenu;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Coin Pouch and Denizen shop screens' packets: opened by the server, their buttons handled there. */
class ShopPacketsTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;
    static List<CoinPouchOpenPacket> pouchOpened;
    static List<DenizenShopOpenPacket> shopOpened;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        pouchOpened = listen(CoinPouchOpenPacket.TYPE);
        shopOpened = listen(DenizenShopOpenPacket.TYPE);
    }

    @Test
    void coinPouchOpensAndItsConvertButtonTradesTenForOne() {
        play.run("give adventurermod:coin_bundle", "use");
        assertEquals(1, pouchOpened.size());
        Container pouch = assertInstanceOf(ChestMenu.class, player.containerMenu).getContainer();
        pouch.setItem(0, new ItemStack(ModItems.COPPER_COIN, 12));

        send(play, new CoinPouchConvertPacket(0, true));
        assertEquals(2, count(pouch, ModItems.COPPER_COIN));
        assertEquals(1, count(pouch, ModItems.IRON_COIN));
        send(play, new CoinPouchConvertPacket(99, true));
        assertEquals(1, count(pouch, ModItems.IRON_COIN), "an unknown tier is ignored");
    }

    @Test
    void denizenShopOpensAndHandlesBuySellAndConvert() {
        String out = play.run("summon adventurermod:denizen 0 64 2");
        int id = Integer.parseInt(out.replaceAll("(?s).*summoned \\S+ as (\\d+).*", "$1"));
        play.run("give minecraft:poppy", "use " + id, "give minecraft:air", "use " + id);
        assertEquals(id, shopOpened.get(shopOpened.size() - 1).entityId());
        DenizenShopMenu shop = assertInstanceOf(DenizenShopMenu.class, player.containerMenu);

        assertTrue(send(play, new DenizenShopBuyPacket(0, 1)).contains("Not enough coins for that."));

        shop.slots.get(1).set(new ItemStack(ModItems.COPPER_COIN, 10));
        send(play, new DenizenShopConvertPacket(true));
        assertTrue(shop.slots.get(1).getItem().isEmpty());
        assertEquals(1, count(player.getInventory(), ModItems.IRON_COIN));

        shop.slots.get(0).set(new ItemStack(ModItems.CRYSTALLIZED_BONE, 4));
        send(play, new DenizenShopSellConfirmPacket());
        assertTrue(shop.slots.get(0).getItem().isEmpty(), "the sold stack is taken for coins");
        assertTrue(count(player.getInventory(), ModItems.COPPER_COIN) + count(player.getInventory(), ModItems.IRON_COIN) > 1);
    }

    private static int count(Container container, Item item) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(item)) n += container.getItem(i).getCount();
        }
        return n;
    }
}
