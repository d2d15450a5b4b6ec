package com.example.spells;

import com.example.PlayerDataManager;
import com.example.Skill;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Toggle spell "Lightning Cloak".
 *   • +30 % movement speed, +3 and +20 % melee damage.
 *   • Electric particle field around the player.
 *   • Every melee hit while active sends a chain of lightning arcs to nearby enemies.
 *   • Costs 30 mana every 100 ticks.
 */
public class LightningCloakSpell implements Spell {

    private static net.minecraft.resources.Identifier id(String p) {
        return net.minecraft.resources.Identifier.fromNamespaceAndPath("adventurermod", p);
    }
    /**
     * These ids are the only handle removeModifiers has. Permanent modifiers are saved with the
     * player, so renaming an id would leave an old saved bonus that nothing removes.
     */
    private static final net.minecraft.resources.Identifier CLOAK_SPEED   = id("lightning_cloak_speed");
    private static final net.minecraft.resources.Identifier CLOAK_ATK_DMG = id("lightning_cloak_atk_dmg");
    private static final net.minecraft.resources.Identifier CLOAK_ATK_PCT = id("lightning_cloak_atk_pct");

    // Cyan/white electric palette for the orbiting particle cloud.
    private static final net.minecraft.core.particles.DustParticleOptions CYAN_DUST =
        new net.minecraft.core.particles.DustParticleOptions(0xFF00FFFF, 1.0f);
    private static final net.minecraft.core.particles.DustColorTransitionOptions CYAN_TRANSITION =
        new net.minecraft.core.particles.DustColorTransitionOptions(0xFF00C6FF, 0xFF7CFFF9, 1.0f);

    private static final float ARC_LENGTH = 0.4f;
    private static final float ARC_SCALE  = 0.4f;
    private static final int   ARCS_PER_TICK = 3;
    // Horizontal scatter radius — 0.35 width to create a bubble-like volumetric field.
    private static final double SCATTER_RADIUS_XZ = 0.35;
    // Vertical offset from the player's feet — covers the whole body from
    // feet to head for a "bubble" silhouette.
    private static final double SCATTER_MIN_Y = 0.1;
    private static final double SCATTER_MAX_Y = 1.7;
    // Minimum horizontal speed before electric trail kicks in (blocks/tick).
    private static final double TRAIL_SPEED_THRESHOLD = 0.02;
    // Offset of trail arcs behind the player in blocks.
    private static final double TRAIL_OFFSET_DISTANCE = 0.5;

    // Electricity sound volume (low, background hum).
    private static final float ELECTRICITY_VOLUME = 0.5f;

    // Activation burst: longer arcs shooting in all directions around the player.
    private static final float BURST_ARC_MIN_LENGTH = 1.0f;
    private static final float BURST_ARC_MAX_LENGTH = 2.0f;
    private static final float BURST_ARC_SCALE      = 0.6f;
    private static final int   BURST_ARC_COUNT      = 12;

    // On-hit chain lightning while the cloak is active.
    private static final float  ON_HIT_ARC_SCALE          = 0.5f;
    private static final double ON_HIT_CHAIN_RADIUS       = 2.0;
    private static final double ON_HIT_CHAIN_DAMAGE       = 2.0;
    private static final int    ON_HIT_CHAIN_ENTITY_CAP   = 5;
    private static final int    ON_HIT_SLOWNESS_DURATION  = 20;
    private static final int    ON_HIT_SLOWNESS_AMPLIFIER = 0;
    private static final java.util.Random RANDOM = new java.util.Random();
    private static final int ON_HIT_INVULNERABLE_RESET_TICKS = 10;

    @Override public String id() { return "lightning_cloak"; }
    @Override public int manaCost() { return 0; }
    @Override public int cooldownTicks() { return 300; }
    @Override public double expReward() { return 0; }
    @Override public boolean isToggle() { return true; }
    /**
     * Mana is charged only per interval: 30 every 100 ticks is 12 charges, or 360 mana, per minute
     * of activity.
     */
    @Override public int toggleManaCostPerInterval() { return 30; }
    @Override public int toggleTickInterval() { return 100; }

    @Override
    public void onToggleOn(net.minecraft.server.level.ServerPlayer player, com.example.PlayerData data) {
        applyModifiers(player);
        spawnActivationBurst(player);
    }

