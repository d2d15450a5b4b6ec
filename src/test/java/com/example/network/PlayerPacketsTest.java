package com.example.network;

import static com.example.network.Packets.listen;
import static com.example.network.Packets.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.entity.ModEntityTypes;
import com.example.entity.NightstalkerDrakeEntity;
import com.example.spells.PsychicSpell;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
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
    static List<CodexUnlockedPacket> codex;
    static List<SyncPlayerDataPacket> synced;
    static List<LockOnSyncPacket> locks;
    static List<ExtraSlotsSyncPacket> slots;
    static List<CarriedItemSyncPacket> carried;
    static List<ModHudTextPayload> hud;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        data = PlayerDataManager.get(player);
        codex = listen(CodexUnlockedPacket.TYPE);
        synced = listen(SyncPlayerDataPacket.TYPE);
        locks = listen(LockOnSyncPacket.TYPE);
        slots = listen(ExtraSlotsSyncPacket.TYPE);
        carried = listen(CarriedItemSyncPacket.TYPE);
        hud = listen(ModHudTextPayload.TYPE);
    }

    @Test
    void dashNeedsAgilityTierOneThenLaunchesThePlayer() {
        assertTrue(send(play, new DashPacket((byte) 0, 0f, 0f)).contains("You need Agility Tier I to dash!"));
        play.run("/adventurer set stat @s agility 600");
        player.setDeltaMovement(Vec3.ZERO);
        send(play, new DashPacket((byte) 3, 0f, 0f));
        assertTrue(player.getDeltaMovement().x < 0, "a right dash facing south moves toward -x");
    }

    @Test
    void openingTheCodexNeedsAmaranthPaperThenSendsDataAndOpens() {
        assertTrue(send(play, new OpenCodexPacket()).contains("Craft an Amaranth Paper"));
        assertTrue(codex.isEmpty());
        play.run("give adventurermod:amaranth_paper");
        synced.clear();
        send(play, new OpenCodexPacket());
        assertEquals(1, codex.size());
        assertEquals(data.level, synced.get(0).data().getInt("level").orElseThrow());
    }

    @Test
    void equipSkillPutsTheSkillInTheChosenSlot() {
        send(play, new EquipSkillPacket("HELL_HOLE", 0));
        assertEquals(null, data.getSkillForSlot(4, 0), "only a learned skill is equipped");
        data.unlockSkill(Skill.HELL_HOLE);
        data.unlockSkill(Skill.TEMPEST_SLASH);
        send(play, new EquipSkillPacket("HELL_HOLE", 0));
        assertEquals(Skill.HELL_HOLE, data.getSkillForSlot(4, 0));
        assertTrue(send(play, new EquipSkillPacket("TEMPEST_SLASH", 0)).contains("You can switch spells again in 2m"));
        assertEquals(Skill.HELL_HOLE, data.getSkillForSlot(4, 0));
    }

    @Test
    void applyGiftSpendsOnePointOnTheStat() {
        data.giftPoints = 0;
        assertTrue(send(play, new ApplyGiftPacket("DEFENCE")).contains("You have no Gifts to spend."));
        play.run("/adventurer add gift @s 1");
        synced.clear();
        assertTrue(send(play, new ApplyGiftPacket("DEFENCE")).contains("Gift applied to"));
        assertEquals(1, data.getGifts(PlayerData.GiftStat.DEFENCE));
        assertEquals(0, data.giftPoints);
        assertEquals(1, synced.size());
    }

    @Test
    void limiterStoresTheChosenPercentage() {
        send(play, new LimiterPacket("AGILITY", 40));
        assertEquals(0.4f, data.getLimiterFraction(PlayerData.LimiterStat.AGILITY), 1e-6);
    }

    @Test
    void lockOnNeedsLevelFiveAndDropsWhenTheTargetDies() {
        LivingEntity zombie = summon("minecraft:zombie", 0, 64, 6);
        assertTrue(send(play, new LockOnPacket(zombie.getId())).contains("Your eyes evolve at Adventurer Level 5"));
        assertEquals(-1, locks.get(locks.size() - 1).entityId());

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

    @Test
    void drakeKeysCycleAndStartTheMountedAttack() {
        NightstalkerDrakeEntity drake = ModEntityTypes.NIGHTSTALKER_DRAKE.create(player.level(), EntitySpawnReason.COMMAND);
        drake.setPos(3, 64, 3);
        player.level().addFreshEntity(drake);
        drake.tame(player);
        play.run("give minecraft:saddle", "use " + drake.getId(), "use " + drake.getId());
        assertEquals(drake, player.getVehicle());

        send(play, new DrakeCycleMountedAttackPayload());
        assertEquals("Mounted attack: Horn", hud.get(hud.size() - 1).text());
        send(play, new DrakeMountedAttackPayload());
        play.run("tick 15");
        send(play, new DrakeMountedAttackPayload());
        assertTrue(hud.get(hud.size() - 1).text().contains("Horn is recharging"), "the first attack ran");
        player.stopRiding();
    }

    private static LivingEntity summon(String id, int x, int y, int z) {
        String out = play.run("summon " + id + " " + x + " " + y + " " + z);
        int entityId = Integer.parseInt(out.replaceAll("(?s).*?(\\d+)\\s*$", "$1"));
        return (LivingEntity) player.level().getEntity(entityId);
    }
}
