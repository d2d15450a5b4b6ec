// Stand-in for Minecraft's DataFixTypes: which data fixer upgrades a kind of saved data; nothing is upgraded here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
