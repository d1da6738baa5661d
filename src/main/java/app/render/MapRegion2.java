/*
 * Loads one map region from an archive into a grid of MapRenderer tiles, one tile per 64-unit
 * chunk, and then draws and hit-tests the markers those tiles hold. loadRegion must run first: it
 * decodes the region with RegionParser, sets the pixel origin and size, fills every grid cell and
 * sets loaded. computeTileRange turns a pixel window into the block of grid cells that it covers,
 * and renderTiles and pickObjects walk those cells. renderTiles stores each marker's screen
 * position in the marker's x and y, and both the later cursor pass and the contains checks in
 * pickObjects rely on those values.
 */
package app.render;

import app.map.region.SortUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import osrs.Client;

public final class MapRegion2 {

    /**
     * loadRegion clears this at its start and sets it at its end, so it stays false if decoding
     * throws IllegalStateException.
     */
    public boolean loaded;
    public boolean loading;

    public final IndexedSprite2[] sprites;
    public final HashMap sharedMap;
    public final HashMap pendingMap;
    public final Archive archive;
    public final Archive indexArchive;
    public RegionParser regionParser;
    public MapRenderer[][] tiles;

    public IndexedSprite compositeTexture;

    /**
     * Pixel position of the grid's first chunk, equal to 64 times its chunk coordinate; pixelWidth
     * and pixelHeight are the grid size in chunks times 64.
     */
    public int originX;
    public int originY;
    public int pixelWidth;
    public int pixelHeight;

    public HashMap overlayMap;

    public int loadCounter;

    public MapRegion2(IndexedSprite2[] sprites, HashMap sharedMap, Archive archive, Archive indexArchive) {
        this.loadCounter = 0;
        this.loaded = false;
        this.loading = false;
        this.pendingMap = new HashMap();
        this.sprites = sprites;
        this.sharedMap = sharedMap;
        this.archive = archive;
        this.indexArchive = indexArchive;
    }

    /**
     * Returns the visible widgets under the mouse, taken only from tiles whose on-screen square
     * contains the mouse point. For each tile, entity widgets come before location widgets.
     */
    public final LinkedList pickObjects(int x, int y, int w, int h, int offX, int offY, int canvasHeight, int mouseX, int mouseY) {
        LinkedList list = new LinkedList();

        if (!loaded) {
            return list;
        }

        final PooledSlot bounds = computeTileRange(x, y, w, h);
        // Screen pixels per chunk at the current zoom: 64 at zoom 1.0 and 128 at zoom 2.0.
        final int widgetSize = (int) (64.0f * Client.worldMap.zoom);

        final int originX = this.originX + x;
        final int originY = this.originY + y;

        for (int tx = bounds.x; tx < bounds.x + bounds.height; tx++) {
            for (int ty = bounds.width; ty < bounds.width + bounds.y; ty++) {

                MapRenderer tile = tiles[tx][ty];

                // Example at zoom 1.0: a chunk at column 50, with an origin of 3200 and offX 10,
                // starts at screen x 10.
                final int currentX = (tile.chunkX * 64 - originX) * widgetSize / 64 + offX;
                // Screen y is flipped because chunk y grows upward. With widgetSize 64,
                // canvasHeight 512, offY 0 and a chunk at the origin row, the tile's top edge
                // lands at 448.
                final int currentY = offY + canvasHeight - (tile.chunkY * 64 - originY + 64) * widgetSize / 64;

                LinkedList mapObjects = new LinkedList();

                if (mouseX >= currentX && mouseY >= currentY && mouseX < currentX + widgetSize && mouseY < currentY + widgetSize)
                {
                    for (Widget2 widget : (Collection<Widget2>) tile.entities.values()) {
                        if (widget.isVisible() && widget.contains(mouseX, mouseY)) {
                            mapObjects.add(widget);
                        }
                    }

                    for (Widget2 widget : (LinkedList<Widget2>) tile.visibleNodes) {
                        if (widget.isVisible() && widget.contains(mouseX, mouseY)) {
                            mapObjects.add(widget);
                        }
                    }
                }

                if (!mapObjects.isEmpty()) {
                    list.addAll(mapObjects);
                }
            }
        }

        return list;
    }

