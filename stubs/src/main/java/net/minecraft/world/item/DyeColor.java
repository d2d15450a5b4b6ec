// Stand-in for Minecraft's DyeColor: the dye colours the mod names.
package net.minecraft.world.item;

public enum DyeColor {
    GREEN("green"), YELLOW("yellow"), PURPLE("purple");

    private final String name;

    DyeColor(String name) {
        this.name = name;
    }

    String getSerializedName() {
        return name;
    }
}
