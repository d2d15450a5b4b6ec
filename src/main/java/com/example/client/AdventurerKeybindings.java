/*
 * Registers eight key mappings under one shared category. At the end of each client tick, it turns
 * their queued presses into packets for the server. The spell and dash keys send on every press.
 * The two drake keys send only while the player is the controlling rider of a
 * NightstalkerDrakeEntity. The codex key closes the codex screen if it is open, and otherwise asks
 * the server to open it. The same tick handler polls the use key for players with Psychic in
 * either tier-2 slot, and rate-limits control packets through the lastPsychicClickMs timestamp.
 */
package com.example.client;

import com.example.PlayerData;
import com.example.Skill;
import com.example.entity.NightstalkerDrakeEntity;
import com.example.network.DashPacket;
import com.example.network.DrakeCycleMountedAttackPayload;
import com.example.network.DrakeMountedAttackPayload;
import com.example.network.FirstSpellPacket;
import com.example.network.FirstSpellPacketB;
import com.example.network.PsychicControlPacket;
import com.example.network.SecondSpellPacket;
import com.example.network.SecondSpellPacketB;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public class AdventurerKeybindings {

    // ── Single shared category for all mod keybinds ───────────────────────
    public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
        Identifier.fromNamespaceAndPath("adventurermod", "main")
    );

    // ── Keybind instances ─────────────────────────────────────────────────
    public static KeyMapping FIRST_SPELL_KEY;    // default T
    /**
     * Each key field stays null until register assigns it.
     */
    public static KeyMapping SECOND_SPELL_KEY;   // default Y
    public static KeyMapping FIRST_SPELL_KEY_B;  // default C
    public static KeyMapping SECOND_SPELL_KEY_B; // default V
    public static KeyMapping DASH_KEY;     // default R  — Dash
    public static KeyMapping CODEX_KEY;    // default H  — Adventurer Codex
    public static KeyMapping MOUNTED_ATTACK_KEY; // default G  — Drake attack while mounted
    public static KeyMapping CYCLE_MOUNTED_ATTACK_KEY; // default B — cycle the drake's mounted attack

    /**
     * Assigns every key field before registering the tick handler, so the handler can read them
     * without null checks.
     */
    public static void register() {
        FIRST_SPELL_KEY     = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.first_spell",      InputConstants.Type.KEYSYM, 84, CATEGORY)); // T
        SECOND_SPELL_KEY    = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.second_spell",     InputConstants.Type.KEYSYM, 89, CATEGORY)); // Y
        FIRST_SPELL_KEY_B   = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.first_spell_b",    InputConstants.Type.KEYSYM, 67, CATEGORY)); // C
        SECOND_SPELL_KEY_B  = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.second_spell_b",   InputConstants.Type.KEYSYM, 86, CATEGORY)); // V
        DASH_KEY            = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.dash",             InputConstants.Type.KEYSYM, 82, CATEGORY)); // R
        CODEX_KEY                = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.codex",                InputConstants.Type.KEYSYM, 72, CATEGORY)); // H
        MOUNTED_ATTACK_KEY       = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.mounted_attack",       InputConstants.Type.KEYSYM, 71, CATEGORY)); // G
        CYCLE_MOUNTED_ATTACK_KEY = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.cycle_mounted_attack", InputConstants.Type.KEYSYM, 66, CATEGORY)); // B

        // Runs after every client tick and does nothing when no player is loaded, for example
        // outside a world.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null) return;

            Entity vehicle = client.player.getVehicle();
            // Being a passenger is not enough: only the drake's controlling passenger counts as
            // riding.
            boolean riding = vehicle instanceof NightstalkerDrakeEntity drake
                    && drake.getControllingPassenger() == client.player;
            // Presses off the drake are dropped, not kept for the next ride.
            while (MOUNTED_ATTACK_KEY.consumeClick())
                if (riding) ClientPlayNetworking.send(new DrakeMountedAttackPayload());
            while (CYCLE_MOUNTED_ATTACK_KEY.consumeClick())
                if (riding) ClientPlayNetworking.send(new DrakeCycleMountedAttackPayload());

            // Each while loop drains every click queued since the last tick, so several presses
            // within one tick each send their own packet.
            while (FIRST_SPELL_KEY.consumeClick())
                ClientPlayNetworking.send(new FirstSpellPacket());

            while (SECOND_SPELL_KEY.consumeClick())
                ClientPlayNetworking.send(new SecondSpellPacket());

            while (FIRST_SPELL_KEY_B.consumeClick())
                ClientPlayNetworking.send(new FirstSpellPacketB());

            while (SECOND_SPELL_KEY_B.consumeClick())
                ClientPlayNetworking.send(new SecondSpellPacketB());

            // Encodes the dash direction as 0 forward, 1 back, 2 left and 3 right. Forward wins
            // over back, and left or right count only when held alone. With no movement keys held,
            // or with both left and right held, the value stays 0. For example, holding back and
            // left sends 1. The packet also carries the current yaw and pitch.
            while (DASH_KEY.consumeClick()) {
                LocalPlayer p = client.player;
                boolean fwd  = client.options.keyUp.isDown();
                boolean back = client.options.keyDown.isDown();
                boolean lft  = client.options.keyLeft.isDown();
                boolean rgt  = client.options.keyRight.isDown();
                byte dir = 0;
                if (fwd)             dir = 0;
                else if (back)       dir = 1;
                else if (lft && !rgt) dir = 2;
                else if (rgt && !lft) dir = 3;
                ClientPlayNetworking.send(new DashPacket(dir, p.getYRot(), p.getXRot()));
            }

            while (CODEX_KEY.consumeClick()) {
                // The codex key works as a toggle: it closes the codex locally, and opening it
                // goes through a server request.
                if (client.gui.screen() instanceof AdventurerCodexScreen) {
                    client.gui.setScreen(null);
                } else {
                    AdventurerCodexOpener.requestOpen();
                }
            }

            // Psychic Control: while right-click is held and no item is being used,
            // send a control packet at most once every 200 ms.
            PlayerData data = ClientPlayerData.get();
            // Checks both tier-2 slots directly, without consulting hasSecondSlot.
            boolean hasPsychic = data.getSkillTier2() == Skill.PSYCHIC
                              || data.getSkillTier2B() == Skill.PSYCHIC;
            if (hasPsychic) {
                boolean rmb = client.options.keyUse.isDown();
                // Holding use while an item is in use, such as eating or drawing a bow, sends
                // nothing.
                if (rmb && !client.player.isUsingItem()) {
                    long now = System.currentTimeMillis();
                    // Uses wall-clock milliseconds. If the last send was at 1000, then 1150 is
                    // skipped and 1200 sends. Since the field starts at 0, the first qualifying
                    // tick sends at once.
                    if (now - lastPsychicClickMs >= 200) {
                        lastPsychicClickMs = now;
                        boolean sneaking = client.player.isShiftKeyDown();
                        ClientPlayNetworking.send(new PsychicControlPacket(sneaking));
                    }
                }
            }
        });
    }

    /**
     * Persists across ticks, and is read and written only inside the tick handler above.
     */
    private static long lastPsychicClickMs = 0;
}
