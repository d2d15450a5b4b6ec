package com.example;

import com.example.quest.QuestProgress;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;

/**
 * Persistent per-player data for skills and experience.
 */
public class PlayerData {

    // Level
    public int level = 0;
    public int levelXp = 0;
    public float levelXpBuffer = 0;

    // Strength / Agility / Defence / Magic XP + buffers
    public int strengthXp = 0;
    public int agilityXp = 0;
    public int defenceXp = 0;
    public int magicXp = 0;
    public float strengthXpBuffer = 0;
    public float agilityXpBuffer = 0;
    public float defenceXpBuffer = 0;
    public float magicXpBuffer = 0;

    // Gift system: gift points are spent on stats, XP is never reduced.
    // Max 10 gifts per stat. Base XP cap per stat is 15,000.
    // XP above 15,000 upgrades one gift per 5,000 XP.
    public int giftPoints = 0;      // unspent gift points
    public int strengthGifts = 0;
    public int agilityGifts = 0;
    public int defenceGifts = 0;
    public int magicGifts = 0;

    public static final int MAX_GIFTS_PER_STAT = 10;
    /** XP above 15,000 required to upgrade one gift. */
    public static final int GIFT_UPGRADE_XP_PER_GIFT = 5000;

    /**
     * Per-stat spell-limiter percentages (1-100), one per tool stat.
     * Defaults to 100.
     */
    public int strengthLimiterPct = 100;
    public int agilityLimiterPct = 100;
    public int defenceLimiterPct = 100;
    public static final int MIN_LIMITER_PCT = 1;
    public static final int MAX_LIMITER_PCT = 100;

    public enum LimiterStat { STRENGTH, AGILITY, DEFENCE }

    /** The current linear limiter fraction (pct/100) for a tool stat. */
    public float getLimiterFraction(LimiterStat stat) {
        int pct = switch (stat) {
            case STRENGTH -> strengthLimiterPct;
            case AGILITY  -> agilityLimiterPct;
            case DEFENCE  -> defenceLimiterPct;
        };
        // Float division, so 37 gives 0.37 and the default 100 gives 1.0.
        return pct / 100.0f;
    }

    /** Set a limiter percentage, clamped to the 1-100 band. */
    public void setLimiterPct(LimiterStat stat, int pct) {
        // Example: 0 becomes 1 and 250 becomes 100. Only this setter clamps. Values read from NBT
        // are used as stored.
        int clamped = Math.max(MIN_LIMITER_PCT, Math.min(MAX_LIMITER_PCT, pct));
        switch (stat) {
            case STRENGTH -> strengthLimiterPct = clamped;
            case AGILITY  -> agilityLimiterPct = clamped;
            case DEFENCE  -> defenceLimiterPct = clamped;
        }
    }

    // Mana Well personal pool
    public int personalManaWellXp = 0;

    // Grim mana
    public int mana = 50;
    public int maxMana = 50;
    public int manaRegenInterval = 105;
    /**
     * Tier 2 primary slot. The secondSpell* fields belong to tier 4.
     */
    public int spellCooldownMaxTicks;
    /**
     * Tier 4 primary slot.
     */
    public int secondSpellCooldownMaxTicks;
    public int spellCooldownMaxTicksB;        // Tier 2 slot B cooldown max
    public int secondSpellCooldownMaxTicksB;  // Tier 4 slot B cooldown max

    /** Amount of the advanced mana bonus currently applied. */
    public int appliedAdvancedManaBonusAmount = 0;

    /** Amount of the mana bonus currently applied. */
    public int appliedManaBonusAmount = 0;

    /** Number of grimoires used. */
    public int grimoiresUsed = 0;

    /** True once the mana control bonus has been applied. */
    public boolean manaControlBonusApplied = false;

    /** True once the advanced mana control bonus has been applied. */
    public boolean AdvancedManaControlBonusApplied = false;

    /** True after the player has received the Adventurer's Guide. */
    public boolean receivedAdventurersGuide = false;

    /** Mana pool and regen bonuses applied from crystarite. */
    public int appliedCrystariteManaBonusAmount = 0;
    public int appliedCrystariteManaRegenBonus = 0;

    /** Mana pool and regen bonuses applied from the brooch. */
    public int appliedBroochManaBonusAmount = 0;
    public int appliedBroochManaRegenBonus = 0;

    // Grim spells — one active pick per tier, stored as prefixed String "N:SPELL_NAME".
    // Each skill carries Skill.grimTier so the active spell tier is derived.
    public String skillTier1 = null;

    public String skillTier2 = null;

    public String skillTier3 = null;

    public String skillTier4 = null;

    public String skillTier5 = null;

