// Stand-in for Minecraft's CommandBuildContext: the registries commands are built against.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
