/*
 * Drives the player's client-to-server packets through one shared game: a skill-equip request, a
 * lock-on whose syncs are watched, and clicks in the extra-slot panel whose contents sync back.
 * The observers from listen keep collecting for the whole class, so the tests read the last entry
 * rather than a fixed index.
 */
package com.example.network;

import static com.example.network.Packets.listen;
import static com.example.network.Packets.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's own packets (keys and Codex buttons), each through its registered receiver. */
class PlayerPacketsTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;
    static PlayerData data;
    static List<LockOnSyncPacket> locks;
    static List<ExtraSlotsSyncPacket> slots;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        data = PlayerDataManager.get(player);
        // Registered once before any test runs, so no sync sent during a test is missed.
        locks = listen(LockOnSyncPacket.TYPE);
        slots = listen(ExtraSlotsSyncPacket.TYPE);
    }

    @Test
    void onlyALearnedSkillIsEquipped() {
        // HELL_HOLE was never learned, so the slot read below must stay empty.
        send(play, new EquipSkillPacket("HELL_HOLE", 0));
        assertEquals(null, data.getSkillForSlot(4, 0));
    }

    @Test
    void aLockDropsWhenTheTargetDies() {
        LivingEntity zombie = summon("minecraft:zombie", 0, 64, 6);
        play.run("/adventurer set level @s 5");
        send(play, new LockOnPacket(zombie.getId()));
        assertEquals(zombie.getId(), locks.get(locks.size() - 1).entityId());
        zombie.kill(player.level());
        play.run("tick");
        // After the zombie dies, one tick is enough for a lock of -1 to arrive.
        assertEquals(-1, locks.get(locks.size() - 1).entityId());
    }

    @Test
    void extraSlotsSyncWhenCapacityIsEquippedAndClicksMoveStacksToTheCursor() {
        play.run("/adventurer skill set @s tier1 INCREASED_CAPACITY");
        // Equipping the skill alone sends a sync with 18 extra slots.
        assertEquals(18, slots.get(slots.size() - 1).items().size());

        // The panel right of the inventory screen: its clicks go to the server as ExtraSlotsClickPacket.
        play.run("give minecraft:diamond 6", "key inventory");
        // Slot 36 of the inventory menu is the first hotbar slot, where the given diamonds land.
        // Clicking it lifts all 6 onto the cursor.
        play.clickSlot(36, false);
        String at = extraSlot(4);
        play.run("click " + at);
        assertEquals(6, data.extraSlots.getItem(4).getCount(), "a left click puts the cursor stack down");
        play.run("click " + at + " right");
        assertEquals(3, Minecraft.getInstance().player.containerMenu.getCarried().getCount(), "a right click picks up half");
        // The sync after the right click shows the 3 diamonds left in slot 4.
        assertEquals(3, slots.get(slots.size() - 1).items().get(4).getCount());
        play.run("click " + at);
        assertEquals(6, data.extraSlots.getItem(4).getCount());
        play.run("click " + at + " shift");
        assertTrue(data.extraSlots.getItem(4).isEmpty(), "a shift-click moves the stack into the inventory");
        assertTrue(player.getInventory().getItems().stream().anyMatch(s -> s.is(Items.DIAMOND) && s.getCount() == 6));
        // Closes the inventory so that later tests start with no screen open.
        play.run("key inventory");
    }

    /** The middle of extra slot {@code i}: a 3-column grid of 18-pixel slots, 4 in from a panel 4 right of the inventory's. */
    private static String extraSlot(int i) {
        var window = Minecraft.getInstance().getWindow();
        // Worked example at 480 wide: (480-176)/2 = 152, plus 176+4+4 gives 336, slot 4 is in
        // column 1 so add 18, then add 8 for the middle, giving 362.
        int x = (window.getGuiScaledWidth() - 176) / 2 + 176 + 4 + 4 + i % 3 * 18 + 8;
        // At 270 high: (270-166)/2 = 52, plus 4, slot 4 is in row 1 so add 18, then add 8, giving
        // 82.
        int y = (window.getGuiScaledHeight() - 166) / 2 + 4 + i / 3 * 18 + 8;
        return x + " " + y;
    }

    private static LivingEntity summon(String id, int x, int y, int z) {
        String out = play.run("summon " + id + " " + x + " " + y + " " + z);
        // Takes the last run of digits at the end of the command output as the entity id.
        int entityId = Integer.parseInt(out.replaceAll("(?s).*?(\\d+)\\s*$", "$1"));
        return (LivingEntity) player.level().getEntity(entityId);
    }
}