    /**
     * Groups every visible widget in the whole grid by sprite id, not only the widgets in an
     * on-screen range. Clearing the map first makes each call a full rebuild, and the grid must
     * already be loaded.
     */
    public final void rebuildOverlayIndex() {

        if (overlayMap == null) {
            overlayMap = new HashMap();
        }

        overlayMap.clear();

        Widget2 widget;

        int spriteId;

        for (int x = 0; x < this.tiles.length; x++) {

            for (int y = 0; y < this.tiles[x].length; y++) {
                final MapRenderer tile = this.tiles[x][y];

                final LinkedList renderPool = new LinkedList();

                renderPool.addAll(tile.visibleNodes);
                renderPool.addAll(tile.entities.values());

                for (Iterator iterator = renderPool.iterator(); iterator.hasNext(); ) {

                    widget = (Widget2) iterator.next();

                    if (widget.isVisible()) {

                        spriteId = widget.getSpriteId();

                        if (!overlayMap.containsKey(spriteId)) {
                            LinkedList list = new LinkedList();
                            list.add(widget);
                            overlayMap.put(spriteId, list);
                        } else {
                            (((List) overlayMap.get(spriteId))).add(widget);
                        }
                    }
                }
            }
        }
    }

    /**
     * Proceeds only while loading is false and sets it to true at once, so a repeated call on the
     * same instance does nothing unless loading is cleared elsewhere. It reads from the archive
     * argument, not from the archive field.
     */
    public final void loadRegion(Archive archive, MapRegion area, boolean members) {
        if (!loading) {
            loaded = false;
            loading = true;

            long time = System.nanoTime();

            regionParser = new RegionParser();

            try {
                PacketBuffer body;
                PacketBuffer body2;

                int index;

                // Versions below 238 address files by group and file names. Newer versions use the
                // numbers 0 and 1 together with the region id.
                if (SortUtil.majorVersion < 238) {

                    index = archive.getGroupId("details");

                    // The numeric file id of the region within the details group, which is passed
                    // to decodeLegacy.
                    final int index2 = archive.getFileId(index, area.name);

                    body = new PacketBuffer(archive.takeFileByNames("details", area.name));
                    body2 = new PacketBuffer(archive.takeFileByNames("compositemap", area.name));

                    time = System.nanoTime();

                    long tBefore = System.nanoTime();

                    regionParser.decodeLegacy(body, body2, index2, members);


                } else {

                    body = new PacketBuffer(archive.takeFile(0, area.regionId));

                    body2 = new PacketBuffer(archive.takeFile(1, area.regionId));

                    time = System.nanoTime();

                    long tBefore = System.nanoTime();

                    regionParser.decode(body, body2, area.regionId, members);


                }

            } catch (IllegalStateException e) {
                // A decode failure leaves loaded false and keeps the previous grid.
                return;
            }

            final PooledSlot bounds = regionParser.bounds;

            final int planeCount = regionParser.tiles.planeCount;

            // In the parser's bounds, y and width hold the lowest chunk x and y, while x and
            // height hold the highest; the counts below include both ends. With y 40 and x 45, the
            // grid is 6 chunks wide, originX is 2560 and pixelWidth is 384.
            this.originX = 64 * bounds.y;
            this.originY = bounds.width * 64;

            final int width = bounds.x - bounds.y + 1;
            final int height = bounds.height - bounds.width + 1;

            this.pixelWidth = width * 64;
            this.pixelHeight = height * 64;

            time = System.nanoTime();
            long tBefore = System.nanoTime();

            // Empty the shared node cache
            CacheIndex nodeCache = MapRenderer.DEFAULT_SIZE;
            // Nodes are unlinked until the sentinel points to itself, which is the empty state of
            // the circular deque. The table is then cleared and size is reset, so the new
            // grid starts with an empty cache at full capacity.
            MultiStore deque = (MultiStore) nodeCache.primary;
            while (true) {
                LinkedNode2 sentinel = (LinkedNode2) deque.head;
                LinkedNode2 next = sentinel.next2;
                if (next == sentinel) {
                    break;
                }
                next.unlink2();
            }
            ((NodeHashTable) nodeCache.secondary).clear();
            nodeCache.size = nodeCache.entryCount;

            // Two passes fill the grid: first the cells of decoded chunks, then every remaining
            // cell, so no cell stays null. The draw and pick loops index cells without null
            // checks.
            this.tiles = new MapRenderer[width][height];

            for (Iterator chunkIterator = regionParser.chunks.iterator(); chunkIterator.hasNext();) {
                Chunk chunk = (Chunk) chunkIterator.next();

                final int chunkX = chunk.width;
                final int chunkY = chunk.height;

                final PooledSlot bounds2 = regionParser.bounds;

                // Chunk coordinates are shifted by the lowest bounds so that the first chunk lands
                // in cell (0,0).
                this.tiles[chunkX - bounds2.y][chunkY - bounds2.width] = new MapRenderer(chunkX, chunkY, regionParser.plane, sharedMap);

                MapRenderer tile = this.tiles[chunkX - bounds2.y][chunkY - bounds2.width];

                LinkedList renderEntries = regionParser.nodes;

                tile.entities.clear();
                tile.parentMap = chunk;
                tile.collectVisible(renderEntries);
            }

            for (int chunkX = 0; chunkX < width; chunkX++) {
                for (int chunkY = 0; chunkY < height; chunkY++) {

                    // Cells already created from a decoded chunk are kept.
                    if (this.tiles[chunkX][chunkY] != null) continue;

                    final PooledSlot bounds3 = regionParser.bounds;

                    this.tiles[chunkX][chunkY] = new MapRenderer(bounds3.y + chunkX, bounds3.width + chunkY, regionParser.plane, sharedMap);

                    MapRenderer tile = tiles[chunkX][chunkY];

                    ArrayList squareEntries = regionParser.squares;

                    LinkedList renderEntries = regionParser.nodes;

                    tile.entities.clear();

                    for (Iterator squareIterator = squareEntries.iterator(); squareIterator.hasNext();) {
                        MapSquare square = (MapSquare) squareIterator.next();

                        // Squares are matched to the cell by absolute chunk coordinates and queued
                        // in pendingNodes before collectVisible runs.
                        if (square.width == tile.chunkX && square.height == tile.chunkY) {
                            tile.pendingNodes.add(square);
                        }
                    }

                    tile.collectVisible(renderEntries);
                }
            }

            time = System.nanoTime();
            tBefore = System.nanoTime();

            byte[] bytes;

            // The composite texture follows the same version split and uses file 2 in the newer
            // layout. When no bytes come back, compositeTexture keeps its previous value.
            if (SortUtil.majorVersion < 238) {
                bytes = archive.takeFileByNames("compositetexture", area.name);
            } else {
                bytes = archive.takeFile(2, area.regionId);
            }

            if (bytes != null) {
                this.compositeTexture = Game.decodeSprite(bytes);
            }

            time = System.nanoTime();

            // File slots are emptied and the archive is released only after every part has been
            // read, and loaded is set only after that.
            for (int i = 0; i < archive.files.length; i++) {
                archive.files[i] = null;
            }

            archive.release();

            loaded = true;
        }
    }

