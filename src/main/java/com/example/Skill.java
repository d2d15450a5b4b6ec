/*
 * Defines the fixed catalogue of player skills as enum constants, each bundling a display name, a
 * rarity, the tier (grimTier, 1 to 5 here) it belongs to and a player-facing description. The
 * constants carry only this data and no behaviour. SkillEquipper.equip reads grimTier to reject a
 * skill offered for the wrong tier, and writes the constant's name() into the stored slot string.
 * It also builds its chat confirmation from rarity.colorCode and displayName, then calls
 * SkillApplier.apply to put the effects in place. The nested Rarity enum supplies the colour
 * prefix and rarity label shared by every skill of that rarity.
 */
package com.example;

/**
 * Constants are declared by tier, and within each tier in rising rarity, so values() and ordinal()
 * follow that order too. SkillEquipper stores the identifier, not the displayName: equipping
 * SWIFT_FEET into tier 1 writes "1:SWIFT_FEET". Renaming a constant therefore changes the stored
 * text for that skill.
 */
public enum Skill {

    // Tier 1 – Common
    SWIFT_FEET("Swift Feet", Rarity.COMMON, 1,
            "Move 20% faster."),
    SWIFT_STRIKER("Swift Striker", Rarity.COMMON, 1,
            "Attack 15% faster. Gain Strength I for 1 second on every hit."),
    BETTER_ENDURANCE("Better Endurance", Rarity.COMMON, 1,
            "Heal back 25% of any hit that leaves you below 4 HP (15s cooldown). Gain 1s of Saturation whenever hit at 4 hearts or lower."),
    MARTIAL_ARTIST("Martial Artist", Rarity.COMMON, 1,
            "Deal +4 damage and attack 20% faster with empty hand. Get brief Strength on hit."),
    // Tier 1 – Uncommon
    AQUATIC_MIGHT("Aquatic Might", Rarity.UNCOMMON, 1,
            "Swim faster and deal +4 damage while in water or rain. Slowly regenerate oxygen while underwater."),
    UNDEAD_SLAYER("Undead Slayer", Rarity.UNCOMMON, 1,
            "Deal 30% of max HP as bonus damage to undead mobs."),
    ROUGH_SKIN("Rough Skin", Rarity.UNCOMMON, 1,
            "Reflect 4 thorns damage to attackers and briefly gain Resistance I when hit."),
    DRAIN_PUNCH("Drain Punch", Rarity.UNCOMMON, 1,
            "Punching with empty hands deals +3 damage and restores food and 3 mana."),
    SCORCHING_PRECISION("Scorching Precision", Rarity.UNCOMMON, 1,
            "Your hits always apply 1s of fire. Deal +4 bonus damage to burning targets."),
    ARCHER("Archer", Rarity.UNCOMMON, 1,
            "Deal +3 damage with bows."),
    /**
     * The identifier drops the apostrophe that the display name keeps. Only displayName reaches
     * the player, so the two may differ freely.
     */
    PREDATORS_EYES("Predator's Eyes", Rarity.UNCOMMON, 1,
            "Entities glow for you in a 80 block radius while sneaking. Entities within 10 blocks get Slowness III for 2 seconds when you sneak."),
    // Tier 1 – Rare
    WIND_BLESS("Wind Bless", Rarity.RARE, 1,
            "Move 15% faster and get 20 blocks of safe fall distance. Sneak in midair for Slow Falling. While grounded, sneak for up to 3s to charge a leap that launches you up to 20 blocks upward."),
    SHADOWY_POISON("Shadowy Poison", Rarity.RARE, 1,
            "Punching with empty hand inflicts Poison, Wither I and Slowness (10s cooldown per target)."),
    REFLEXIVE_DEFENSE("Reflexive Defense", Rarity.RARE, 1,
            "15% chance to dodge a physical attack or projectile, taking no damage."),
    // Tier 1 – Epic
    SLAYER("Slayer", Rarity.EPIC, 1,
            "Deal 10% of a mob's max HP as bonus damage on every hit."),
    MANA_CONTROL("Mana Control", Rarity.EPIC, 1,
            "Regen mana 30% faster and gain +15% max mana."),
    /**
     * SkillEquipper treats this constant specially. Replacing it with another tier 1 skill drops
     * each non-empty stack in data.extraSlots at the player's position and sets those slots empty.
     * After any tier 1 equip, SkillEquipper resyncs the extra slots and sends a
     * HasIncreasedCapacityPacket that is true only when this constant is the skill just equipped.
     */
    INCREASED_CAPACITY("Increased Capacity", Rarity.EPIC, 1,
            "Gain 18 extra inventory slots."),
    // Tier 1 – Legendary
    HEAVY_WEAPON("Heavy Weapon", Rarity.LEGENDARY, 1,
            "Deal +2 and +20% melee damage but -20% attack speed."),
    RELENTLESS_BARRAGE("Relentless Barrage", Rarity.LEGENDARY, 1,
            "Your first attack deals +5% damage. Each consecutive hit landed within 3s deals an extra +5% damage, stacking up to +40%. Getting hit resets your combo."),