    // Second slots for Tier 2 and Tier 4 — unlock at level thresholds
    public static final int TIER2_SECOND_SLOT_LEVEL = 10;
    public static final int TIER4_SECOND_SLOT_LEVEL = 12;
    public String skillTier2B = null;   // second Tier 2 slot (unlock at level 10)
    public String skillTier4B = null;   // second Tier 4 slot (unlock at level 12)

    /** Spells the player has seen. */
    public Set<Skill> seenSkills = EnumSet.noneOf(Skill.class);

    // Unlock flags for tiers 1–5. A player may unlock multiple spells in
    // the same tier but only one becomes active at a time (skillTierN).
    public Set<Skill> unlockedTier1 = EnumSet.noneOf(Skill.class);
    public Set<Skill> unlockedTier2 = EnumSet.noneOf(Skill.class);
    public Set<Skill> unlockedTier3 = EnumSet.noneOf(Skill.class);
    public Set<Skill> unlockedTier4 = EnumSet.noneOf(Skill.class);
    public Set<Skill> unlockedTier5 = EnumSet.noneOf(Skill.class);

    // Extra inventory slots.
    public final SimpleContainer extraSlots = new SimpleContainer(18);

    // Quest lines + stage progress.
    public final QuestProgress questProgress = new QuestProgress();

    // Cooldown tracking (server-side ticks remaining)
    public int spellCooldownTicks;
    public int secondSpellCooldownTicks;
    public int spellCooldownTicksB;       // Tier 2 slot B cooldown
    public int secondSpellCooldownTicksB; // Tier 4 slot B cooldown

    /**
     * Not written to NBT, so these start at -1000 again after every load. lastDashTimeMs and the
     * night-rolled flags below are not saved either.
     */
    public int lastStrengthXpTick = -1000; public int lastDefenceXpTick = -1000;  // server-side cooldown for XP gains

    // Server-side dash cooldown tracker. Wall-clock ms of the
    // most recent dash; 0 = never dashed.
    public long lastDashTimeMs = 0;

    // Night index of the last minotaur roll; -1 = not yet rolled.
    public long lastMinotaurNightRollIndex = -1;

    // Per-slot skill/spell swap cooldowns.
    // Keyed by (tier*10 + slot): e.g. Tier2-A=20, Tier2-B=21, Tier4-A=40, Tier4-B=41.
    private static int switchSlotKey(int tier, int slot) { return tier * 10 + slot; }
    public final java.util.Map<Integer, Long> lastSwitchTimeBySlot = new java.util.HashMap<>();
    public long getLastSwitchTime(int tier, int slot) {
        Long v = lastSwitchTimeBySlot.get(switchSlotKey(tier, slot));
        // An absent key yields 0, the same value a slot that never switched would hold.
        return v != null ? v : 0L;
    }
    public void setLastSwitchTime(int tier, int slot, long time) {
        lastSwitchTimeBySlot.put(switchSlotKey(tier, slot), time);
    }
    // Deprecated global switch timers; used to migrate saves without per-slot timers
    @Deprecated public long lastSkillSwitchTime = 0;
    @Deprecated public long lastSpellSwitchTime = 0;

    // Grimoire pity counter per tier (persisted).
    public final java.util.Map<Integer, Integer> grimoirePityCounters = new java.util.HashMap<>();
    public static final int GRIMOIRE_PITY_THRESHOLD = 30;
    /**
     * A tier with no entry counts as 0.
     */
    public int getPityCounter(int tier) { Integer v = grimoirePityCounters.get(tier); return v != null ? v : 0; }
    public void setPityCounter(int tier, int count) { grimoirePityCounters.put(tier, count); }

    // Night index of the last drake spawn; -1 = none yet.
    public long lastDrakeSpawnNightIndex = -1;

    // Encounter counters (persisted so they survive rejoin).
    public long drakeNightCounter = 0; public long hordeDayCounter = 0; public long zombieArmyDayCounter = 0;

    // Day indices of the last horde / zombie army checks; -1 = none yet.
    public long lastHordeCheckDayIndex = -1;
    public long lastZombieArmyCheckDayIndex = -1;

    // Pending XP loss deferred to a later tick
    public int pendingXpLoss = 0;

    // Weapon mastery XP per mastery type (persisted by type name).
    public final java.util.Map<WeaponMasteryType, Integer> weaponMasteryXp = new java.util.EnumMap<>(WeaponMasteryType.class);

    // Level XP requirements (cumulative)
    public static final int[] LEVEL_XP_REQUIREMENTS = {
            0,          // Level 0
            500,        // Level 1
            2_500,      // Level 2
            5_000,      // Level 3
            10_000,     // Level 4
            20_000,     // Level 5
            50_000,     // Level 6
            75_000,     // Level 7
            100_000,    // Level 8
            120_000,    // Level 9
            144_000,    // Level 10
            172_800,    // Level 11
            207_360,    // Level 12
            248_832,    // Level 13
            298_598,    // Level 14
            358_318     // Level 15
    };

