// Stand-in for Brigadier's CommandNode: a named node with children, a permission check and a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private final Parser parser;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions, Parser parser) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
        this.parser = parser;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children;
    }

    /**
     * A child whose name already exists is added again here; Brigadier merges it into the existing
     * node.
     */
    public void addChild(CommandNode<S> node) {
        children.add(node);
    }

    /** Reads this node's part of the line: null for a literal, the parsed value for an argument. */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        return parser.parse(reader);
    }

    @FunctionalInterface
    public interface Parser {
        Object parse(StringReader reader) throws CommandSyntaxException;
    }
}