    // Tier 2 – Common
    WIND_FORCE("Wind Force", Rarity.COMMON, 2,
            "Blast wind in all directions. Deals 5 base magic damage and knocks back all entities in range."),
    /**
     * Tiers 2 and 4 have two slots, 0 shown as "Slot A" and 1 as "Slot B". Slot 1 is accepted only
     * when data.hasSecondSlot reports it for that tier. Before a new tier 2 skill is stored, any
     * active toggle in the target slot is forced off through ActiveToggleTracker.
     */
    BODY_ENHANCEMENT("Body Enhancement", Rarity.COMMON, 2,
            "Buff yourself with Strength I, Resistance II, Regeneration II, Speed I and Haste I for 20s base (+1s per magic tier)."),
    AREA_HEALING("Area Healing", Rarity.COMMON, 2,
            "Heal all nearby entities within 4 blocks for 8 HP base (+1 per magic tier). Undead take that amount as damage instead."),
    // Tier 2 – Uncommon
    GRAVITATIONAL_PILLAR("Gravitational Pillar", Rarity.UNCOMMON, 2,
            "Aim at a point up to 60 blocks away to summon a gravity pillar. Applies Blindness (3s), Slowness X (15s) and Weakness II (10s) to nearby enemies. All durations scale +1s per magic tier."),
    SHATTERING_STOMP("Shattering Stomp", Rarity.UNCOMMON, 2,
            "Stomp the ground within 6 blocks, dealing 12 base magic damage and launching enemies forward and up."),
    DARKNESS_HAZE("Darkness Haze", Rarity.UNCOMMON, 2,
            "Deal 5 base magic damage to enemies in sight within 6 blocks, applying Blindness II (15s) and Weakness I (5s). Grants yourself Speed I (30s)."),
    LIGHTNING_DASH("Lightning Dash", Rarity.UNCOMMON, 2,
            "Dash toward wherever you look. If you aim at an enemy, shock and deal damage to them instead of passing through."),
    // Tier 2 – Rare
    SHADOW_WARP("Shadow Warp", Rarity.RARE, 2,
            "Teleport to wherever direction you look, leaving a black dust trail. Range scales +10 blocks per magic tier."),
    ENERGY_BARRIER("Energy Barrier", Rarity.RARE, 2,
            "Apply extreme Resistance to yourself and allies within 3 blocks for 5s but also applies Slowness and Weakness. Duration scales with magic tier."),
    HEAL_LINK("Heal Link", Rarity.RARE, 2,
            "Link to a nearby entity and heal it for 20 seconds. Healing scales with magic tier. Costs mana over time. Press again to cancel. Link breaks if target moves 100+ blocks away or dies (you take 8 true damage)."),
    PSYCHIC("Psychic", Rarity.RARE, 2,
            "Raycast up to 80 blocks to seize control of an entity. While active you are frozen, right click to push, sneak right click to pull, neutral to float. Punch them to throw. Cast again to cancel."),
    CHAIN_LIGHTNING_BOLT("Chain Lightning Bolt", Rarity.RARE, 2,
            "Strike an entity with lightning that connects to nearby enemies. Damage and chain distance scale with magic tier."),
    // Tier 2 – Epic
    FIREBOLT("Firebolt", Rarity.EPIC, 2,
            "Fire a bolt wherever you look, ignites the target for 5s. Deals a second armor-piercing hit 1s later."),
    /**
     * Toggle skills like this one depend on SkillEquipper calling
     * ActiveToggleTracker.forceOffForTierSlot before the slot is overwritten. Without that call, a
     * running toggle could outlive the skill it belonged to.
     */
    ARIEL("Ariel", Rarity.EPIC, 2,
            "Toggle: Gain +20% speed, +2 and +20% attack damage, and fall damage immunity. Drains mana over time."),
    /**
     * Overwriting a tier 2 slot that holds this skill with a different skill makes SkillEquipper
     * remove the player's portals, looked up by UUID. Equipping it again into the slot it already
     * occupies returns early, so existing portals stay.
     */
    PORTAL_MANIPULATION("Portal Manipulation", Rarity.EPIC, 2,
            "Summon two linked portals. Primary key for Portal A, Sneak+Primary for Portal B. 40 mana each, any entity can travel between them, even across dimensions. Portals last 10 in-game days. Look at a portal and right-click to remove it."),
    LIGHTNING_BOLT("Lightning Bolt", Rarity.EPIC, 2,
            "Summon lightning bolts wherever you look. More bolts strike as an expanding square at higher magic tiers."),
    // Tier 2 – Legendary
    SOUL_FIREBOLT("Soul Firebolt", Rarity.LEGENDARY, 2,
            "Fire a bolt wherever you look, ignites the target for 5s. Deals a second armor-piercing hit 1s later."),
    /**
     * Its description repeats ARIEL's without the mana-drain sentence. The duplicate check in
     * SkillEquipper compares constants by identity, so ARIEL and GALE_ARIEL count as different and
     * may fill both tier 2 slots at once.
     */
    GALE_ARIEL("Gale Ariel", Rarity.LEGENDARY, 2,
            "Toggle: Gain +20% speed, +2 and +20% attack damage, and fall damage immunity."),
    /**
     * Same description text as WIND_FORCE. As a separate constant it passes the same-skill guard,
     * so both can be equipped side by side in tier 2.
     */
    GALE_WINDFORCE("Gale Windforce", Rarity.LEGENDARY, 2,
            "Blast wind in all directions. Deals 5 base magic damage and knocks back all entities in range."),
    /**
     * Differs from SHADOW_WARP's text only in the range step, +12 blocks per magic tier instead of
     * +10.
     */
    LIGHT_WARP("Light Warp", Rarity.LEGENDARY, 2,
            "Teleport to wherever direction you look, leaving a black dust trail. Range scales +12 blocks per magic tier."),

