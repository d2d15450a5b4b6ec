/*
 * Holds the mod's tunable numbers as a tree of public fields that Gson maps to and from JSON, with
 * one live copy kept in a static field. The field names become the JSON keys, and each nested
 * static class becomes a nested JSON object. load reads the file under the Fabric config
 * directory. A parsed file at the current or a newer version replaces the live copy. An older file
 * is moved aside as a backup and rewritten from defaults. Missing, empty or unparsable files are
 * overwritten by save with whatever the live copy holds, which is the defaults unless an earlier
 * load succeeded.
 */
package com.example.config;

import com.example.ExampleMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

public class AdventurerModConfig {
    /**
     * Pretty printing keeps the saved file readable and hand-editable; Gson serializes every
     * public instance field, including the nested section objects.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolves to an adventurermod subfolder of the Fabric config directory and is evaluated
     * during class initialization, so the loader must already be running when this class is first
     * touched.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("adventurermod").resolve("adventurermod.json");
    // Config files saved with a lower version are backed up and replaced with fresh defaults.
    private static final int CONFIG_VERSION = 4;

    /**
     * Public and mutable: load swaps the reference rather than copying fields into it, so any
     * caller that kept the previous object keeps reading the previous values.
     */
    public static AdventurerModConfig INSTANCE = new AdventurerModConfig();

    /**
     * Gson builds objects through the implicit no-argument constructor, so every initializer here
     * acts as the default for keys absent from the file. A file with no configVersion key
     * therefore reads as the current version.
     */
    public int configVersion = CONFIG_VERSION;

    public SpawnRates spawnRates = new SpawnRates();
    public static class SpawnRates {
        public float scytheWitherSkeletonChance = 0.08F;
        public float battleAxeMinotaurChance = 0.1F;
        public int minotaurSpawnWeight = 4;
        public int minotaurMinGroupSize = 1;
        public int minotaurMaxGroupSize = 1;

        public float minotaurCaveSpawnChance = 0.5F;
        public float minotaurNetherSpawnChance = 0.02F;

        public int starvySpawnWeight = 8;
        public int starvyMinGroupSize = 1;
        public int starvyMaxGroupSize = 2;

        public int drakeSpawnWeight = 3;
        public int drakeMinGroupSize = 1;
        public int drakeMaxGroupSize = 1;

        public int denizenSpawnWeight = 1;
        public float denizenWildSpawnChance = 0.05F;
        public int denizenMinGroupSize = 1;
        public int denizenMaxGroupSize = 1;

        public float generalMobSpawnRateMultiplier = 1.0F;
    }

    public MobEvents mobEvents = new MobEvents();
    public static class MobEvents {
        public MinotaurHorde minotaurHorde = new MinotaurHorde();
        public static class MinotaurHorde {
            public int minLevel = 8;
            public double chance = 0.2;
            public int daysBetweenChecks = 5;
            public int minCount = 3;
            public int maxCount = 5;
            public int minDistance = 40;
            public int maxDistance = 70;
            public int maxPlacementAttempts = 12;
        }

        public UndeadArmy undeadArmy = new UndeadArmy();
        public static class UndeadArmy {
            public int minLevel = 6;
            public double chance = 0.1;
            public int daysBetweenChecks = 10;
            public int mobCount = 70;
            public int minDistance = 60;
            public int maxDistance = 80;
            public int targetDelayTicks = 40;
            public int maxPlacementAttempts = 12;
        }

        public EndermanArmy endermanArmy = new EndermanArmy();
        public static class EndermanArmy {
            public int minLevel = 8;
            public float chance = 0.05F;
            public int count = 10;
            public double spawnRadius = 3.0;
        }
    }

    public DropRates dropRates = new DropRates();

    public static class DropRates {
        public float oldBundleChance = 0.02F;
        public float crystallizedBoneChance = 0.1F;
        public float witheringCrystalChance = 0.03F;

        public float magicCrystalChance = 0.1F;
        public float magicCrystalPieceChance = 0.5F;
        public float volatileCrystalChance = 0.4F;
        public float blazingCrystalChance = 0.2F;
        public float magicBlazePowderChance = 0.2F;
        public float riftCrystalChance = 0.1F;
        public float magicStringChance = 0.2F;
        public float crystallizedSpiderEyeChance = 0.05F;
        public float crystallizedSlimeBallChance = 0.03F;
        public float crystallizedRottenFleshChance = 0.1F;
    }

    public MobScaling mobScaling = new MobScaling();
    public static class MobScaling {
        public double healthPerLevel = 0.12;
        public double speedPerLevel = 0.075;
        public double armorPerLevel = 1.7;
        public double damagePerLevel = 1.2;
        public double scalePerLevel = 0.01;

        /**
         * Seven entries by default; a JSON array in the file replaces the whole array, whatever
         * its length.
         */
        public float[] noPowerChanceByLevel = {0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f};

        public float mutantChance = 0.05F;
        public float spellcasterChance = 0.05F;
        public float chargedCreeperChance = 0.01F;
        public float generalChance = 0.01F;

        public double miniBossScaleMultiplier = 2.0;
        public double bossScaleMultiplier = 2.5;
        public int witherBossLevel = 6;
        public double lateGameScaleMultiplier = 1.2;
        public int lateGameScaleMinLevel = 7;
        public double maxHealthAttributeCap = 2000.0;
    }