    public static final int MAX_LEVEL = 15;
    public static final int MAX_STAT = 15000;

    public boolean minotaurNightRolled;
    public boolean drakeNightRolled;
    public boolean hordeNightRolled;
    public boolean zombieArmyNightRolled;

    // Getter/setter methods
    public Skill getSkillTier1() { return parseSkill(skillTier1); }
    public Skill getSkillTier2() { return parseSkill(skillTier2); }
    public Skill getSkillTier3() { return parseSkill(skillTier3); }
    public Skill getSkillTier4() { return parseSkill(skillTier4); }
    public Skill getSkillTier5() { return parseSkill(skillTier5); }

    /**
     * The "N:" prefix comes from the slot, not from skill.grimTier, while unlockSkill files the
     * skill under grimTier. Passing null clears the slot but leaves the skill in its unlocked set.
     */
    public void setSkillTier1(Skill skill) { skillTier1 = skill != null ? "1:" + skill.name() : null; unlockSkill(skill); }
    public void setSkillTier2(Skill skill) { skillTier2 = skill != null ? "2:" + skill.name() : null; unlockSkill(skill); }
    public void setSkillTier3(Skill skill) { skillTier3 = skill != null ? "3:" + skill.name() : null; unlockSkill(skill); }
    public void setSkillTier4(Skill skill) { skillTier4 = skill != null ? "4:" + skill.name() : null; unlockSkill(skill); }
    public void setSkillTier5(Skill skill) { skillTier5 = skill != null ? "5:" + skill.name() : null; unlockSkill(skill); }

    public Skill getSkillTier2B() { return parseSkill(skillTier2B); }
    public Skill getSkillTier4B() { return parseSkill(skillTier4B); }
    public void setSkillTier2B(Skill skill) { skillTier2B = skill != null ? "2:" + skill.name() : null; unlockSkill(skill); }
    public void setSkillTier4B(Skill skill) { skillTier4B = skill != null ? "4:" + skill.name() : null; unlockSkill(skill); }

    /** Returns true if the player qualifies for a second slot in this tier by level (Tier 2 and Tier 4). */
    public boolean hasSecondSlot(int tier) {
        if (tier == 2) return level >= TIER2_SECOND_SLOT_LEVEL;
        if (tier == 4) return level >= TIER4_SECOND_SLOT_LEVEL;
        return false;
    }

    /** Returns the Skill stored in the given (tier, slot) pair (0=primary, 1=second). */
    public Skill getSkillForSlot(int tier, int slot) {
        // Any slot other than 1 reads the primary slot.
        if (slot == 1) {
            return switch (tier) {
                case 2 -> getSkillTier2B();
                case 4 -> getSkillTier4B();
                default -> null;
            };
        }
        return switch (tier) {
            case 1 -> getSkillTier1();
            case 2 -> getSkillTier2();
            case 3 -> getSkillTier3();
            case 4 -> getSkillTier4();
            case 5 -> getSkillTier5();
            default -> null;
        };
    }

    /** Stores the raw prefixed string (e.g. "2:EMBER_DASH") into the given (tier, slot) pair. */
    public void setStoredSkillForSlot(int tier, int slot, String stored) {
        // The spell is unlocked before storing. A string that does not parse is still stored but
        // unlocks nothing. With slot 1, tiers other than 2 and 4 are ignored. Any other slot value
        // writes the primary slot.
        unlockSkill(parseSkill(stored));
        if (slot == 1) {
            if (tier == 2) skillTier2B = stored;
            else if (tier == 4) skillTier4B = stored;
            return;
        }
        switch (tier) {
            case 1 -> skillTier1 = stored;
            case 2 -> skillTier2 = stored;
            case 3 -> skillTier3 = stored;
            case 4 -> skillTier4 = stored;
            case 5 -> skillTier5 = stored;
        }
    }

    public int getSpellCooldownTicksForSlot(int tier, int slot) {
        // Only tiers 2 and 4 have cooldown counters. spellCooldown* fields belong to tier 2 and
        // secondSpellCooldown* fields to tier 4. Other tiers read 0, and their setters do nothing.
        if (tier == 2) return slot == 1 ? spellCooldownTicksB : spellCooldownTicks;
        if (tier == 4) return slot == 1 ? secondSpellCooldownTicksB : secondSpellCooldownTicks;
        return 0;
    }
    public void setSpellCooldownTicksForSlot(int tier, int slot, int ticks) {
        if (tier == 2) { if (slot == 1) spellCooldownTicksB = ticks; else spellCooldownTicks = ticks; }
        else if (tier == 4) { if (slot == 1) secondSpellCooldownTicksB = ticks; else secondSpellCooldownTicks = ticks; }
    }
    public int getSpellCooldownMaxTicksForSlot(int tier, int slot) {
        if (tier == 2) return slot == 1 ? spellCooldownMaxTicksB : spellCooldownMaxTicks;
        if (tier == 4) return slot == 1 ? secondSpellCooldownMaxTicksB : secondSpellCooldownMaxTicks;
        return 0;
    }
    public void setSpellCooldownMaxTicksForSlot(int tier, int slot, int ticks) {
        if (tier == 2) { if (slot == 1) spellCooldownMaxTicksB = ticks; else spellCooldownMaxTicks = ticks; }
        else if (tier == 4) { if (slot == 1) secondSpellCooldownMaxTicksB = ticks; else secondSpellCooldownMaxTicks = ticks; }
    }