    // Tier 3 – Common
    MUTANT_BODY("Mutant Body", Rarity.COMMON, 3,
            "Immune to poison, hunger debuff, slowness and nausea. Take 15% less damage from all sources."),
    SWORD_MASTERY("Sword Mastery", Rarity.COMMON, 3,
            "+3 damage and +10% attack speed with swords. Each hit also deals 2 AoE damage to all enemies within 3 blocks of the target."),
    DEEP_POWERS("Deep Powers", Rarity.COMMON, 3,
            "While in water: take 20% less damage and deal +4 damage."),
    COUNTER_STRIKES("Counter Strikes", Rarity.COMMON, 3,
            "+10% damage resistance. If you're sneaking when attacked, your next attack within 3 seconds (any weapon, any hand) deals +25% bonus damage and heals you half a heart."),

    // Tier 3 – Uncommon
    FISSURE("Fissure", Rarity.UNCOMMON, 3,
            "You get Bonus Mining Speed. Every hit deals extra damage to your enemies equipped armor durability."),
    DOMINANT_POSTURE("Dominant Posture", Rarity.UNCOMMON, 3,
            "When hit, apply Slowness II (4s) and Mining Fatigue I (6s) to the attacker. 2 second cooldown. 5% chance to fully block an attack."),
    CHAOTIC_MITOSIS("Chaotic Mitosis", Rarity.UNCOMMON, 3,
            "+50% healing from all sources."),
    PURIFICATION("Purification", Rarity.UNCOMMON, 3,
            "Immune to negative potion effects. Positive potion effects last 30% longer."),

