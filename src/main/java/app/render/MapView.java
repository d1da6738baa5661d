/*
 * Holds one map view's per-level grids of lists, height and flag samples, caches and sprite slots,
 * and answers ground-height queries against its Movement grid. The constructor sizes everything
 * for four levels of width by height tiles and links the grid back to this view, sharing
 * flagSamples as grid.tileFlags. sampleLevel works in fine units of 128 per tile and tries, in
 * order, the tile's own triangles, two corner triangles filled by HeightSampler, and bilinear
 * blending of grid.heights, then subtracts a loc type's contourId. The remaining methods reset
 * movement state in shapeCache, drain activeList into the SceneEntity pool, or release one
 * matching entity.
 */
package app.render;

import app.collision.CollisionMap;
import app.holder.Location;
import app.map.region.Category;
import app.map.region.ListNode;
import app.sprite.SpriteSlot;

public final class MapView extends LinkNode {

    // scratch vertex buffers for the two triangles of a tile, filled by HeightSampler
    public static final int[][] CORNER_OFFSETS_X = new int[2][3];
    public static final int[][] CORNER_OFFSETS_Y = new int[2][3];
    public static final int[][] CORNER_OFFSETS_Z = new int[2][3];

    public final IntrusiveList tileList;
    public final IntrusiveList[][][] levelCells;
    public final IntrusiveList activeList;
    public final IntrusiveList pendingList;
    public final RootSolver cornerPool;
    public final RootSolver edgePool;

    /**
     * Zero selects the larger cache sizes and makes isFirstLayer true; any other value turns on
     * the flag passed to each SpriteSlot.
     */
    public final int layers;
    public final int width;
    public final int height;
    public final LongKeyTable spriteCache;
    public final LongKeyTable shapeCache;
    public final NodeHashTable worldEntities;

    public final IntrusiveList[][][] cellLevels;
    /**
     * Indexed [level][x][z], with one more entry than tiles on each axis. While it runs a sub-tile
     * fallback, sampleLevel points this field at grid.heights and then puts the old array back.
     */
    public int[][][] heightSamples;
    public byte[][][] flagSamples;
    public final int[][] baseIndex;
    public int[] cellIds;
    public Movement grid;
    /** Per-instance states of the view's locs (game.LocState): their options and names. */
    public final IntrusiveList locStates = new IntrusiveList();

    public int cursorX;
    /**
     * toLocal subtracts offsetX and offsetY from world coordinates.
     */
    public int offsetX;
    public int cursorY;
    public int offsetY;
    public SpriteSlot[] sprites;
    public IntrusiveList spareList;
    /** Collision flags of each level; cursorX picks the current one. */
    public CollisionMap[] collisionMaps;
    /** Whatever the host attached to this view, or null. */
    public Object attachment;

    /** A grid shared by all views. */
    public static int[][] sharedGrid;

