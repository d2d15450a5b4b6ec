/*
 * Runs a toggle spell that builds a charge over time and spends it on one empowered attack.
 * onToggleOn stores the current server tick per player, and every later read derives a tier index
 * 0–5 from the elapsed ticks, capped at TOTAL_CHARGE_TICKS. While the toggle is on, onToggleTick
 * shows tier-up effects, ambient particles, a bell sound and an action-bar HUD. The charge is
 * spent either by consumeCharge (a melee strike plus cleave around the target) or by
 * consumeChargeForFirebolt (a ranged blast at a raycast point). Both take 80 mana, force the
 * toggle off and start the cooldown, and onToggleOff clears the per-player state.
 */
package com.example.spells;

import com.example.PlayerData;
import com.example.Skill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class ArgonautSpell implements Spell {

    /**
     * The cap on elapsed charge ticks; the HUD divides ticks by 20 to get seconds, so this counts
     * down as two minutes.
     */
    private static final int TOTAL_CHARGE_TICKS = 2400;

    /**
     * Tier i begins at TIER_START[i] ticks; the arrays below and TIER_COLOR are indexed by that
     * same tier, so all of them must keep six entries in the same order.
     */
    private static final int[]   TIER_START    = { 0, 400, 800, 1200, 1600, 2000 };
    private static final float[] MULTIPLIER    = { 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f };
    private static final double[] AOE_RADIUS   = { 5, 6, 8, 10, 12, 14 };
    private static final float[] AOE_SCALE     = { 0.60f, 0.70f, 0.80f, 0.90f, 0.95f, 1.00f };

    private static final int BAR_LENGTH = 20;
    private static final String[] TIER_COLOR = {
        "§b", "§a", "§e", "§6", "§c", "§4"
    };

    /**
     * Keyed by player UUID and static, so shared across instances; entries are put in onToggleOn
     * and removed in onToggleOff. lastTierIdx holds the highest tier already seen, with -1 meaning
     * none yet.
     */
    private static final Map<UUID, Integer> chargeStartTick    = new HashMap<>();
    private static final Map<UUID, Integer> lastTierIdx        = new HashMap<>();

    private static final SoundEvent BELL_USE_SOUND = SoundEvent.createVariableRangeEvent(
            Identifier.fromNamespaceAndPath("minecraft", "block.bell.use"));

    /**
     * Reads the toggle tracker rather than chargeStartTick, so it can differ from whether a start
     * tick is stored.
     */
    public static boolean isCharged(ServerPlayer player) {
        return ActiveToggleTracker.isActive(player.getUUID(), Skill.ARGONAUT);
    }

    public static int getChargeTier(ServerPlayer player) {
        ServerLevel level = player.level();
        // With no stored start tick the default is the current tick, so elapsed is 0 and the
        // result is tier 0.
        int startTick    = chargeStartTick.getOrDefault(player.getUUID(), level.getServer().getTickCount());
        int elapsed      = level.getServer().getTickCount() - startTick;
        return chargeTierFor(Math.min(elapsed, TOTAL_CHARGE_TICKS));
    }

    public static void consumeCharge(ServerPlayer player, LivingEntity target,
                                     ServerLevel serverLevel, PlayerData data) {
        int startTick           = chargeStartTick.getOrDefault(player.getUUID(), serverLevel.getServer().getTickCount());
        int tick                = Math.min(serverLevel.getServer().getTickCount() - startTick, TOTAL_CHARGE_TICKS);
        int tierIdx             = chargeTierFor(tick);

        float   multi  = MULTIPLIER[tierIdx];
        double  aoeRad = AOE_RADIUS[tierIdx];
        float   aoeScale = AOE_SCALE[tierIdx];

        AttributeInstance atkAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // Falls back to 1.0 when the player has no attack damage attribute.
        float baseAttack = atkAttr != null ? (float) atkAttr.getValue() : 1.0f;

        int    magicTier  = SpellApplier.getMagicTier(data);
        float  flatBonus  = 14.0f + magicTier * 1.5f;
        // The bonus is the multiplied attack minus the base attack, plus a flat amount; e.g.
        // baseAttack 7, tier 2 (×2.5), magic tier 2: flat 17, so 17.5 − 7 + 17 = 27.5.
        float  strikeBonus = baseAttack * multi - baseAttack + flatBonus;

        // A caster-owned pet as the target takes no damage, but the cleave, effects, mana cost and
        // cooldown still happen.
        boolean targetIsPet = PetFilter.isOwnedByCaster(target, player);
        if (!targetIsPet) {
            target.hurtServer(serverLevel,
                serverLevel.damageSources().playerAttack(player), strikeBonus);
        }

        List<LivingEntity> aoeTargets = SpellRaycast.entitiesInRadius(
            serverLevel, target.position(), aoeRad, player);

        // The radius query may include the primary target, so it is skipped here to avoid hitting
        // it twice.
        for (LivingEntity other : aoeTargets) {
            if (other == target) continue;
            if (PetFilter.isOwnedByCaster(other, player)) continue;
            // Cleave damage scales the strike bonus by tier; continuing the example, 27.5 × 0.80 =
            // 22.
            float cleaveDmg = strikeBonus * aoeScale;
            other.hurtServer(serverLevel,
                serverLevel.damageSources().playerAttack(player), cleaveDmg);
            spawnCleaveParticles(serverLevel, other, tierIdx);
        }

        spawnStrikeParticles(serverLevel, target, tierIdx);
        // Pitch rises 0.05 per tier, from 0.10 at tier 0 to 0.35 at tier 5.
        serverLevel.playSound(null, player.blockPosition(),
            SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS,
            2.0f, 0.10f + tierIdx * 0.05f);
        // Only the two highest tiers add an explosion sound, at volume 7 or 8.
        if (tierIdx >= 4) {
            serverLevel.playSound(null, target.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                3.0f + tierIdx, 0.8f);
        }

        // Mana is floored at 0, so a player with less than 80 can still spend the charge.
        data.mana = Math.max(0, data.mana - 80);

        // If the registry returns null, the toggle is not forced off and no cooldown starts.
        Spell spell = SpellRegistry.get(Skill.ARGONAUT);
        if (spell != null) {
            ActiveToggleTracker.forceOff(player);
            SpellCooldownTracker.startCooldown(player.getUUID(), spell.id(), serverLevel.getServer().getTickCount(), spell.cooldownTicks());
        }
    }

    /**
     * Spends the charge on a ranged blast and returns the tier index it used; isSoul selects both
     * the magic scaling rate and the particle palette.
     */
    public static int consumeChargeForFirebolt(ServerPlayer player, ServerLevel level, PlayerData data, boolean isSoul) {
        int startTick = chargeStartTick.getOrDefault(player.getUUID(), level.getServer().getTickCount());
        int elapsed   = Math.min(level.getServer().getTickCount() - startTick, TOTAL_CHARGE_TICKS);
        int tierIdx   = chargeTierFor(elapsed);

        double aoeRad = AOE_RADIUS[tierIdx];
        float  multi  = MULTIPLIER[tierIdx];

        int magicTier = SpellApplier.getMagicTier(data);
        // E.g. tier 3 (×3.0), magic tier 4: soul scale 1.4 gives 15 × 3.0 × 1.4 = 63, while the
        // plain scale of 1.2 gives 54.
        double magicScale = isSoul ? 1.0 + magicTier * 0.10 : 1.0 + magicTier * 0.05;
        float boltDamage = (float)(15.0 * multi * magicScale);
        // Fire lasts from 100 ticks at tier 0 to 200 at tier 5.
        int fireTicks = 100 + tierIdx * 20;

        LivingEntity directTarget = SpellRaycast.entityRaycast(player, 60.0);
        // A hit entity is targeted at its mid-height; otherwise the blast centres on where a
        // 60-block block raycast ends.
        Vec3 hitPoint = (directTarget != null)
            ? directTarget.position().add(0, directTarget.getBbHeight() / 2.0, 0)
            : SpellRaycast.blockRaycastEnd(player, 60.0);

        // Unlike consumeCharge, every entity in the radius, including the one hit directly, takes
        // the same full damage.
        List<LivingEntity> targets = SpellRaycast.entitiesInRadius(level, hitPoint, aoeRad, player);
        for (LivingEntity t : targets) {
            if (PetFilter.isOwnedByCaster(t, player)) continue;
            t.hurtServer(level, SpellApplier.magicDamage(level, player), boltDamage);
            t.setRemainingFireTicks(fireTicks);
            t.hurtMarked = true;
        }

        if (isSoul) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, hitPoint.x, hitPoint.y, hitPoint.z,
                1500, aoeRad * 0.5, aoeRad * 0.5, aoeRad * 0.5, 1.5);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFF00AAFF),
                hitPoint.x, hitPoint.y, hitPoint.z, 60 + tierIdx * 20, aoeRad, aoeRad, aoeRad, 0.01);
        } else {
            level.sendParticles(ParticleTypes.FLAME, hitPoint.x, hitPoint.y, hitPoint.z,
                1500, aoeRad * 0.5, aoeRad * 0.5, aoeRad * 0.5, 1.5);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFF4400),
                hitPoint.x, hitPoint.y, hitPoint.z, 60 + tierIdx * 20, aoeRad, aoeRad, aoeRad, 0.01);
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, hitPoint.x, hitPoint.y, hitPoint.z,
            3 + tierIdx, aoeRad * 0.3, aoeRad * 0.3, aoeRad * 0.3, 0);
        level.sendParticles(ParticleTypes.EXPLOSION, hitPoint.x, hitPoint.y, hitPoint.z,
            20 + tierIdx * 8, aoeRad * 0.4, aoeRad * 0.4, aoeRad * 0.4, 0.3);
        level.sendParticles(ParticleTypes.CRIT, hitPoint.x, hitPoint.y, hitPoint.z,
            80 + tierIdx * 20, aoeRad * 0.5, aoeRad * 0.5, aoeRad * 0.5, 0.6);

        level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
            SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 3.0f, 0.4f);
        level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
            SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 3.0f, 0.7f + tierIdx * 0.05f);
        level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
            SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 2.0f, 0.5f);

        String color = TIER_COLOR[tierIdx];
        // The reported count is the size of the radius query, taken before the pet filter in the
        // loop.
        player.sendSystemMessage(Component.literal(
            color + "§l⚡ ARGO-FIREBOLT [Tier " + (tierIdx + 1) + " ×" + multi + "] " +
            "— " + targets.size() + " target(s) hit in " + (int) aoeRad + "b radius!"));

        data.mana = Math.max(0, data.mana - 80);
        Spell spell = SpellRegistry.get(Skill.ARGONAUT);
        if (spell != null) {
            ActiveToggleTracker.forceOff(player);
            SpellCooldownTracker.startCooldown(player.getUUID(), spell.id(), level.getServer().getTickCount(), spell.cooldownTicks());
        }

        return tierIdx;
    }

    @Override public String id()              { return "argonaut"; }
    /**
     * The toggle costs no mana up front or per interval; the 80 mana is taken only when the charge
     * is consumed.
     */
    @Override public int    manaCost()        { return 0; }
    @Override public int    cooldownTicks()   { return 6000; }
    @Override public double expReward()       { return 90.0; }
    @Override public boolean isToggle()       { return true; }
    @Override public int toggleManaCostPerInterval() { return 0; }
    @Override public int toggleTickInterval()        { return 0; }

    /**
     * Resets the start tick and sets lastTierIdx to -1, so the first tick records tier 0 without
     * playing tier-up effects.
     */
    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        chargeStartTick.put(player.getUUID(), level.getServer().getTickCount());
        lastTierIdx.put(player.getUUID(), -1);

        level.playSound(null, player.blockPosition(),
            SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0f, 0.90f);

        level.sendParticles(
            new DustParticleOptions(0xFF00FFFF, 1.2f),
            player.getX(), player.getY() + 1.0, player.getZ(),
            12, 0.3, 0.4, 0.3, 0.1);

        sendChargeHUD(player, 0);
    }

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        chargeStartTick.remove(player.getUUID());
        lastTierIdx.remove(player.getUUID());

        player.sendSystemMessage(Component.literal(""));

        ServerLevel level = player.level();
        level.sendParticles(
            ParticleTypes.POOF,
            player.getX(), player.getY() + 1.0, player.getZ(),
            8, 0.3, 0.4, 0.3, 0.05);
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        UUID id = player.getUUID();
        ServerLevel level = player.level();
        int startTick  = chargeStartTick.getOrDefault(id, level.getServer().getTickCount());
        // The unclamped tick drives the modulo timers, while the clamped value drives the tier and
        // the HUD.
        int tick	   = level.getServer().getTickCount() - startTick;
        int clampedTick = Math.min(tick, TOTAL_CHARGE_TICKS);

        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();

        int tierIdx = chargeTierFor(clampedTick);

        int prevTier = lastTierIdx.getOrDefault(id, -1);
        // The stored tier only ever rises, and the prevTier check keeps the first tick after
        // toggle-on from counting as a tier-up.
        if (tierIdx > prevTier) {
            lastTierIdx.put(id, tierIdx);
            if (prevTier >= 0) {
                onTierUp(player, level, tierIdx, x, y, z);
            }
        }

        // The ambient particle interval shrinks with tier, e.g. 20 ticks at tier 0 and 5 at tier
        // 5.
        int particleInterval = Math.max(4, 20 - tierIdx * 3);
        if (tick % particleInterval == 0) {
            spawnAmbientParticles(level, x, y, z, tierIdx);
        }

        if (tick % 40 == 0) {
            level.playSound(null, x, y - 1.0, z, BELL_USE_SOUND, SoundSource.PLAYERS, 10.0f, 0.90f + tierIdx * 0.05f);
        }

        // Refreshes the HUD every 4 ticks; tick 1 is added so the bar updates right after
        // onToggleOn draws it at 0.
        if (tick % 4 == 0 || tick == 1) {
            sendChargeHUD(player, clampedTick);
        }

        // The map was already updated above, so this fires only on the single tick where the tier
        // rises to 5.
        if (tierIdx == 5 && lastTierIdx.getOrDefault(id, -1) == 5 && prevTier < 5) {
            level.sendParticles(
                ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
                x, y + 1.0, z, 8, 0.6, 1.2, 0.6, 0.02);
        }

        return true;
    }

    /**
     * Scans from the highest start downward and takes the first start not above tick; e.g. 1300
     * gives tier 3, and a negative tick gives 0.
     */
    private static int chargeTierFor(int tick) {
        int tier = 0;
        for (int t = TIER_START.length - 1; t >= 0; t--) {
            if (tick >= TIER_START[t]) {
                tier = t;
                break;
            }
        }
        return tier;
    }

    private static void sendChargeHUD(ServerPlayer player, int tick) {
        int tierIdx = chargeTierFor(tick);
        float multi = MULTIPLIER[tierIdx];
        String color = TIER_COLOR[tierIdx];

        // E.g. tick 1300: 1300 / 2400 × 20 ≈ 10.83, rounded to 11 filled cells.
        int filled = (int) Math.round((double) tick / TOTAL_CHARGE_TICKS * BAR_LENGTH);
        filled = Math.min(filled, BAR_LENGTH);
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < BAR_LENGTH; i++) {
            bar.append(i < filled ? "§a█" : "§8░");
        }

        // E.g. tick 1300 leaves 1100 ticks, which is 55 seconds, shown as "0:55".
        int ticksLeft = Math.max(0, TOTAL_CHARGE_TICKS - tick);
        int secsLeft  = ticksLeft / 20;
        int minLeft   = secsLeft / 60;
        int secDisplay = secsLeft % 60;
        String countdown;
        // The check order matters: MAX only at the cap, READY from tier 5's start until the cap,
        // and a countdown otherwise.
        if (tick >= TOTAL_CHARGE_TICKS) {
            countdown = "§cMAX";
        } else if (tierIdx == 5) {
            countdown = "§4READY";
        } else {
            countdown = String.format("§e%d:%02d", minLeft, secDisplay);
        }

        String tierLabel = color + "§l[Tier " + (tierIdx + 1) + " ×" + multi + "]";
        player.connection.send(new ClientboundSetActionBarTextPacket(
            Component.literal("§6[ARGONAUT] " + tierLabel + " §r" + bar + " §r" + countdown)));
    }

    private static void onTierUp(ServerPlayer player, ServerLevel level,
                                  int newTierIdx, double x, double y, double z) {
        // E.g. reaching tier 3 gives 65 hit particles, 32 dust particles and, since the tier is at
        // least 3, 60 crits.
        int count = 20 + newTierIdx * 15;
        level.sendParticles(ParticleTypes.ENCHANTED_HIT,
            x, y + 1.0, z, count, 0.4, 0.8, 0.4, 0.5);
        level.sendParticles(
            new DustParticleOptions(tierDustColor(newTierIdx), 1.4f),
            x, y + 1.0, z, count / 2, 0.5, 1.0, 0.5, 0.2);
        if (newTierIdx >= 3) {
            level.sendParticles(ParticleTypes.CRIT,
                x, y + 1.0, z, 30 + newTierIdx * 10, 0.6, 0.6, 0.6, 0.8);
        }
        level.playSound(null, player.blockPosition(),
            SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS,
            2.0f, 0.60f + newTierIdx * 0.10f);
    }

    /**
     * The layers add up: each higher tier keeps the lower tiers' particles and adds its own, with
     * counts growing by tier.
     */
    private static void spawnAmbientParticles(ServerLevel level,
                                               double x, double y, double z, int tierIdx) {
        level.sendParticles(
            new DustParticleOptions(0xFF00FFFF, 1.0f),
            x, y + 1.0, z, 5 + tierIdx * 3, 0.3, 0.8, 0.3, 0.5 + tierIdx * 0.1);

        if (tierIdx >= 1) {
            level.sendParticles(
                new DustParticleOptions(0xFFFFFFFF, 1.0f),
                x, y + 1.0, z, 8 + tierIdx * 4, 0.3, 0.8, 0.3, 0.6);
        }
        if (tierIdx >= 2) {
            level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                x, y + 1.0, z, 6 + tierIdx * 3, 0.4, 0.6, 0.4, 0.4);
        }
        if (tierIdx >= 3) {
            level.sendParticles(ParticleTypes.CRIT,
                x, y + 1.0, z, 8 + tierIdx * 4, 0.5, 0.8, 0.5, 0.5);
        }
    }

    private static void spawnStrikeParticles(ServerLevel level,
                                              LivingEntity target, int tierIdx) {
        double tx = target.getX();
        // Effects centre on the target's mid-height; the big flash spreads 6 blocks plus the tier.
        double ty = target.getY() + target.getBbHeight() / 2.0f;
        double tz = target.getZ();

        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
            tx, ty, tz, 80 + tierIdx * 30, 6 + tierIdx, 6 + tierIdx, 6 + tierIdx, 0.01);
        level.sendParticles(ParticleTypes.CRIT,
            tx, ty, tz, 20 + tierIdx * 10, 0.4, 0.4, 0.4, 0.8);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT,
            tx, ty, tz, 15 + tierIdx * 8, 0.4, 0.4, 0.4, 0.6);

        if (tierIdx >= 1) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                tx, ty, tz, 1 + tierIdx / 2, 0, 0, 0, 0);
        }
        if (tierIdx >= 2) {
            level.sendParticles(ParticleTypes.EXPLOSION,
                tx, ty, tz, 10 + tierIdx * 5, 0.8, 0.8, 0.8, 0);
        }
        if (tierIdx >= 4) {
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFF4400),
                tx, ty, tz, 30, 8, 8, 8, 0.01);
        }
    }

    private static void spawnCleaveParticles(ServerLevel level,
                                              LivingEntity other, int tierIdx) {
        double ox = other.getX();
        double oy = other.getY() + other.getBbHeight() / 2.0f;
        double oz = other.getZ();

        level.sendParticles(ParticleTypes.ENCHANTED_HIT,
            ox, oy, oz, 10 + tierIdx * 5, 0.3, 0.3, 0.3, 0.5);
        if (tierIdx >= 2) {
            level.sendParticles(ParticleTypes.CRIT,
                ox, oy, oz, 6 + tierIdx * 3, 0.3, 0.3, 0.3, 0.4);
        }
        if (tierIdx >= 4) {
            level.sendParticles(ParticleTypes.EXPLOSION,
                ox, oy, oz, 4, 0.4, 0.4, 0.4, 0);
        }
    }

    /**
     * Gives the dust colour for each tier; default covers tier 5 and any higher index.
     */
    private static int tierDustColor(int tierIdx) {
        return switch (tierIdx) {
            case 0 -> 0xFF00FFFF;
            case 1 -> 0xFF00FF88;
            case 2 -> 0xFFFFFF00;
            case 3 -> 0xFFFFAA00;
            case 4 -> 0xFFFF4400;
            default -> 0xFFFF0000;
        };
    }
}
