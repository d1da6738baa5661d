/*
 * Holds a definition's ambient sound settings; baseX stays -1 until a sound is read.
 */
package app.holder;

import app.map.region.FontDefaults;
import app.map.region.SortKey;

/**
 * Ambient sound of a loc or npc definition, read in the order sound id, distance, third value.
 * A sound id of -1 means the definition has no sound.
 */
public final class Location {
	/** The sound id, or -1 for none. */
	public int baseX = -1;
	/** The distance in tiles. */
	public int baseY;
	/**
	 * The third value read, after the distance.
	 */
	public int baseZ;
	/** The fade easings and widths of the sound. */
	public final FontDefaults fonts = new FontDefaults();
	public SortKey sortKey;
}
