/*
 * Implements Zone for one block of 64 tiles. The block maps a world chunk (chunkX, chunkY, on
 * levels plane through plane + span - 1) to a local region (regionX, regionY). read decodes the
 * six fields. containsTile and containsChunk test membership by shifting coordinates right by 6.
 * toLocal and localToWorld use Stepper.interpolate to move coordinates between the two blocks and
 * return null outside them.
 */
package app.render;

import app.util.Stepper;

public final class ZoneInfo implements Zone {

	public int plane;

	public int span;

	public int chunkX;

	public int chunkY;

	public int regionX;

	public int regionY;

	@Override
	public boolean containsTile(int level, int worldX, int worldY) {
		// For example, plane 1 with span 2 accepts levels 1 and 2, and worldX 200 lies in block 3.
		return level < this.plane || level >= this.plane + this.span ? false : worldX >> 6 == this.chunkX && worldY >> 6 == this.chunkY;
	}

	@Override
	public void clampBounds(PooledSlot bounds) {
		// Afterwards bounds.y <= regionX <= bounds.x and bounds.width <= regionY <= bounds.height.
		if (bounds.y > this.regionX) {
			bounds.y = this.regionX;
		}

		if (bounds.x < this.regionX) {
			bounds.x = this.regionX;
		}

		if (bounds.width > this.regionY) {
			bounds.width = this.regionY;
		}

		if (bounds.height < this.regionY) {
			bounds.height = this.regionY;
		}
	}

	@Override
	public void read(PacketBuffer buffer) {
		// Reads two unsigned bytes, then four unsigned shorts, ten bytes in this order.
		this.plane = (int) buffer.readUnsignedByte();
		this.span = (int) buffer.readUnsignedByte();
		this.chunkX = (int) buffer.readUnsignedShort();
		this.chunkY = (int) buffer.readUnsignedShort();
		this.regionX = buffer.readUnsignedShort();
		this.regionY = buffer.readUnsignedShort();
	}

	@Override
	public ArchiveEntry localToWorld(int localX, int localY) {
		if (!this.containsChunk(localX, localY)) {
			return null;
		} else {
			int worldX = Stepper.interpolate(this.regionX, 64, this.chunkX * 64, localX);
			int worldY = Stepper.interpolate(this.regionY, 64, this.chunkY * 64, localY);
			return new ArchiveEntry(this.plane, worldX, worldY);
		}
	}

	@Override
	public boolean containsChunk(int x, int y) {
		return x >> 6 != this.regionX ? false : y >> 6 == this.regionY;
	}

	@Override
	public int[] toLocal(int level, int worldX, int worldY) {
		if (!this.containsTile(level, worldX, worldY)) {
			return null;
		} else {
			int[] local = new int[]{Stepper.interpolate(this.chunkX, 64, this.regionX * 64, worldX), Stepper.interpolate(this.chunkY, 64, this.regionY * 64, worldY)};
			return local;
		}
	}

}
