/*
 * Seeds a config file before the game starts, then checks that its values are used and written
 * back with the defaults filled in. The second test swaps in an older version and reloads. The
 * order annotations matter because the second test overwrites the file that the first one reads.
 */
package com.example.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerDataManager;
import com.example.config.AdventurerModConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The config file is read on start (and written back); an outdated one is backed up and replaced. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    @TempDir
    static Path dir;
    static Path file;
    static Play play;

    @BeforeAll
    static void start() throws Exception {
        file = dir.resolve("config/adventurermod/adventurermod.json");
        Files.createDirectories(file.getParent());
        // Version 4 with a non-default magicBaseMana of 80, written before Play starts so the
        // first load reads it.
        Files.writeString(file, "{\"configVersion\": 4, \"statTuning\": {\"magicBaseMana\": 80}}");
        play = new Play(dir);
    }

    @Test
    @Order(1)
    void theConfigOnDiskIsUsedFromTheStartAndWrittenBackComplete() throws Exception {
        assertEquals(80, PlayerDataManager.get(play.game.player()).maxMana);
        String written = Files.readString(file);
        // minotaurHorde was absent from the seed, so its presence shows that the write-back
        // included the defaults.
        assertTrue(written.contains("\"magicBaseMana\": 80") && written.contains("\"minotaurHorde\""), written);
    }

    @Test
    @Order(2)
    void anOutdatedConfigIsBackedUpAndReplacedByDefaults() throws Exception {
        Files.writeString(file, "{\"configVersion\": 3, \"statTuning\": {\"magicBaseMana\": 80}}");
        // A fresh instance keeps values loaded by the first test from leaking into this load.
        AdventurerModConfig.INSTANCE = new AdventurerModConfig(); // as on a new start
        AdventurerModConfig.load();
        assertEquals(50, AdventurerModConfig.INSTANCE.statTuning.magicBaseMana);
        assertTrue(Files.readString(file.resolveSibling("adventurermod.json.bak-3")).contains("80"));
        assertTrue(Files.readString(file).contains("\"magicBaseMana\": 50"));
    }
}
