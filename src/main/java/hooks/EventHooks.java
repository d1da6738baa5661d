/*
 * Passes named client events to every registered listener, in the order they were added.
 */
package hooks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Hands named client events (such as EventQueue's queued events) to the listeners in the list.
 */
public final class EventHooks {

    /** Listeners told of every posted event, in the order they were added. */
    public static final List<BiConsumer<String, Object>> listeners = new CopyOnWriteArrayList<>();

    /** Tells each listener of the event under its name. */
    public static void post(String name, Object event) {
        for (BiConsumer<String, Object> listener : listeners) {
            // A listener that throws stops the listeners after it from hearing the event.
            listener.accept(name, event);
        }
    }
}
