// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of a command being run.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Command<S> command;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Command<S> command, Map<String, Object> arguments) {
        this.source = source;
        this.command = command;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Wrong types throw ClassCastException here; Brigadier throws IllegalArgumentException and
        // accepts primitive classes.
        return clazz.cast(value);
    }
}