    // Tier 3 – Rare
    TRUE_SHOT("True Shot", Rarity.RARE, 3,
            "+5 damage with projectiles. When sneaking arrows track the nearest entity within 6 blocks and will always hit with reduced damage."),
    FLEET_FOOTED_STRIKES("Fleet Footed Strikes", Rarity.RARE, 3,
            "Passive +5% movement speed and +10% attack speed. Every attack also grants Speed II for 10 seconds."),
    APEX_IMPACT("Apex Impact", Rarity.RARE, 3,
            "+20% total damage to entities at full health."),
    MULTI_STRIKE("Multi-Strike", Rarity.RARE, 3,
            "Each strike while sneaking triggers rapid AOE hits in a 6 block radius around your target, ignoring iframes."),
    BACKSTABBING("BackStabbing", Rarity.RARE, 3,
            "Deal 50% more damage when attacking a target from behind. Passive +10% movement speed."),
    NIGHT_BLESSING("Night Blessing", Rarity.RARE, 3,
            "The Night blesses you and make you stronger, but the Sun curses you and make you weaker during the day."),

    // Tier 3 – Epic
    DAMAGE_REFLECTION("Damage Reflection", Rarity.EPIC, 3,
            "Passive Resistance I. While sneaking, reflect 50% of damage taken back to the attacker."),
    LIFE_STEAL("Life Steal", Rarity.EPIC, 3,
            "40% chance on hit to heal a full heart and restore 5 mana. 1s cooldown."),
    BLACKSMITH("Blacksmith", Rarity.EPIC, 3,
            "Use crystals in your main-hand with gear in your off-hand at an anvil to permanently upgrade the gear, use the right material to repair it."),

    // Tier 3 – Legendary
    FULL_SPEED("Full Speed", Rarity.LEGENDARY, 3,
            "After sprinting continuously for 3 seconds, gain a permanent +50% movement speed attribute. " +
            "The boost is removed if you stop sprinting for more than 1 second."),
    SUN_BLESSING("Sun Blessing", Rarity.LEGENDARY, 3,
            "The Sun blesses you and make you stronger, but the Night curses you and make you weaker during the night."),

    // Tier 4 – Common
    UMBRAL_TETHER("Umbral Tether", Rarity.COMMON, 4,
            "Pull the entity you're looking at (up to 50 blocks) directly to you, inflicting Slowness X and Weakness II for 2s base (+1s per magic tier)."),
    /**
     * Tier 4 equips also force off an active toggle in the target slot. Unlike tier 2, they do no
     * portal cleanup.
     */
    TEMPEST_SLASH("Tempest Slash", Rarity.COMMON, 4,
            "Toggle: Continuously slash all entities within 6 blocks, ignoring iframes and blocking their regen for 1s per hit. Drains mana while held."),
    INFINITE_ARROWS("Infinite Arrows", Rarity.COMMON, 4,
            "Unleash a 5x5 barrage of arrows for 3 seconds. Base damage 4 per arrow, scales +1 per magic tier (up to 15 at max tier)."),
    HELL_HOLE("Hell Hole", Rarity.COMMON, 4,
            "Summon a nether rift at your cursor that pulls, burns and damages nearby entities every 5 ticks for 6 seconds."),

    // Tier 4 – Uncommon
    VAMPIRIC_RECOVERY("Vampiric Recovery", Rarity.UNCOMMON, 4,
            "Instantly heal 10 HP (5 hearts) using blood magic. Scales +0.5 HP (quarter heart) per magic tier, up to 16 HP at max tier."),
    FIERY_CLOAK("Fiery Cloak", Rarity.UNCOMMON, 4,
            "Toggle: Wrap yourself in flames. Attackers are set on fire, your attacks ignite targets, deal +2 and +20% damage, take -20% damage. Drains mana over time."),
    /**
     * The display name is "Void", but the stored slot string uses the identifier, for example
     * "4:VOID_SPELL". Chat shows one while saved data holds the other.
     */
    VOID_SPELL("Void", Rarity.UNCOMMON, 4,
            "Toggle: Summon a void rift that floats ahead and pulls entities toward it. Re-press to launch it forward for 10s. Sneak + re-press to cancel."),

    // Tier 4 – Rare
    ARGONAUT("Argonaut", Rarity.RARE, 4,
            "Charge your next physical attack to deal double damage (Hero Strike)."),
    HUNTER_FEAST("Hunter Feast", Rarity.RARE, 4,
            "Drain nearby entities: each one (up to 6) grants you +5% damage, speed and resistance for 30s. Drained enemies get -20% to all three stats. 30s duration."),
    BLITZ("Blitz", Rarity.RARE, 4,
            "For 4s: +120% speed, invisible, armor hidden, rapid AOE hits every tick ignoring iframes. Scales +0.5s duration per magic tier."),

