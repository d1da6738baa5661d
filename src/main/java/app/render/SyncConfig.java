/*
 * A fixed address holder: the URL is final, so every copy sharing it fetches the same list.
 */
package app.render;

import java.net.URL;

/**
 * Where a type 11 widget's component list is fetched from, kept with the request so a copied widget
 * asks the same place.
 */
public final class SyncConfig {
	/** The address of the JSON component list. */
	public final URL url;

	public SyncConfig(URL url) {
		this.url = url;
	}
}
