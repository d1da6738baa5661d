/*
 * Sends per-frame client lists to the event listeners, copying each list first so the caller can
 * keep reusing its own.
 */
package logging;

import hooks.EventHooks;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes lists the client builds each frame to the event listeners.
 */
public final class Log2 {

	/**
	 * Private so the class is never instantiated.
	 */
	private Log2() {
	}

	/**
	 * Posts a copy of the list under the name, so the caller may clear or reuse its list afterwards.
	 */
	public static void publish(String name, List items) {
		EventHooks.post(name, new ArrayList(items));
	}
}