    // Tier 4 – Epic
    ATOMIC_SHADOWS("Atomic Shadows", Rarity.EPIC, 4,
            "Implode shadows within 6 blocks (magic damage), then explode outward hitting enemies within 14 blocks twice and knocking back all within 12 blocks."),
    LEVEL_BOOST("Level Boost", Rarity.EPIC, 4,
            "Buff yourself and nearby allies within 6 blocks with bonus speed, attack damage and resistance for 60s. Stats scale with each player's magic tier."),
    NECROMANCER("Necromancer", Rarity.EPIC, 4,
            "Summon 2 undead minions that mimic your gear and fight for you. Scales: +1 extra minion per 3 magic tiers."),
    FLAME_ARROW("Flame Arrow", Rarity.EPIC, 4,
            "Charge a flame arrow (up to 3s). Press again to fire, deals 18 base magic damage + explosion in 3 blocks. Damage scales +10% per magic tier. Charge ratio boosts damage up to 100% extra."),
    LIGHTNING_HAMMER("Lightning Hammer", Rarity.EPIC, 4,
            "Summon a lightning storm that smites every hostile mob in range once per second, press again to cancel, use while sneaking to target passive mobs too."),
    LIGHTNING_NAGASHI("Lightning Nagashi", Rarity.EPIC, 4,
            "Summon 4 lightning bolts in all directions around you, each dealing AOE chain lightning damage."),
    LIGHTNING_CLOAK("Lightning Cloak", Rarity.EPIC, 4,
            "Toggle: Gain +30% speed, +3 and +20% attack damage. Drains mana over time."),
    // Tier 4 – Legendary
    SHADOW_LEVEL_BOOST("Level Boost: Shadow", Rarity.LEGENDARY, 4,
            "Buff yourself and nearby allies within 6 blocks with bonus speed, attack damage and resistance for 60s. Stats scale with each magic tier."),
    /**
     * Shares TEMPEST_SLASH's description word for word. Only the name and rarity tell them apart
     * in this enum.
     */
    GALE_SLASH("Gale Slash", Rarity.LEGENDARY, 4,
            "Toggle: Continuously slash all entities within 6 blocks, ignoring iframes and blocking their regen for 1s per hit. Drains mana while held."),
    /**
     * Same description as FIERY_CLOAK; the two constants differ here only in name and rarity.
     */
    SOUL_FIERY_CLOAK("Soul Fiery Cloak", Rarity.LEGENDARY, 4,
            "Toggle: Wrap yourself in flames. Attackers are set on fire, your attacks ignite targets, deal +2 and +20% damage, take -20% damage. Drains mana over time."),
    /**
     * Mirrors ATOMIC_SHADOWS's text, with light in place of shadows.
     */
    ATOMIC_LIGHT("Atomic Light", Rarity.LEGENDARY, 4,
            "Implode light within 6 blocks (magic damage), then explode outward hitting enemies within 14 blocks twice and knocking back all within 12 blocks."),

    // Tier 5 – Common
    BULLET_PROOF("Bullet Proof", Rarity.COMMON, 5,
            "Take 10% less damage from all sources, and 50% less from projectiles (on top of the 10%)."),
    /**
     * As with PREDATORS_EYES, the apostrophe lives only in the display name.
     */
    GUARDIANS_RESILIENCE("Guardian's Resilience", Rarity.COMMON, 5,
            "Take 30% less damage while holding a shield (55% with a shield in both hands). 5% chance to completely block an entity melee hit."),
    WATER_EXPERTISE("Water Expertise", Rarity.COMMON, 5,
            "Deal 20% more damage, take 20% less damage, and move and swim faster while in water or rain."),
    FIRE_HEALING("Fire Healing", Rarity.COMMON, 5,
            "Being on fire heals 0.5 HP per tick for 10 seconds, cancelling all burn damage. Then fire damage applies normally for 30 seconds before the healing cycle can repeat."),

    // Tier 5 – Uncommon
    ENHANCED_CONSTITUTION("Enhanced Constitution", Rarity.UNCOMMON, 5,
            "Gain 4 extra hearts of max health. Gain Absorption II when hit (30s cooldown)."),
    ADVANCED_MANA_CONTROL("Advanced Mana Control", Rarity.UNCOMMON, 5,
            "Regen mana 60% faster and gain +30% max mana."),
    SPRINTMASTER("Sprintmaster", Rarity.UNCOMMON, 5,
            "Run 30% faster."),

