/*
 * Stores a padded scene as flat per-tile arrays indexed by tileIndex, plus one spare slot after
 * the last level, with a bitset marking the tiles that hold anything. The add methods turn region
 * tile coordinates into padded ones by adding padding. They create the tile through ensureTile and
 * store ground shapes, walls, wall decorations, ground decorations and objects in their arrays.
 * draw walks the active tiles within a radius, level by level, and hands every model to the Game
 * projector, then the entities placed for the frame. finishFrame must follow each frame.
 * mergeTileNormals blends a model's normals with its neighbours'.
 */
package app.render;

import app.map.region.Counters;
import app.map.region.ListNode;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The scene: its tiles, walls and objects.
 * Tiles are numbered level by level, then by x, then by y (see tileIndex).
 */
public final class Movement {
    /** A static table of the scene; the launcher only reads it. */
    public static int[] steps;

    /**
     * Holds the class's assertion status; it is true when the JVM runs without assertions enabled
     * for this class.
     */
    public static boolean assertionsDisabled = !Movement.class.desiredAssertionStatus();

    /** Objects one tile can hold. */
    public static final int OBJECTS_PER_TILE = 5;

    /** The map view this scene belongs to. */
    public MapView owner;
    /** Whether this is the main map's scene. */
    public final boolean mainMap;
    public final DataType dataType;
    public final int levelCount;
    public final int sizeX;
    public final int sizeY;
    /** Tiles on one level, so index + levelStride is the tile above. */
    public final int levelStride;
    /** A spare tile slot after the last level, for moving tiles around. */
    public final int tempIndex;
    /** Tiles of padding around the map on each side. */
    public int padding;
    public int minLevel;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int baseX;
    public int baseY;
    public boolean ready;

    /** Corner heights, one larger than the tile grid in each direction. */
    public int[][][] heights;
    public byte[][][] tileFlags;
    /**
     * One list node per padded tile, created lazily by ensureTile; a position where nothing was
     * ever placed stays null.
     */
    public final ListNode[][][] tiles;
    /**
     * Never assigned by this class; while it is null, refreshTile does nothing.
     */
    public ListNode[][][] regionTiles;

    /** One bit per tile, set once the tile holds something. */
    public final int[] activeTiles;
    /**
     * Bit flags per tile, each set by OR from the add method of one kind (ground decoration, wall,
     * wall decoration).
     */
    public final int[] tileMasks;
    /**
     * Each per-tile array has levelCount * levelStride + 1 slots, the last of which is tempIndex.
     */
    public final TileInfo[] tileInfos;
    public final TileState[] tileStates;
    public final RenderState[] renderStates;
    public final WallObject[] walls;
    public final FloorObject[] floorObjects;
    /**
     * Tile n uses slots n * 5 to n * 5 + 4, and the first objectCounts[n] of them are filled from
     * the front.
     */
    public final GameObject[] objects;
    public final byte[] objectCounts;
    /**
     * Allocated only for the main map, so it is null otherwise.
     */
    public final long[] packedTiles;
    /** Height statistics per 8 by 8 block of tiles. */
    public final Counters[][] counters;
    /** Wall thickness per tile, stored plus 1 by setDecorationOffset; 0 where none was set. */
    public final int[] decorationOffsets;

    /** Picking state of the current frame. */
    public int cycle;
    public int pickedIndex = -1;
    public int pickedSubIndex = -1;
    public float pickedDepth = -1.0F;
    public int overlayModelId = -1;
    /** Camera position and pitch the scene is drawn from. */
    public int cameraX;
    public int cameraY;
    public int cameraZ;
    public int cameraPitch;
    public float z;

