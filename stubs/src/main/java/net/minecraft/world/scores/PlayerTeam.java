// Stand-in for Minecraft's PlayerTeam: a scoreboard team by name; no team is ever formed here.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
