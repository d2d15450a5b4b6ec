/*
 * Goes through every skill of grim tier 2 or 4 in one game and checks that each one has a spell
 * whose id is not shared with another. Each spell is equipped in slot a by the admin command, cast
 * at a villager 4 blocks east through the tier's first cast packet, and given 100 ticks. It must
 * show no refusal and leave some trace that it acted. Toggles and entities are cleared before the
 * next skill, and the run expects 41 distinct spells.
 */
package com.example.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.network.FirstSpellPacket;
import com.example.network.SecondSpellPacket;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SpellRegistry.bootstrap() gives every tier-2/4 skill a spell, and each one casts from its slot in the game. */
class EverySpellTest {
    @Test
    void everyTier2And4SkillHasASpellThatCastsFromItsSlot(@TempDir Path dir) throws Exception {
        Play play = new Play(dir);
        ServerPlayer player = play.game.player();
        PlayerData data = PlayerDataManager.get(player);
        Set<String> ids = new HashSet<>();
        for (Skill skill : Skill.values()) {
            // Only tiers 2 and 4 have cast slots; every other skill is skipped.
            if (skill.grimTier != 2 && skill.grimTier != 4) continue;
            Spell spell = SpellRegistry.get(skill);
            assertNotNull(spell, skill + " has no spell");
            // The spell id doubles as the cooldown key, so two skills with one id would block each
            // other.
            assertTrue(ids.add(spell.id()), "cooldown key shared: " + spell.id());

            // Puts the player at the origin facing a fresh villager 4 blocks east, so that aimed
            // spells have a target.
            play.run("/adventurer skill set Player tier" + skill.grimTier + " a " + skill.name().toLowerCase(),
                    "tp 0.5 64 0.5", "summon minecraft:villager 4.5 64 0.5", "look 4.5 65 0.5");
            // Set after the command, with enough mana for any cost so that a refusal is not down
            // to mana.
            data.mana = 1000;
            ClientPlayNetworking.send(skill.grimTier == 2 ? new FirstSpellPacket() : new SecondSpellPacket());
            String seen = play.run("tick 100");
            for (String refusal : new String[] {"[game] bad line", "isn't ready", "Not enough mana", "No spell implementation"}) {
                assertFalse(seen.contains(refusal), skill + ": " + seen);
            }
            // Any one sign counts: mana spent, a toggle on in slot 0, a running cooldown, or a
            // chat line.
            boolean acted = data.mana < 1000 || ActiveToggleTracker.isActive(player.getUUID(), skill, 0)
                    || SpellCooldownTracker.isOnCooldown(player.getUUID(), spell.id(), player.getServer().getTickCount())
                    || seen.contains("[chat]");
            assertTrue(acted, skill + " did nothing");
            // Clearing toggles and every other entity keeps one skill's effects out of the next
            // skill's check.
            ActiveToggleTracker.forceOff(player);
            for (Entity e : player.level().getAllEntities()) {
                if (e != player) e.discard();
            }
        }
        // 41 distinct ids, one for each tier-2 or tier-4 skill that passed.
        assertEquals(41, ids.size());
    }
}
