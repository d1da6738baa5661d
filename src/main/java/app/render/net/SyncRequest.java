/*
 * A per-widget record of one remote component fetch; state is a plain int that its users move
 * along, and refresh is the only code here that writes it.
 */
package app.render.net;

import app.render.CachedUrl;
import app.render.CrmData;
import app.render.Pose;
import app.render.SyncConfig;

import game.WebAction;

/**
 * The remote sync of a type 11 widget: the download of its component list, the component found in
 * it, and the state Widget.applySyncState moves through. States: 0 waiting for the list, 1 waiting
 * for the pose frames, 2 ready, 4 no data, 6 unreadable list, 7 component not in the list.
 */
public final class SyncRequest {
	public int state;
	/** The list download; applySyncState clears it once read. */
	public CachedUrl response;
	/** The component shown, once found. */
	public CrmData crmData;
	/** The location key of the component in the list. */
	public String componentId;
	public SyncConfig config;
	public String label;
	/** The last thing the widget did, for the scripts to read. */
	public final WebAction action = new WebAction();

	public SyncRequest(int state) {
		this.state = state;
	}

	/**
	 * Moves state 1 on to 2 once every pose frame of the component has finished downloading. Does
	 * nothing without a component.
	 */
	public void refresh() {
		// Read once into a local so the whole check works on the same component.
		CrmData data = crmData;
		if (data == null) {
			return;
		}
		// Poses without a frame are ignored, and an empty pose list counts as ready; refresh sets
		// state to 2 whatever value it held before.
		for (Pose pose : data.poses) {
			if (pose.frame != null && pose.frame.version == -1) {
				return;
			}
		}
		state = 2;
	}
}
