package com.example.spells;

import com.example.PlayerData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Void: toggle spell that spawns a drifting void orb following the caster's gaze.
 * Primary action toggles the orb (mana drains while active).
 * Secondary action launches the orb forward in the look direction; it ends on terrain contact
 * or when the launch times out.
 *
 * Orb state (launch direction, caster tracking) lives in VoidScheduler.
 */
public class VoidSpell implements Spell {

    private static final float BASE_DAMAGE    = 0.6f;
    private static final float DAMAGE_PER_TIER = 0.17f;

    /** True if a launched orb ended during the current session. */
    private boolean launchExpiredThisSession = false;

    @Override public String  id()                       { return "void"; }
    @Override public int     manaCost()                  { return 75; }
    @Override public double  expReward()                 { return 34; }
    @Override public boolean isToggle()                  { return true; }
    @Override public boolean hasSecondaryAction()        { return true; }
    /** Cooldown does not start on activation. */
    @Override public boolean cooldownStartsOnActivation() { return false; }

    @Override public int toggleTickInterval()        { return 40; }
    @Override public int toggleManaCostPerInterval() { return 80; }

    /** 1400-tick cooldown on manual stop; 600-tick after a launched orb ends. */
    @Override
    public int cooldownTicks() {
        // 600 ticks when the session ended because a launched orb ended. 1400 ticks otherwise.
        return launchExpiredThisSession
                ? VoidScheduler.LAUNCH_COOLDOWN_TICKS
                : 1400;
    }

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        launchExpiredThisSession = false;
        int magicTier      = SpellApplier.getMagicTier(data);
        // For example, tier 3 gives 0.6 + 0.17 × 3 = 1.11 before staffBoost. It is applied on
        // every server tick the orb pulses.
        float damagePerTick = (float) SpellApplier.staffBoost(player, BASE_DAMAGE + DAMAGE_PER_TIER * magicTier);

        VoidScheduler.start(player, damagePerTick);

        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.PORTAL_AMBIENT, SoundSource.PLAYERS, 1.0f, 0.7f);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.HORSE_BREATHE,  SoundSource.PLAYERS, 2.0f, 0.6f);
        }
    }

    /** Secondary action: launch the orb forward in the look direction. */
    @Override
    public void onSecondaryAction(ServerPlayer player, PlayerData data) {
        VoidScheduler.launchForward(player);
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        // Apply shortened cooldown once the launched orb has ended
        if (VoidScheduler.consumeLaunchExpired(player.getUUID())) {
            launchExpiredThisSession = true;
            return false;
        }
        return VoidScheduler.isActive(player.getUUID());
    }

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        // Also clears any unconsumed launch flag for this caster.
        VoidScheduler.stop(player);

        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.6f, 1.2f);
        }
    }
}