    /**
     * Returns the ground height at fine coordinates x, y (128 units per tile) on the given level,
     * or 0 when the tile lies outside the padded grid.
     */
    public final int sampleLevel(int x, int y, int level) {

        // --- Resolve tile coordinates ---
        int tileX = x >> 7;
        int tileZ = y >> 7;
        // padding shifts tile indices into the grid's padded arrays, so the accepted range is 0 to
        // width + 2*padding - 1. Example: padding 5 and x = 640 give tileX 5 and interpX 10.
        int interpX = tileX + grid.padding;
        int interpZ = tileZ + grid.padding;
        int fullX = grid.padding << 1;

        // --- Bounds check ---
        if (interpX < 0 || interpZ < 0 || interpX >= width + fullX || interpZ >= height + fullX) {
            return 0;
        }

        // --- Triangle interpolation ---
        int interpLevel = level;
        final ListNode node = grid.tiles[level][interpX][interpZ];
        byte[][][] tileFlags = grid.tileFlags;
        // On levels below 3, bit 2 in level 1's flags for this tile makes every later sample use
        // level + 1. node is still taken from the requested level.
        if (level < 3 && (tileFlags[1][interpX][interpZ] & 2) == 2) {
            interpLevel = level + 1;
        }
        // -2147483647 means that no stage has produced a height yet; each later stage runs only
        // while the value is still this.
        int value = -2147483647;
        if (node != null) {
            final int nodeIdx = node.index;
            TileState state = node.owner.tileStates[nodeIdx];
            if (state != null) {
                int[] ia = state.idxA;
                int[] ib = state.idxB;
                int[] ic = state.idxC;
                int[] heights = state.vertexX;
                int[] flags = state.vertexZ;
                for (int i = 0; i < ia.length; i++) {
                    // isInsideTriangle takes the vertexZ values before the vertexX values, while
                    // interpolateTriangle takes them the other way round; keep both orders when
                    // editing. The first triangle that contains the point wins.
                    if (Movement.isInsideTriangle(x, y,
                        flags[ia[i]], flags[ib[i]], flags[ic[i]],
                        heights[ia[i]], heights[ib[i]], heights[ic[i]])) {
                        value = (int) MathUtil.interpolateTriangle(x, y,
                            heights[ia[i]], heights[ib[i]], heights[ic[i]],
                            flags[ia[i]], flags[ib[i]], flags[ic[i]],
                            state.vertexY[ia[i]], state.vertexY[ib[i]], state.vertexY[ic[i]]);
                        break;
                    }
                }
            }
            var info = node.owner.tileInfos[nodeIdx];
            // This runs only when no tile triangle matched and the tile has info.
            if (value == -2147483647 && info != null) {
                // --- Triangle sub-tile fallback ---
                tileX += grid.padding;
                tileZ += grid.padding;
                // Adding the padding in fine units puts worldX and worldY in the same padded frame
                // as tileX and tileZ.
                int offsetWorldX = grid.padding << 7;
                int worldX = offsetWorldX + x;
                int worldY = offsetWorldX + y;
                int[][][] oldHeights = heightSamples;
                heightSamples = grid.heights;
                // A non-fixed tile is split into two triangles whose corners fillSamples writes
                // into the static CORNER_OFFSETS buffers. Every view shares these buffers, so
                // overlapping calls would overwrite each other's corners. A fixed tile takes its
                // corner height directly.
                if (!info.fixed) {
                    HeightSampler.fillSamples(0, heightSamples, interpLevel, tileX, tileZ, CORNER_OFFSETS_X[0], CORNER_OFFSETS_Y[0], CORNER_OFFSETS_Z[0]);
                    HeightSampler.fillSamples(1, heightSamples, interpLevel, tileX, tileZ, CORNER_OFFSETS_X[1], CORNER_OFFSETS_Y[1], CORNER_OFFSETS_Z[1]);
                    for (int i = 0; i < 2; i++) {
                        if (Movement.isInsideTriangle(worldX, worldY,
                                CORNER_OFFSETS_Z[i][0], CORNER_OFFSETS_Z[i][1], CORNER_OFFSETS_Z[i][2],
                                CORNER_OFFSETS_X[i][0], CORNER_OFFSETS_X[i][1], CORNER_OFFSETS_X[i][2])) {
                            value = (int) MathUtil.interpolateTriangle(worldX, worldY,
                                CORNER_OFFSETS_X[i][0], CORNER_OFFSETS_X[i][1], CORNER_OFFSETS_X[i][2],
                                CORNER_OFFSETS_Z[i][0], CORNER_OFFSETS_Z[i][1], CORNER_OFFSETS_Z[i][2],
                                CORNER_OFFSETS_Y[i][0], CORNER_OFFSETS_Y[i][1], CORNER_OFFSETS_Y[i][2]);
                            break;
                        }
                    }
                } else {
                    value = heightSamples[interpLevel][tileX][tileZ];
                }
                // Restores the caller's array, which was swapped out above.
                heightSamples = oldHeights;
            }
        }

        // --- Bilinear interpolation fallback ---
        if (value == -2147483647) {
            // Bilinear blend of the four corner heights, each axis weighted out of 128. Example:
            // subX 64, subZ 0, with heights 100 and 200 along x, gives ((64*100 + 200*64) >> 7) =
            // 150. That value times 128 and shifted back by 7 is still 150.
            int subX = x & 0x7F;
            int subZ = y & 0x7F;
            int invX = 128 - subX;
            int[][] levelHeights = grid.heights[interpLevel];
            value = ((((invX * levelHeights[interpX][interpZ] + levelHeights[interpX + 1][interpZ] * subX) >> 7) * (128 - subZ) + subZ * ((invX * levelHeights[interpX][interpZ + 1] + levelHeights[interpX + 1][interpZ + 1] * subX) >> 7)) >> 7);
        }

        // --- Object overlay ---
        if (node != null) {
            // Bits 20 and up of timeStamp, masked to 32 bits, give the id passed to LocType2.load.
            // That type's contourId is subtracted from whatever height was found.
            var nodeRender = node.owner.renderStates[node.index];
            if (nodeRender != null) {
                int groupId = (int) (nodeRender.timeStamp >>> 20 & 0xFFFFFFFFL);
                var type = LocType2.load(groupId);
                value -= type.contourId;
            }
        }

        return value;
    }