    /**
     * Creates an empty scene of sizeX by sizeY tiles on as many levels as heights has.
     */
    public Movement(boolean mainMap, int sizeX, int sizeY, int minLevel, DataType dataType, int[][][] heights) {
        this.mainMap = mainMap;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.minLevel = minLevel;
        this.dataType = dataType;
        this.heights = heights;
        // levelCount is taken from heights.length, so heights decides how many levels every array
        // covers.
        this.levelCount = heights.length;
        this.levelStride = sizeX * sizeY;
        // The spare slot sits right after the last level. For example, 2 levels of 104 by 104 give
        // levelStride 10816 and tempIndex 21632.
        this.tempIndex = this.levelCount * this.levelStride;
        int tileCount = this.tempIndex + 1;
        this.tiles = new ListNode[this.levelCount][sizeX][sizeY];
        this.tileFlags = new byte[this.levelCount][sizeX][sizeY];
        // One bit per tile, rounded up to whole ints: 21633 tiles need (21633 + 31) >> 5 = 677
        // ints.
        this.activeTiles = new int[(tileCount + 31) >> 5];
        this.tileMasks = new int[tileCount];
        this.tileInfos = new TileInfo[tileCount];
        this.tileStates = new TileState[tileCount];
        this.renderStates = new RenderState[tileCount];
        this.walls = new WallObject[tileCount];
        this.floorObjects = new FloorObject[tileCount];
        this.objects = new GameObject[tileCount * OBJECTS_PER_TILE];
        this.objectCounts = new byte[tileCount];
        this.decorationOffsets = new int[tileCount];
        this.packedTiles = mainMap ? new long[tileCount] : null;
        // One Counters per 8 by 8 block, rounded up: 104 tiles give (104 + 7) >> 3 = 13 blocks per
        // side.
        this.counters = new Counters[(sizeX + 7) >> 3][(sizeY + 7) >> 3];
        for (int x = 0; x < this.counters.length; x++) {
            for (int y = 0; y < this.counters[x].length; y++) {
                this.counters[x][y] = new Counters();
            }
        }
    }

    /**
     * Returns the number of the tile at (x, y) on the level.
     */
    public final int tileIndex(int level, int x, int y) {
        // For example, with sizeY 104 and levelStride 10816, level 1, x 2, y 3 give 10816 + 208 +
        // 3 = 11027. There is no bounds check, so an x or y out of range yields the number of a
        // different tile.
        return level * this.levelStride + x * this.sizeY + y;
    }

    public final boolean isTileActive(int index) {
        // index >> 5 picks the int and index & 31 picks the bit; tile 70, for instance, is bit 6
        // of word 2.
        return (this.activeTiles[index >> 5] & 1 << (index & 31)) != 0;
    }

    public final void activateTile(int index) {
        this.activeTiles[index >> 5] |= 1 << (index & 31);
    }

    /**
     * Copies everything held by the tile numbered from to the tile numbered to.
     */
    public final void copyTile(int from, int to) {
        // The active bit is copied either way, so an active target becomes inactive when the
        // source is empty.
        if (this.isTileActive(from)) {
            this.activateTile(to);
        } else {
            this.activeTiles[to >> 5] &= ~(1 << (to & 31));
        }
        this.tileMasks[to] = this.tileMasks[from];
        this.tileInfos[to] = this.tileInfos[from];
        this.tileStates[to] = this.tileStates[from];
        this.renderStates[to] = this.renderStates[from];
        this.walls[to] = this.walls[from];
        this.floorObjects[to] = this.floorObjects[from];
        // Copies all five object slots, empty ones included. The tiles list node and tileFlags are
        // not copied; only the flat per-tile arrays are.
        System.arraycopy(this.objects, from * OBJECTS_PER_TILE, this.objects, to * OBJECTS_PER_TILE, OBJECTS_PER_TILE);
        this.objectCounts[to] = this.objectCounts[from];
        this.decorationOffsets[to] = this.decorationOffsets[from];
    }

    /**
     * Empties the tile numbered index.
     */
    public final void clearTile(int index) {
        // Clears the active bit but leaves the tiles list node at this position in place.
        this.activeTiles[index >> 5] &= ~(1 << (index & 31));
        this.tileMasks[index] = 0;
        this.tileInfos[index] = null;
        this.tileStates[index] = null;
        this.renderStates[index] = null;
        this.walls[index] = null;
        this.floorObjects[index] = null;
        Arrays.fill(this.objects, index * OBJECTS_PER_TILE, (index + 1) * OBJECTS_PER_TILE, null);
        this.objectCounts[index] = 0;
        this.decorationOffsets[index] = 0;
    }

    /**
     * Empties every tile of the scene.
     */
    public final void clearAll() {
        for (int level = 0; level < this.levelCount; level++) {
            for (int x = 0; x < this.sizeX; x++) {
                // tiles is cleared row by row because Arrays.fill works on one dimension. heights,
                // tileFlags, packedTiles, counters and frameEntities are left as they are.
                Arrays.fill(this.tiles[level][x], null);
            }
        }
        Arrays.fill(this.activeTiles, 0);
        Arrays.fill(this.tileMasks, 0);
        Arrays.fill(this.tileInfos, null);
        Arrays.fill(this.tileStates, null);
        Arrays.fill(this.renderStates, null);
        Arrays.fill(this.walls, null);
        Arrays.fill(this.floorObjects, null);
        Arrays.fill(this.objects, null);
        Arrays.fill(this.objectCounts, (byte) 0);
        Arrays.fill(this.decorationOffsets, 0);
    }

