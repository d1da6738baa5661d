/*
 * Draws scene nodes and terrain through a Matrix4 projector. render may substitute saved flags
 * before drawing. projectTriangle and projectVertices transform tile corners or vertices into view
 * space, drop the whole tile when any point has depth below 50, and pass screen coordinates to
 * Game's raw draw routines. The projected array is one scratch buffer reused by every transform,
 * so each result is copied into locals before the next call.
 */
package app.render;

public final class ProjectedRenderer extends Game {

    public final float[] projected = new float[3];
    /**
     * These are flags saved across calls, and 0 means nothing is substituted.
     */
    public long lastFlags;
    public final Matrix4 projector;

    public ProjectedRenderer(Matrix4 projector) {
        this.lastFlags = 0L;
        this.projector = projector;
    }

    @Override
    public final void render(SceneNode node, int position, int x,
                    int z, int orientation, long flags) {
        int rf = renderFlags;
        long fl = flags;
        // Saved flags replace the caller's when the caller passes 0, when it sets bit 19, or when
        // the saved flags lack bit 19. The substitute always has bit 19 cleared.
        if(lastFlags != 0L &&
                (fl == 0L ||
                        (fl >>> 19 & 1L) != 0L ||
                        (lastFlags != 0L && (lastFlags >>> 19 & 1L) == 0L)
                )) {
            fl = lastFlags & ~0x80000L;
        }
        node.drawAtPoint(position, projector, x, z, orientation, fl);
        // If renderFlags changed during the draw, the saved flags keep only bit 19 and gain bits
        // 16 and 18; for example, 0x80000 becomes 0xD0000.
        if(renderFlags != rf && (lastFlags != 0L)) {
            lastFlags = lastFlags & 0x80000L | 0x50000L;
        }
    }

    @Override
    public final void projectTriangle(Movement movement, TileInfo tile, int plane, int x, int z) {
        // Viewport mode 1 skips projection entirely.
        if(Rasterizer.viewport.mode == 1) return;
        // Tile indexes are scaled by 128 to get the cell's corners. Heights are read at x + 1 and
        // z + 1, so the map needs one more entry per axis than there are tiles.
        float x0 = (float)(x << 7);
        float z0 = (float)(z << 7);
        float x1 = x0 + 128.0F;
        float z1 = 128.0F + z0;
        int[][] heights = movement.heights[plane];
        float y00 = (float)heights[x][z];
        float y10 = (float)heights[x + 1][z];
        float y11 = (float)heights[x + 1][z + 1];
        float y01 = (float)heights[x][z + 1];
        this.projector.transformInto(x0, y00, z0, this.projected);
        float sx0 = this.projected[0];
        float sy0 = this.projected[1];
        float sz0 = this.projected[2];
        // A corner with depth below 50 drops the whole quad, so partly visible cells close to the
        // view are not drawn.
        if (sz0 < 50.0F) {
            return;
        }
        this.projector.transformInto(x1, y10, z0, this.projected);
        float sx1 = this.projected[0];
        float sy1 = this.projected[1];
        float sz1 = this.projected[2];
        if (sz1 < 50.0F) {
            return;
        }
        this.projector.transformInto(x1, y11, z1, this.projected);
        float sx2 = this.projected[0];
        float sy2 = this.projected[1];
        float sz2 = this.projected[2];
        if (sz2 < 50.0F) {
            return;
        }
        this.projector.transformInto(x0, y01, z1, this.projected);
        float sx3 = this.projected[0];
        float sy3 = this.projected[1];
        float sz3 = this.projected[2];
        if (sz3 < 50.0F) {
            return;
        }
        // Passes screen x values, then y values, then depths, each in the corner order (x0,z0),
        // (x1,z0), (x1,z1), (x0,z1).
        Game.drawQuadRaw(movement, tile, x, z, sx0, sx1, sx2, sx3, sy0, sy1, sy2, sy3, sz0, sz1, sz2, sz3);
    }

    @Override
    public final void projectVertices(Movement movement, TileState tile, int x, int z) {
        if (Rasterizer.viewport.mode == 1) return;
        // TileState's static arrays must hold at least count entries.
        int count = tile.vertexX.length;

        for(int i = 0; i < count; ++i) {
            float px = tile.vertexX[i];
            float py = tile.vertexY[i];
            float pz = tile.vertexZ[i];
            this.projector.transformInto(px, py, pz, this.projected);
            float sx = this.projected[0];
            float sy = this.projected[1];
            float sz = this.projected[2];
            // A near vertex aborts the tile without drawing, although earlier vertices are already
            // written to the shared arrays.
            if(sz < 50.0F) {
                return;
            }

            // These integer copies hold the view-space values from before the perspective divide
            // and are kept only for tiles that have a cache.
            if (tile.cache != null) {
                TileState.screenX[i] = (int)sx;
                TileState.screenY[i] = (int)sy;
                TileState.screenZ[i] = (int)sz;
            }

            StreamState viewport = Rasterizer.viewport;
            float originX = viewport.matchLength;
            float scale = viewport.windowSize;
            // This is the perspective divide; for example, sx 100, scale 512 and sz 200 give 256
            // plus the origin.
            TileState.outX[i] = sx * scale / sz + originX;
            TileState.outY[i] = sy * scale / sz + viewport.hashHead;
            TileState.outZ[i] = Game.normalizeDepth(sz);
        }

        Game.drawTrianglesRaw(movement, tile, x, z);
    }
}
