package com.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.Slot;
import standin.Game;

/** Plays the mod from the start, as the console does: standin.Game with console lines, returning what it printed. */
public final class Play {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Autoflushing into the buffer in UTF-8, so everything the game prints is read back by run()
     * and output().
     */
    public final Game game = new Game(new PrintStream(buffer, true, StandardCharsets.UTF_8));

    /** Starts the game in {@code gameDir} (config and saves go there). Once per JVM: the mod registers into static registries. */
    public Play(Path gameDir) throws Exception {
        // Set before start() so the game puts its config and saves in this folder.
        System.setProperty("standin.gameDir", gameDir.toString());
        game.start();
    }

    /**
     * Starts the game again on the same game folder in a new process, as a second start command does (the same
     * class path and mixin agent), runs the lines, quits, and returns what it printed.
     */
    public static String startAgain(Path gameDir, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Passes on the -javaagent arguments so the child loads the same mixin agent.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).forEach(command::add);
        command.addAll(List.of("-Dstandin.gameDir=" + gameDir, "-cp", System.getProperty("java.class.path"), Game.class.getName()));
        // Stderr is discarded, so only what the game prints to stdout is returned.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (var stdin = process.getOutputStream()) {
            // The trailing quit ends the game, and closing stdin keeps the child from waiting on
            // more input.
            stdin.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reads all output before waitFor, so the child cannot stall on a full pipe.
        String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return printed;
    }

    /** Runs the lines and returns what they printed. */
    public String run(String... lines) {
        // Cleared so the result holds only what these lines printed.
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

    /**
     * Clicks slot {@code index} of the open menu's screen as the console's {@code click} line does (a 176 x 166 panel
     * in the middle of the window): the player's inventory (5-8 armour, 9-35 inventory, 36-44 hotbar, 45 off hand) or a
     * brewing stand's (0-2 bottles, 3 ingredient, 4 fuel, 5-31 inventory, 32-40 hotbar).
     */
    public String clickSlot(int index, boolean right) {
        var window = Minecraft.getInstance().getWindow();
        Slot slot = Minecraft.getInstance().player.containerMenu.slots.get(index);
        // Centres the 176 x 166 panel and aims 8 px into the 16 px slot. With a scaled width of
        // 480, x = (480 - 176) / 2 + slot.x + 8 = 160 + slot.x.
        return run("click " + ((window.getGuiScaledWidth() - 176) / 2 + slot.x + 8) + " "
                + ((window.getGuiScaledHeight() - 166) / 2 + slot.y + 8) + (right ? " right" : ""));
    }

    /** A text of a frame as the console's {@code hud} and {@code screen} lines print it. */
    public record Text(int x, int y, String text) {}

    /** Runs {@code hud} or {@code screen} and returns the texts it printed. */
    public List<Text> texts(String line) {
        List<Text> texts = new ArrayList<>();
        for (String printed : run(line).split("\n")) {
            // A limit of 4 keeps any spaces inside the text field; lines read "[hud] x y text".
            String[] fields = printed.split(" ", 4);
            // Lines not tagged with this command are skipped.
            if (fields.length == 4 && fields[0].equals("[" + line + "]")) {
                texts.add(new Text(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), fields[3]));
            }
        }
        return texts;
    }

    /** The first of the texts that reads {@code text}; an assertion error when none does. */
    public static Text find(List<Text> texts, String text) {
        return texts.stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("'" + text + "' is not shown: " + texts));
    }
}