    /**
     * Returns whether (x, y) lies inside or on the edge of the triangle whose corners are
     * (x1, y1), (x2, y2) and (x3, y3). The y coordinates come first.
     */
    public static boolean isInsideTriangle(int x, int y, int y1, int y2, int y3, int x1, int x2, int x3) {
        // Each d is the cross product of one edge with the vector from its start to the point.
        // Long products keep large coordinates from overflowing int.
        long d1 = (long) (x2 - x1) * (y - y1) - (long) (y2 - y1) * (x - x1);
        long d2 = (long) (x3 - x2) * (y - y2) - (long) (y3 - y2) * (x - x2);
        long d3 = (long) (x1 - x3) * (y - y3) - (long) (y1 - y3) * (x - x3);
        boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
        // The point is inside unless two signs disagree; a zero, meaning on an edge line, fits
        // either winding. For the triangle (0,0), (4,0), (0,4), the point (1,1) gives d = 4, 8, 4,
        // all positive, so it is inside. The point (5,5) gives 20, -24, … with mixed signs, so it
        // is outside.
        return !(negative && positive);
    }

    /** An entity placed in the scene for one frame: its node, fine position, height, yaw and tag. */
    public static final class Placed {
        public SceneNode node;
        public int plane;
        public int x;
        public int y;
        public int z;
        public int size;
        public int yaw;
        public long tag;
        public boolean flat;
    }

    /** Entities placed for the current frame (actors, projectiles, markers); finishFrame drops them. */
    public final java.util.ArrayList<Placed> frameEntities = new java.util.ArrayList<>();

    /**
     * Places an entity for this frame at fine position (x, y) (128 a tile) and height z on the
     * plane; size is its footprint in fine units. Returns false, placing nothing, when the
     * position lies outside the scene.
     */
    public final boolean addEntity(int plane, int x, int y, int z, int size, SceneNode node, int yaw, long tag, boolean flat) {
        // The fine position is shifted down to tiles and checked against the padded sizes; plane
        // is not checked. For example, x 13312 >> 7 = 104 is refused when sizeX is 104.
        if (node == null || x < 0 || y < 0 || x >> 7 >= this.sizeX || y >> 7 >= this.sizeY) {
            return false;
        }
        Placed placed = new Placed();
        placed.node = node;
        placed.plane = plane;
        placed.x = x;
        placed.y = y;
        placed.z = z;
        placed.size = size;
        placed.yaw = yaw;
        placed.tag = tag;
        placed.flat = flat;
        // Entries accumulate until finishFrame clears the list, so each frame's draw must be
        // followed by finishFrame or entities repeat across frames.
        this.frameEntities.add(placed);
        return true;
    }

