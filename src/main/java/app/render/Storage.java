/*
 * Holds the folder the store was opened on; it cannot change once constructed.
 */
package app.render;

import java.io.File;

/**
 * The client's disk store: the folder under the app's files directory that holds the cache files
 * and the saved preferences.
 */
public final class Storage {
	public final File dir;

	public Storage(File dir) {
		this.dir = dir;
	}
}
