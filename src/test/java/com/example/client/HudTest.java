/*
 * Checks that the client HUD draws what the server synced: mana, spell cooldowns, the adventurer
 * panel, XP and coin toasts, mana-well and Old Bundle messages, and the level tag of the mob under
 * the crosshair. Before acting, each test subscribes to a payload type with listen, then compares
 * the hud frame's texts with the values the packets carried. The expectations therefore follow the
 * server's numbers. All tests share one Play game and one player set to level 10. Off-hand items,
 * cooldowns and toasts can carry from one test to the next, which is why some tests wait or clean
 * up first.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModItems;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.network.MobLevelSyncPacket;
import com.example.network.ModHudTextPayload;
import com.example.network.OldBundleRewardPacket;
import com.example.network.SyncPlayerDataPacket;
import com.example.network.XpGainPacket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each HUD element draws what the server sent, as the console's {@code hud} line prints it. */
class HudTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;
    static PlayerData data;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        data = PlayerDataManager.get(player);
        // The panel check later expects to read exactly this level.
        play.run("/adventurer set level Player 10");
    }

    /** The texts of one frame, without their positions. */
    static List<String> hud() {
        // Positions are dropped, so frame checks test only which texts appear and in what order.
        return play.texts("hud").stream().map(Play.Text::text).toList();
    }

    static <T extends CustomPacketPayload> List<T> listen(CustomPacketPayload.Type<T> type) {
        // The observer keeps appending as packets arrive, and the list is returned live; callers
        // take its last element as the newest payload.
        List<T> seen = new ArrayList<>();
        ClientPlayNetworking.standin$observe(type, seen::add);
        return seen;
    }

    @Test
    void manaBarSpellCooldownAndAdventurerPanelShowTheSyncedData() {
        List<SyncPlayerDataPacket> synced = listen(SyncPlayerDataPacket.TYPE);
        // Mana is replenished before the cast so that first_spell can pay for Area Healing.
        play.run("/adventurer skill set Player tier2 a area_healing", "/adventurer mana replenish Player",
                "tick 7", "key first_spell", "tick 20");
        // The newest sync reflects the state after the 20 ticks that followed the cast.
        CompoundTag sent = synced.get(synced.size() - 1).data();
        int mana = sent.getInt("mana").orElseThrow(), maxMana = sent.getInt("maxMana").orElseThrow();
        int cooldown = sent.getInt("spellCooldownTicks").orElseThrow();
        // A remainder that is not a whole number of seconds makes the rounding check below
        // meaningful.
        assertTrue(mana < maxMana && cooldown % 20 != 0, "the cast cost mana and started the cooldown: " + cooldown);
        List<String> frame = hud();
        assertTrue(frame.contains(mana + " / " + maxMana), frame.toString());
        // The spell's label and its seconds are separate texts, with the seconds next in the
        // frame.
        int at = frame.indexOf("Area Healing: ");
        assertTrue(at >= 0, frame.toString());
        // Integer ceiling division: 141 ticks gives (141 + 19) / 20 = 8, shown as "8s".
        assertEquals((cooldown + 19) / 20 + "s", frame.get(at + 1), "seconds rounded up");
        assertFalse(frame.contains("Adventurer Level: 10"), "the panel needs Amaranth Paper in the off hand");

        play.run("give adventurermod:amaranth_paper", "key inventory");
        // The first click lifts the given paper onto the cursor, and the second puts it down.
        play.clickSlot(36, false);
        play.clickSlot(45, false); // into the off hand
        // 400 ticks outlast the Area Healing cooldown, so the spell leaves the cooldown list but
        // stays in the panel.
        play.run("key inventory", "tick 400");
        frame = hud();
        assertFalse(frame.contains("Area Healing: "), "a spell whose cooldown ran out is not listed");
        assertTrue(frame.contains("Adventurer Level: 10"), frame.toString());
        assertTrue(frame.contains("Area Healing"), "the equipped spell in the panel");
        // Emptying the off hand keeps the panel from showing in later tests that share this
        // player.
        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
    }

    @Test
    void toastsShowXpGainedAndCoinsPickedUpThenFade() {
        List<XpGainPacket> gains = listen(XpGainPacket.TYPE);
        play.run("tick 100"); // earlier toasts have faded
        // Clearing after the wait keeps only the two gains below.
        gains.clear();
        play.run("/adventurer add xp Player 40", "/adventurer add xp Player 40");
        assertEquals(List.of("Level", "Level"), gains.stream().map(XpGainPacket::label).toList());
        List<String> frame = hud();
        // The expected sum is built from the packets' amounts rather than the 40 given, so the
        // check holds whatever amount the server reports.
        assertTrue(frame.contains("+" + (gains.get(0).amount() + gains.get(1).amount()) + " Level XP"),
                "gains of a label in a row add up: " + frame);
        play.run("tick 40");
        assertFalse(hud().stream().anyMatch(t -> t.endsWith(" XP")), "gone after two seconds");

        dropAtPlayer(new ItemStack(ModItems.IRON_COIN, 3));
        dropAtPlayer(new ItemStack(ModItems.GOLD_COIN, 2));
        play.run("tick");
        // This drop comes a tick after the first iron, yet still merges into one +7 line, while
        // gold keeps a line of its own.
        dropAtPlayer(new ItemStack(ModItems.IRON_COIN, 4));
        play.run("tick");
        frame = hud();
        assertTrue(frame.contains("+7 Iron"), "pickups of a tier in a row add up: " + frame);
        assertTrue(frame.contains("+2 Gold"), frame.toString());
        play.run("tick 40");
        assertFalse(hud().contains("+7 Iron"));
    }

    static void dropAtPlayer(ItemStack stack) {
        // The item is spawned on the player's position so the next tick's pickup collects it.
        player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack));
    }

    @Test
    void wellMessagesOldBundleRewardsAndTheLookedAtMobsLevelAreShown() {
        List<ModHudTextPayload> texts = listen(ModHudTextPayload.TYPE);
        play.run("setblock 4 64 4 adventurermod:mana_well", "give minecraft:quartz", "use 4 64 4");
        // The newest text payload is the well's reply; it must name the 100-mana threshold and be
        // shown in the HUD word for word.
        String message = texts.get(texts.size() - 1).text();
        assertTrue(message.contains("at least 100 mana"), message);
        assertTrue(hud().contains(message));

        List<OldBundleRewardPacket> rewards = listen(OldBundleRewardPacket.TYPE);
        play.run("give adventurermod:old_bundle", "use");
        List<String> frame = hud();
        assertTrue(frame.contains("Old Bundle opened:"), frame.toString());
        List<ItemStack> items = rewards.get(0).items();
        assertFalse(items.isEmpty());
        for (ItemStack item : items) {
            // Each reward reads as count, "x " and name, for example "2x Bread" for two bread.
            assertTrue(frame.contains(item.getCount() + "x " + item.getHoverName().getString()), frame.toString());
        }
        // 100 ticks are five seconds at 20 ticks a second.
        play.run("tick 100");
        assertFalse(hud().contains("Old Bundle opened:"), "shown for five seconds");

        List<MobLevelSyncPacket> levels = listen(MobLevelSyncPacket.TYPE);
        String out = play.run("summon minecraft:zombie 0.5 64 6.5");
        // The summon reply is cut to the number after " as ", the entity id; (?s) lets .* run
        // across line breaks.
        Mob zombie = (Mob) player.level().getEntity(Integer.parseInt(out.replaceAll("(?s).* as (\\d+).*", "$1").trim()));
        // reduce keeps the last matching sync, which is the zombie's newest level.
        int level = levels.stream().filter(p -> p.entityId() == zombie.getId()).reduce((a, b) -> b).orElseThrow().level();
        String tag = zombie.getDisplayName().getString() + " - Level " + level;
        // From z 0.5, looking one block up at z 6.5 puts the zombie under the crosshair; looking
        // at z -6.5 turns away from it.
        play.run("tp 0.5 64 0.5", "look 0.5 65 6.5");
        assertTrue(hud().contains(tag), hud().toString());
        play.run("look 0.5 65 -6.5");
        assertFalse(hud().contains(tag), "only the mob under the crosshair");
        // Removed so that it does not stay in the shared world.
        zombie.discard();
    }
}