    public MobPowerTuning mobPowers = new MobPowerTuning();
    public static class MobPowerTuning {
        public float burnerSpeedBonus = 0.1F;
        public double burnerHealthPenalty = -6.0;
        public float tankScaleBonus = 0.2F;
        public float tankHealthBonus = 0.5F;
        public float tankSpeedPenalty = -0.3F;
        public float runnerScalePenalty = -0.1F;
        public float runnerHealthPenalty = -0.4F;
        public float runnerSpeedBonus = 0.4F;
        public float frozenSpeedPenalty = -0.1F;
        public float frozenHealthBonus = 0.1F;
    }

    public MutantTuning mutantTuning = new MutantTuning();
    public static class MutantTuning {
        public double mutantScaleBonus = 0.1;
        public double mutantHealthBonus = 0.2;
        public double mutantSpeedBonus = 0.2;
        public double mutantAttackBonus = 3.0;
        public double mutantArmorBonus = 4.0;
    }

    public Mounts mounts = new Mounts();
    public static class Mounts {
        public double drakeRiddenSpeed = 0.125;
    }

    public StatTuning statTuning = new StatTuning();
    public static class StatTuning {
        public double strengthDamageFlatPerTier = 0.66;
        public double strengthDamagePctPerTier = 0.0165;
        public double strengthMiningPerTier = 0.05;

        public double defenceKbResistancePerTier = 0.005;
        public float defenceDamageReductionPerTier = 0.025F;
        public float defenceMitigationPerTier = 0.018F;
        public float defenceMagicResistPerTier = 0.0075F;

        public double agilitySpeedPerTier = 0.048;
        public double agilityAttackSpeedPerTier = 0.1;
        public double agilitySwimSpeedPerTier = 0.06;
        public double agilitySafeFallPerTier = 1.6363636363636365;
        public double agilityStepHeightBonus = 0.5D;

        public int magicBaseMana = 50;
        public int magicManaPerTier = 95;
        public float manaControlMultiplier = 1.15F;
        public float advancedManaControlMultiplier = 1.3F;
        public int magicBaseManaRegenInterval = 105;
        public int magicManaRegenReductionPerTier = 2;
    }

    public LevelBonusTuning levelBonuses = new LevelBonusTuning();
    public static class LevelBonusTuning {
        public double attackDamagePerLevel = 0.825;

        public double speedBase = 0.1;
        public double speedBonusPerLevel = 0.075;
        public double armorToughnessPerLevel = 1.0;
        public int armorToughnessMinLevel = 2;
        public float damageReductionPerLevel = 0.0196875F;
        public float damageBonusBase = 1.0F;
        public float damageBonusPerLevel = 0.015F;
        public float regenBonusBase = 1.0F;
        public float regenBonusPerLevel = 0.06F;
    }

    public static void load() {
        // A missing file skips parsing and goes straight to save, which creates the file with
        // defaults.
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson returns null for an empty file; that case falls through to save without
                // touching INSTANCE.
                AdventurerModConfig loaded = GSON.fromJson(reader, AdventurerModConfig.class);
                if (loaded != null) {
                    // Only older versions are discarded. For example, a file saved with version 3
                    // is renamed to adventurermod.json.bak-3 and then replaced by save with
                    // version 4 defaults. A file claiming version 5 passes this check and is used
                    // as is.
                    if (loaded.configVersion < CONFIG_VERSION) {
                        backupOutdatedConfig(loaded.configVersion);
                    } else {
                        // Returning here skips save, so the file is not rewritten. Keys missing
                        // from it get their defaults in memory, but those defaults are not added
                        // to the file on disk.
                        INSTANCE = loaded;
                        return;
                    }
                }
            } catch (IOException | JsonSyntaxException e) {
                // INSTANCE is left unchanged, and control continues to the save call below, which
                // overwrites the malformed file.
                ExampleMod.LOGGER.error("Failed to read config/adventurermod.json, falling back to defaults", e);
            }
        }
        // Reached when the file is missing, empty, outdated or unreadable. It writes the current
        // INSTANCE, not a newly built default object.
        save();
    }

    private static void backupOutdatedConfig(int oldVersion) {
        try {
            // The backup stays in the same folder, with the old version number appended after the
            // full file name, for example adventurermod.json.bak-3.
            Path backupPath = CONFIG_PATH.resolveSibling(CONFIG_PATH.getFileName() + ".bak-" + oldVersion);
            // REPLACE_EXISTING overwrites any earlier backup taken from the same old version, so
            // only the latest one per version is kept.
            Files.move(CONFIG_PATH, backupPath, StandardCopyOption.REPLACE_EXISTING);
            ExampleMod.LOGGER.info("adventurermod.json was on config version " + oldVersion + " (current is " + CONFIG_VERSION + ") — backed up to " + backupPath.getFileName() + " and regenerating fresh defaults.");
        } catch (IOException e) {
            ExampleMod.LOGGER.error("Failed to back up outdated adventurermod.json", e);
        }
    }

    public static void save() {
        try {
            // Creates the adventurermod subfolder on first run; if it already exists, nothing
            // happens.
            Files.createDirectories(CONFIG_PATH.getParent());
            // The default open options create the file or truncate an existing one, so the whole
            // document is rewritten rather than merged.
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                // Serializes the live object, including configVersion, so a freshly saved file
                // always passes the version check on the next load.
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException e) {
            // Write failures are only logged; the in-memory values stay in effect for the session
            // even though nothing reached disk.
            ExampleMod.LOGGER.error("Failed to write config/adventurermod.json", e);
        }
    }
}
