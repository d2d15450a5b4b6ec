// Stand-in for Minecraft's Commands: builders for command nodes, which servers a command is for, and the game's own commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import net.minecraft.server.commands.EffectCommand;
import net.minecraft.server.commands.EnchantCommand;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.LootCommand;
import net.minecraft.server.commands.PlaceCommand;

public final class Commands {
    private Commands() {
    }

    /** Stand-in hook for standin.Game: registers the game's own commands the stand-in has (before the mods', as the game does). */
    public static void standin$registerGameCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        KillCommand.register(dispatcher);
        EffectCommand.register(dispatcher);
        LootCommand.register(dispatcher);
        PlaceCommand.register(dispatcher);
        EnchantCommand.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
