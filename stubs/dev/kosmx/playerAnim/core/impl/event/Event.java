// Stand-in for playerAnimator's Event: a listener list and an invoker that calls them all.
package dev.kosmx.playerAnim.core.impl.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    @FunctionalInterface
    public interface Invoker<T> {
        T invoker(Iterable<T> listeners);
    }

    private final List<T> listeners = new ArrayList<>();
    private final Invoker<T> invoker;

    public Event(Class<T> clazz, Invoker<T> invoker) {
        this.invoker = invoker;
    }

    public T invoker() {
        return invoker.invoker(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }
}
