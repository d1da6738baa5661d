/*
 * Decodes one map region. A header call sets the plane and tile counts, the origin and the size,
 * and processBuffer then sizes the tile arrays and reads every tile. processBuffer checks its own
 * size bytes against that header, so readHeader or readExtendedHeader must run first. Chunks
 * compare and hash by width and height alone.
 */
package app.render;

public final class Chunk extends MapRegionLoader {
    @Override
    public final void processBuffer(PacketBuffer buffer) {
        // At most four planes are kept, so a header claiming 6 still allocates 4; underlays always
        // get a single plane.
        tileCount = Math.min(tileCount, 4);
        tileUnderlays = new short[1][64][64];
        tileOverlays = new short[tileCount][64][64];
        tileSettings = new byte[tileCount][64][64];
        overlayTypes = new byte[tileCount][64][64];
        locations = new Tile[tileCount][64][64][];
        if (buffer.readUnsignedByte() != 0) {
            throw new IllegalStateException("");
        }
        int width = buffer.readUnsignedByte();
        int height2 = buffer.readUnsignedByte();
        // A mismatch with the header size aborts before any tile is read, leaving the freshly
        // allocated arrays empty.
        if (this.width != width || this.height != height2) {
            throw new IllegalStateException("");
        }
        // The outer loop runs over x, so tiles must appear in the buffer column by column, 64
        // times 64 in all.
        for (int x = 0; x < 64; ++x) {
            for (int y = 0; y < 64; ++y) {
                this.readTile(x, y, buffer);
            }
        }
    }

    public final void readHeader(PacketBuffer buffer) {
        // A leading byte other than 0 is rejected, as in processBuffer.
        if (buffer.readUnsignedByte() != 0) {
            throw new IllegalStateException("");
        }
        planeCount = buffer.readUnsignedByte();
        tileCount = buffer.readUnsignedByte();
        originX = buffer.readUnsignedShort();
        originY = buffer.readUnsignedShort();
        width = buffer.readUnsignedShort();
        height = buffer.readUnsignedShort();
    }

    public final void readExtendedHeader(PacketBuffer buffer) {
        if (buffer.readUnsignedByte() != 0) {
            throw new IllegalStateException("");
        }
        planeCount = buffer.readUnsignedByte();
        tileCount = buffer.readUnsignedByte();
        originX = buffer.readUnsignedShort();
        originY = buffer.readUnsignedShort();
        width = buffer.readUnsignedShort();
        height = buffer.readUnsignedShort();
        // Same layout as readHeader, followed by two extra values.
        fileIndex = buffer.readSmartSignedInt();
        archiveId = buffer.readSmartSignedInt();
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof Chunk)) {
            return false;
        }
        Chunk chunk = (Chunk) object;
        // Only the size counts here; origin, plane count and tile data are ignored.
        return width == chunk.width && height == chunk.height;
    }

    @Override
    public final int hashCode() {
        // Height is shifted past the low byte, so width 3 and height 2 hash to 3 | 512 = 515.
        return this.width | this.height << 8;
    }
}
