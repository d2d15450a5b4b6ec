// Stand-in for Minecraft's EntityArgument: a player name, an entity UUID or a selector (@s, @p), resolved when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Comparator;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean playersOnly;

    private EntityArgument(boolean playersOnly) {
        this.playersOnly = playersOnly;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument entity() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        if (getEntity(context, name) instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("No player was found");
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Selector selector = context.getArgument(name, Selector.class);
        CommandSourceStack source = context.getSource();
        Entity found = switch (selector.text()) {
            case "@s" -> source.getEntity();
            case "@p" -> source.getServer().getPlayerList().getPlayers().stream()
                    .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition()))).orElse(null);
            default -> source.getServer().getPlayerList().getPlayerByName(selector.text());
        };
        if (found == null && !selector.playersOnly() && selector.text().matches("[0-9a-fA-F-]{36}")) { // an entity's UUID
            for (var level : source.getServer().getAllLevels()) {
                found = found != null ? found : level.getEntity(java.util.UUID.fromString(selector.text()));
            }
        }
        if (found == null) {
            throw new CommandSyntaxException(selector.playersOnly() ? "No player was found" : "No entity was found");
        }
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        // Only @s and @p pass here; the game's parser also takes @a, @e and @r and selector
        // arguments in brackets, which this stub rejects as invalid.
        if (text.isEmpty() || (text.startsWith("@") && !text.equals("@s") && !text.equals("@p"))) {
            throw new CommandSyntaxException("Invalid name or selector '" + text + "'");
        }
        return new Selector(text, playersOnly);
    }

    /** A parsed name or selector, as the command line gave it. */
    public record Selector(String text, boolean playersOnly) {
    }
}
