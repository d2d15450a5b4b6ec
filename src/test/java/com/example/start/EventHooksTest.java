/*
 * Drives the event handlers the mod registers, using typed Play lines such as tp, look, use,
 * attack and tick together with direct calls like hurtServer and a spell cast. It then checks what
 * followed: blocked damage, mob health and targets, attribute modifiers and the data packets sent
 * to the client. All tests share the one player and level from start(). Most remove the mobs they
 * summoned or clear the skill they set, but state such as the husk, the skeleton and the level of
 * 7 stays in the world.
 */
package com.example.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.network.FirstSpellPacket;
import com.example.network.SyncPlayerDataPacket;
import com.example.spells.SpellRegistry;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The event hooks ExampleMod registers itself, each driven from the start. */
class EventHooksTest {
    /**
     * One temporary game folder for the whole class, given to Play in start().
     */
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        // Kept so that summon() and the damage sources are built against the player's own level.
        level = player.level();
    }

    /**
     * Coordinates are joined as doubles, for example "summon minecraft:zombie 0.5 64.0 -1.5". The
     * entity id is parsed from the text after " as ", and the entity is looked up in the shared
     * level and cast so that callers can read its health.
     */
    private static LivingEntity summon(String type, double x, double y, double z) {
        String out = play.run("summon " + type + " " + x + " " + y + " " + z);
        return (LivingEntity) level.getEntity(Integer.parseInt(out.replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    @Test
    void scytheBlocksWhileHeldUpAndSweepsTheConeInFront() {
        // Full health first, so the check after the blocked hit can compare against the maximum.
        player.setHealth(player.getMaxHealth());
        // Places the player, gives the scythe and starts using it, which raises it.
        play.run("tp 0.5 64 0.5", "give adventurermod:scythe", "use");
        assertTrue(player.isUsingItem());
        LivingEntity attacker = summon("minecraft:zombie", 0.5, 64, -1.5);
        // hurtServer returns false when the hit is blocked, and the health check below confirms no
        // damage got through.
        assertFalse(player.hurtServer(level, level.damageSources().mobAttack(attacker), 5f), "the raised scythe blocks");
        assertEquals(player.getMaxHealth(), player.getHealth());
        // A block ends the raised state, which is why the very next hit lands.
        assertFalse(player.isUsingItem(), "blocking lowers the scythe");
        assertTrue(player.hurtServer(level, level.damageSources().mobAttack(attacker), 5f), "the next hit lands");
        // Health is restored so that the rest of the test starts from full health again.
        player.setHealth(player.getMaxHealth());

        LivingEntity target = summon("minecraft:zombie", 0.5, 64, 2.5);
        // One block to the side of the target, at the same distance in front of the player.
        LivingEntity beside = summon("minecraft:zombie", 1.5, 64, 2.5);
        // Facing the target at z 2.5 puts the attacker at z -1.5 directly behind the player.
        play.run("look 0.5 65.6 2.5", "attack " + target.getId());
        assertTrue(beside.getHealth() < beside.getMaxHealth(), "the cone hits the mob beside the target");
        // The attacker was only ever the source of damage, so any loss of health here could only
        // come from the sweep.
        assertEquals(attacker.getMaxHealth(), attacker.getHealth(), "not the one behind");
        attacker.discard();
        target.discard();
        beside.discard();
    }

    @Test
    void portalManipulationRemovesTheLookedAtPortalOnUse() {
        // The skill goes into the Tier 2 slot, and the player faces +z toward the place the portal
        // will open.
        play.run("/adventurer skill set Player tier2 PORTAL_MANIPULATION", "tp 0.5 64 0.5", "look 0.5 64 6.5");
        // Sent as the client would send it; the server's reply shows up only after the tick on the
        // next line.
        ClientPlayNetworking.send(new FirstSpellPacket());
        assertTrue(play.run("tick 1").contains("Portal A opened"));
        assertTrue(play.run("look 0.5 65 6.5", "use 0 63 6").contains("Portal A removed."));
        // A second use on the same block finds no portal left, so no removal is reported.
        assertFalse(play.run("use 0 63 6").contains("removed"), "nothing left to remove");
        play.run("/adventurer skill clear Player tier2");
    }

    @Test
    void necromancerSpiritsFightWhatThePlayerAttacksOrIsHitBy() {
        play.run("tp 0.5 64 0.5");
        PlayerData data = PlayerDataManager.get(player);
        // Cast directly through the registry, with no packet or key press involved.
        SpellRegistry.get(Skill.NECROMANCER).cast(player, data);
        // Spirits are found by their entity tag, within 4 blocks of the player's block.
        List<Mob> spirits = level.getEntitiesOfClass(Mob.class, new AABB(player.blockPosition()).inflate(4),
                m -> m.entityTags().contains("adventurermod_spirit"));
        // Guards the allMatch checks below, which would pass trivially on an empty list.
        assertFalse(spirits.isEmpty());
        LivingEntity victim = summon("minecraft:husk", 3.5, 64, 0.5);
        play.run("attack " + victim.getId());
        assertTrue(spirits.stream().allMatch(s -> s.getTarget() == victim), "spirits go for what the player attacks");
        LivingEntity skeleton = summon("minecraft:skeleton", -3.5, 64, 0.5);
        // Any damage from the skeleton counts, even a single point, to switch the spirits' target
        // from the husk.
        player.hurtServer(level, level.damageSources().mobAttack(skeleton), 1f);
        assertTrue(spirits.stream().allMatch(s -> s.getTarget() == skeleton), "and for whoever hurts the player");
        spirits.forEach(Mob::discard);
    }

    @Test
    void fissureMiningBonusFollowsTheSkillAndDataIsSyncedEverySecond() {
        Identifier fissure = Identifier.fromNamespaceAndPath("adventurermod", "fissure_mining_efficiency");
        // The ten ticks give the handler time to add the modifier once the skill is set.
        play.run("/adventurer skill set Player tier3 FISSURE", "tick 10");
        assertTrue(player.getAttribute(Attributes.MINING_EFFICIENCY).hasModifier(fissure));
        play.run("/adventurer skill clear Player tier3", "tick 10");
        assertFalse(player.getAttribute(Attributes.MINING_EFFICIENCY).hasModifier(fissure));

        List<SyncPlayerDataPacket> synced = new ArrayList<>();
        // Each SyncPlayerDataPacket the server sends is added to the list from here on.
        ClientPlayNetworking.standin$observe(SyncPlayerDataPacket.TYPE, payload -> synced.add(payload));
        PlayerDataManager.get(player).level = 7; // changed without any command, so only the periodic sync sends it
        // Forty ticks cover two 20-tick periods, which is why at least two packets are expected.
        play.run("tick 40");
        assertTrue(synced.size() >= 2, "a sync every 20 ticks");
        // The default of -1 makes a missing "level" key fail the check instead of passing by
        // accident.
        assertEquals(7, synced.get(synced.size() - 1).data().getInt("level").orElse(-1));
    }
}