    /** @deprecated Use {@link #getSkillTier1()} or {@link #getSkillTier2()}. */
    @Deprecated
    public Skill getSkill() {
        // Tier 1 is preferred, and tier 2 is returned only when tier 1 is empty or unparseable.
        Skill t1 = getSkillTier1();
        return t1 != null ? t1 : getSkillTier2();
    }

    /** Parses a prefixed string "tier:SKILL_NAME" back to a Skill. */
    private static Skill parseSkill(String raw) {
        if (raw == null) return null;
        String name = raw;
        int colon = name.indexOf(':');
        // Everything up to and including the first colon is dropped, so bare legacy names parse
        // too. A name that no longer matches a Skill constant gives null instead of throwing. The
        // raw string stays in its field and is written back unchanged.
        if (colon >= 0) name = name.substring(colon + 1);
        try { return Skill.valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }

    /** Returns the unlocked-set for a tier 1..5 (null if out of range). */
    public Set<Skill> getUnlockedForTier(int tier) {
        return switch (tier) {
            case 1 -> unlockedTier1;
            case 2 -> unlockedTier2;
            case 3 -> unlockedTier3;
            case 4 -> unlockedTier4;
            case 5 -> unlockedTier5;
            default -> null;
        };
    }

    /** Marks a skill as unlocked in its tier set. Idempotent. */
    public void unlockSkill(Skill skill) {
        if (skill == null) return;
        // A grimTier outside 1-5 has no set, so the skill is not recorded and isUnlocked stays
        // false.
        Set<Skill> set = getUnlockedForTier(skill.grimTier);
        if (set != null) set.add(skill);
    }

    /** Convenience query: was this exact spell ever unlocked? */
    public boolean isUnlocked(Skill skill) {
        if (skill == null) return false;
        Set<Skill> set = getUnlockedForTier(skill.grimTier);
        return set != null && set.contains(skill);
    }

    // Tier number accessors — non-zero tier = that slot has a stored spell.
    public int getSkillTier1Number() { return skillTier1 != null ? 1 : 0; }
    public int getSkillTier2Number() { return skillTier2 != null ? 2 : 0; }
    public int getSkillTier3Number() { return skillTier3 != null ? 3 : 0; }
    public int getSkillTier4Number() { return skillTier4 != null ? 4 : 0; }
    public int getSkillTier5Number() { return skillTier5 != null ? 5 : 0; }

    // ── Gift system ───────────────────────────────────────────────────────────

    public enum GiftStat { STRENGTH, AGILITY, DEFENCE, MAGIC }

    /** Grant one gift point. */
    public void grantGiftPoint() {
        giftPoints++;
    }

    /** Returns gifts invested in a given stat. */
    public int getGifts(GiftStat stat) {
        return switch (stat) {
            case STRENGTH -> strengthGifts;
            case AGILITY  -> agilityGifts;
            case DEFENCE  -> defenceGifts;
            case MAGIC    -> magicGifts;
        };
    }

    /**
     * Returns true if a gift can be applied to this stat right now —
     * i.e. the player has gift points available and the stat is under MAX_GIFTS_PER_STAT.
     */
    public boolean canApplyGift(GiftStat stat) {
        if (giftPoints <= 0) return false;
        return getGifts(stat) < MAX_GIFTS_PER_STAT;
    }

    /** Consume one gift point and increment the chosen stat's gift count. */
    public boolean applyGift(GiftStat stat) {
        // The check comes before the decrement, so this method never drives giftPoints below zero.
        // On false nothing changes.
        if (!canApplyGift(stat)) return false;
        giftPoints--;
        switch (stat) {
            case STRENGTH -> strengthGifts++;
            case AGILITY  -> agilityGifts++;
            case DEFENCE  -> defenceGifts++;
            case MAGIC    -> magicGifts++;
        }
        return true;
    }

    /** Returns the current XP for this stat. */
    private int getStatXp(GiftStat stat) {
        return switch (stat) {
            case STRENGTH -> strengthXp;
            case AGILITY  -> agilityXp;
            case DEFENCE  -> defenceXp;
            case MAGIC    -> magicXp;
        };
    }

    /**
     * Effective XP ceiling for this stat.
     * Base cap is MAX_STAT (15,000). Each gift invested in the stat raises the cap
     * by GIFT_UPGRADE_XP_PER_GIFT (5,000 XP).
     *
     * e.g. with 2 strength gifts: cap = 15,000 + 10,000 = 25,000.
     */
    public int getStatCap(GiftStat stat) {
        return MAX_STAT + GIFT_UPGRADE_XP_PER_GIFT * getGifts(stat);
    }

    /**
     * Number of gifts upgraded by stat XP above MAX_STAT: one per 5,000 XP,
     * at most the number of gifts invested in the stat.
     */
    public int getUpgradedGiftCount(GiftStat stat) {
        // Example: 27,000 XP with 2 gifts gives 12,000 extra, 12,000 / 5,000 = 2, and min(2, 2) =
        // 2. The same XP with 1 gift gives 1. XP at or below 15,000 gives 0.
        int extraXp = Math.max(0, getStatXp(stat) - MAX_STAT);
        int upgradable = extraXp / GIFT_UPGRADE_XP_PER_GIFT;
        return Math.min(upgradable, getGifts(stat));
    }

    public boolean isGiftUpgraded(GiftStat stat, int giftIndex) {
        // giftIndex is zero-based, so the lowest-numbered gifts count as upgraded first. With 2
        // upgraded gifts, indices 0 and 1 return true.
        return giftIndex < getUpgradedGiftCount(stat);
    }

    /**
     * Returns the gift bonus for the given stat: gifts invested plus
     * gifts upgraded by XP.
     */
    public int getGiftTierBonus(GiftStat stat) {
        // applyGift stops each stat at 10 gifts, so through it this tops out at 10 + 10 = 20.
        return getGifts(stat) + getUpgradedGiftCount(stat);
    }

    // ── NBT persistence ───────────────────────────────────────────────────────

    public void writeToNbt(CompoundTag nbt, HolderLookup.Provider provider) {
        nbt.putInt("level", level);
        nbt.putInt("levelXp", levelXp);
        nbt.putInt("strengthXp", strengthXp);
        nbt.putInt("agilityXp", agilityXp);
        nbt.putInt("defenceXp", defenceXp);
        nbt.putInt("magicXp", magicXp);

        nbt.putInt("grimoiresUsed", grimoiresUsed);

        nbt.putInt("giftPoints", giftPoints);
        nbt.putInt("strengthGifts", strengthGifts);
        nbt.putInt("agilityGifts", agilityGifts);
        nbt.putInt("defenceGifts", defenceGifts);
        nbt.putInt("magicGifts", magicGifts);
        nbt.putInt("strengthLimiterPct", strengthLimiterPct);
        nbt.putInt("agilityLimiterPct", agilityLimiterPct);
        nbt.putInt("defenceLimiterPct", defenceLimiterPct);

        nbt.putInt("mana", mana);

        nbt.putInt("personalManaWellXp", personalManaWellXp);

        nbt.putInt("spellCooldownMaxTicks", spellCooldownMaxTicks);
        nbt.putInt("secondSpellCooldownMaxTicks", secondSpellCooldownMaxTicks);
        nbt.putInt("spellCooldownMaxTicksB", spellCooldownMaxTicksB);
        nbt.putInt("secondSpellCooldownMaxTicksB", secondSpellCooldownMaxTicksB);

        nbt.putBoolean("receivedAdventurersGuide", receivedAdventurersGuide);

        if (skillTier1 != null) nbt.putString("skillTier1", skillTier1);
        if (skillTier2 != null) nbt.putString("skillTier2", skillTier2);
        if (skillTier3 != null) nbt.putString("skillTier3", skillTier3);
        if (skillTier4 != null) nbt.putString("skillTier4", skillTier4);
        if (skillTier5 != null) nbt.putString("skillTier5", skillTier5);
        if (skillTier2B != null) nbt.putString("skillTier2B", skillTier2B);
        if (skillTier4B != null) nbt.putString("skillTier4B", skillTier4B);

        // Seen spells (names only).
        net.minecraft.nbt.ListTag seenSkillsTag = new net.minecraft.nbt.ListTag();
        for (Skill s : seenSkills) seenSkillsTag.add(net.minecraft.nbt.StringTag.valueOf(s.name()));
        nbt.put("seenSkills", seenSkillsTag);

        // Unlocked-per-tier sets, encoded as lists of skill names.
        writeUnlockedSet(nbt, "unlockedTier1", unlockedTier1);
        writeUnlockedSet(nbt, "unlockedTier2", unlockedTier2);
        writeUnlockedSet(nbt, "unlockedTier3", unlockedTier3);
        writeUnlockedSet(nbt, "unlockedTier4", unlockedTier4);
        writeUnlockedSet(nbt, "unlockedTier5", unlockedTier5);

        nbt.putInt("spellCooldownTicks", spellCooldownTicks);
        nbt.putInt("secondSpellCooldownTicks", secondSpellCooldownTicks);
        nbt.putInt("spellCooldownTicksB", spellCooldownTicksB);
        nbt.putInt("secondSpellCooldownTicksB", secondSpellCooldownTicksB);

        net.minecraft.nbt.ListTag switchTimeList = new net.minecraft.nbt.ListTag();
        for (var e : lastSwitchTimeBySlot.entrySet()) {
            net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
            entry.putInt("key", e.getKey());
            entry.putLong("time", e.getValue());
            switchTimeList.add(entry);
        }
        nbt.put("lastSwitchTimeBySlot", switchTimeList);

        net.minecraft.nbt.ListTag pityList = new net.minecraft.nbt.ListTag();
        for (var e : grimoirePityCounters.entrySet()) {
            net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
            entry.putInt("tier", e.getKey());
            entry.putInt("count", e.getValue());
            pityList.add(entry);
        }
        nbt.put("grimoirePityCounters", pityList);
        nbt.putLong("lastSkillSwitchTime", lastSkillSwitchTime);
        nbt.putLong("lastSpellSwitchTime", lastSpellSwitchTime);
        nbt.putLong("lastDrakeSpawnNightIndex", lastDrakeSpawnNightIndex);
        nbt.putLong("drakeNightCounter", drakeNightCounter);
        nbt.putLong("lastHordeCheckDayIndex", lastHordeCheckDayIndex);
        nbt.putLong("hordeDayCounter", hordeDayCounter);
        nbt.putLong("lastZombieArmyCheckDayIndex", lastZombieArmyCheckDayIndex);
        nbt.putLong("zombieArmyDayCounter", zombieArmyDayCounter);

        net.minecraft.nbt.ListTag extraList = new net.minecraft.nbt.ListTag();
        // Only non-empty stacks are written, each tagged with its slot index. getOrThrow throws if
        // a stack cannot be encoded, which aborts the rest of this write.
        for (int i = 0; i < extraSlots.getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack stack = extraSlots.getItem(i);
            if (!stack.isEmpty()) {
                net.minecraft.nbt.CompoundTag slotTag = new net.minecraft.nbt.CompoundTag();
                slotTag.putInt("Slot", i);
                slotTag.put("Item", (net.minecraft.nbt.CompoundTag) net.minecraft.world.item.ItemStack.CODEC.encodeStart(
                        provider.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE), stack).getOrThrow());
                extraList.add(slotTag);
            }
        }
        nbt.put("extraSlots", extraList);
        questProgress.writeToNbt(nbt);

        net.minecraft.nbt.CompoundTag masteryTag = new net.minecraft.nbt.CompoundTag();
        for (java.util.Map.Entry<WeaponMasteryType, Integer> entry : weaponMasteryXp.entrySet()) {
            masteryTag.putInt(entry.getKey().name(), entry.getValue());
        }
        nbt.put("weaponMasteryXp", masteryTag);
    }

