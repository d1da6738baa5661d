/*
 * Maps tiles between two rectangles. The first is given by plane, planeSpan, a 64-tile region
 * originX/originY and 8-tile chunk bounds start..end; the second by region minX/minY and chunk
 * bounds offset..maxTile. containsTile and toLocal test and convert from the first rectangle,
 * containsChunk and localToWorld from the second, and read loads every bound from a buffer.
 */
package app.render;

public final class TileRegion implements Zone {
    public int originX;
    public int originY;
    public int offsetX;
    public int offsetY;
    public int minX;
    public int minY;
    public int maxTileX;
    public int maxTileY;
    public int plane;
    public int planeSpan;
    public int startTileX;
    public int startTileY;
    public int endTileX;
    public int endTileY;

    @Override
    public final boolean containsTile(int plane, int tx, int ty) {
        // Accepted planes run from plane up to plane + planeSpan - 1.
        if (plane < this.plane || plane >= this.plane + this.planeSpan) {
            return false;
        }
        // Example: originX 50, startTileX 2 and endTileX 3 accept x from 3216 to 3231, since 50 *
        // 64 + 2 * 8 = 3216 and 50 * 64 + 3 * 8 + 7 = 3231.
        if (tx < (this.startTileX << 3) + (this.originX << 6) || tx > (this.endTileX << 3) + (this.originX << 6) + 7) {
            return false;
        }
        if (ty < (this.startTileY << 3) + (this.originY << 6)) {
            return false;
        }
        return ty <= (this.endTileY << 3) + (this.originY << 6) + 7;
    }

    @Override
    public final void clampBounds(PooledSlot bounds) {
        // bounds.y is lowered to at most minX and bounds.x raised to at least minX; width and
        // height are then limited the same way by minY. Example: minX 50 turns y 60 into 50 and x
        // 40 into 50.
        int minY = this.minX;
        if (bounds.y > minY) {
            bounds.y = minY;
        }

        if (bounds.x < minY) {
            bounds.x = minY;
        }

        minY = this.minY;
        if (bounds.width > minY) {
            bounds.width = minY;
        }

        if (bounds.height < minY) {
            bounds.height = minY;
        }

    }

    @Override
    public final void read(PacketBuffer buf) {
        // Reads 18 bytes: two plane bytes, then for each axis of each rectangle an unsigned-short
        // region followed by two chunk bytes.
        this.plane = buf.readUnsignedByte();
        this.planeSpan = buf.readUnsignedByte();
        this.originX = buf.readUnsignedShort();
        this.startTileX = buf.readUnsignedByte();
        this.endTileX = buf.readUnsignedByte();
        this.originY = buf.readUnsignedShort();
        this.startTileY = buf.readUnsignedByte();
        this.endTileY = buf.readUnsignedByte();
        this.minX = buf.readUnsignedShort();
        this.offsetX = buf.readUnsignedByte();
        this.maxTileX = buf.readUnsignedByte();
        this.minY = buf.readUnsignedShort();
        this.offsetY = buf.readUnsignedByte();
        this.maxTileY = buf.readUnsignedByte();
    }

    @Override
    public final ArchiveEntry localToWorld(int x, int y) {
        // Coordinates outside the second rectangle give null; any result carries this.plane.
        if (!this.containsChunk(x, y)) {
            return null;
        }

        int maxX = this.startTileX * 8;
        int minX = this.offsetX * 8;
        int originX = this.originX * 64;
        // translate receives the region, the region size 64 and the offset between the rectangles:
        // start chunk times 8, minus offset chunk times 8, plus origin region times 64.
        int newX = FixedMath.Stepper.translate(this.minX, 64, maxX - minX + originX, x);

        int maxY = this.startTileY * 8;
        int minY = this.offsetY * 8;
        int originY = this.originY * 64;
        int newY = FixedMath.Stepper.translate(this.minY, 64, maxY - minY + originY, y);

        return new ArchiveEntry(this.plane, newX, newY);
    }

    @Override
    public final boolean containsChunk(int px, int py) {
        if (px >= (this.offsetX << 3) + (this.minX << 6)) {
            if (px <= (this.maxTileX << 3) + (this.minX << 6) + 7) {
                if (py >= (this.offsetY << 3) + (this.minY << 6)) {
                    return py <= (this.maxTileY << 3) + (this.minY << 6) + 7;
                }
            }
        }
        return false;
    }

    @Override
    public final int[] toLocal(int plane, int x, int y) {
        // The returned pair holds only x and y, so the plane is dropped; a tile outside the first
        // rectangle gives null.
        if (!this.containsTile(plane, x, y)) {
            return null;
        }

        int minX = this.offsetX * 8;
        int maxX = this.startTileX * 8;
        int originX = this.minX * 64;
        int newX = FixedMath.Stepper.translate(this.originX, 64, originX + minX - maxX, x);

        int minY = this.offsetY * 8;
        int maxY = this.startTileY * 8;
        int originY = this.minY * 64;

        return new int[]{newX, FixedMath.Stepper.translate(this.originY, 64, originY + minY - maxY, y)};
    }
}
