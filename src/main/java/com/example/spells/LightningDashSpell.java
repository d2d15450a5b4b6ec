package com.example.spells;

import com.example.PlayerData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Blitz-Dash: teleportiert den Spieler zum anvisierten Entity (und verletzt es)
 * oder, wenn keins getroffen wird, zum Endpunkt des Block-Raycasts.
 *
 * Bei einem anvisierten Ziel wird der Punkt kurz vor dem Ziel genommen,
 * so teleportiert man direkt vor das Ziel.
 */
public class LightningDashSpell implements Spell {

    private static final double BASE_DISTANCE = 30.0;
    private static final double DISTANCE_PER_TIER = 1.0;
    private static final double BASE_DAMAGE = 12.0;
    private static final double DAMAGE_PER_TIER = 0.5;
    // Stärkerer Rückstoß — Gegner werden horizontal deutlich weggeschubst,
    // dazu ein kleiner Y-Impuls.
    private static final double KNOCKBACK_STRENGTH = 1.2;
    private static final net.minecraft.world.phys.Vec3[] FLASH_DIRECTIONS = {
        new net.minecraft.world.phys.Vec3( 1.0, 0.5,  0.0).normalize(),
        new net.minecraft.world.phys.Vec3(-1.0, 0.5,  0.0).normalize(),
        new net.minecraft.world.phys.Vec3( 0.0, 0.5,  1.0).normalize(),
        new net.minecraft.world.phys.Vec3( 0.0, 0.5, -1.0).normalize(),
    };
    private static final double FLASH_DISTANCE = 1.2;
    private static final float FLASH_SCALE = 0.4f;
    /** 1 second invulnerability to lightning after a cast. */
    private static final int SELF_IMMUNITY_TICKS = 20;

    @Override public String id() { return "lightning_dash"; }
    @Override public int manaCost() { return 20; }
    /**
     * With no cooldown, only the 20-mana cost limits how often this is cast.
     */
    @Override public int cooldownTicks() { return 0; }
    @Override public double expReward() { return 10; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        // 1 s invulnerability to lightning after casting.
        LightningImmunity.grant(player, SELF_IMMUNITY_TICKS);
        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        // Captured before the teleport because the start-point flash is spawned afterwards.
        Vec3 startPos = player.position();
        int tier = SpellApplier.getMagicTier(data);
        // Example before staffBoost: tier 4 gives 30 + 4 × 1 = 34 blocks.
        double maxDist = SpellApplier.staffBoost(player, BASE_DISTANCE + tier * DISTANCE_PER_TIER);

        LivingEntity target = SpellRaycast.entityRaycast(player, maxDist);

        Vec3 destination;
        if (target != null && !PetFilter.isOwnedByCaster(target, player)) {
            // Stopp vor dem Ziel statt exakt drauf zu spawnen.
            Vec3 towardPlayer = eye.subtract(target.position()).normalize();
            // 1.5 blocks from the target's feet toward the caster's eye, so height shifts too. A
            // target 10 blocks away on level ground puts the destination about 0.24 above its
            // feet.
            destination = target.position().add(towardPlayer.scale(1.5));
            // Example before staffBoost: tier 4 gives 12 + 4 × 0.5 = 14 damage.
            double dealt = SpellApplier.staffBoost(player, BASE_DAMAGE + tier * DAMAGE_PER_TIER);
            target.hurtServer(level, SpellApplier.magicDamage(level, player), (float) dealt);
            // Langsamkeit V + Schwäche V — Gegner wird gleichzeitig stark verlangsamt
            // und geschwächt.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 4));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20, 4));
            // Stärkerer Rückstoß. Wir addieren zur existierenden Velocity,
            // plus kleinem Y-Impuls.
            net.minecraft.world.phys.Vec3 kb = target.position().subtract(eye).normalize();
            net.minecraft.world.phys.Vec3 base = target.getDeltaMovement();
            target.setDeltaMovement(
                base.x + kb.x * KNOCKBACK_STRENGTH,
                base.y + 0.1,
                base.z + kb.z * KNOCKBACK_STRENGTH);
            // Flags the entity so the new velocity is sent to clients.
            target.hurtMarked = true;
        } else {
            destination = SpellRaycast.blockRaycastEnd(player, maxDist);
        }

        // Bei Entity-Treffer folgt der Bogen dem Ziel, sonst Blitz bis zum
        // Dash-Endpunkt.
        if (target != null && !PetFilter.isOwnedByCaster(target, player)) {
            // Same test as the branch above, so a pet target gets the straight strike to the block
            // endpoint, which matches its destination.
            CustomLightning.trackingArc(level, player, target, 0.8f);
        } else {
            CustomLightning.strike(level, eye, destination, 0.8f);
        }

        player.teleportTo(level, destination.x, destination.y, destination.z,
                java.util.Set.of(), player.getYRot(), player.getXRot(), true);
        // Final-Explosion am Ziel-Punkt — eine kleine 4-Flash-Explosion
        // direkt beim Treffer (oder bei der Block-Endposition).
        spawnFlash(level, destination.add(0, 0.5, 0));

        // Trident-Sound für Entity-Treffer UND Block-Treffer.
        // Pitch 1.4 macht den Trizack höher und punktiger ("pew"-artig).
        level.playSound(null, player.blockPosition(),
            net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_3.value(),
            net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.4f);

        // 4 kleine Flash-Bolzen am Start-Punkt.
        spawnFlash(level, startPos.add(0, 1.0, 0));
    }

    /** 4 kurze, leicht nach oben geneigte Bolzen um den Mittel-Punkt — Energie-Stoß-Effekt. */
    private static void spawnFlash(ServerLevel level, Vec3 center) {
        for (net.minecraft.world.phys.Vec3 dir : FLASH_DIRECTIONS) {
            net.minecraft.world.phys.Vec3 end = center.add(dir.scale(FLASH_DISTANCE));
            CustomLightning.strikeSilent(level, center, end, FLASH_SCALE);
        }
    }

}
