/*
 * Opens a Coin Pouch, puts 12 copper coins in its first slot and sends a convert request for tier
 * 99, expecting the coins to stay untouched.
 */
package com.example.network;

import static com.example.network.Packets.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.ModItems;
import com.example.Play;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Coin Pouch's convert packet, handled on the server. */
class ShopPacketsTest {
    @Test
    void anUnknownPouchTierIsIgnored(@TempDir Path dir) throws Exception {
        Play play = new Play(dir);
        ServerPlayer player = play.game.player();
        // Using the held coin bundle opens the pouch as a chest menu, which the cast below relies
        // on.
        play.run("give adventurermod:coin_bundle", "use");
        Container pouch = ((ChestMenu) player.containerMenu).getContainer();
        pouch.setItem(0, new ItemStack(ModItems.COPPER_COIN, 12));
        send(play, new CoinPouchConvertPacket(99, true));
        // Any change to the count would mean the unknown tier still reached a conversion.
        assertEquals(12, pouch.getItem(0).getCount());
    }
}