    /**
     * Converts a pixel window into grid cells: x is the first column, height the column count,
     * width the first row and y the row count. The end column comes from originX + w, without
     * adding x. Example: originX 2560, x 0, w 384, bounds.y 40 and a 6-column grid give columns 40
     * to 46, so 7 columns starting at cell 0, which are then trimmed to 6.
     */
    public final PooledSlot computeTileRange(int x, int y, int w, int h) {
        PooledSlot frame = new PooledSlot(2);

        int xBound = (x + originX) / 64;
        int yBound = (y + originY) / 64;
        int oxBound = (originX + w) / 64;
        int oyBound = (originY + h) / 64;

        frame.height = oxBound - xBound + 1;
        frame.y =  oyBound - yBound + 1;

        PooledSlot bounds = this.regionParser.bounds;

        frame.x = xBound - bounds.y;
        frame.width = yBound - bounds.width;

        // A start before the grid shortens the count by the overshoot and clamps the start to 0. A
        // count of zero or less makes the callers' loops run no times.
        if (frame.x < 0) {
            frame.height += frame.x;
            frame.x      = 0;
        }

        // An end past the grid is trimmed to the remaining cells, and the same two clamps are then
        // repeated for rows.
        if (frame.x > this.tiles.length - frame.height) {
            frame.height = this.tiles.length - frame.x;
        }

        if (frame.width < 0) {
            frame.y     += frame.width;
            frame.width  = 0;
        }

        if (frame.width > this.tiles[0].length - frame.y) {
            frame.y = this.tiles[0].length - frame.width;
        }

        frame.height = Math.min(frame.height, this.tiles.length);
        frame.y   = Math.min(frame.y, this.tiles[0].length);

        return frame;
    }

