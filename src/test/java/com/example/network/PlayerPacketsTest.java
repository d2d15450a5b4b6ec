package com.example.network;

import static com.example.network.Packets.listen;
import static com.example.network.Packets.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.spells.PsychicSpell;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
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
    static List<CarriedItemSyncPacket> carried;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        data = PlayerDataManager.get(player);
        locks = listen(LockOnSyncPacket.TYPE);
        slots = listen(ExtraSlotsSyncPacket.TYPE);
        carried = listen(CarriedItemSyncPacket.TYPE);
    }

    @Test
    void onlyALearnedSkillIsEquipped() {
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
        assertEquals(-1, locks.get(locks.size() - 1).entityId());
    }

    @Test
    void psychicClicksPushAndPullTheHeldTarget() {
        play.run("/adventurer skill set @s tier2 PSYCHIC", "/adventurer mana replenish @s");
        summon("minecraft:zombie", 0, 64, 8);
        play.run("look 0 65 8");
        send(play, new FirstSpellPacket());
        double start = PsychicSpell.holdDistance.get(player.getUUID());
        send(play, new PsychicControlPacket(false));
        assertEquals(start + PsychicSpell.DISTANCE_STEP, PsychicSpell.holdDistance.get(player.getUUID()), 1e-9);
        send(play, new PsychicControlPacket(true));
        send(play, new PsychicControlPacket(true));
        assertEquals(start - PsychicSpell.DISTANCE_STEP, PsychicSpell.holdDistance.get(player.getUUID()), 1e-9);
    }

    @Test
    void extraSlotsSyncWhenCapacityIsEquippedAndClicksMoveStacksToTheCursor() {
        play.run("/adventurer skill set @s tier1 INCREASED_CAPACITY");
        assertEquals(18, slots.get(slots.size() - 1).items().size());

        data.extraSlots.setItem(4, new ItemStack(Items.DIAMOND, 6));
        send(play, new ExtraSlotsClickPacket(4, 1, false));
        assertEquals(3, carried.get(carried.size() - 1).item().getCount(), "a right click picks up half");
        assertEquals(3, slots.get(slots.size() - 1).items().get(4).getCount());
        send(play, new ExtraSlotsClickPacket(4, 0, false));
        assertTrue(carried.get(carried.size() - 1).item().isEmpty(), "a left click puts the cursor stack back");
        assertEquals(6, data.extraSlots.getItem(4).getCount());
    }

    private static LivingEntity summon(String id, int x, int y, int z) {
        String out = play.run("summon " + id + " " + x + " " + y + " " + z);
        int entityId = Integer.parseInt(out.replaceAll("(?s).*?(\\d+)\\s*$", "$1"));
        return (LivingEntity) player.level().getEntity(entityId);
    }
}
