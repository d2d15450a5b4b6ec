/*
 * Casts tier-2 and tier-4 spells in one shared game, as the spell keys would, by sending the
 * slot's cast packet. The tests then read mana, cooldown keys, toggles, entity health and
 * position, and chat. Each test equips skills through the admin command, sets mana after equipping
 * and casts. The reset after each test turns toggles off, clears the tier-1 skill and fist
 * mastery, removes every entity but the player, puts the player back at the origin, waits 100
 * ticks and heals it. Helpers summon through the console and look up the new entity by the id
 * printed back.
 */
package com.example.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.network.FirstSpellPacket;
import com.example.network.FirstSpellPacketB;
import com.example.network.SecondSpellPacket;
import com.example.network.SecondSpellPacketB;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Casting tier-2/4 spells from their slots as the spell keys do (the cast packets), in the running game. */
class SpellCastingTest {
    @TempDir
    static Path dir;
    /**
     * Shared by every test; the reset after each test is what keeps them apart.
     */
    static Play play;
    static ServerPlayer player;
    static PlayerData data;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        data = PlayerDataManager.get(player);
        // Set once for the whole class, so every test casts at level 12.
        play.run("/adventurer set level Player 12");
    }

    @AfterEach
    void reset() {
        // Done before entities are removed and ticks run, so that no toggle keeps draining or
        // acting into the next test.
        ActiveToggleTracker.forceOff(player);
        // Undoes the tier-1 skill and the fist mastery set by the melee test.
        play.run("/adventurer skill clear Player tier1", "/adventurer mastery set Player fist 0");
        for (Entity e : player.level().getAllEntities()) {
            if (e != player) e.discard();
        }
        play.run("tp 0.5 64 0.5", "tick 100"); // past the toggles' 5 s activation debounce
        player.setHealth(player.getMaxHealth());
    }

    /** Equips {@code skill} in slot a/b of its tier through the admin command. */
    static String equip(Skill skill, String slot) {
        return play.run("/adventurer skill set Player tier" + skill.grimTier + " " + slot + " " + skill.name().toLowerCase());
    }

    /** Presses the cast key of tier 2/4, slot 0/1: the client sends the packet, the server casts. */
    static void cast(int tier, int slot) {
        // Slot 0 sends the first packet of the tier and slot 1 its B variant; for example cast(4,
        // 1) sends SecondSpellPacketB.
        ClientPlayNetworking.send(tier == 2 ? (slot == 0 ? new FirstSpellPacket() : new FirstSpellPacketB())
                : (slot == 0 ? new SecondSpellPacket() : new SecondSpellPacketB()));
    }

    static LivingEntity summon(String type, double x, double z) {
        return (LivingEntity) summonAt(type, x, 64, z);
    }

    static Entity summonAt(String type, double x, double y, double z) {
        String out = play.run("summon " + type + " " + x + " " + y + " " + z);
        // Takes the number after "summoned <type> as" in the console reply as the entity id.
        return player.level().getEntity(Integer.parseInt(out.replaceAll("(?s).*summoned \\S+ as (\\d+).*", "$1")));
    }

    /** What the player saw since the last line. */
    static String chat() {
        return play.run("tick 0");
    }

    static int cooldown(String key) {
        // Remaining cooldown ticks under the key, 0 when none is running.
        return SpellCooldownTracker.remaining(player.getUUID(), key, player.getServer().getTickCount());
    }

    @Test
    void castsFromSlotsSpendManaStartTheirOwnCooldownAwardXpAndHit() {
        equip(Skill.GALE_WINDFORCE, "a");
        LivingEntity villager = summon("minecraft:villager", 3.5, 0.5);
        play.run("look 3.5 65 0.5");
        int xp = data.magicXp;
        data.mana = 1000; // equipping recomputes the pool; set it after
        cast(2, 0);
        // 1000 - 985 = 15 mana for the cast.
        assertEquals(985, data.mana);
        // Slot a uses the bare spell id as its key, and slot b's key stays free.
        assertEquals(300, cooldown("gale_windforce"));
        assertEquals(0, cooldown("gale_windforce_B"));
        assertTrue(data.magicXp > xp, "magic XP awarded");
        assertTrue(villager.getHealth() < 20f, "the wind hits");

        cast(2, 0);
        assertTrue(chat().contains("Gale Windforce is on cooldown"));
        assertEquals(985, data.mana, "a refused cast costs nothing");

        // Tier 4, slot B: cooldown under id + "_B"; Atomic Shadows implodes now and explodes 20 ticks later.
        equip(Skill.ATOMIC_SHADOWS, "b");
        LivingEntity near = summon("minecraft:villager", 2.5, 0.5);
        LivingEntity far = summon("minecraft:villager", 10.5, 0.5);
        data.mana = 1000;
        cast(4, 1);
        // 1000 - 850 = 150 mana for Atomic Shadows.
        assertEquals(850, data.mana);
        // Slot b's cooldown sits under the _B key, and the bare id stays free.
        assertEquals(1200, cooldown("atomic_shadows_B"));
        assertEquals(0, cooldown("atomic_shadows"));
        assertTrue(near.getHealth() < 20f, "implosion within 6 blocks");
        // The far villager, 10 blocks out, is untouched after 19 ticks and hit on the 20th.
        play.run("tick 19");
        assertEquals(20f, far.getHealth(), "no explosion yet");
        play.run("tick 1");
        assertTrue(far.getHealth() < 20f, "explosion within 14 blocks");

        // Not enough mana: refused with its message, nothing happens.
        equip(Skill.SHADOW_WARP, "b");
        data.mana = 5;
        play.run("look 10.5 65 0.5");
        // Shadow Warp is a tier-2 skill, so slot b of tier 2 casts it.
        cast(2, 1);
        assertTrue(chat().contains("Not enough mana for"));
        // The player has not moved and no cooldown started, so the refused warp did nothing.
        assertEquals(0.5, player.getX(), 1e-9);
        assertEquals(0, cooldown("shadow_warp_B"));

        // Cast at a ceiling, the warp leaves the player's head below it.
        play.run("setblock 0 67 3 minecraft:stone", "look 0.5 67 3.5");
        data.mana = 1000;
        cast(2, 1);
        // The stone is at y 67 and the player lands at 65.
        assertEquals(65.0, player.getY(), 1e-9, "two blocks below the ceiling's block");
        // Removed so that no later test meets the ceiling.
        play.run("setblock 0 67 3 minecraft:air");
    }

    @Test
    void windForcePushesWhatIsAroundAwayAlongTheLook() {
        equip(Skill.WIND_FORCE, "a");
        LivingEntity zombie = summon("minecraft:zombie", 6.5, 0.5); // out of the damage ring, in the push ring
        play.run("look 6.5 65 0.5");
        data.mana = data.maxMana;
        cast(2, 0);
        play.run("tick 5");
        // The zombie started 6 blocks east, so it moved more than 9 blocks east in 5 ticks, along
        // the look.
        assertTrue(zombie.getX() > 15, "blown away: " + zombie.position());
        // Z stays within half a block of 0.5: the push follows the look and does not drift
        // sideways.
        assertEquals(0.5, zombie.getZ(), 0.5);
    }

    @Test
    void togglesTickDrainManaAndSwitchOffWhenManaRunsOut() {
        equip(Skill.TEMPEST_SLASH, "a");
        LivingEntity villager = summon("minecraft:villager", 3.5, 0.5);
        data.mana = data.maxMana; // above the pool, mana is cut back to it
        cast(4, 0);
        assertTrue(ActiveToggleTracker.isActive(player.getUUID(), Skill.TEMPEST_SLASH, 0));
        // 20 mana to switch on.
        assertEquals(data.maxMana - 20, data.mana);
        play.run("tick 20");
        // 6 more after 20 ticks, 26 in all.
        assertEquals(data.maxMana - 26, data.mana, "6 mana per 20 ticks");
        assertTrue(villager.getHealth() < 20f, "slashes within 6 blocks");
        data.mana = 4; // below the 6 per 20 ticks, even with a regen tick between
        play.run("tick 20");
        assertFalse(ActiveToggleTracker.isActive(player.getUUID(), Skill.TEMPEST_SLASH, 0), "out of mana: off");

        // Ariel: buffs while on, gone when cast again.
        equip(Skill.ARIEL, "b");
        // Taken before the toggle so the boost can be compared with it and its removal checked.
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        data.mana = data.maxMana;
        cast(2, 1);
        // On, Ariel gives 20% more movement speed.
        assertEquals(speed * 1.2, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // The full cooldown shows right after the cast, so Ariel's cooldown starts on activation,
        // unlike Blitz below.
        assertEquals(SpellRegistry.get(Skill.ARIEL).cooldownTicks(), cooldown("ariel_B"));
        // The second cast of the same slot switches it off and restores the base speed.
        cast(2, 1);
        assertFalse(ActiveToggleTracker.isActive(player.getUUID(), Skill.ARIEL, 1));
        assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        // Blitz: a timed toggle that ends by itself; its cooldown starts when it ends.
        equip(Skill.BLITZ, "b");
        data.mana = 1000;
        cast(4, 1);
        assertTrue(ActiveToggleTracker.isActive(player.getUUID(), Skill.BLITZ, 1));
        // No cooldown while the timed toggle runs.
        assertEquals(0, cooldown("blitz_B"));
        // 200 ticks is long enough for Blitz to run out by itself.
        play.run("tick 200");
        assertFalse(ActiveToggleTracker.isActive(player.getUUID(), Skill.BLITZ, 1));
        assertTrue(cooldown("blitz_B") > 0);
        // The invisibility it grants is gone once it has ended.
        assertFalse(player.hasEffect(MobEffects.INVISIBILITY));
    }

    @Test
    void fireboltsSecondHitLandsOneSecondLater() {
        equip(Skill.FIREBOLT, "a");
        equip(Skill.SOUL_FIREBOLT, "b");
        LivingEntity villager = summon("minecraft:villager", 5.5, 0.5);
        play.run("look 5.5 65 0.5");
        data.mana = data.maxMana;
        data.magicXp = 0; // Magic Tier 0: the bolts hit for 4 and 5, their delayed hits for 1
        cast(2, 0);
        cast(2, 1);
        // The bolts are cast in the same tick: 4 damage, then 5 of which only the 1 above the
        // first counts, 5 in all, leaving 15.
        assertEquals(15f, villager.getHealth(), "in the same tick the second bolt deals only what exceeds the first");
        play.run("tick 19");
        // Nothing more in the 19 ticks before the delayed hits.
        assertEquals(15f, villager.getHealth());
        play.run("tick 1");
        // 15 - 1 - 1 = 13.
        assertEquals(13f, villager.getHealth(), "both delayed armor-piercing hits land in one tick, each clearing the hit immunity");
    }

    @Test
    void meleeHitsReachArgonautPsychicAndTheCloak() {
        // The melee hooks read slot A (ArgonautSpell.isCharged, LightningCloakSpell.isActive).
        equip(Skill.ARGONAUT, "a");
        data.mana = data.maxMana;
        cast(4, 0);
        // Casting Argonaut only charges the next melee hit.
        assertTrue(ArgonautSpell.isCharged(player));
        LivingEntity struck = summon("minecraft:villager", 1.5, 1.5);
        play.run("attack " + struck.getId());
        // At most 20 - 14 - 1 = 5 health left after the charged punch.
        assertTrue(struck.getHealth() <= 20f - 14f - 1f, "Hero Strike adds 14+ to the 1-damage punch");
        assertFalse(ArgonautSpell.isCharged(player), "the charge is spent");

        equip(Skill.PSYCHIC, "a");
        LivingEntity held = summon("minecraft:villager", 4.5, 0.5);
        play.run("look 4.5 65 0.5");
        data.mana = data.maxMana;
        cast(2, 0);
        // Psychic records the held entity under the caster's id.
        assertEquals(held.getUUID(), PsychicSpell.controlled.get(player.getUUID()));
        // Rooted while holding: jump strength is 0.
        assertEquals(0.0, player.getAttributeValue(Attributes.JUMP_STRENGTH), "the caster is rooted: no jumping");
        play.run("attack " + held.getId());
        assertTrue(held.getDeltaMovement().x > 1.0, "a punch throws the held entity along the look");
        // 0.42 is the default jump strength, back once the held entity is thrown.
        assertEquals(0.42, player.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9, "and can jump again once it is thrown");

        play.run("tick 100");
        equip(Skill.LIGHTNING_CLOAK, "a");
        data.mana = data.maxMana;
        cast(4, 0);
        // Summoned after the cloak is on, then punched to check the on-hit effect.
        LivingEntity shocked = summon("minecraft:villager", -1.5, 0.5);
        play.run("attack " + shocked.getId());
        assertTrue(shocked.hasEffect(MobEffects.SLOWNESS), "the cloak's on-hit arc");
    }

    /** A villager with 100 health, so that the punches of a levelled player (10+ attack damage) don't kill it. */
    static LivingEntity sturdy(double x, double z) {
        LivingEntity villager = summon("minecraft:villager", x, z);
        // The maximum is raised before setting health, since health is capped at the maximum.
        villager.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        villager.setHealth(100f);
        return villager;
    }

    @Test
    void onlyAMeleeHitTakesTheMeleeSkillsAndTheMasteryBonusHitLeavesThemToIt() {
        // Drain Punch: an empty-handed punch deals +3 and gives 3 mana and Strength XP; a Wind Force hit is no punch.
        play.run("/adventurer skill set Player tier1 drain_punch", "give minecraft:air");
        equip(Skill.WIND_FORCE, "a");
        LivingEntity villager = sturdy(3.5, 0.5);
        // 100 mana covers Wind Force, and any mana a punch gave back would show as more than 100
        // minus the cost.
        data.mana = 100;
        int strength = data.strengthXp;
        cast(2, 0);
        assertTrue(villager.getHealth() < 100f, "the wind hits");
        // Only the spell's cost is taken and nothing comes back, because the wind hit is not a
        // punch.
        assertEquals(100 - SpellRegistry.get(Skill.WIND_FORCE).manaCost(), data.mana, "no mana back");
        assertEquals(strength, data.strengthXp, "no Strength XP");

        // The punch trains as much Strength at fist mastery 10 as at 0: the mastery's bonus hit takes no skill bonus.
        play.run("tick 20", "attack " + villager.getId());
        // Strength XP from one punch with fist mastery 0, the baseline for the mastery-10 punch.
        int atZero = data.strengthXp - strength;
        assertTrue(atZero > 0);
        play.run("tick 20", "/adventurer mastery set Player fist 10");
        strength = data.strengthXp;
        float health = villager.getHealth();
        float attack = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        play.run("attack " + villager.getId());
        assertEquals(atZero, data.strengthXp - strength);
        // With attack 10: 10 × 0.2 = 2 from the bonus hit plus 10 + 3 from the punch, 15 health
        // lost.
        assertEquals(health - attack * 0.2f - (attack + 3f), villager.getHealth(), 1e-3, "a 2%-a-level bonus hit, then the punch with its +3");
    }

    @Test
    void theFieryCloakTradesDamageAndSetsAttackersAndTargetsAlight() {
        play.run("give minecraft:air");
        LivingEntity plain = sturdy(1.5, 0.5);
        LivingEntity zombie = summon("minecraft:zombie", -1.5, 0.5);
        play.run("attack " + plain.getId());
        // Damage of a plain punch before the cloak, the baseline for the cloaked punch.
        float punch = 100f - plain.getHealth();
        player.hurtServer(player.level(), player.damageSources().mobAttack(zombie), 10f);
        // Health lost to a 10-damage zombie hit without the cloak, the baseline for the cloaked
        // hit.
        float taken = player.getMaxHealth() - player.getHealth();

        equip(Skill.FIERY_CLOAK, "a");
        data.mana = data.maxMana;
        cast(4, 0);
        LivingEntity target = sturdy(1.5, -1.5);
        play.run("attack " + target.getId());
        // With a 10-damage punch: (10 + 2) × 1.2 = 14.4.
        assertEquals((punch + 2f) * 1.2f, 100f - target.getHealth(), 1e-3, "+2, then +20%");
        assertTrue(target.isOnFire());
        player.setHealth(player.getMaxHealth());
        // Clears the hurt immunity left by the earlier zombie hit, so the second hit counts in
        // full and compares with the first.
        player.invulnerableTime = 0;
        player.hurtServer(player.level(), player.damageSources().mobAttack(zombie), 10f);
        // With 10 health lost before, 8 now.
        assertEquals(taken * 0.8f, player.getMaxHealth() - player.getHealth(), 1e-3, "20% less");
        assertTrue(zombie.isOnFire(), "the attacker burns");
    }

    @Test
    void serverTickSchedulersRunTheirSpells() {
        // Fiery Cloak: its scheduler ignites projectiles within 10 blocks; the burn scheduler removes those within 5.
        equip(Skill.FIERY_CLOAK, "a");
        data.mana = data.maxMana;
        cast(4, 0);
        // Arrows 8 blocks east and 2 blocks east, plus one 2 blocks west that is made the player's
        // own.
        Entity far = summonAt("minecraft:arrow", 8.5, 65, 0.5);
        Entity near = summonAt("minecraft:arrow", 2.5, 65, 0.5);
        Entity own = summonAt("minecraft:arrow", -1.5, 65, 0.5);
        ((Projectile) own).setOwner(player);
        // Without gravity the arrows hold their distances from the player for the 40 ticks.
        far.setNoGravity(true);
        near.setNoGravity(true);
        own.setNoGravity(true);
        play.run("tick 40"); // each tick a projectile within 5 blocks burns with a 1-in-3 chance
        assertTrue(near.isRemoved(), "burnt within 5 blocks");
        assertFalse(own.isRemoved(), "the player's own arrow is spared");
        assertFalse(far.isRemoved());
        assertTrue(far.getRemainingFireTicks() > 0, "set alight within 10 blocks");
        // A second cast of the cloak's slot, as with Ariel, before Hell Hole is equipped.
        cast(4, 0);

        // Hell Hole: the column hurts what stands in it on later ticks.
        equip(Skill.HELL_HOLE, "b");
        LivingEntity victim = summon("minecraft:villager", 4.5, 0.5);
        // Aimed at the ground under the victim, 4 blocks east.
        play.run("look 4.5 64 0.5");
        data.mana = 1000;
        cast(4, 1);
        // No damage in the cast tick itself; the harm comes from later pulses.
        assertEquals(20f, victim.getHealth());
        play.run("tick 20");
        assertTrue(victim.getHealth() < 20f, "the hole's pulses");

        // Void: the rift pulls entities toward it.
        equip(Skill.VOID_SPELL, "a");
        // The villager stands 6 blocks south (z 6.5) and the player looks north toward z -5, so
        // the rift is on the far side of the player.
        LivingEntity pulled = summon("minecraft:villager", 0.5, 6.5);
        play.run("look 0.5 65 -5");
        data.mana = data.maxMana;
        cast(4, 0);
        play.run("tick 10");
        // Below z 5.5 means the villager moved at least a block toward the rift.
        assertTrue(pulled.getZ() < 5.5, "pulled toward the rift: " + pulled.position());
    }
}
