/*
 * Presses each mod key through the Play console and checks its effect on the server. Spell keys
 * cast their slot's spell and held use steers a Psychic hold. Dash launches the player along its
 * look or backwards. The codex key toggles its screen. Lock-on keeps the view on a mob. The
 * mounted keys cycle and fire a ridden drake's attack. The class shares one game, player and
 * level. After each test, reset ends toggles and riding, removes every other entity, empties the
 * hand and waits 100 ticks. lockSyncs gathers the entity id of every LockOnSyncPacket the client
 * receives.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerDataManager;
import com.example.entity.NightstalkerDrakeEntity;
import com.example.network.LockOnSyncPacket;
import com.example.spells.ActiveToggleTracker;
import com.example.spells.PsychicSpell;
import com.example.spells.SpellCooldownTracker;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each key the mod registers, pressed with the console's {@code key} line, does its action on the server. */
class KeysTest {
    @TempDir static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;
    /**
     * Filled for the whole class by the observer registered in start; the lock-on test clears it
     * before it reads it.
     */
    static final List<Integer> lockSyncs = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        level = player.level();
        ClientPlayNetworking.standin$observe(LockOnSyncPacket.TYPE, p -> lockSyncs.add(p.entityId()));
    }

    @AfterEach
    void reset() {
        // Any toggle spell still running is ended so the next test starts with none active.
        ActiveToggleTracker.forceOff(player);
        player.stopRiding();
        // Every entity except the player is discarded, so one test's summons cannot be targeted or
        // hit in the next.
        for (Entity e : level.getAllEntities()) {
            if (e != player) e.discard();
        }
        // Giving air leaves the hand empty, which the codex test relies on.
        play.run("give minecraft:air", "tp 0.5 64 0.5", "tick 100"); // past the toggles' 5 s activation debounce
    }

    static Entity summon(String id, double x, double z) {
        String out = play.run("summon " + id + " " + x + " 64 " + z);
        // The reply is cut to the number after " as ", the new entity's id; (?s) lets .* cross
        // line breaks.
        return level.getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    static int cooldown(String key) {
        // Remaining ticks for a cooldown key at the server's current tick; 0 means ready. Slot B
        // casts use keys ending in _B, so the same spell in slot A keeps a separate cooldown.
        return SpellCooldownTracker.remaining(player.getUUID(), key, level.getServer().getTickCount());
    }

    @Test
    void spellKeysCastTheSpellOfTheirSlotAndHeldUseSteersThePsychicTarget() throws InterruptedException {
        // A different spell goes in each of the four slots, so each key's cast can be told apart
        // by its cooldown key.
        play.run("/adventurer set level Player 12", "/adventurer set stat Player magic 15000",
                "/adventurer skill set Player tier2 a psychic", "/adventurer skill set Player tier2 b gale_windforce",
                "/adventurer skill set Player tier4 a hell_hole", "/adventurer skill set Player tier4 b atomic_shadows",
                "/adventurer mana replenish Player", "tp 0.5 64 0.5");
        LivingEntity zombie = (LivingEntity) summon("minecraft:zombie", 6.5, 0.5);
        // The look aims one block above the zombie's feet so Psychic has it under the crosshair.
        play.run("look 6.5 65.5 0.5");
        int mana = PlayerDataManager.get(player).mana;

        play.run("key first_spell");
        assertEquals(zombie.getUUID(), PsychicSpell.controlled.get(player.getUUID()), "first spell: Psychic seizes the looked-at zombie");
        double held = PsychicSpell.holdDistance.get(player.getUUID());
        // While Psychic holds a mob, use pushes the hold out by exactly one DISTANCE_STEP.
        play.run("key use");
        assertEquals(held + PsychicSpell.DISTANCE_STEP, PsychicSpell.holdDistance.get(player.getUUID()), "use held pushes it away");
        Thread.sleep(200); // the client sends a control at most every 200 ms
        // Sneak is pressed, use is sent, then sneak is released; the pull brings the distance back
        // to its first value exactly.
        play.run("key sneak", "key use", "key sneak");
        assertEquals(held, PsychicSpell.holdDistance.get(player.getUUID()), "sneaking, it pulls it back");

        play.run("key first_spell_b");
        assertTrue(cooldown("gale_windforce_B") > 0, "first spell B: Gale Windforce from slot B");
        play.run("key second_spell");
        assertTrue(cooldown("hell_hole") > 0, "second spell: Hell Hole from tier 4 slot A");
        play.run("key second_spell_b");
        assertTrue(cooldown("atomic_shadows_B") > 0, "second spell B: Atomic Shadows from tier 4 slot B");
        // The four costs total 265, so a mana of 1000 before the casts must read 735 within 3
        // after them.
        assertEquals(mana - (30 + 15 + 70 + 150), PlayerDataManager.get(player).mana, 3, "each cast spent its mana (give or take regen and Psychic's upkeep)");
        // Slot A's Gale Windforce and Atomic Shadows were never cast, so their keys show no
        // cooldown; this proves slot B casts use their own keys.
        assertEquals(0, cooldown("gale_windforce"));
        assertEquals(0, cooldown("atomic_shadows"));
    }

    @Test
    void dashKeyLaunchesThePlayerWhereItLooksOnceAgilityAllowsIt() {
        // 65.62 is 64 plus the player's 1.62 eye height, so the look is level along +x.
        play.run("/adventurer set stat Player agility 0", "tp 0.5 64 0.5", "look 10.5 65.62 0.5");
        // With zero agility the dash is refused with this message.
        assertTrue(play.run("key dash").contains("You need Agility Tier I to dash!"));
        play.run("/adventurer set stat Player agility 600", "tp 0.5 64 0.5");
        play.run("key dash");
        Vec3 motion = player.getDeltaMovement();
        // More than 0.4 of motion on x and almost none on z show that the launch follows the look.
        assertTrue(motion.x > 0.4 && Math.abs(motion.z) < 0.01, "launched along +x, where it looks: " + motion);
        play.run("tick 10");
        assertTrue(player.getX() > 1.3, "and carried forward: " + player.position());

        PlayerDataManager.get(player).lastDashTimeMs = 0; // its 2 s cooldown is over
        // Back is pressed and released around the dash, the same pattern as sneak, and the ticks
        // let the motion play out.
        play.run("tp 0.5 64 0.5", "key back", "key dash", "key back", "tick 10");
        // Ending below 0.1 from a start of 0.5 means the dash went toward -x, opposite the look,
        // with z unchanged.
        assertTrue(player.getX() < 0.1, "with back held, the dash goes back: " + player.position());
        assertEquals(0.5, player.getZ(), 0.01);
    }

    @Test
    void codexKeyOpensTheCodexWithAmaranthPaperAndClosesIt() {
        Minecraft mc = Minecraft.getInstance();
        play.run("give minecraft:air");
        // With an empty hand the key only answers with a hint and opens nothing.
        assertTrue(play.run("key codex").contains("Craft an Amaranth Paper"));
        assertNull(mc.gui.screen());
        play.run("give adventurermod:amaranth_paper", "key codex");
        assertInstanceOf(AdventurerCodexScreen.class, mc.gui.screen());
        assertTrue(play.run("screen").contains("Level ["));
        play.run("key codex");
        assertNull(mc.gui.screen(), "the codex key closes it again");
        assertEquals("[screen] none", play.run("screen").trim());
    }

    @Test
    void lockOnKeyLocksTheLookedAtMobFromLevelFiveAndTheViewFollowsIt() {
        play.run("/adventurer set level Player 0", "tp 0.5 64 0.5"); // a level-0 player's zombie: no spell to cast
        Entity zombie = summon("minecraft:zombie", 0.5, -7.5);
        // Level 4 is one short of the level the refusal names.
        play.run("/adventurer set level Player 4", "look 0.5 65.5 -7.5");
        assertTrue(play.run("key lock_on").contains("Your eyes evolve at Adventurer Level 5"));

        play.run("/adventurer set level Player 5");
        // Cleared so that only this test's syncs are compared.
        lockSyncs.clear();
        play.run("key lock_on");
        assertEquals(List.of(zombie.getId()), lockSyncs, "the server keeps the lock and tells the client");
        // Turning to +x and ticking gives the lock the chance to turn the view back.
        play.run("look 10.5 65.5 0.5", "tick");
        // Minecraft yaw is atan2(-dx, dz) in degrees; for the zombie straight along -z this is
        // 180.
        double toZombie = Math.toDegrees(Math.atan2(-(zombie.getX() - player.getX()), zombie.getZ() - player.getZ()));
        // IEEEremainder maps the yaw difference into [-180, 180], so 180 and -180 count as equal
        // within 1 degree.
        assertEquals(0, Math.IEEEremainder(player.getYRot() - toZombie, 360), 1, "the view turns back to the locked zombie");

        play.run("key lock_on");
        // -1 is the id a sync carries once no mob is locked.
        assertEquals(-1, lockSyncs.get(lockSyncs.size() - 1), "pressed again, the lock is released");
        play.run("look 10.5 65.5 0.5", "tick");
        // Looking at x 10.5 from x 0.5 gives yaw atan2(-10, 0) = -90, which stays now that nothing
        // turns the view.
        assertEquals(-90f, player.getYRot(), 1f, "the view stays where the player turned");
    }

    @Test
    void mountedAttackKeysCycleAndFireTheRiddenDrakesAttack() {
        play.run("tp 0.5 64 0.5");
        NightstalkerDrakeEntity drake = (NightstalkerDrakeEntity) summon("adventurermod:nightstalker_drake", 3, 0);
        // Porkchops are fed one at a time until the drake is tame, with at most 60 tries.
        for (int i = 0; i < 60 && !drake.isTame(); i++) {
            play.run("give minecraft:porkchop", "use " + drake.getId());
        }
        // The saddle is put on, then the hand is emptied before the player mounts.
        play.run("give minecraft:saddle", "use " + drake.getId(), "give minecraft:air");
        String notRiding = play.run("key cycle_mounted_attack", "hud");
        // Not riding, the key changes nothing the HUD shows: there is no mounted attack line.
        assertFalse(notRiding.contains("Mounted attack:"), "off the drake the keys do nothing");

        play.run("use " + drake.getId());
        assertSame(drake, player.getVehicle());
        // Starting from Bite, two presses go to Horn and then Ground Slam, so the earlier press
        // off the drake was not counted.
        assertTrue(play.run("key cycle_mounted_attack", "key cycle_mounted_attack", "hud").contains("Mounted attack: Ground Slam"),
                "two presses on the drake: Bite, Horn, Ground Slam (a press off the drake is not kept)");
        // The victim stands 4 blocks along +x from the drake.
        LivingEntity victim = (LivingEntity) summon("minecraft:zombie", drake.getX() + 4, drake.getZ());
        float before = victim.getHealth();
        // 17 ticks give the slam time to land.
        play.run("key mounted_attack", "tick 17");
        assertTrue(victim.getHealth() < before, "the slam hits the zombie beside the drake");
    }
}
