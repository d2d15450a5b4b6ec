// Stand-in for Minecraft's PlaceCommand: /place feature <configured feature> [<x> <y> <z>] places it as world generation does.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class PlaceCommand {
    private PlaceCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("place")
                .then(Commands.literal("feature")
                        .then(Commands.argument("feature", StringArgumentType.word())
                                .executes(c -> place(c, BlockPos.containing(c.getSource().getPosition())))
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(c -> place(c, new BlockPos(IntegerArgumentType.getInteger(c, "x"),
                                                                IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"))))))))));
    }

    private static int place(CommandContext<CommandSourceStack> c, BlockPos pos) throws CommandSyntaxException {
        ServerLevel level = c.getSource().getLevel();
        Identifier id = Identifier.parse(StringArgumentType.getString(c, "feature"));
        ConfiguredFeature<?, ?> feature = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .get(ResourceKey.create(Registries.CONFIGURED_FEATURE, id))
                .orElseThrow(() -> new CommandSyntaxException("There is no feature with type \"" + id + "\"")).value();
        // No chunk generator is passed and loaded chunks are not checked first, both of which the
        // game does.
        if (!feature.place(level, level.getRandom(), pos)) {
            throw new CommandSyntaxException("Failed to place feature");
        }
        c.getSource().sendSuccess(() -> Component.translatable("commands.place.feature.success", id, pos.getX(), pos.getY(), pos.getZ()), true);
        return 1;
    }
}