    /**
     * Allocates four levels of cell lists, samples and sprite slots. layers == 0 picks larger
     * tables: 512, 128 and 32 entries instead of 8, 8 and 1.
     */
    public MapView(int layers, int width, int height, int baseLevel, DataType dataType) {
        this.tileList = new IntrusiveList();
        this.levelCells = new IntrusiveList[4][width][height];
        this.activeList = new IntrusiveList();
        this.sprites = new SpriteSlot[4];
        this.spareList = new IntrusiveList();
        this.pendingList = new IntrusiveList();
        this.cornerPool = new RootSolver(149);
        this.edgePool = new RootSolver(25);
        this.layers = layers;
        this.width = width;
        this.height = height;
        this.spriteCache = new LongKeyTable(layers == 0 ? 512 : 8);
        this.shapeCache = new LongKeyTable(layers == 0 ? 128 : 8);
        this.worldEntities = new NodeHashTable(layers == 0 ? 32 : 1);
        this.cellLevels = new IntrusiveList[4][width][height];
        // The extra row and column give every tile samples at all four corners.
        this.heightSamples = new int[4][width + 1][height + 1];
        this.flagSamples = new byte[4][width][height];
        this.baseIndex = new int[width][height];

        boolean hdMinimap = layers != 0;
        for (int i = 0; i < 4; i++) {
            this.sprites[i] = new SpriteSlot(width, height, hdMinimap);
        }

        // The grid receives this view's heightSamples and points back at it through owner.
        this.grid = new Movement(layers == 0, width, height, baseLevel, dataType, this.heightSamples);
        this.grid.owner = this;
        // grid.tileFlags refers to the same array as flagSamples, so flag writes through either are
        // seen by both.
        this.grid.tileFlags = this.flagSamples;
    }

    public final boolean isFirstLayer() {
        return this.layers == 0;
    }

    public final boolean inBounds(int cellX, int cellY) {
        return cellX >= 0 && cellY >= 0 && cellX < this.width && cellY < this.height;
    }

    /**
     * The level must be 0 to 3, matching the four levels allocated in the constructor.
     */
    public final boolean inLayerBounds(int layer, int surfaceX, int surfaceY) {
        return layer >= 0 && layer < 4 && this.inBounds(surfaceX, surfaceY);
    }

