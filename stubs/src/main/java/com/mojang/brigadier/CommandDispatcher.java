// Stand-in for Brigadier's CommandDispatcher: parses a typed line against the registered tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} (without the slash) and runs the command it names; a failure throws with its message. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Match<S> best = new Match<>();
        CommandContext<S> context = parse(root, new StringReader(input), source, new HashMap<>(), best);
        if (context == null) {
            throw best.error != null ? best.error : new CommandSyntaxException("Unknown or incomplete command");
        }
        return context.getCommand().run(context);
    }

    private CommandContext<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, Match<S> best) {
        if (!reader.canRead()) {
            return node.getCommand() != null ? new CommandContext<>(source, node.getCommand(), new HashMap<>(args)) : null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        // The first child, in registration order, that parses the rest of the line is used;
        // Brigadier parses every matching child and ranks the results.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    continue;
                }
                if (value != null) {
                    args.put(child.getName(), value);
                }
                CommandContext<S> found = parse(child, reader, source, args, best);
                if (found != null) {
                    return found;
                }
                args.remove(child.getName());
            } catch (CommandSyntaxException e) {
                if (reader.getCursor() >= best.cursor) {
                    best.cursor = reader.getCursor();
                    best.error = e;
                }
            }
        }
        return null;
    }

    private static final class Match<S> {
        int cursor = -1;
        CommandSyntaxException error;
    }
}
