package com.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import standin.Game;

/** Plays the mod from the start, as the console does: standin.Game with console lines, returning what it printed. */
public final class Play {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final Game game = new Game(new PrintStream(buffer, true, StandardCharsets.UTF_8));

    /** Starts the game in {@code gameDir} (config and saves go there). Once per JVM: the mod registers into static registries. */
    public Play(Path gameDir) throws Exception {
        System.setProperty("standin.gameDir", gameDir.toString());
        game.start();
    }

    /** Runs the lines and returns what they printed. */
    public String run(String... lines) {
        buffer.reset();
        for (String line : lines) {
            game.run(line);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Output printed so far since the last run, e.g. by start(). */
    public String output() {
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
