/*
 * Tracks the world map's current level while it loads. Both rebuild methods request the level's
 * details and composite-map files from the archive without waiting, then mark the level ready and
 * the view open at step 1. They differ only in how files are named: rebuild uses the region id,
 * rebuildLegacy uses the level name. current must hold a MapRegion before either is called, or the
 * cast throws.
 */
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

	/**
	 * Asks the archive for the current level's files, the new way: file regionId of groups 0
	 * (details) and 1 (composite map). The level is then ready and the view open; the layout
	 * reads the files as they arrive, and finds nothing until then.
	 */
	public void rebuild() {
		app.render.MapRegion level = (app.render.MapRegion) this.current;
		// Only asks for the files; the layout reads them when they arrive.
		this.archive.prefetch(0, level.regionId);
		this.archive.prefetch(1, level.regionId);
		this.markOpen();
	}

	/**
	 * As rebuild, for older caches that name the files after the level in the "details" and
	 * "compositemap" groups.
	 */
	public void rebuildLegacy() {
		app.render.MapRegion level = (app.render.MapRegion) this.current;
		// The returned flags are ignored; the calls only request the files.
		this.archive.isFileReady("details", level.name);
		this.archive.isFileReady("compositemap", level.name);
		this.markOpen();
	}

	/** Marks the requested level ready and the view open. */
	private void markOpen() {
		// Step 1 records that the request is made, and 0 would start the load again.
		this.step = 1;
		this.ready = true;
		this.open = true;
	}
}
