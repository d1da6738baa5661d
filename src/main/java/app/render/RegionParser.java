/*
 * decode reads the area descriptor through MapRegion for its background tint. It then walks the
 * composite buffer in a fixed order: area header, region headers, square headers, icons. Each
 * region and square widens bounds through include, and the legacy flag only switches which header
 * reader is used. Every field is read in sequence from one buffer, so the read order here must
 * match the layout exactly.
 */
package app.render;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Decodes a world map area from its two files: the details (the area's descriptor, which
 * Minimap.load reads from the same file as a MapRegion) and the composite map (the 64 by 64
 * regions and 8 by 8 squares the area is made of, and its map icons). The composite's layout is
 * ours, inferred from MapRegion2 and the header readers of Chunk and MapSquare: the area header
 * (Chunk.readHeader), a u16 region count with a header each, a u16 square count with a header
 * each, then a u16 icon count and per icon an int position (as ArchiveEntry packs it), a u16
 * element id and a members-only byte. Before revision 238 the headers also carry the file each
 * region or square loads itself from.
 */
public final class RegionParser {
    /** Lowest region x in y, lowest region y in width, highest region x in x, highest y in height. */
    public final PooledSlot bounds = new PooledSlot(0);
    /** The area's own header: its planes, origin and size. */
    public Chunk tiles;
    /**
     * The area's regions, one Chunk per header read.
     */
    public final HashSet<Chunk> chunks = new HashSet<Chunk>();
    public final ArrayList<MapSquare> squares = new ArrayList<MapSquare>();
    /** The area's map icons. */
    public final LinkedList<ModelSceneObject> nodes = new LinkedList<ModelSceneObject>();
    /** Tint colour of the area's background, RGB. */
    public int plane;
    /** File id (before revision 238) or region id the area was read from. */
    public int id;

    /**
     * Decodes an area of revision 238 or later; its regions and squares come from the area's
     * single region file.
     */
    public final void decode(PacketBuffer details, PacketBuffer composite, int regionId, boolean members) {
        // Same reading with legacy off, so region and square headers go through readHeader.
        this.decode(details, composite, regionId, members, false);
    }

    /**
     * Decodes an area of a revision before 238; each region and square names its own file.
     */
    public final void decodeLegacy(PacketBuffer details, PacketBuffer composite, int fileId, boolean members) {
        this.decode(details, composite, fileId, members, true);
    }

    /**
     * Reads both files; members-only icons are left out unless members is set. Throws
     * IllegalStateException on a header with the wrong format byte.
     */
    public final void decode(PacketBuffer details, PacketBuffer composite, int id, boolean members, boolean legacy) {
        this.id = id;
        // The descriptor's background colour (MapRegion.mapY) tints the area.
        MapRegion area = new MapRegion();
        area.decode(id, details);
        // The mask keeps the low 24 RGB bits and drops any top byte.
        this.plane = area.mapY & 0xffffff;
        this.tiles = new Chunk();
        this.tiles.readHeader(composite);
        // Bounds start at the opposite extremes, so the first include sets all four sides to its
        // own region.
        this.bounds.y = Integer.MAX_VALUE;
        this.bounds.width = Integer.MAX_VALUE;
        this.bounds.x = Integer.MIN_VALUE;
        this.bounds.height = Integer.MIN_VALUE;
        int chunkCount = composite.readUnsignedShort();
        for (int i = 0; i < chunkCount; i++) {
            Chunk chunk = new Chunk();
            if (legacy) {
                chunk.readExtendedHeader(composite);
            } else {
                chunk.readHeader(composite);
            }
            this.chunks.add(chunk);
            this.include(chunk.width, chunk.height);
        }
        int squareCount = composite.readUnsignedShort();
        for (int i = 0; i < squareCount; i++) {
            MapSquare square = new MapSquare();
            if (legacy) {
                square.readHeaderExtended(composite);
            } else {
                square.readHeader(composite);
            }
            this.squares.add(square);
            this.include(square.width, square.height);
        }
        // With no regions and no squares the extremes would remain, so bounds collapse to zero
        // instead.
        if (chunkCount == 0 && squareCount == 0) {
            this.bounds.x = this.bounds.y = this.bounds.width = this.bounds.height = 0;
        }
        int iconCount = composite.readUnsignedShort();
        for (int i = 0; i < iconCount; i++) {
            // All three fields are read even for a skipped icon, so the next icon stays aligned in
            // the buffer.
            ArchiveEntry position = new ArchiveEntry(composite.readInt());
            int elementId = composite.readUnsignedShort();
            boolean membersOnly = composite.readUnsignedByte() == 1;
            // With members false, members-only icons are dropped; with members true, all are kept.
            if (members || !membersOnly) {
                // The same position serves as both positions of the icon's object.
                this.nodes.add(new ModelSceneObject(position, position, elementId, null));
            }
        }
    }

    /**
     * Grows bounds to take in region (regionX, regionY).
     */
    public final void include(int regionX, int regionY) {
        // As the bounds comment sets out, y and width take minimums and x and height take
        // maximums. A region at 3, 7 after one at 5, 2 gives y 3, x 5, width 2 and height 7.
        this.bounds.y = Math.min(this.bounds.y, regionX);
        this.bounds.x = Math.max(this.bounds.x, regionX);
        this.bounds.width = Math.min(this.bounds.width, regionY);
        this.bounds.height = Math.max(this.bounds.height, regionY);
    }
}
