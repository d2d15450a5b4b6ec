// Stand-in for Fabric API's Event: keeps listeners in registration order; invoker() calls them.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

public final class Event<T> {
    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    private T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.handlers = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(handlers);
    }

    /** Calls every registered listener (as the event's own rules say: all of them, or up to the first deciding one). */
    public T invoker() {
        return invoker;
    }

    public synchronized void register(T listener) {
        Objects.requireNonNull(listener, "listener");
        // A new array each time: a listener registered while the event fires waits for the next firing.
        T[] grown = Arrays.copyOf(handlers, handlers.length + 1);
        grown[handlers.length] = listener;
        handlers = grown;
        invoker = invokerFactory.apply(grown);
    }
}