    /**
     * Clears spriteCache, then visits every entry in shapeCache's buckets and resets its Actor
     * moveState: curve NONE, times and frames -1, reverse false. Each entry is cast to Actor, so a
     * non-Actor entry throws ClassCastException.
     */
    public final void resetNodes() {
        this.spriteCache.clear();
        // walk every entry of the shape cache and reset its movement state
        LongKeyTable cache = this.shapeCache;
        int size = cache.size;
        CacheEntry[] buckets = cache.buckets;
        // Each bucket acts as a sentinel whose next3 chain returns to itself. Meeting the sentinel
        // at idx - 1 means that bucket is finished, and the scan moves to the next non-empty
        // bucket. The method returns once idx reaches size.
        CacheEntry current = buckets[0].next3;
        int idx = 1;
        while (true) {
            boolean isNextEntry = true;
            if (buckets[idx - 1] == current) {
                isNextEntry = false;
                while (idx < size) {
                    CacheEntry sentinel = buckets[idx];
                    idx++;
                    current = sentinel.next3;
                    if (current != sentinel) {
                        isNextEntry = true;
                        break;
                    }
                }
            }
            if (!isNextEntry) {
                return;
            }

            // The successor is read before the current entry is changed, and it becomes current on
            // the next pass.
            CacheEntry next;
            if (buckets[idx - 1] == current) {
                while (true) {
                    if (idx >= size) {
                        next = current;
                        current = null;
                        break;
                    }
                    CacheEntry sentinel = buckets[idx];
                    idx++;
                    CacheEntry first = sentinel.next3;
                    if (sentinel != first) {
                        next = first.next3;
                        current = first;
                        break;
                    }
                }
            } else {
                next = current.next3;
            }

            final var data = ((Actor) current).moveState;
            data.curve = Category.NONE;
            data.position = -1;
            data.startTime = -1;
            data.startFrame = -1;
            data.reverse = false;
            data.endTime = -1;
            current = next;
        }
    }

    public final Coord toLocal(int worldX, int worldY) {
        return new Coord(0, worldX - this.offsetX, worldY - this.offsetY);
    }

    /**
     * Drains activeList, the first entity from the front and the rest from the back, returning
     * each to SceneEntity.pool. The list is empty when this returns.
     */
    public final void releaseAll() {
        LinkNode node = this.activeList.removeFirst();
        while (true) {
            SceneEntity entity = (SceneEntity) node;
            if (entity == null) {
                return;
            }
            SceneEntity.pool.release(entity);
            node = this.activeList.removeLast();
        }
    }

    /**
     * Looks for the active SceneEntity that matches targetType, the footprint of locType placed at
     * targetX, targetZ with the given rotation, and the loc's animation-state overrides (or those
     * of its multi-loc variant). That entity is released to the pool. Returns at once when locType
     * has no overrides.
     */
    public final void releaseMatching(int targetType, int targetX, int targetZ, LocType2 locType, int rotation) {
        Location size = locType.animationState;
        if (!locType.hasOverrides()) {
            return;
        }
        // Rotations 1 and 3 swap the footprint's width and height.
        int width = rotation != 1 && rotation != 3 ? locType.width : locType.height;
        int height = rotation != 1 && rotation != 3 ? locType.height : locType.width;
        // Footprint edges are in fine units, and << binds after +. So width 2 at targetX 10 gives
        // (2+10)<<7 = 1536 for cx, and 10<<7 = 1280 for cxx.
        int cx = width + targetX << 7;
        int cyz = height + targetZ << 7;
        int cxx = targetX << 7;
        int czz = targetZ << 7;
        int baseXOverride = size.baseX;
        int midXOverride = size.baseY << 7;
        // baseZ - 1 is shifted before the clamp, so baseZ 0 gives -128, which then becomes 0.
        int midZOverride = Math.max((size.baseZ - 1 << 7), 0);
        if (locType.multiLocIds != null) {
            LocType2 variant = locType.getMultiLoc();
            if (variant != null) {
                baseXOverride = variant.animationState.baseX;
                midXOverride = variant.animationState.baseY << 7;
                midZOverride = Math.max((variant.animationState.baseZ - 1 << 7), 0);
            }
        }
        // Each entity examined is taken off activeList. The scan stops at the first full match,
        // which is released, or when the list runs out.
        LinkNode node = this.activeList.removeFirst();
        while (true) {
            SceneEntity active = (SceneEntity) node;

            if (active == null) {
                return;
            }
            if (active.id == targetType && active.getTier() == cxx && active.getSizeX() == czz && active.getLayer() == cx && active.getSizeY() == cyz) {
                // An entity without a location compares as baseX -1.
                int destBaseX = active.location != null ? active.location.baseX : -1;
                if (destBaseX == baseXOverride && active.baseX == midXOverride && active.baseY == midZOverride) {
                    SceneEntity.pool.release(active);
                    return;
                }
            }

            node = this.activeList.removeLast();
        }
    }
}
