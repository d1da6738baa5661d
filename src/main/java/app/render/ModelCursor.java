package app.render;

public final class ModelCursor {
    public final CacheGroup source;
    public final int sourceCount;
    public int cursor;

    public ModelCursor(CacheGroup source) {
        this.cursor = 0;
        this.source = source;
        // The count is copied once, so later changes to source.count are not seen here.
        this.sourceCount = source.count;
    }
}
