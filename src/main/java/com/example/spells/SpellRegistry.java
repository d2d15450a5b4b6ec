/*
 * Keeps one static lookup table from each Skill to the Spell object that carries it out. bootstrap
 * fills the table at startup by calling register once per implemented skill. Casting code such as
 * SpellCaster.attemptCast later resolves the skill in a player's slot with get. A skill with no
 * entry yields null, which the caster reports as a missing implementation, so bootstrap has to run
 * before any cast. Each registered Spell instance is shared by every caster of that skill.
 */
package com.example.spells;

import com.example.Skill;

import java.util.HashMap;
import java.util.Map;

/**
 * Central mapping from {@link Skill} → {@link Spell} implementation. Populated
 * via {@link #bootstrap()}.
 */
public class SpellRegistry {

    /**
     * Keyed by Skill, with one Spell per key; a plain HashMap, so a lookup costs the same however
     * many spells are registered.
     */
    private static final Map<Skill, Spell> SPELLS = new HashMap<>();

    /**
     * Registering a skill that already has an entry replaces the earlier spell, so the last
     * register call for a skill wins; for example, a second register(Skill.FIREBOLT, ...) after
     * bootstrap would take over all later Firebolt casts.
     */
    public static void register(Skill skill, Spell spell) {
        SPELLS.put(skill, spell);
    }

    /**
     * Returns null when the skill was never registered, or when bootstrap has not run yet;
     * SpellCaster checks for that null and sends a chat message instead of casting.
     */
    public static Spell get(Skill skill) {
        return SPELLS.get(skill);
    }

    /**
     * Uses containsKey, so it tells whether a mapping exists without fetching the spell.
     */
    public static boolean has(Skill skill) {
        return SPELLS.containsKey(skill);
    }

    /**
     * Registers every implemented spell and toggle.
     */
    public static void bootstrap() {
        // Each call builds a fresh spell instance; running bootstrap a second time would swap
        // every entry for a new object rather than add duplicates.
        register(Skill.WIND_FORCE,                new WindForceSpell());
        register(Skill.GRAVITATIONAL_PILLAR,      new GravitationalPillarSpell());
        register(Skill.BODY_ENHANCEMENT,          new BodyEnhancementSpell());
        register(Skill.AREA_HEALING,              new AreaHealingSpell());
        register(Skill.LIGHTNING_BOLT,            new LightningBoltSpell());
        register(Skill.SHADOW_WARP,               new ShadowWarpSpell());
        register(Skill.LIGHTNING_DASH,            new LightningDashSpell());
        register(Skill.DARKNESS_HAZE,             new DarknessHazeSpell());
        register(Skill.ENERGY_BARRIER,            new EnergyBarrierSpell());
        register(Skill.HEAL_LINK,                 new HealLinkSpell());
        register(Skill.SHATTERING_STOMP,          new ShatteringStompSpell());
        register(Skill.CHAIN_LIGHTNING_BOLT,      new ChainLightningBoltSpell());
        register(Skill.PSYCHIC,                   new PsychicSpell());
        register(Skill.ARIEL,                     new ArielSpell());
        register(Skill.FIREBOLT,                  new FireboltSpell());
        register(Skill.PORTAL_MANIPULATION,       new PortalManipulationSpell());
        register(Skill.SOUL_FIREBOLT,             new SoulFireboltSpell());
        register(Skill.GALE_ARIEL,                new GaleArielSpell());
        register(Skill.GALE_WINDFORCE,            new GaleWindForceSpell());
        register(Skill.LIGHT_WARP,                new LightWarpSpell());
        register(Skill.UMBRAL_TETHER,             new UmbralTetherSpell());
        register(Skill.TEMPEST_SLASH,             new TempestSlashSpell());
        register(Skill.INFINITE_ARROWS,           new InfiniteArrowsSpell());
        register(Skill.HELL_HOLE,                 new HellHoleSpell());
        register(Skill.VAMPIRIC_RECOVERY,         new VampiricRecoverySpell());
        register(Skill.FIERY_CLOAK,               new FieryCloakSpell());
        register(Skill.VOID_SPELL,                new VoidSpell());
        register(Skill.ARGONAUT,                  new ArgonautSpell());
        register(Skill.HUNTER_FEAST,              new HunterFeastSpell());
        register(Skill.BLITZ,                     new BlitzSpell());
        register(Skill.ATOMIC_SHADOWS,            new AtomicShadowsSpell());
        register(Skill.LEVEL_BOOST,               new LevelBoostSpell());
        register(Skill.NECROMANCER,               new NecromancerSpell());
        register(Skill.FLAME_ARROW,               new FlameArrowSpell());
        register(Skill.LIGHTNING_NAGASHI,         new LightningNagashiSpell());
        register(Skill.LIGHTNING_CLOAK,           new LightningCloakSpell());
        register(Skill.LIGHTNING_HAMMER,          new LightningHammerSpell());
        register(Skill.SHADOW_LEVEL_BOOST,        new ShadowLevelBoostSpell());
        register(Skill.GALE_SLASH,                new GaleSlashSpell());
        register(Skill.SOUL_FIERY_CLOAK,          new SoulFieryCloakSpell());
        register(Skill.ATOMIC_LIGHT,              new AtomicLightSpell());
    }
}