    /**
     * Draws the tiles in range in two passes. The first pass draws markers for every tile. The
     * second runs only when spritesToDraw is given and controlIndex is positive, and draws
     * blinking cursors over matching markers. Because it runs later, the cursors sit on top and
     * use the positions stored by the first pass.
     */
    public final void renderTiles(int x, int y, int w, int h, int offX, int offY, int canvasHeight, HashSet sprites, HashSet spritesToDraw, int controlIndex, int alpha, boolean colour) {

        PooledSlot bounds = computeTileRange(x, y, w, h);

        final int widgetSize = (int) (64.0f * Client.worldMap.zoom);

        final int originX = this.originX + x;
        final int originY = this.originY + y;

        for (int tx = bounds.x; tx < bounds.x + bounds.height; tx++) {

            for (int ty = bounds.width; ty < bounds.width + bounds.y; ty++) {

                // With colour set, every SceneObject2 entity in the tile is loaded before drawing.
                if (colour) {
                    final HashMap map = tiles[tx][ty].entities;

                    for (Object value : map.values()) {
                        if (value instanceof SceneObject2) {
                            ((SceneObject2)value).load();
                        }
                    }
                }

                MapRenderer mapTile = tiles[tx][ty];

                final int baseX = (mapTile.chunkX * 64 - originX) * widgetSize / 64 + offX;
                final int baseY = canvasHeight - (mapTile.chunkY * 64 - originY + 64) * widgetSize / 64;

                // Sprites in this set are skipped. When no set is passed, each tile gets a fresh
                // empty set, so nothing is skipped.
                HashSet alreadyDrawn = (sprites == null) ? new HashSet() : sprites;

                // markerSize is the number of screen pixels per map unit, and markerOffset is half
                // of that, which centres entity markers on their point.
                final float markerSize = widgetSize / 64.0f;
                final float markerOffset = markerSize / 2.0f;

                // Draw entities
                for (Map.Entry<ArchiveEntry, Widget2> entity : (Set<Map.Entry<ArchiveEntry, Widget2>>) mapTile.entities.entrySet()) {
                    ArchiveEntry coord = entity.getKey();

                    // Example at zoom 2: markerSize 2, offset 1, coordinate (10,20), baseX 100 and
                    // baseY 50 give (119,137). The x and y stored here feed the contains checks in
                    // pickObjects and the cursor pass.
                    final int currentX = (int)(coord.x * markerSize + baseX - markerOffset);
                    final int currentY = (int)(baseY + widgetSize - coord.y * markerSize - markerOffset);

                    Widget2 marker = entity.getValue();

                    if (marker != null && marker.isVisible()) {

                        marker.x = currentX;
                        marker.y = currentY;

                        // Entities are filtered by their model's mapIconId, while locations below
                        // are filtered by their raw sprite id.
                        if (!alreadyDrawn.contains(Model2.forId(marker.getSpriteId()).mapIconId)) {
                            mapTile.drawLabel(marker, currentX, currentY, markerSize);
                        }
                    }
                }

                // Draw locations
                for (Widget2 widget : (LinkedList<Widget2>) mapTile.visibleNodes) {

                    if (widget.isVisible()) {

                        ArchiveEntry coord = widget.secondaryArea;

                        // Location coordinates are absolute, so taking them modulo 64 gives the
                        // offset inside the chunk. 63 - localY flips the rows, so localY 0 lands
                        // on the bottom row.
                        int localX = coord.x % 64;
                        int localY = coord.y % 64;

                        widget.x = (int) (localX * markerSize + baseX);
                        widget.y = (int) ((63 - localY) * markerSize + baseY);

                        // Only render if the sprite is not filtered.
                        if (!alreadyDrawn.contains(widget.getSpriteId())) {
                            mapTile.drawLabel(widget, widget.x, widget.y, markerSize);
                        }
                    }
                }
            }
        }

        if (spritesToDraw != null && controlIndex > 0) {
            for (int tx = bounds.x; tx < bounds.x + bounds.height; tx++) {
                for (int ty = bounds.width; ty < bounds.width + bounds.y; ty++) {

                    MapRenderer chunk = tiles[tx][ty];

                    // Overlay filters
                    for (Widget2 widget : (Collection<Widget2>) chunk.entities.values()) {

                        if (widget.isVisible()) {

                            int spriteId = widget.getSpriteId();

                            if (spritesToDraw.contains(spriteId)) {
                                MapRenderer.drawBlinkingCursor(Model2.forId(spriteId), widget.x, widget.y, controlIndex, alpha);
                            }
                        }
                    }

                    for (Object o : chunk.visibleNodes) {
                        Widget2 c = (Widget2) o;

                        if (c.isVisible()) {
                            int spriteId = c.getSpriteId();

                            Model2 lookup = Model2.forId(spriteId);

                            // Locations match on mapIconId after a null check on the model, while
                            // entities above match on the raw sprite id.
                            if (lookup != null && spritesToDraw.contains(lookup.mapIconId)) {
                                MapRenderer.drawBlinkingCursor(lookup, c.x, c.y, controlIndex, alpha);
                            }
                        }
                    }
                }
            }
        }
    }
}
