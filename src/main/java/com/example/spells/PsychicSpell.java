package com.example.spells;

import com.example.PlayerData;
import com.example.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Psychic — toggle spell that levitates a target to a suspended position in front
 * of the player and keeps it there. The caster is held in place with Slowness and
 * zero jump strength while the link is active.
 *
 * Suspension distance: BASE_DISTANCE + magicTier * DISTANCE_PER_TIER blocks.
 * The float point is computed as player eye position + look vector * distance,
 * so aiming up/down/left/right moves the suspended point accordingly.
 *
 * Mana cost and cooldown are declared here. Managed by ActiveToggleTracker.
 */
public class PsychicSpell implements Spell {

    /**
     * Every Psychic particle burst shares this; the final 1.0f is the particle scale.
     */
    private static final net.minecraft.core.particles.DustColorTransitionOptions GREEN_TRANSITION =
            new net.minecraft.core.particles.DustColorTransitionOptions(0xFF00FF00, 0xFF33FF66, 1.0f);

    // Maps player UUID → currently controlled target UUID.
    public static final java.util.Map<java.util.UUID, java.util.UUID> controlled = new java.util.HashMap<>();
    // Maps player UUID → current suspended distance.
    public static final java.util.Map<java.util.UUID, Double> holdDistance = new java.util.HashMap<>();
    // Players who just threw their target — onToggleOff keeps the target's velocity for them.
    public static final java.util.Set<java.util.UUID> throwing = new java.util.HashSet<>();

    public static final double BASE_DISTANCE   = 8.0;
    public static final double MIN_DISTANCE    = 3.0;
    /**
     * Bounds the initial target raycast. A held link breaks beyond 1.25 times this, i.e. 100
     * blocks.
     */
    public static final double MAX_DISTANCE    = 80.0;
    public static final double DISTANCE_STEP   = 2.5;
    /**
     * Example: tier 3 gives 8 + 3 * 1 = 11 blocks before the staff boost.
     */
    private static final double DISTANCE_PER_TIER = 1.0;
    private static final double AOE_RADIUS = 3.0;

    @Override public String id() { return "psychic"; }
    @Override public int manaCost() { return 30; }
    @Override public int cooldownTicks() { return 20; }
    @Override public double expReward() { return 20.0; }

    @Override public boolean isToggle() { return true; }
    @Override public int toggleManaCostPerInterval() { return 3; }
    @Override public int toggleTickInterval() { return 20; }

    /** No-op — activation is handled by onToggleOn(). */
    @Override
    public void cast(ServerPlayer player, PlayerData data) {}

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        LivingEntity target = SpellRaycast.entityRaycast(player, MAX_DISTANCE);
        if (target == null) {
            player.sendSystemMessage(Component.literal("§5No target in range."));
            // Without a target no link is created, so the toggle is turned off instead of left
            // active.
            ActiveToggleTracker.forceOffIfActive(player, Skill.PSYCHIC);
            return;
        }

        int tier = SpellApplier.getMagicTier(data);
        double startDistance = SpellApplier.staffBoost(player, BASE_DISTANCE + tier * DISTANCE_PER_TIER);

        // Both maps are written together here and removed together in onToggleOff.
        controlled.put(player.getUUID(), target.getUUID());
        holdDistance.put(player.getUUID(), startDistance);

