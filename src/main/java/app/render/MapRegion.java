/*
 * Decodes one region record from a packet buffer and answers whether tile or chunk coordinates
 * fall inside it. Zones are kept in decode order, and every query walks them front to back,
 * answering from the first zone that matches. decode must run before any query, because shapes is
 * only created there. It ends by handing the chunk bounding box to each zone, so containsTile can
 * reject far chunks before walking the zones.
 */
package app.render;

import app.map.region.ComponentLookup;
import app.map.region.Shape;
import java.util.Iterator;
import java.util.LinkedList;

public class MapRegion {
	public int regionId;
	public String name;
	public String description;
	public ArchiveEntry tiles;
	public int mapX;
	public int mapY;
	public boolean members;
	public LinkedList shapes;
	public int plane;
	/**
	 * Chunk bounding box read by containsTile: y is the lowest chunk x, x the highest chunk x,
	 * width the lowest chunk y and height the highest chunk y.
	 */
	public final PooledSlot bounds;

	public MapRegion() {
		this.regionId = -1;
		this.mapX = -1;
		this.mapY = -16777216;
		this.plane = -1;
		this.tiles = null;
		// These start values make the box empty, with each lowest value above its highest, so
		// containsTile rejects every tile unless the zones' clampBounds calls change it.
		final PooledSlot slot = new PooledSlot(1);
		slot.y = Integer.MAX_VALUE;
		slot.x = 0;
		slot.width = Integer.MAX_VALUE;
		slot.height = 0;
		this.bounds = slot;
		this.members = false;
	}

	public final boolean containsPoint(final int n, final int n2, final int n3) {
		final Iterator<Zone> iterator = this.shapes.iterator();
		while (iterator.hasNext()) {
			if (!iterator.next().containsTile(n, n2, n3)) {
				continue;
			}
			return true;
		}
		return false;
	}

	public final boolean containsTile(final int n, final int n2) {
		// Tiles are grouped 64 to a chunk side, so tile (3200, 3265) falls in chunk (50, 51).
		final int n3 = n / 64;
		final int n4 = n2 / 64;
		if (n3 < this.bounds.y || n3 > this.bounds.x || n4 < this.bounds.width || n4 > this.bounds.height) {
			return false;
		}
		final Iterator<Zone> iterator = this.shapes.iterator();
		while (iterator.hasNext()) {
			if (!iterator.next().containsChunk(n, n2)) {
				continue;
			}
			return true;
		}
		return false;
	}

	public final int[] getShapeData(final int n, final int n2, final int n3) {
		final Iterator<Zone> iterator = this.shapes.iterator();
		while (iterator.hasNext()) {
			final Zone zone = iterator.next();
			if (zone.containsTile(n, n2, n3)) {
				return zone.toLocal(n, n2, n3);
			}
		}
		return null;
	}

	public final ArchiveEntry findTileInfo(final int n, final int n2) {
		final Iterator<Zone> iterator = this.shapes.iterator();
		while (iterator.hasNext()) {
			final Zone zone = iterator.next();
			if (!zone.containsChunk(n, n2)) {
				continue;
			}
			return zone.localToWorld(n, n2);
		}
		return null;
	}

	public final void decode(final int regionId, final PacketBuffer packetBuffer) {
		this.regionId = regionId;
		this.name = packetBuffer.readString();
		this.description = packetBuffer.readString();
		this.tiles = new ArchiveEntry(packetBuffer.readInt());
		this.mapX = packetBuffer.readInt();
		this.mapY = packetBuffer.readInt();
		// This byte is read only to keep the stream aligned, and its value is dropped.
		packetBuffer.readUnsignedByte();
		this.members = (packetBuffer.readUnsignedByte() == 1);
		this.plane = packetBuffer.readUnsignedByte();
		final int unsignedByte = packetBuffer.readUnsignedByte();
		this.shapes = new LinkedList<>();
		for (int i = 0; i < unsignedByte; ++i) {
			final LinkedList shapes = this.shapes;
			final int unsignedByte2 = packetBuffer.readUnsignedByte();
			final Shape[] array = new Shape[4];
			final Shape third = Shape.THIRD;
			final Shape fourth = Shape.FOURTH;
			array[0] = Shape.FIRST;
			array[1] = Shape.SECOND;
			array[2] = third;
			array[3] = fourth;
			Object o = null;
			// The type byte is looked up among the four Shape constants, and their value picks the
			// zone class. A value outside 0 to 3 aborts the whole decode with
			// IllegalStateException.
			switch (((Shape) ComponentLookup.findById(array, unsignedByte2)).value) {
			case 0:
				o = new ZoneInfo();
				break;
			case 1:
				o = new ZoneArea(0);
				break;
			case 2:
				o = new TileRegion();
				break;
			case 3:
				o = new ZoneArea(1);
				break;
			default:
				throw new IllegalStateException("");
			}
			((Zone) o).read(packetBuffer);
			shapes.add(o);
		}
		final Iterator<Zone> iterator2 = this.shapes.iterator();
		while (iterator2.hasNext()) {
			iterator2.next().clampBounds(this.bounds);
		}
	}
}