    public void readFromNbt(CompoundTag nbt, HolderLookup.Provider provider) {
        level = nbt.getInt("level").orElse(0);
        levelXp = nbt.getInt("levelXp").orElse(0);
        strengthXp = nbt.getInt("strengthXp").orElse(0);
        agilityXp = nbt.getInt("agilityXp").orElse(0);
        defenceXp = nbt.getInt("defenceXp").orElse(0);
        magicXp = nbt.getInt("magicXp").orElse(0);
        grimoiresUsed = nbt.getInt("grimoiresUsed").orElse(0);

        // Gift system
        giftPoints = nbt.getInt("giftPoints").orElse(0);
        strengthGifts = nbt.getInt("strengthGifts").orElse(0);
        agilityGifts = nbt.getInt("agilityGifts").orElse(0);
        defenceGifts = nbt.getInt("defenceGifts").orElse(0);
        magicGifts = nbt.getInt("magicGifts").orElse(0);
        strengthLimiterPct = nbt.getInt("strengthLimiterPct").orElse(100);
        agilityLimiterPct = nbt.getInt("agilityLimiterPct").orElse(100);
        defenceLimiterPct = nbt.getInt("defenceLimiterPct").orElse(100);
        // If no gift data present (old save), default unspent points to current level.
        if (!nbt.contains("giftPoints")) giftPoints = level;

        mana = nbt.getInt("mana").orElse(50);
        personalManaWellXp = nbt.getInt("personalManaWellXp").orElse(0);

        spellCooldownMaxTicks = nbt.getInt("spellCooldownMaxTicks").orElse(0);
        secondSpellCooldownMaxTicks = nbt.getInt("secondSpellCooldownMaxTicks").orElse(0);
        spellCooldownMaxTicksB = nbt.getInt("spellCooldownMaxTicksB").orElse(0);
        secondSpellCooldownMaxTicksB = nbt.getInt("secondSpellCooldownMaxTicksB").orElse(0);

        receivedAdventurersGuide = nbt.getBoolean("receivedAdventurersGuide").orElse(false);

        // Grim spell multi-tier fields; empty strings count as unset.
        skillTier1 = nbt.getString("skillTier1").orElse(null); if (skillTier1 != null && skillTier1.isEmpty()) skillTier1 = null;
        skillTier2 = nbt.getString("skillTier2").orElse(null); if (skillTier2 != null && skillTier2.isEmpty()) skillTier2 = null;
        skillTier3 = nbt.getString("skillTier3").orElse(null); if (skillTier3 != null && skillTier3.isEmpty()) skillTier3 = null;
        skillTier4 = nbt.getString("skillTier4").orElse(null); if (skillTier4 != null && skillTier4.isEmpty()) skillTier4 = null;
        skillTier5 = nbt.getString("skillTier5").orElse(null); if (skillTier5 != null && skillTier5.isEmpty()) skillTier5 = null;
        skillTier2B = nbt.getString("skillTier2B").orElse(null); if (skillTier2B != null && skillTier2B.isEmpty()) skillTier2B = null;
        skillTier4B = nbt.getString("skillTier4B").orElse(null); if (skillTier4B != null && skillTier4B.isEmpty()) skillTier4B = null;

        // Legacy single-skill format ("skill" key): the tier comes from the "N:" prefix.
        // Tier 2 goes to skillTier2, everything else to skillTier1.
        if (skillTier1 == null && skillTier2 == null) {
            String legacy = nbt.getString("skill").orElse(null);
            if (legacy != null && !legacy.isEmpty()) {
                int colon = legacy.indexOf(':');
                int legacyTier = 1;
                if (colon >= 0) {
                    try { legacyTier = Integer.parseInt(legacy.substring(0, colon)); } catch (NumberFormatException ignored) {}
                }
                if (legacyTier == 2) skillTier2 = legacy;
                else skillTier1 = legacy; // tier 1 spells and bare names (no prefix = old format)
            }
        }

        // Replaced rather than merged. Names that are no longer Skill constants are dropped.
        seenSkills = EnumSet.noneOf(Skill.class);
        net.minecraft.nbt.ListTag seenSkillsTag = nbt.getList("seenSkills").orElse(null);
        if (seenSkillsTag != null) {
            for (int i = 0; i < seenSkillsTag.size(); i++) {
                try { seenSkills.add(Skill.valueOf(seenSkillsTag.getString(i).orElse(""))); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        // Per-tier unlock sets.
        unlockedTier1 = readUnlockedSet(nbt, "unlockedTier1");
        unlockedTier2 = readUnlockedSet(nbt, "unlockedTier2");
        unlockedTier3 = readUnlockedSet(nbt, "unlockedTier3");
        unlockedTier4 = readUnlockedSet(nbt, "unlockedTier4");
        unlockedTier5 = readUnlockedSet(nbt, "unlockedTier5");
        // Ensure current equipped spells are present in their tier sets.
        unlockSkill(getSkillTier1());
        unlockSkill(getSkillTier2());
        unlockSkill(getSkillTier3());
        unlockSkill(getSkillTier4());
        unlockSkill(getSkillTier5());
        unlockSkill(getSkillTier2B());
        unlockSkill(getSkillTier4B());

        spellCooldownTicks = nbt.getInt("spellCooldownTicks").orElse(0);
        secondSpellCooldownTicks = nbt.getInt("secondSpellCooldownTicks").orElse(0);
        spellCooldownTicksB = nbt.getInt("spellCooldownTicksB").orElse(0);
        secondSpellCooldownTicksB = nbt.getInt("secondSpellCooldownTicksB").orElse(0);

        // Legacy single-timer fields
        lastSkillSwitchTime = nbt.getLong("lastSkillSwitchTime").orElse(0L);
        lastSpellSwitchTime = nbt.getLong("lastSpellSwitchTime").orElse(0L);
        // Per-slot switch timers — take priority over legacy fields
        lastSwitchTimeBySlot.clear();
        net.minecraft.nbt.ListTag switchTimeList = nbt.getList("lastSwitchTimeBySlot").orElse(null);
        if (switchTimeList != null) {
            for (int i = 0; i < switchTimeList.size(); i++) {
                net.minecraft.nbt.CompoundTag entry = switchTimeList.getCompound(i).orElse(null);
                if (entry != null) {
                    // A missing key reads as -1 and is rejected by the check below.
                    int key = entry.getInt("key").orElse(-1);
                    long time = entry.getLong("time").orElse(0L);
                    if (key >= 0) lastSwitchTimeBySlot.put(key, time);
                }
            }
        } else {
            // Migrate old global timers to per-slot entries so existing cooldowns carry over
            if (lastSkillSwitchTime != 0) {
                for (int tier : new int[]{1, 3, 5}) setLastSwitchTime(tier, 0, lastSkillSwitchTime);
            }
            if (lastSpellSwitchTime != 0) {
                for (int tier : new int[]{2, 4}) {
                    setLastSwitchTime(tier, 0, lastSpellSwitchTime);
                    setLastSwitchTime(tier, 1, lastSpellSwitchTime);
                }
            }
        }
        grimoirePityCounters.clear();
        net.minecraft.nbt.ListTag pityList = nbt.getList("grimoirePityCounters").orElse(null);
        if (pityList != null) {
            for (int i = 0; i < pityList.size(); i++) {
                net.minecraft.nbt.CompoundTag entry = pityList.getCompound(i).orElse(null);
                if (entry != null) {
                    // A missing tier reads as -1 and fails the range check.
                    int tier = entry.getInt("tier").orElse(-1);
                    int count = entry.getInt("count").orElse(0);
                    // Only tiers 1-5 survive a load. setPityCounter accepts any tier, but other
                    // tiers are not kept across a save.
                    if (tier >= 1 && tier <= 5) grimoirePityCounters.put(tier, count);
                }
            }
        }
        lastDrakeSpawnNightIndex = nbt.getLong("lastDrakeSpawnNightIndex").orElse(-1L);
        drakeNightCounter = nbt.getLong("drakeNightCounter").orElse(0L);
        lastHordeCheckDayIndex = nbt.getLong("lastHordeCheckDayIndex").orElse(-1L);
        hordeDayCounter = nbt.getLong("hordeDayCounter").orElse(0L);
        lastZombieArmyCheckDayIndex = nbt.getLong("lastZombieArmyCheckDayIndex").orElse(-1L);
        zombieArmyDayCounter = nbt.getLong("zombieArmyDayCounter").orElse(0L);
        // Cleared first so that slots absent from the save end up empty instead of keeping earlier
        // contents.
        extraSlots.clearContent();
        net.minecraft.nbt.ListTag extraList = nbt.getList("extraSlots").orElse(null);
        if (extraList != null) {
            for (int i = 0; i < extraList.size(); i++) {
                net.minecraft.nbt.CompoundTag slotTag = extraList.getCompound(i).orElse(new net.minecraft.nbt.CompoundTag());
                int slot = slotTag.getInt("Slot").orElse(-1);
                // Indices outside the container are skipped. If the container shrinks, items in
                // the removed slots are lost on load.
                if (slot < 0 || slot >= extraSlots.getContainerSize()) continue;
                // A stack that fails to decode is logged and its slot left empty. resultOrPartial
                // may still supply a partially decoded stack.
                net.minecraft.world.item.ItemStack.CODEC.parse(provider.createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE),
                        slotTag.getCompound("Item").orElse(new net.minecraft.nbt.CompoundTag()))
                        .resultOrPartial(err -> ExampleMod.LOGGER.error("Failed to load extra slot item: " + err))
                        .ifPresent(stack -> extraSlots.setItem(slot, stack));
            }
        }
        questProgress.readFromNbt(nbt);
        weaponMasteryXp.clear();
        net.minecraft.nbt.CompoundTag masteryTag = nbt.getCompound("weaponMasteryXp").orElse(new net.minecraft.nbt.CompoundTag());
        for (WeaponMasteryType type : WeaponMasteryType.values()) {
            // Only names matching current WeaponMasteryType constants are loaded. Types with no
            // saved value stay absent from the map instead of being set to 0.
            masteryTag.getInt(type.name()).ifPresent(xp -> weaponMasteryXp.put(type, xp));
        }
    }

    private static void writeUnlockedSet(CompoundTag nbt, String key, Set<Skill> set) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (Skill s : set) list.add(net.minecraft.nbt.StringTag.valueOf(s.name()));
        nbt.put(key, list);
    }

    private static Set<Skill> readUnlockedSet(CompoundTag nbt, String key) {
        Set<Skill> set = EnumSet.noneOf(Skill.class);
        net.minecraft.nbt.ListTag list = nbt.getList(key).orElse(null);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                try { set.add(Skill.valueOf(list.getString(i).orElse(""))); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        return set;
    }
    public boolean canLevelUp() {
        if (level >= MAX_LEVEL) return false;
        // The guard keeps level + 1 within the 16-entry table. Requirements are cumulative totals:
        // level 4 needs levelXp of at least 20,000 to qualify. This reports only the next level,
        // one step at a time.
        return levelXp >= LEVEL_XP_REQUIREMENTS[level + 1];
    }
}
