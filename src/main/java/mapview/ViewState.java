package mapview;

import app.render.CacheGroup;

/**
 * Loading state of the world map's current level: the level being loaded, the archive it is read
 * from and how far the load has got.
 */
public final class ViewState {
	/** The level being loaded; the world map casts it to MapRegion. */
	public Object current;
	/** Set once the current level has finished loading. */
	public boolean ready;
	/** Loading step reached; 0 restarts the load. */
	public int step;
	/** The archive the level data is read from. */
	public CacheGroup archive;
	/** Set while the map view may be drawn. */
	public boolean open;
}
