// Stand-in for Brigadier's LiteralCommandNode: a node matched by its exact word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement, null, reader -> {
            int start = reader.getCursor();
            if (!reader.readUnquotedString().equals(literal)) {
                reader.setCursor(start);
                // Brigadier throws its expected-literal error naming the word instead.
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            return null;
        });
    }
}