        // Root the caster: maximum Slowness, and zero jump strength to suppress jumping.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,   999999, 255, false, false));
        // This sets the base value rather than adding a modifier. onToggleOff resets it to the
        // attribute default, so any other base value the player had is lost.
        player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH).setBaseValue(0.0);
        // Highlight the target and disable its gravity.
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING,    999999,  0,  false, false));
        // Gravity stays off until onToggleOff, a failing onToggleTick or onPunch turns it back on.
        target.setNoGravity(true);

        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 2.0f);
        level.sendParticles(GREEN_TRANSITION,
                target.getX(), target.getY() + 1.0, target.getZ(), 80, 0.5, 0.8, 0.5, 1.0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.COMPOSTER,
                target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.5, 0.8, 0.5, 0.5);

        player.sendSystemMessage(Component.literal(
                "§5Psychic link established. §dRight click §5to push. " +
                "§dSneak + right click §5to pull. §dPunch §5to throw. §dCast again §5to cancel."));
    }

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        player.removeEffect(MobEffects.SLOWNESS);
        player.removeEffect(MobEffects.JUMP_BOOST);
        net.minecraft.world.entity.ai.attributes.AttributeInstance jump =
                player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH);
        jump.setBaseValue(jump.getAttribute().value().getDefaultValue());
        // remove() hands back the target and clears the entry, so the target cleanup runs once per
        // link.
        java.util.UUID targetUUID = controlled.remove(player.getUUID());
        holdDistance.remove(player.getUUID());
        if (targetUUID != null) {
            net.minecraft.server.MinecraftServer mcServer = player.level().getServer();
            if (mcServer != null) {
                // The target may have changed dimension, so every level is searched by UUID.
                for (ServerLevel lvl : mcServer.getAllLevels()) {
                    net.minecraft.world.entity.Entity e = lvl.getEntity(targetUUID);
                    // The throwing flag is only consumed when the target entity is found;
                    // otherwise it stays set.
                    if (e instanceof LivingEntity le) {
                        le.removeEffect(MobEffects.GLOWING);
                        le.setNoGravity(false);
                        // If throwing, leave the throw velocity; otherwise stop movement.
                        if (!throwing.remove(player.getUUID())) {
                            le.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                        }
                    }
                }
            }
        }
        // Link cleanup above runs even for a dead caster; only the sound and particles are
        // skipped.
        if (!player.isAlive()) return;
        ServerLevel level = player.level();
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 2.0f);
        level.sendParticles(GREEN_TRANSITION,
                player.getX(), player.getY() + 1.0, player.getZ(), 40, 0.5, 0.8, 0.5, 0.5);
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        java.util.UUID targetUUID = controlled.get(player.getUUID());
        // Returning false tells the caller the link has ended.
        if (targetUUID == null) return false;

        ServerLevel level = player.level();
        // Only the caster's current level is searched, so a target in another dimension ends the
        // link here.
        net.minecraft.world.entity.Entity e = level.getEntity(targetUUID);
        if (!(e instanceof LivingEntity target) || !target.isAlive()) {
            // A dead but still present target gets its gravity back before the link ends.
            if (e instanceof LivingEntity dead) dead.setNoGravity(false);
            return false;
        }
        // Distance is measured from target to caster: 80 * 1.25 = 100 blocks.
        if (target.distanceTo(player) > MAX_DISTANCE * 1.25) {
            target.setNoGravity(false);
            target.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            player.sendSystemMessage(Component.literal("§5Psychic link broken — target too far."));
            return false;
        }

        double dist = holdDistance.getOrDefault(player.getUUID(), BASE_DISTANCE);
        net.minecraft.world.phys.Vec3 eyePos = player.getEyePosition();
        net.minecraft.world.phys.Vec3 look   = player.getLookAngle();
        // Example: eye at y=65, looking level, dist 11 puts the point 11 blocks ahead at y=65.
        net.minecraft.world.phys.Vec3 floatPos = eyePos.add(look.scale(dist));

        net.minecraft.world.phys.Vec3 toPoint = floatPos.subtract(target.position());
        double gap = toPoint.length();
        // Inside 0.3 blocks the target is stopped. Otherwise speed is a quarter of the gap, capped
        // at 1.2: a 2-block gap moves 0.5 per tick, and any gap over 4.8 moves 1.2.
        if (gap > 0.3) {
            double speed = Math.min(gap * 0.25, 1.2);
            target.setDeltaMovement(toPoint.normalize().scale(speed));
        } else {
            target.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
        target.setNoGravity(true);
        // Reset each tick so no fall distance builds up while suspended.
        target.fallDistance = 0;
        // Marks the new velocity for sending to clients.
        target.hurtMarked = true;

        // Refresh the effects every two seconds so they outlast the next refresh.
        if (player.tickCount % 40 == 0) {
            // 60-tick effects renewed every 40 ticks of the caster's own tickCount overlap by 20
            // ticks.
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING,    60, 0, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,   60, 255, false, false));
        }

        // Particles around the held target every other tick.
        if (player.tickCount % 2 == 0) {
            level.sendParticles(GREEN_TRANSITION,
                    target.getX(), target.getY() + 1.0, target.getZ(), 5, 0.4, 0.6, 0.4, 0.5);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.COMPOSTER,
                    target.getX(), target.getY() + 1.0, target.getZ(), 2, 0.4, 0.6, 0.4, 0.3);
        }

        return true;
    }

    // Player UUID → last game tick a throw was executed; punches within 5 ticks of it are ignored.
    public static final java.util.Map<java.util.UUID, Long> lastPunchTick = new java.util.HashMap<>();

    /**
     * Throws the controlled target and everything near it at high velocity in the
     * direction the player is facing, then cancels the toggle.
     */
    public static void onPunch(ServerPlayer player, LivingEntity target, ServerLevel level) {
        long now = level.getGameTime();
        Long last = lastPunchTick.get(player.getUUID());
        // Punches within 5 game ticks of the last throw are ignored: after a throw at tick 100,
        // ticks 100 to 104 are dropped and 105 is accepted.
        if (last != null && now - last < 5) return;
        lastPunchTick.put(player.getUUID(), now);
        // Set before forceOff below, so the toggle-off cleanup keeps the throw velocity.
        throwing.add(player.getUUID());

        // Gravity is restored first so the thrown target arcs and falls.
        target.setNoGravity(false);

        // Damage uses the player's attack damage attribute.
        float damage = (float) player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);

        // Looking level gives 3.5 blocks/tick along the look direction plus 0.8 upward.
        Vec3 throwVelocity = player.getLookAngle().scale(3.5).add(0, 0.8, 0);
        // The inflated box is a coarse filter. The check below trims it to a radius-3 sphere
        // around the target's position, and the target itself is included.
        net.minecraft.world.phys.AABB area = target.getBoundingBox().inflate(AOE_RADIUS);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != player && e.isAlive())) {
            if (victim.position().distanceToSqr(target.position()) > AOE_RADIUS * AOE_RADIUS) continue;
            // Reset invulnerability window so the hit always lands.
            victim.invulnerableTime = 0;
            victim.hurtServer(level, level.damageSources().playerAttack(player), damage);

            // Restore an i-frame window after the hit: 20 ticks for players, 10 for others.
            int cd = (victim instanceof ServerPlayer) ? 20 : 10;
            // This only raises the window, so a longer one set by hurtServer is kept.
            if (victim.invulnerableTime < cd) victim.invulnerableTime = cd;

            // Overwrites any knockback the hit applied, so every victim leaves with the same
            // velocity.
            victim.setDeltaMovement(throwVelocity);
            victim.hurtMarked = true;
            level.sendParticles(GREEN_TRANSITION,
                    victim.getX(), victim.getY() + 1.0, victim.getZ(), 60, 0.5, 0.8, 0.5, 0.8);
        }
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.0f, 2.0f);
        // Ending the toggle comes last, after every victim has its velocity.
        ActiveToggleTracker.forceOff(player);
        // Do NOT clear throwing here — onToggleOff consumes it to decide whether to
        // zero the target's velocity.
    }
}