    /**
     * Draws the tiles within radius of the region tile (centerX, centerY), every level from
     * minLevel up, and then the entities placed for this frame, through projector, which sees them
     * from its camera: a tile's ground first, then its walls, wall decorations, ground decoration
     * and the objects whose footprint starts on it. Which faces are drawn follows
     * Rasterizer.viewport.minMatch (the pass).
     */
    public final void draw(Game projector, int centerX, int centerY, int radius) {
        // The centre is given in region tiles, and adding padding turns it into padded indexes.
        // The window is then clipped to the grid; for example, centre 5, padding 0 and radius 10
        // give minX 0.
        int minX = Math.max(0, centerX + this.padding - radius);
        int maxX = Math.min(this.sizeX - 1, centerX + this.padding + radius);
        int minY = Math.max(0, centerY + this.padding - radius);
        int maxY = Math.min(this.sizeY - 1, centerY + this.padding + radius);
        // A negative minLevel is treated as 0.
        for (int level = Math.max(0, this.minLevel); level < this.levelCount; level++) {
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    int index = this.tileIndex(level, x, y);
                    // Only tiles marked by ensureTile or copyTile are visited.
                    if (!this.isTileActive(index)) {
                        continue;
                    }
                    // Converts back to region coordinates, which the projector and the object
                    // footprints use.
                    int tileX = x - this.padding;
                    int tileY = y - this.padding;
                    // A tile has either a TileInfo (shape 0 or 1) or a TileState (a split shape),
                    // because addTile clears the other one.
                    if (this.tileInfos[index] != null) {
                        projector.projectTriangle(this, this.tileInfos[index], level, tileX, tileY);
                    } else if (this.tileStates[index] != null) {
                        projector.projectVertices(this, this.tileStates[index], tileX, tileY);
                    }
                    WallObject wall = this.walls[index];
                    if (wall != null) {
                        // Arguments go in the order fine x, height, fine y; wall.z is the height,
                        // matching drawNode's parameters.
                        drawNode(projector, wall.primary, 0, wall.x, wall.z, wall.y, wall.tag);
                        drawNode(projector, wall.secondary, 0, wall.x, wall.z, wall.y, wall.tag);
                    }
                    FloorObject decoration = this.floorObjects[index];
                    if (decoration != null) {
                        // Each model adds its own offset to the tile centre, and both share the
                        // same height.
                        drawNode(projector, decoration.primary, 0, decoration.x + decoration.offsetX, decoration.z, decoration.y + decoration.offsetY, decoration.tag);
                        drawNode(projector, decoration.secondary, 0, decoration.x + decoration.offset2X, decoration.z, decoration.y + decoration.offset2Y, decoration.tag);
                    }
                    RenderState ground = this.renderStates[index];
                    if (ground != null) {
                        drawNode(projector, ground.model, 0, ground.originX, ground.targetX, ground.originY, ground.timeStamp);
                    }
                    for (int i = 0; i < this.objectCounts[index]; i++) {
                        GameObject object = this.objects[index * OBJECTS_PER_TILE + i];
                        // A multi-tile object sits in every tile of its footprint, so only the
                        // tile at its minimum corner draws it, exactly once.
                        if (object.minX == tileX && object.minY == tileY) {
                            drawNode(projector, object.renderable, object.orientation, object.x, object.z, object.y, object.tag);
                        }
                    }
                }
            }
        }
        // Entities are drawn after every tile of every level, not interleaved with the scenery.
        for (Placed entity : this.frameEntities) {
            // render is called directly because addEntity already refused null nodes.
            projector.render(entity.node, entity.yaw, entity.x, entity.z, entity.y, entity.tag);
        }
    }

    /** Draws node, when there is one, at fine position (x, z) and height y. */
    public static void drawNode(Game projector, SceneNode node, int orientation, int x, int y, int z, long tag) {
        if (node != null) {
            projector.render(node, orientation, x, y, z, tag);
        }
    }

    /** Ends a frame: drops the entities placed for it. */
    public final void finishFrame() {
        this.frameEntities.clear();
    }

    /**
     * Returns the object slot (0 to 4) of the tile at (x, y) on the level that holds the tag, or -1
     * when the tile holds no object with it (also for a position outside the scene).
     */
    public final int findLoc(int level, int x, int y, long tag) {
        // x and y here are padded indexes, unlike getObject, which takes region tiles.
        if (level < 0 || level >= this.levelCount || x < 0 || y < 0 || x >= this.sizeX || y >= this.sizeY) {
            return -1;
        }
        int base = this.tileIndex(level, x, y) * OBJECTS_PER_TILE;
        // Returns the first matching slot, so when two objects share a tag, the lower slot wins.
        for (int slot = 0; slot < OBJECTS_PER_TILE; slot++) {
            GameObject object = this.objects[base + slot];
            if (object != null && object.tag == tag) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Keeps regionTiles, the unpadded view of tiles, in step with the tile list at the padded
     * position (x, y) of the level.
     */
    public final void refreshTile(int level, int x, int y) {
        if (this.regionTiles == null) {
            return;
        }
        int localX = x - this.padding;
        int localY = y - this.padding;
        // Positions inside the padding, or beyond regionTiles' own size, are skipped.
        if (level >= 0 && level < this.regionTiles.length && localX >= 0 && localY >= 0 && localX < this.regionTiles[level].length && localY < this.regionTiles[level][localX].length) {
            this.regionTiles[level][localX][localY] = this.tiles[level][x][y];
        }
    }

    /**
     * Marks the tile at padded (x, y) active, gives it a list node when it has none, and returns
     * its number.
     */
    public final int ensureTile(int level, int x, int y) {
        int index = this.tileIndex(level, x, y);
        this.activateTile(index);
        // The node is created once per position; later calls only set the active bit again, and
        // refreshTile runs only for a new node.
        if (this.tiles[level][x][y] == null) {
            this.tiles[level][x][y] = new ListNode(this, index);
            this.refreshTile(level, x, y);
        }
        return index;
    }

    /**
     * Counts one ground height of the tile (x, y) into its block: count and total give the mean,
     * and minX to maxY grow to cover the tile.
     */
    public final void addHeight(Counters counters, int x, int y, int height) {
        // The first sample sets the box to that single tile, so no sentinel extremes are needed.
        // For example, samples at (3,4) and then (1,6) give minX 1, maxX 3, minY 4, maxY 6.
        if (counters.count == 0) {
            counters.minX = counters.maxX = x;
            counters.minY = counters.maxY = y;
        } else {
            counters.minX = Math.min(counters.minX, x);
            counters.maxX = Math.max(counters.maxX, x);
            counters.minY = Math.min(counters.minY, y);
            counters.maxY = Math.max(counters.maxY, y);
        }
        ++counters.count;
        counters.total += height;
    }

    /**
     * Records how far a model standing at height reaches: its top (height minus extentNeg, as up
     * is negative) goes to pointsA and its bottom to pointsB.
     */
    public static void addModelHeight(int height, Counters counters, Model model) {
        model.computeBounds();
        // pointsA and pointsB are created together, so if pointsA is null, pointsB has not been
        // created yet either.
        if (counters.pointsA == null) {
            counters.pointsA = new ArrayList();
            counters.pointsB = new ArrayList();
        }
        counters.pointsA.add(height - model.extentNeg);
        counters.pointsB.add(height + model.heightMax);
    }

    /**
     * Wedges of a shaped tile, one bit each going clockwise: south, west, north, east. The wedge
     * layout per shape is ours (inferred from the callers): shape 1 covers the whole tile, then
     * half, a quarter and three quarters, repeating for the higher shapes.
     */
    public static final int[] SHAPE_WEDGES = {15, 9, 1, 13};

    /**
     * Adds the ground of the padded tile (x, y). Shape 0 is a plain underlay tile and shape 1 a
     * full overlay tile, kept as a TileInfo; higher shapes split the tile into four wedges around
     * its centre, the shape's wedges (turned by rotation) taking the overlay colours and texture
     * and the others the underlay ones. Colours are lit HSL values per corner, 12345678 meaning
     * not drawn; underlayRgb and overlayRgb are the flat colours the packed tiles keep.
     */
    public final void addTile(int level, int x, int y, int shape, int rotation, int texture, int heightSW, int heightSE, int heightNE, int heightNW,
            int underSW, int underSE, int underNE, int underNW, int overSW, int overSE, int overNE, int overNW, int underlayRgb, int overlayRgb) {
        int index = this.ensureTile(level, x, y);
        // Shape 1 or below, negative shapes included, keeps one flat record with no wedge split.
        if (shape <= 1) {
            TileInfo info = new TileInfo();
            info.fixed = heightSW == heightSE && heightSW == heightNE && heightSW == heightNW;
            if (shape == 0) {
                info.color = underlayRgb;
                info.colorSW = underSW;
                info.colorSE = underSE;
                info.colorNE = underNE;
                info.colorNW = underNW;
                info.texture = -1;
            } else {
                info.color = overlayRgb;
                info.colorSW = overSW;
                info.colorSE = overSE;
                info.colorNE = overNE;
                info.colorNW = overNW;
                info.texture = texture;
            }
            this.tileInfos[index] = info;
            // The other ground record is cleared so that draw sees only one kind per tile.
            this.tileStates[index] = null;
            return;
        }

        // (shape - 1) & 3 cycles through the four entries. For example, shape 6 uses index 1,
        // value 9, which covers the south and east wedges.
        int wedges = SHAPE_WEDGES[(shape - 1) & 3];
        rotation &= 3;
        // Rotates a 4-bit value left by rotation. For example, 9 rotated by 1 gives (18 | 1) & 15
        // = 3, the south and west wedges; with rotation 0, the right shift by 4 adds nothing.
        wedges = (wedges << rotation | wedges >> (4 - rotation)) & 15;
        // Vertices are in region units (the padding taken off), as actors and the projectors use.
        int x0 = x - this.padding << 7;
        // The subtraction happens before the shift, giving (y - padding) << 7. For example, padded
        // 10 with padding 5 gives 640.
        int z0 = y - this.padding << 7;
        TileState state = new TileState();
        state.shape = shape;
        state.rotation = rotation;
        state.primaryColor = underlayRgb;
        state.secondaryColor = overlayRgb;
        // Corners SW, SE, NE, NW, then the centre.
        state.vertexX = new int[] {x0, x0 + 128, x0 + 128, x0, x0 + 64};
        state.vertexZ = new int[] {z0, z0, z0 + 128, z0 + 128, z0 + 64};
        // The centre height and colours are the mean of the four corners, rounded down by >> 2.
        // For example, heights 0, 4, 8, 9 give 21 >> 2 = 5.
        state.vertexY = new int[] {heightSW, heightSE, heightNE, heightNW, (heightSW + heightSE + heightNE + heightNW) >> 2};
        int[] under = {underSW, underSE, underNE, underNW, (underSW + underSE + underNE + underNW) >> 2};
        int[] over = {overSW, overSE, overNE, overNW, (overSW + overSE + overNE + overNW) >> 2};
        // The outer edge of each wedge: south SW-SE, west NW-SW, north NE-NW, east SE-NE.
        int[] edgeA = {0, 3, 2, 1};
        int[] edgeB = {1, 0, 3, 2};
        state.idxA = new int[4];
        state.idxB = new int[4];
        state.idxC = new int[4];
        state.colorA = new int[4];
        state.colorB = new int[4];
        state.colorC = new int[4];
        // The per-wedge texture list exists only for a textured tile; overlay wedges get the
        // texture and underlay wedges get -1.
        state.cache = texture >= 0 ? new int[4] : null;
        for (int wedge = 0; wedge < 4; wedge++) {
            // Bit wedge of the rotated mask decides whether this wedge takes the overlay or the
            // underlay colours.
            boolean overlay = (wedges & 1 << wedge) != 0;
            int[] colors = overlay ? over : under;
            state.idxA[wedge] = edgeA[wedge];
            state.idxB[wedge] = edgeB[wedge];
            // Every wedge's third vertex is 4, the centre, so the four triangles fan out from it.
            state.idxC[wedge] = 4;
            state.colorA[wedge] = colors[edgeA[wedge]];
            state.colorB[wedge] = colors[edgeB[wedge]];
            state.colorC[wedge] = colors[4];
            if (state.cache != null) {
                state.cache[wedge] = overlay ? texture : -1;
            }
        }
        this.tileStates[index] = state;
        this.tileInfos[index] = null;
    }

    /**
     * Returns the corner height at padded (x, y) of the level.
     */
    public final int getTileHeight(int level, int x, int y) {
        // Takes padded coordinates with no bounds check, so heights must cover x and y.
        return this.heights[level][x][y];
    }

    /**
     * Merges the normals of model, standing on the padded tiles (x, y) to (x + sizeX - 1,
     * y + sizeY - 1), with the unlit wall and object models on those tiles and the ring around
     * them, so light runs smoothly over their joins. Each model is placed at the centre of its
     * footprint, at the height of its first tile.
     */
    public final void mergeTileNormals(ModelData2 model, int level, int x, int y, int sizeX, int sizeY) {
        // The footprint centre is in padded fine units; for example, x 10 with sizeX 2 gives 1280
        // + 128 = 1408.
        int originX = (x << 7) + (sizeX << 6);
        int originY = (y << 7) + (sizeY << 6);
        int originHeight = this.getTileHeight(level, x, y);
        // seen stops a multi-tile object, which is found on several tiles of the ring, from being
        // merged more than once.
        ArrayList<Object> seen = new ArrayList<Object>();
        for (int nx = x - 1; nx <= x + sizeX; nx++) {
            for (int ny = y - 1; ny <= y + sizeY; ny++) {
                // The ring one tile beyond the footprint may fall off the grid, and those tiles
                // are skipped.
                if (nx < 0 || ny < 0 || nx >= this.sizeX || ny >= this.sizeY) {
                    continue;
                }
                int index = this.tileIndex(level, nx, ny);
                if (!this.isTileActive(index)) {
                    continue;
                }
                // Offsets to a wall use this tile's centre and corner height, not the wall's
                // stored fields.
                int remoteX = (nx << 7) + 64;
                int remoteY = (ny << 7) + 64;
                int remoteHeight = this.getTileHeight(level, nx, ny);
                WallObject wall = this.walls[index];
                // The two models of one wall are merged by the caller itself.
                if (wall != null && wall.primary != model && wall.secondary != model) {
                    // The three offsets are remote's position relative to model: fine x, height,
                    // then fine y.
                    mergeWith(model, wall.primary, remoteX - originX, remoteHeight - originHeight, remoteY - originY, seen);
                    mergeWith(model, wall.secondary, remoteX - originX, remoteHeight - originHeight, remoteY - originY, seen);
                }
                for (int i = 0; i < this.objectCounts[index]; i++) {
                    GameObject object = this.objects[index * OBJECTS_PER_TILE + i];
                    // Object footprints are stored in region tiles, so padding is added back to
                    // reach the padded grid.
                    int objectX = object.minX + this.padding;
                    int objectY = object.minY + this.padding;
                    int objectSizeX = object.maxX - object.minX + 1;
                    int objectSizeY = object.maxY - object.minY + 1;
                    int objectCenterX = (objectX << 7) + (objectSizeX << 6);
                    int objectCenterY = (objectY << 7) + (objectSizeY << 6);
                    int objectHeight = this.getTileHeight(level, objectX, objectY);
                    mergeWith(model, object.renderable, objectCenterX - originX, objectHeight - originHeight, objectCenterY - originY, seen);
                }
            }
        }
    }

    /**
     * Merges model with remote when remote is another unlit model not merged yet in this pass.
     */
    public static void mergeWith(ModelData2 model, SceneNode remote, int dx, int dy, int dz, ArrayList<Object> seen) {
        // Only ModelData2 instances take part; any other SceneNode, and model itself, is ignored.
        if (remote instanceof ModelData2 && remote != model && !seen.contains(remote)) {
            seen.add(remote);
            ModelData2.mergeNormals(model, (ModelData2) remote, dx, dy, dz, false);
        }
    }

    /**
     * Returns the fine position, at 128 units per tile, of the centre of a footprint starting at
     * the tile coordinate. Walls, objects and decorations keep theirs in region units (without the
     * padding), as actors do.
     */
    public static int center(int tile, int size) {
        // For example, tile 3 with size 2 gives 384 + 128 = 512, the centre of tiles 3 and 4.
        return (tile << 7) + (size << 6);
    }

    /**
     * Puts a ground decoration on the region tile (tileX, tileY). The RenderState keeps its fine
     * position in originX and originY, its height in targetX, its config in targetY and its tag in
     * timeStamp.
     */
    public final void addGroundDecoration(int level, int tileX, int tileY, int height, SceneNode node, long tag, int config) {
        // A null node stores nothing and does not create the tile.
        if (node == null) {
            return;
        }
        int x = tileX + this.padding;
        int y = tileY + this.padding;
        int index = this.ensureTile(level, x, y);
        RenderState decoration = new RenderState();
        decoration.model = node;
        decoration.originX = center(tileX, 1);
        decoration.originY = center(tileY, 1);
        decoration.targetX = height;
        decoration.targetY = config;
        decoration.timeStamp = tag;
        // Replaces any earlier ground decoration, since a tile holds only one.
        this.renderStates[index] = decoration;
        // Sets this kind's own bit in tileMasks; clearTile zeroes the whole mask.
        this.tileMasks[index] |= 2048;
    }

    /**
     * Places node over the region tiles tileX..tileX + sizeX - 1 by tileY..tileY + sizeY - 1.
     * Returns false, placing nothing, when node is null or a covered tile lies outside the scene
     * or already holds OBJECTS_PER_TILE objects. yaw is added to the drawing angle.
     */
    public final boolean addObject(int level, int tileX, int tileY, int height, int sizeX, int sizeY, SceneNode node, int yaw, long tag, int config) {
        if (node == null) {
            return false;
        }
        GameObject object = new GameObject();
        object.renderable = node;
        object.plane = level;
        object.minX = tileX;
        // The maximum is inclusive, so a 1 by 1 object has minX equal to maxX.
        object.maxX = tileX + sizeX - 1;
        object.minY = tileY;
        object.maxY = tileY + sizeY - 1;
        object.tag = tag;
        object.x = center(tileX, sizeX);
        object.y = center(tileY, sizeY);
        object.z = height;
        object.orientation = yaw;
        object.config = config;
        // The object is built before insertObject checks for space, and it is dropped if
        // insertObject refuses.
        return this.insertObject(object);
    }

    /**
     * Adds object to every tile of its footprint, or returns false when one of them is outside
     * the scene or full.
     */
    public final boolean insertObject(GameObject object) {
        int level = object.plane;
        // The first pass only checks, so a refusal leaves no tile half-filled. A size of 0 or less
        // leaves both loops empty, and the method returns true with nothing stored.
        for (int x = object.minX + this.padding; x <= object.maxX + this.padding; x++) {
            for (int y = object.minY + this.padding; y <= object.maxY + this.padding; y++) {
                if (level < 0 || level >= this.levelCount || x < 0 || y < 0 || x >= this.sizeX || y >= this.sizeY) {
                    return false;
                }
                if (this.objectCounts[this.tileIndex(level, x, y)] >= OBJECTS_PER_TILE) {
                    return false;
                }
            }
        }
        for (int x = object.minX + this.padding; x <= object.maxX + this.padding; x++) {
            for (int y = object.minY + this.padding; y <= object.maxY + this.padding; y++) {
                // ensureTile also marks the tile active, so draw visits it.
                int index = this.ensureTile(level, x, y);
                // Slots are filled from the front; the count check above guarantees a free slot.
                this.objects[index * OBJECTS_PER_TILE + this.objectCounts[index]] = object;
                ++this.objectCounts[index];
            }
        }
        return true;
    }

    /**
     * Puts a wall of up to two models on the region tile (tileX, tileY); maskA and maskB are the
     * edges (1 << orientation, or 16 << orientation for corners) each model stands on.
     */
    public final void addWall(int level, int tileX, int tileY, int height, SceneNode primary, SceneNode secondary, int maskA, int maskB, long tag, int config) {
        // Either model may be null, but not both.
        if (primary == null && secondary == null) {
            return;
        }
        int x = tileX + this.padding;
        int y = tileY + this.padding;
        int index = this.ensureTile(level, x, y);
        WallObject wall = new WallObject();
        wall.primary = primary;
        wall.secondary = secondary;
        wall.tag = tag;
        wall.x = center(tileX, 1);
        wall.y = center(tileY, 1);
        wall.z = height;
        wall.maskA = maskA;
        wall.maskB = maskB;
        wall.config = config;
        // Replaces any wall already on the tile.
        this.walls[index] = wall;
        this.tileMasks[index] |= 16384;
    }

    /**
     * Stores the thickness of the wall on the region tile (tileX, tileY), plus 1.
     */
    public final void setDecorationOffset(int level, int tileX, int tileY, int offset) {
        // Converts region tiles to padded ones; unlike getWall, it does no bounds check.
        this.decorationOffsets[this.tileIndex(level, tileX + this.padding, tileY + this.padding)] = offset;
    }

    /**
     * Puts a wall decoration of up to two models on the region tile (tileX, tileY). mask is the
     * wall edge it hangs on (256 for a diagonal one, whose direction is orientation); the primary
     * model is moved by (offsetX, offsetY) and the secondary by (offset2X, offset2Y).
     */
    public final void addWallDecoration(int level, int tileX, int tileY, int height, SceneNode primary, SceneNode secondary, int mask, int orientation, int offsetX, int offsetY, int offset2X, int offset2Y, long tag, int config) {
        if (primary == null && secondary == null) {
            return;
        }
        int x = tileX + this.padding;
        int y = tileY + this.padding;
        int index = this.ensureTile(level, x, y);
        FloorObject decoration = new FloorObject();
        decoration.primary = primary;
        decoration.secondary = secondary;
        decoration.tag = tag;
        decoration.x = center(tileX, 1);
        decoration.y = center(tileY, 1);
        decoration.z = height;
        decoration.mask = mask;
        decoration.orientation = orientation;
        decoration.offsetX = offsetX;
        decoration.offsetY = offsetY;
        decoration.offset2X = offset2X;
        decoration.offset2Y = offset2Y;
        decoration.config = config;
        // Replaces any decoration already on the tile. Walls and wall decorations live in separate
        // arrays, so a tile can hold one of each.
        this.floorObjects[index] = decoration;
        this.tileMasks[index] |= 32768;
    }

    /**
     * Returns the wall on the region tile (tileX, tileY), or null.
     */
    public final WallObject getWall(int level, int tileX, int tileY) {
        int x = tileX + this.padding;
        int y = tileY + this.padding;
        // Only x and y are checked; level must already be in range.
        if (x < 0 || y < 0 || x >= this.sizeX || y >= this.sizeY) {
            return null;
        }
        return this.walls[this.tileIndex(level, x, y)];
    }

    /**
     * Returns the loc object (tag kind 2) whose footprint starts at the region tile (tileX,
     * tileY), or null.
     */
    public final GameObject getObject(int level, int tileX, int tileY) {
        int x = tileX + this.padding;
        int y = tileY + this.padding;
        if (x < 0 || y < 0 || x >= this.sizeX || y >= this.sizeY) {
            return null;
        }
        int index = this.tileIndex(level, x, y);
        for (int i = 0; i < this.objectCounts[index]; i++) {
            GameObject object = this.objects[index * OBJECTS_PER_TILE + i];
            // Tag bits 16 to 18 give the kind, and only kind 2 matches. The footprint must also
            // start on this tile, so a tile covered by another part of a larger object returns
            // null for it.
            if ((int) (object.tag >> 16 & 7L) == 2 && object.minX == tileX && object.minY == tileY) {
                return object;
            }
        }
        return null;
    }
}
