/*
 * Sends each of the four spell packets and checks the chat reply, whose wording names the tier and
 * slot, to show that each packet reaches its own handler.
 */
package com.example.network;

import static com.example.network.Packets.send;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four spell keys' packets, each reaching the caster of its tier and slot. */
class SpellPacketsTest {
    @TempDir
    static Path dir;

    @Test
    void eachSpellPacketReachesTheCasterOfItsTierAndSlot() throws Exception {
        Play play = new Play(dir);
        // At the start the second Tier 2 slot is still locked.
        assertTrue(send(play, new FirstSpellPacketB()).contains("second Tier 2 spell slot unlocks at"));

        // At level 12 with no spells set, each packet gets the no-spell reply for its own tier and
        // slot.
        play.run("/adventurer set level @s 12");
        assertTrue(send(play, new FirstSpellPacket()).contains("You don't have a Tier 2 spell"));
        assertTrue(send(play, new FirstSpellPacketB()).contains("You don't have a second Tier 2 spell"));
        assertTrue(send(play, new SecondSpellPacket()).contains("You don't have a Tier 4 spell"));
        assertTrue(send(play, new SecondSpellPacketB()).contains("You don't have a second Tier 4 spell"));
    }
}
