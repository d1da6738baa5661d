/*
 * Builds TileSetLoader frame sets on demand and caches them by group in an LRU of 100 entries. get
 * checks, in order, the cache, whether the group is ready, its file list, and the skeleton named
 * by its first file. A set is built and cached only when all of these are there. A null result is
 * not cached, so a later call tries again.
 */
package app.render;

/**
 * The animation frame sets by group id: each group of the frame archive is one TileSetLoader,
 * whose skeleton comes from the skin archive. Built sets are cached.
 */
public final class FrameSource {
    public final Archive frames;
    public final Archive skins;
    public final LruCache cache = new LruCache(100);

    public FrameSource(Archive frames, Archive skins) {
        this.frames = frames;
        this.skins = skins;
    }

    /**
     * Returns the frame set of group, or null while the group or its skeleton has not arrived (or
     * the group holds no files).
     */
    public final TileSetLoader get(int group) {
        // The lock on cache makes the check and the build one step, so two threads cannot build
        // the same group at once.
        synchronized (this.cache) {
            TileSetLoader set = (TileSetLoader) this.cache.get((long) group);
            if (set != null) {
                return set;
            }
            if (group < 0 || !this.frames.isGroupReady(group)) {
                return null;
            }
            int[] fileIds = this.frames.fileIds(group);
            if (fileIds == null || fileIds.length == 0) {
                return null;
            }
            byte[] first = this.frames.fileData(group, fileIds[0]);
            // The first two bytes of a frame file name its skeleton, as TileSetLoader reads them.
            if (first == null || first.length < 2 || !this.skins.isFileReady((first[0] & 255) << 8 | first[1] & 255, 0)) {
                return null;
            }
            set = new TileSetLoader(this.frames, this.skins, group);
            this.cache.put(set, (long) group);
            return set;
        }
    }
}
