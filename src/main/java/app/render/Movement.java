package app.render;

import app.map.region.Counters;
import app.map.region.ListNode;
import java.util.Arrays;

/**
 * The scene: its tiles, walls and objects.
 * Tiles are numbered level by level, then by x, then by y (see tileIndex).
 */
public final class Movement {
    /** A static table of the scene; the launcher only reads it. */
    public static int[] steps;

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
    public final ListNode[][][] tiles;
    public ListNode[][][] regionTiles;

    /** One bit per tile, set once the tile holds something. */
    public final int[] activeTiles;
    public final int[] tileMasks;
    public final TileInfo[] tileInfos;
    public final TileState[] tileStates;
    public final RenderState[] renderStates;
    public final WallObject[] walls;
    public final FloorObject[] floorObjects;
    public final GameObject[] objects;
    public final byte[] objectCounts;
    public final long[] packedTiles;
    /** Height statistics per 8 by 8 block of tiles. */
    public final Counters[][] counters;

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
        this.levelCount = heights.length;
        this.levelStride = sizeX * sizeY;
        this.tempIndex = this.levelCount * this.levelStride;
        int tileCount = this.tempIndex + 1;
        this.tiles = new ListNode[this.levelCount][sizeX][sizeY];
        this.tileFlags = new byte[this.levelCount][sizeX][sizeY];
        this.activeTiles = new int[(tileCount + 31) >> 5];
        this.tileMasks = new int[tileCount];
        this.tileInfos = new TileInfo[tileCount];
        this.tileStates = new TileState[tileCount];
        this.renderStates = new RenderState[tileCount];
        this.walls = new WallObject[tileCount];
        this.floorObjects = new FloorObject[tileCount];
        this.objects = new GameObject[tileCount * OBJECTS_PER_TILE];
        this.objectCounts = new byte[tileCount];
        this.packedTiles = mainMap ? new long[tileCount] : null;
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
        return level * this.levelStride + x * this.sizeY + y;
    }

    public final boolean isTileActive(int index) {
        return (this.activeTiles[index >> 5] & 1 << (index & 31)) != 0;
    }

    public final void activateTile(int index) {
        this.activeTiles[index >> 5] |= 1 << (index & 31);
    }

    /**
     * Copies everything held by the tile numbered from to the tile numbered to.
     */
    public final void copyTile(int from, int to) {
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
        System.arraycopy(this.objects, from * OBJECTS_PER_TILE, this.objects, to * OBJECTS_PER_TILE, OBJECTS_PER_TILE);
        this.objectCounts[to] = this.objectCounts[from];
    }

    /**
     * Empties the tile numbered index.
     */
    public final void clearTile(int index) {
        this.activeTiles[index >> 5] &= ~(1 << (index & 31));
        this.tileMasks[index] = 0;
        this.tileInfos[index] = null;
        this.tileStates[index] = null;
        this.renderStates[index] = null;
        this.walls[index] = null;
        this.floorObjects[index] = null;
        Arrays.fill(this.objects, index * OBJECTS_PER_TILE, (index + 1) * OBJECTS_PER_TILE, null);
        this.objectCounts[index] = 0;
    }

    /**
     * Empties every tile of the scene.
     */
    public final void clearAll() {
        for (int level = 0; level < this.levelCount; level++) {
            for (int x = 0; x < this.sizeX; x++) {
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
    }

    /**
     * Returns whether (x, y) lies inside or on the edge of the triangle whose corners are
     * (x1, y1), (x2, y2) and (x3, y3). The y coordinates come first.
     */
    public static boolean isInsideTriangle(int x, int y, int y1, int y2, int y3, int x1, int x2, int x3) {
        long d1 = (long) (x2 - x1) * (y - y1) - (long) (y2 - y1) * (x - x1);
        long d2 = (long) (x3 - x2) * (y - y2) - (long) (y3 - y2) * (x - x2);
        long d3 = (long) (x1 - x3) * (y - y3) - (long) (y1 - y3) * (x - x3);
        boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(negative && positive);
    }
}
