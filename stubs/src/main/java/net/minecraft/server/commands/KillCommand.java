// Stand-in for Minecraft's KillCommand: /kill kills the player who runs it, or the entity named.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class KillCommand {
    private KillCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Needs no permission level and takes one target, whereas Minecraft's /kill needs level 2
        // and takes several.
        dispatcher.register(Commands.literal("kill")
                .executes(c -> kill(c.getSource(), c.getSource().getEntity()))
                .then(Commands.argument("targets", EntityArgument.entity())
                        .executes(c -> kill(c.getSource(), EntityArgument.getEntity(c, "targets")))));
    }

    private static int kill(CommandSourceStack source, Entity target) {
        target.kill(source.getLevel());
        source.sendSuccess(() -> Component.translatable("commands.kill.success.single", target.getDisplayName()), true);
        return 1;
    }
}
