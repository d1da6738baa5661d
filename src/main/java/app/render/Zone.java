/*
 * Contract for a map zone: tile and chunk tests, local-to-world conversion, bounds clamping and
 * packet decoding.
 */
package app.render;

public interface Zone {

	boolean containsTile(int level, int x, int y);

	void clampBounds(PooledSlot bounds);

	void read(PacketBuffer buffer);

	ArchiveEntry localToWorld(int localX, int localY);

	boolean containsChunk(int chunkX, int chunkY);

	int[] toLocal(int level, int worldX, int worldY);

}