    @Override
    public void onToggleOff(net.minecraft.server.level.ServerPlayer player, com.example.PlayerData data) {
        removeModifiers(player);
        stopElectricitySound(player);
        // If the spell was deactivated because the player ran out of mana,
        // play a shulker close sound and a particle burst as a "shutdown" cue.
        if (data.mana <= 0) {
            ServerLevel level = player.level();
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SHULKER_CLOSE, SoundSource.PLAYERS, 1.0f, 0.8f);
            level.sendParticles(CYAN_DUST,
                player.getX(), player.getY() + 1.0, player.getZ(),
                80, 0.5, 1.0, 0.5, 0.3);
        }
    }

    /**
     * Sends a stop packet to silence the electricity sound for the player.
     */
    private static void stopElectricitySound(net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.resources.Identifier soundId =
            net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.getKey(
                com.example.sound.ModSoundEvents.LIGHTNING_CLOAK_ELECTRICITY_LOOP);
        // The stop packet goes only to this player's connection. Nearby players heard the loop
        // through playSound with a null player, so they hear any remaining playback.
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(
            soundId, SoundSource.PLAYERS));
    }

    @Override
    public boolean onToggleTick(net.minecraft.server.level.ServerPlayer player, com.example.PlayerData data) {
        // Grant EXP for keeping the toggle active (100 ticks = 5 seconds).
        if (player.tickCount % 100 == 0) {
            // The timing uses the player's own tickCount, not time since activation. The first
            // award can therefore come 1 to 100 ticks after toggling on, and the same applies to
            // the sound and particle cadences below.
            com.example.spells.SpellApplier.awardMagicExp(player, data, 2);
        }
        ServerLevel level = player.level();
        // Electricity background sound — once per second, low volume.
        if (player.tickCount % 20 == 0) {
            level.playSound(null, player.blockPosition(),
                com.example.sound.ModSoundEvents.LIGHTNING_CLOAK_ELECTRICITY_LOOP,
                SoundSource.PLAYERS, ELECTRICITY_VOLUME, 1.0f);
        }
        // Small short-lived arcs scattered around the player volume — visual cloud.
        if (player.tickCount % 2 == 0) {
            // Two-layer dust cloud: cyan (fixed color) + color transition.
            level.sendParticles(CYAN_DUST,
                player.getX(),
                player.getY() + 1.0,
                player.getZ(),
                8, 0.4, 0.8, 0.4, 1.0);
            level.sendParticles(CYAN_TRANSITION,
                player.getX(),
                player.getY() + 1.0,
                player.getZ(),
                3, 0.4, 0.8, 0.4, 1.0);
            // Short 0.4-block mini-arcs in all directions.
            for (int i = 0; i < ARCS_PER_TICK; i++) {
                spawnScatteredArc(level, player);
            }
        }
        // Electric trail: arcs behind the player when moving fast.
        Vec3 vel = player.getDeltaMovement();
        // The threshold also guarantees a non-zero horizontal vector for the normalize in
        // spawnTrail.
        if (vel.horizontalDistance() > TRAIL_SPEED_THRESHOLD) {
            spawnTrail(level, player, vel);
        }
        return true;
    }

    /**
     * Worked example for attack damage: ADD_VALUE applies before ADD_MULTIPLIED_TOTAL, so a base
     * of 1.0 becomes (1 + 3) × 1.2 = 4.8. Movement speed 0.1 becomes 0.13.
     */
    public static void applyModifiers(ServerPlayer player) {
        // +30 % movement speed (ADD_MULTIPLIED_TOTAL multiplies the existing value).
        addMod(player, Attributes.MOVEMENT_SPEED, CLOAK_SPEED, 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // +3 flat attack damage.
        addMod(player, Attributes.ATTACK_DAMAGE, CLOAK_ATK_DMG, 3.0, AttributeModifier.Operation.ADD_VALUE);
        // +20 % attack damage multiplier (ADD_MULTIPLIED_TOTAL) on top of the flat bonus.
        addMod(player, Attributes.ATTACK_DAMAGE, CLOAK_ATK_PCT, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    public static void removeModifiers(ServerPlayer player) {
        removeFrom(player, Attributes.MOVEMENT_SPEED, CLOAK_SPEED);
        removeFrom(player, Attributes.ATTACK_DAMAGE, CLOAK_ATK_DMG);
        removeFrom(player, Attributes.ATTACK_DAMAGE, CLOAK_ATK_PCT);
    }

    /**
     * Active only when the tier-4 skill slot holds this skill and the toggle tracker also marks it
     * on. Either one alone is not enough.
     */
    public static boolean isActive(ServerPlayer player) {
        Skill s = PlayerDataManager.get(player).getSkillTier4();
        return s == Skill.LIGHTNING_CLOAK
                && com.example.spells.ActiveToggleTracker.isActive(player.getUUID(), Skill.LIGHTNING_CLOAK);
    }

    /**
     * Melee hit hook — while the cloak is active, strikes an arc from the
     * player to the target and chains further arcs to nearby entities,
     * each new segment starting where the previous one ended.
     */
    public static void onMeleeHit(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.entity.LivingEntity target) {
        if (!isActive(player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        Vec3 from = player.getEyePosition();
        // Mid-body point of the target. It also becomes the start of the first chain segment.
        Vec3 to   = target.position().add(0, target.getBbHeight() / 2, 0);
        // Only this first arc uses strike. Chain segments use strikeSilent.
        CustomLightning.strike(level, from, to, ON_HIT_ARC_SCALE);
        applyOnHitChainEffect(level, player, target);

        // Every entity struck goes into this list, so no entity is hit twice per swing. Each pass
        // must add one entity or break, so the loop always ends.
        java.util.List<net.minecraft.world.entity.LivingEntity> hit = new java.util.ArrayList<>();
        hit.add(target);
        Vec3 lastPos = to;

        // The cap counts the first target, so a hit reaches at most 5 entities, which is 4 chained
        // hops.
        while (hit.size() < ON_HIT_CHAIN_ENTITY_CAP) {
            net.minecraft.world.entity.LivingEntity next = findNextOnHitChainTarget(level, player, lastPos, hit);
            if (next == null) break;
            Vec3 nextPos = next.position().add(0, next.getBbHeight() / 2, 0);
            CustomLightning.strikeSilent(level, lastPos, nextPos, ON_HIT_ARC_SCALE);
            applyOnHitChainEffect(level, player, next);
            hit.add(next);
            lastPos = nextPos;
        }
    }

    /**
     * Per-entity effect for an on-hit chain segment: damages via
     * MAGIC_DAMAGE, applies Slowness I for 1 s.
     */
    private static void applyOnHitChainEffect(ServerLevel level, ServerPlayer player,
                                              net.minecraft.world.entity.LivingEntity entity) {
        // Owned pets take no damage or slowness here. The caller still adds them to the chain, so
        // an arc can pass through a pet and continue from it.
        if (PetFilter.isOwnedByCaster(entity, player)) return;
        // The melee swing that triggered this has just set invulnerability on the first target.
        // Clearing it lets the chain damage land on the same tick.
        entity.invulnerableTime = 0;
        entity.hurtServer(level,
            com.example.spells.SpellApplier.magicDamage(level, player),
            (float) ON_HIT_CHAIN_DAMAGE);
        // Keep at least a short invulnerability window after the chain damage.
        if (entity.invulnerableTime < ON_HIT_INVULNERABLE_RESET_TICKS) {
            // Raises the window only when it is shorter, so a longer existing window is never cut
            // down.
            entity.invulnerableTime = ON_HIT_INVULNERABLE_RESET_TICKS;
        }
        entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.SLOWNESS,
            ON_HIT_SLOWNESS_DURATION, ON_HIT_SLOWNESS_AMPLIFIER));
    }

    private static net.minecraft.world.entity.LivingEntity findNextOnHitChainTarget(
            ServerLevel level, ServerPlayer caster, Vec3 from,
            java.util.List<net.minecraft.world.entity.LivingEntity> already) {
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
            from.x - ON_HIT_CHAIN_RADIUS, from.y - ON_HIT_CHAIN_RADIUS, from.z - ON_HIT_CHAIN_RADIUS,
            from.x + ON_HIT_CHAIN_RADIUS, from.y + ON_HIT_CHAIN_RADIUS, from.z + ON_HIT_CHAIN_RADIUS);
        // The filter excludes only the caster, dead entities and earlier links. Pets are filtered
        // later, in applyOnHitChainEffect.
        java.util.List<net.minecraft.world.entity.LivingEntity> nearby = level.getEntitiesOfClass(
            net.minecraft.world.entity.LivingEntity.class, box,
            e -> e != caster && e.isAlive() && !already.contains(e));
        // Only targets within ON_HIT_CHAIN_RADIUS of the previous hop count;
        // the closest one wins.
        net.minecraft.world.entity.LivingEntity best = null;
        // The query box is a cube, and its corners sit up to about 3.46 blocks away. Starting at
        // the radius drops those corners and keeps only mid-body points within 2 blocks.
        double bestD = ON_HIT_CHAIN_RADIUS;
        for (net.minecraft.world.entity.LivingEntity e : nearby) {
            double d = from.distanceTo(e.position().add(0, e.getBbHeight() / 2, 0));
            // "<=" so that a target exactly at hop distance is still found.
            if (d <= bestD) {
                best = e;
                bestD = d;
            }
        }
        return best;
    }

    /** Activation burst: shoots longer arcs in all directions around the player. */
    private static void spawnActivationBurst(ServerPlayer player) {
        ServerLevel level = player.level();
        // Wide cyan/white cloud around the player — reads as a "field expansion".
        level.sendParticles(CYAN_TRANSITION,
            player.getX(), player.getY() + 1.0, player.getZ(),
            150, 1.0, 1.0, 1.0, 1.0);
        level.sendParticles(CYAN_DUST,
            player.getX(), player.getY() + 1.0, player.getZ(),
            300, 1.0, 1.0, 1.0, 1.0);
        // Longer lightning arcs in all directions.
        for (int i = 0; i < BURST_ARC_COUNT; i++) {
            spawnBurstArc(level, player);
        }
        level.playSound(null, player.blockPosition(),
            com.example.sound.ModSoundEvents.LIGHTNING_CLOAK_ELECTRICITY_LOOP,
            SoundSource.PLAYERS, ELECTRICITY_VOLUME, 1.0f);
    }

    /** Longer arc (1–2 blocks) in a random direction — activation burst. */
    private static void spawnBurstArc(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.position().add(0, player.getBbHeight() / 2, 0);
        Vec3 rand = new Vec3(
            (RANDOM.nextDouble() * 2 - 1),
            (RANDOM.nextDouble() * 2 - 1),
            (RANDOM.nextDouble() * 2 - 1));
        // A near-zero random vector has no usable direction, so straight up replaces it before
        // normalizing.
        if (rand.lengthSqr() < 0.0001) rand = new Vec3(0, 1, 0);
        // Uniform length in [1.0, 2.0) blocks.
        float length = BURST_ARC_MIN_LENGTH + RANDOM.nextFloat() * (BURST_ARC_MAX_LENGTH - BURST_ARC_MIN_LENGTH);
        Vec3 end = center.add(rand.normalize().scale(length));
        CustomLightning.strikeSilent(level, center, end, BURST_ARC_SCALE);
    }

    /**
     * Short mini-arc (0.4 blocks) in a random direction starting from a random
     * point inside the player volume — visual "plasma cloud" field.
     */
    private static void spawnScatteredArc(ServerLevel level, ServerPlayer player) {
        // Random start point inside the bounding box.
        double dx = (RANDOM.nextDouble() * 2 - 1) * SCATTER_RADIUS_XZ;
        double dz = (RANDOM.nextDouble() * 2 - 1) * SCATTER_RADIUS_XZ;
        // Start height is uniform in [0.1, 1.7) above the feet. The x and z offsets are each
        // within ±0.35.
        double dy = SCATTER_MIN_Y + RANDOM.nextDouble() * (SCATTER_MAX_Y - SCATTER_MIN_Y);
        Vec3 start = player.position().add(dx, dy, dz);
        // Random direction + short length.
        Vec3 dir = new Vec3(
            RANDOM.nextDouble() * 2 - 1,
            RANDOM.nextDouble() * 2 - 1,
            RANDOM.nextDouble() * 2 - 1);
        if (dir.lengthSqr() < 0.0001) dir = new Vec3(0, 1, 0);
        Vec3 end = start.add(dir.normalize().scale(ARC_LENGTH));
        CustomLightning.strikeSilent(level, start, end, ARC_SCALE);
    }

    /**
     * Spawns particles and a short vertical arc behind the player,
     * opposite to the horizontal movement direction.
     */
    private static void spawnTrail(ServerLevel level, ServerPlayer player, Vec3 vel) {
        // Points 0.5 blocks opposite the horizontal velocity. Vertical velocity is ignored.
        Vec3 backVec = new Vec3(vel.x, 0, vel.z).normalize().scale(-TRAIL_OFFSET_DISTANCE);
        Vec3 trailPos = player.position().add(backVec.x, SCATTER_MIN_Y, backVec.z);

        // Visual orbs in the cyan palette.
        level.sendParticles(CYAN_DUST,
            trailPos.x, trailPos.y, trailPos.z,
            4, 0.15, 0.1, 0.15, 0.5);

        // Short upward arc.
        Vec3 arcTarget = trailPos.add(0, ARC_LENGTH, 0);
        CustomLightning.strikeSilent(level, trailPos, arcTarget, ARC_SCALE);
    }

    private static void addMod(ServerPlayer p, net.minecraft.core.Holder<Attribute> attr, net.minecraft.resources.Identifier id, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attr);
        // A player without this attribute is skipped silently.
        if (inst == null) return;
        // Removing the id first makes applyModifiers repeatable, so a second call replaces the
        // modifier instead of stacking a duplicate id on the attribute.
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }
    private static void removeFrom(ServerPlayer p, net.minecraft.core.Holder<Attribute> attr, net.minecraft.resources.Identifier id) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

}