    // Tier 5 – Rare
    REJUVENATION("Rejuvenation", Rarity.RARE, 5,
            "Restores equipped armor durability over time and gives 25% more passive health regeneration."),
    LAST_STAND_MIGHT("Last Stand Might", Rarity.RARE, 5,
            "Deal 20% more damage and move 20% faster when your health is below 4 hearts."),
    UNSHAKEABLE_WILL("Unshakeable Will", Rarity.RARE, 5,
            "Prevent death once every 5 minutes, restoring you to 4 hearts with Fire Resistance."),

    // Tier 5 – Epic
    BLOODLUST("Bloodlust", Rarity.EPIC, 5,
            "Killing an enemy grants Strength I for 8 seconds. If you already have Strength active, it upgrades to Strength II instead."),
    ADAPTATION_SKILL("Adaptation Skill", Rarity.EPIC, 5,
            "Taking repeated hits of the same damage type (melee, projectile, fire, magic, explosion) builds resistance: +10% reduction per consecutive hit, up to 100% immunity on the 10th hit. Resets when hit by a different type. Progress shown on action bar."),

    // Tier 5 – Legendary
    PROTECTOR("Protector", Rarity.LEGENDARY, 5,
            "Take 45% less damage but move 15% slower and gain +4 armor."),
    /**
     * The two literals joined with + are compile-time constants, so description holds one string,
     * the same as if it were written on a single line.
     */
    POWER_SHOT("Power Shot", Rarity.LEGENDARY, 5,
            "Hold left click to charge your bow up to 15s. At 100% charge, your next "
            + "arrow deals double damage and explodes on hit in a 3 block radius."),
    /**
     * The semicolon after the last constant is required because fields and a constructor follow in
     * the same enum body.
     */
    WARRIOR("Warrior", Rarity.LEGENDARY, 5,
            "Passive Strength I at all times. Deal bonus damage scaling with missing health: 0% at full HP up to +60% bonus at 1 HP. The lower your health, the stronger you hit.");

    /**
     * Shown in chat by SkillEquipper as "Switched to <displayName>", after the rarity colour
     * prefix and the bold code, and with the slot suffix appended.
     */
    public final String displayName;
    /**
     * Decides the colour prefix of the equip message through Rarity.colorCode. Several skills of
     * the same tier may share a rarity.
     */
    public final Rarity rarity;
    /**
     * Must match the tier passed to SkillEquipper.equip, or the equip is refused before any state
     * changes. It also makes up the "tier:" prefix of the stored slot string.
     */
    public final int grimTier;
    /**
     * Player-facing text only; nothing in the shown equip path reads it. Numbers inside it are
     * prose and carry no values used by the code.
     */
    public final String description;

    /**
     * Enum constructors are implicitly private, so these four values are fixed once, when the
     * class initialises, and every field is final after that.
     */
    Skill(String displayName, Rarity rarity, int grimTier, String description) {
        this.displayName = displayName;
        this.rarity = rarity;
        this.grimTier = grimTier;
        this.description = description;
    }

    /**
     * Five rarities in ascending order. Each pairs a formatting prefix for chat with a readable
     * label, and every Skill constant points to one of them.
     */
    public enum Rarity {
        /**
         * The first argument is the colour prefix, the second the label shown to players.
         */
        COMMON    ("§f", "Common"),
        UNCOMMON  ("§a", "Uncommon"),
        RARE      ("§9", "Rare"),
        EPIC      ("§5", "Epic"),
        LEGENDARY ("§6", "Legendary");

        /**
         * Prepended directly to the equip message text, before the bold code and the skill name.
         * It has to be a valid chat formatting prefix, or the raw characters would show up.
         */
        public final String colorCode;
        /**
         * A rarity label, separate from Skill.displayName. The shown equip path uses colorCode but
         * not this label.
         */
        public final String displayName;

        /**
         * Like Skill's constructor, it only assigns the final fields once per constant.
         */
        Rarity(String colorCode, String displayName) {
            this.colorCode = colorCode;
            this.displayName = displayName;
        }
    }
}
