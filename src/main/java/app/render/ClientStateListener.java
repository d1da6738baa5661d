/*
 * Holds key, filter and listener lists in public fields, and offers one static test that combines
 * global client values with an input event's consumed and cancelled flags.
 */
package app.render;

import java.util.ArrayList;
import java.util.EventListener;

import osrs.Client;

public final class ClientStateListener implements EventListener
{

	public boolean[] allowedKeys;
	public CharFilter[] filters;
	public volatile int state;
	public ArrayList listeners;
	public ArrayList pendingListeners;

	public static boolean isLoggedInAndReady(events.InputEvent event) {
		return (Client.gameState == 10 || Client.gameState == 11) && InputState.mode == 1 && !event.consumed && !event.cancelled;
	}

}
