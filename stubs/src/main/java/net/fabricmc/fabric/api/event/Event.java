// Stand-in of Fabric API's Event.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

public final class Event<T> {
    private final Function<T[], T> invokerFactory;
    // Replaced, never changed in place, so an invoker keeps the listeners it was built with.
    private T[] listeners;
    private volatile T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.listeners = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(listeners);
    }

    // Calls every listener, in registration order, as the event's combining rule says.
    public T invoker() {
        return invoker;
    }

    public synchronized void register(T listener) {
        Objects.requireNonNull(listener, "listener");
        T[] grown = Arrays.copyOf(listeners, listeners.length + 1);
        grown[listeners.length] = listener;
        listeners = grown;
        invoker = invokerFactory.apply(grown);
    }
}
