/*
 * Decodes a map square. readHeader or readHeaderExtended fill the origin, size and count fields,
 * and processBuffer or decodeSimple then allocate the 64 by 64 per-level arrays and read an 8 by 8
 * block of tiles through the inherited readTile. processBuffer checks a version byte and four
 * header bytes against fields set by the header read, so a header read must come first. equals and
 * hashCode use the same four fields.
 */
package app.render;

public final class MapSquare extends MapRegionLoader {

	public int originX2;
	public int originY2;
	public int flags;
	public int tileCount2;

    @Override
    public final void processBuffer(PacketBuffer buffer) {
    	// At most four levels are allocated; underlays keep a single level regardless.
    	this.tileCount = Math.min(this.tileCount, 4);
    	this.tileUnderlays = new short[1][64][64];
    	this.tileOverlays = new short[this.tileCount][64][64];
    	this.tileSettings = new byte[this.tileCount][64][64];
    	this.overlayTypes = new byte[this.tileCount][64][64];
    	this.locations = new Tile[this.tileCount][64][64][];

        // The version byte must be 1; anything else throws.
        if (1 != buffer.readUnsignedByte()) {
            throw new IllegalStateException("");
        }

        int fileCount = buffer.readUnsignedByte();
        int localX = buffer.readUnsignedByte();
        int localY = buffer.readUnsignedByte();
        int localLocationCount = buffer.readUnsignedByte();
        // The four bytes must repeat width, height, originY2 and tileCount2 exactly, or decoding
        // stops with IllegalStateException before any tile is read.
        if (this.width != fileCount || this.height != localX || this.originY2 != localY || this.tileCount2 != localLocationCount) {
            throw new IllegalStateException("");
        }

        for (int seed = 0; seed < 8; seed++) {
            for (int z = 0; z < 8; z++) {
                // Tiles land in the block's 8 by 8 cell: originY2 = 3 gives first coordinates 24
                // to 31.
                readTile(this.originY2 * 8 + seed, this.tileCount2 * 8 + z, buffer);
            }
        }

    }

    /**
     * Same allocation and tile loop as processBuffer, but with no version or header check, so the
     * buffer must already be positioned at the tile data.
     */
    public final void decodeSimple(PacketBuffer buf) {
        this.tileCount = Math.min(this.tileCount, 4);
        this.tileUnderlays = new short[1][64][64];
        this.tileOverlays = new short[this.tileCount][64][64];
        this.tileSettings = new byte[this.tileCount][64][64];
        this.overlayTypes = new byte[this.tileCount][64][64];
        this.locations = new Tile[this.tileCount][64][64][];
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                this.readTile(this.originY2 * 8 + i, this.tileCount2 * 8 + j, buf);
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof MapSquare)) {
            return false;
        } else {
            MapSquare mapRegion = (MapSquare) obj;
            return this.width == mapRegion.width && this.height == mapRegion.height && this.originY2 == mapRegion.originY2 && this.tileCount2 == mapRegion.tileCount2;
        }
    }

    public final void readHeader(PacketBuffer buf) {
        if (1 != buf.readUnsignedByte()) {
            throw new IllegalStateException("");
        } else {
            this.planeCount = buf.readUnsignedByte();
            this.tileCount = buf.readUnsignedByte();
            this.originX = buf.readUnsignedShort();
            this.originY = buf.readUnsignedShort();
            this.originX2 = buf.readUnsignedByte();
            this.flags = buf.readUnsignedByte();
            this.width = buf.readUnsignedShort();
            this.height = buf.readUnsignedShort();
            this.originY2 = buf.readUnsignedByte();
            this.tileCount2 = buf.readUnsignedByte();
        }
    }

    /**
     * Like readHeader, plus two trailing smart signed ints for fileIndex and archiveId.
     */
    public final void readHeaderExtended(PacketBuffer buf) {
        if (1 != buf.readUnsignedByte()) {
            throw new IllegalStateException("");
        } else {
            this.planeCount = buf.readUnsignedByte();
            this.tileCount = buf.readUnsignedByte();
            this.originX = buf.readUnsignedShort();
            this.originY = buf.readUnsignedShort();
            this.originX2 = buf.readUnsignedByte();
            this.flags = buf.readUnsignedByte();
            this.width = buf.readUnsignedShort();
            this.height = buf.readUnsignedShort();
            this.originY2 = buf.readUnsignedByte();
            this.tileCount2 = buf.readUnsignedByte();
            this.fileIndex = buf.readSmartSignedInt();
            this.archiveId = buf.readSmartSignedInt();
        }
    }

    @Override
    public final int hashCode() {
        // Packs the four fields that equals compares into byte-wide slots: width 1, height 2,
        // originY2 3 and tileCount2 4 give 67305985.
        return this.width | this.height << 8 | this.originY2 << 16 | this.tileCount2 << 24;
    }
}
