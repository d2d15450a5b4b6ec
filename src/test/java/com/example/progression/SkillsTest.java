/*
 * Exercises the skill system on one shared player and the PlayerData fetched once in start, which
 * each test changes directly. Grimoire reads go through the Play commands and ticks. Equipping
 * goes through EquipSkillPacket sent as from the client. Passives are switched either with
 * SkillApplier or by setting a slot and letting ticks reapply it. Because all state is shared,
 * tests clear the skills, effects, level and entities they touch before ending, and some first
 * clear skills that another test may have left.
 */
package com.example.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.SkillApplier;
import com.example.network.EquipSkillPacket;
import java.nio.file.Path;
import java.util.EnumSet;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Grimoire rolls with pity and their animation, equipping slots A/B, passive skills, Wind Bless, Night/Sun Blessing. */
class SkillsTest {
    @TempDir
    static Path dir;
    static Play play;
    /**
     * Fetched once; tests write data's fields directly, and the mod's handlers see the changes on
     * the next tick or packet.
     */
    static ServerPlayer player;
    static PlayerData data;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        data = PlayerDataManager.get(player);
    }

    @Test
    void aGrimoireRollTeachesAndEquipsASkillOfItsTierAndPityGuaranteesANewOne() {
        // Emptying both the equipped tier-3 skill and the learned tier-3 set means any tier-3
        // skill found afterwards came from this read.
        data.setSkillTier3(null);
        data.unlockedTier3.clear();
        // 20 ticks: the roll animator takes a fresh look at the learned skills (the test has just unlearned some).
        String seen = play.run("tick 20", "give adventurermod:third_grimoire", "use", "tick 31");
        // Read after the 31 ticks that follow the use, by which time the rolled skill is equipped
        // and announced.
        Skill rolled = data.getSkillTier3();
        assertEquals(3, rolled.grimTier);
        assertEquals(EnumSet.of(rolled), data.unlockedTier3);
        // The announcement shows the skill's display name in bold between stars, and it is found
        // in the captured output.
        assertTrue(seen.contains("§l✦ " + rolled.displayName + " ✦"), seen);
        assertEquals(1, data.grimoiresUsed);

        // 29 reads without a new skill: the 30th only picks among the unlearned.
        for (Skill s : Skill.values()) if (s.grimTier == 1 && s != Skill.ARCHER) data.unlockSkill(s);
        // With every tier-1 skill but ARCHER learned and the counter one below
        // GRIMOIRE_PITY_THRESHOLD, this read is the pity read and ARCHER is its only pick.
        data.setPityCounter(1, PlayerData.GRIMOIRE_PITY_THRESHOLD - 1);
        play.run("give adventurermod:first_grimoire", "use");
        assertEquals(Skill.ARCHER, data.getSkillTier1());
        // A pity pick resets the tier-1 counter to zero.
        assertEquals(0, data.getPityCounter(1));
    }

    @Test
    void equippingUsesSlotAAndSlotBOnlyFromItsLevel() {
        data.unlockSkill(Skill.FIREBOLT);
        data.unlockSkill(Skill.WIND_FORCE);
        data.level = 9;
        // Index 0 is slot A and 1 is slot B. getSkillForSlot(2, …) reads the tier-2 slots where
        // both skills land.
        ClientPlayNetworking.send(new EquipSkillPacket("FIREBOLT", 0));
        ClientPlayNetworking.send(new EquipSkillPacket("WIND_FORCE", 1));
        assertEquals(Skill.FIREBOLT, data.getSkillForSlot(2, 0));
        assertEquals(null, data.getSkillForSlot(2, 1), "slot B opens at level 10");
        // At TIER2_SECOND_SLOT_LEVEL the same request for slot B now succeeds.
        data.level = PlayerData.TIER2_SECOND_SLOT_LEVEL;
        ClientPlayNetworking.send(new EquipSkillPacket("WIND_FORCE", 1));
        assertEquals(Skill.WIND_FORCE, data.getSkillForSlot(2, 1));
        // GRAVITATIONAL_PILLAR is never unlocked in this test, so the request is ignored and slot
        // A keeps FIREBOLT.
        ClientPlayNetworking.send(new EquipSkillPacket("GRAVITATIONAL_PILLAR", 0));
        assertEquals(Skill.FIREBOLT, data.getSkillForSlot(2, 0), "a skill not learned is not equipped");
        // Level is back at 0 so that the later tests' level-dependent values are unchanged.
        data.level = 0;
    }

    @Test
    void passiveSkillsActThroughAttributesAndEventsAndRemoveAllTakesThemOff() {
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double health = player.getAttributeValue(Attributes.MAX_HEALTH);
        data.setSkillTier1(Skill.SWIFT_FEET);
        data.setSkillTier5(Skill.ENHANCED_CONSTITUTION);
        SkillApplier.apply(player, data);
        // Swift Feet multiplies movement speed by 1.2, and Enhanced Constitution adds 8 to max
        // health.
        assertEquals(speed * 1.2, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(health + 8, player.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);

        // Protector (tier 5): 45% less damage taken.
        data.setSkillTier5(Skill.PROTECTOR);
        SkillApplier.apply(player, data);
        player.setHealth(20f);
        player.invulnerableTime = 0; // a fresh hit, past the hit immunity a zombie's hit in another test may have left
        player.hurtServer(player.level(), player.level().damageSources().magic(), 10f);
        // Trace: 10 damage × (1 − 0.45) = 5.5, so health goes from 20 to 14.5.
        assertEquals(20f - 5.5f, player.getHealth(), 1e-4);

        // removeAll runs before the slots are cleared and still brings both attributes back to the
        // values read at the start.
        SkillApplier.removeAll(player);
        data.setSkillTier1(null);
        data.setSkillTier5(null);
        assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(health, player.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
    }

    @Test
    void bloodlustsStrengthAfterAKillRaisesTheNextHit() {
        data.setSkillTier1(null); // no other skill changes the hits
        data.setSkillTier3(null);
        data.setSkillTier5(Skill.BLOODLUST);
        // target takes the measured hits. prey is later set to 1 health so that one punch kills it
        // and sets off Bloodlust.
        LivingEntity target = zombie(2), prey = zombie(-2);
        float health = target.getHealth();
        play.run("attack " + target.getId(), "tick 20");
        // punch is the damage of a hit without Bloodlust's Strength, the baseline for the check
        // below.
        float punch = health - target.getHealth();
        prey.setHealth(1f);
        play.run("attack " + prey.getId());
        assertTrue(prey.isRemoved(), "killed");
        health = target.getHealth();
        play.run("attack " + target.getId());
        // Trace: the hit after the kill takes punch + 3 from the target.
        assertEquals(punch + 3f, health - target.getHealth(), 1e-4, "Strength I adds 3");
        // Clearing Strength and the skill leaves later tests hitting with base damage.
        play.run("/effect clear @s minecraft:strength");
        data.setSkillTier5(null);
        target.discard();
    }

    @Test
    void swiftStrikersShortStrengthLeavesALongerStrongerOneInPlace() {
        data.setSkillTier1(Skill.SWIFT_STRIKER);
        data.setSkillTier5(null);
        LivingEntity target = zombie(2);
        play.run("attack " + target.getId());
        assertEquals(20, player.getEffect(MobEffects.STRENGTH).getDuration(), "a hit gives Strength I for a second");
        // After a second of ticks, a 10-second Strength II (200 ticks, amplifier 1) is given. The
        // next hit must not replace it with the short Strength I, and 25 more ticks pass.
        play.run("tick 20", "/effect give @s minecraft:strength 10 1", "attack " + target.getId(), "tick 25");
        MobEffectInstance strength = player.getEffect(MobEffects.STRENGTH);
        assertEquals(1, strength.getAmplifier(), "Strength II stays");
        // 200 − 25 = 175 shows that the long effect kept running from the moment it was given.
        assertEquals(200 - 25, strength.getDuration());
        play.run("/effect clear @s minecraft:strength");
        data.setSkillTier1(null);
        target.discard();
    }

    static LivingEntity zombie(double x) {
        // The regex keeps the number after " as " in the summon output, which is parsed as the
        // entity id.
        String id = play.run("summon minecraft:zombie " + x + " 64 0").replaceAll("(?s).* as (\\d+).*", "$1");
        return (LivingEntity) player.level().getEntity(Integer.parseInt(id));
    }

    @Test
    void windBlessChargesALeapOnTheGroundAndFloatsDownWhileSneakingInTheAir() {
        // Equips wind_bless through the admin command and puts the player on the ground at y 64,
        // with one tick to settle.
        play.run("/adventurer skill set Player tier1 wind_bless", "tp 0.5 64 0.5", "tick");
        // The first "key sneak" starts the charge and the second lets go after 60 ticks (3 s). The
        // 21 ticks after it are the leap.
        play.run("key sneak", "tick 60", "key sneak", "tick 21");
        assertTrue(player.getY() > 80, "a full 3 s charge, let go on the ground, leaps about 20 blocks up: " + player.position());
        // Sneaking again while high in the air, for 20 ticks.
        play.run("key sneak", "tick 20");
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING), "sneaking in the air");
        assertTrue(player.getDeltaMovement().y > -0.5, "it floats down (a plain fall would be past 1 a tick): " + player.getDeltaMovement());
        // Letting go of sneak and waiting 200 ticks lets the player land back at y 64.
        play.run("key sneak", "tick 200");
        assertEquals(64.0, player.getY(), 1e-9, "back on the ground");
        data.setSkillTier1(null);
    }

    @Test
    void nightBlessingCursesByDayAndBlessesByNightSunBlessingTheOpposite() {
        // Baseline attack damage before any tier-3 skill is set.
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        data.setSkillTier3(Skill.NIGHT_BLESSING);
        // The multiplier is applied by the tick updates, so 20 ticks pass after each slot change
        // before reading.
        play.run("tick 20");
        assertTrue(player.level().isBrightOutside());
        // Night Blessing by day gives 0.8 times the baseline.
        assertEquals(damage * 0.8, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        data.setSkillTier3(Skill.SUN_BLESSING);
        play.run("tick 20");
        // Sun Blessing by day gives 1.25 times the baseline.
        assertEquals(damage * 1.25, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        play.run("tick 13000");
        assertNotEquals(true, player.level().isBrightOutside());
        // 13,000 ticks later the world is no longer bright, and Sun Blessing turns to 0.8 times.
        assertEquals(damage * 0.8, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        data.setSkillTier3(null);
        play.run("tick 20");
        // With the tier-3 slot empty, the baseline returns after the next update.
        assertEquals(damage, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
    }
}
