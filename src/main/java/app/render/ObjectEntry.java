package app.render;

/**
 * List node pairing an id and byte data with its group and index.
 */
public final class ObjectEntry extends LinkNode
{
   public int id;
   public byte[] data;
   public CacheGroup group;
   public CacheIndex cacheIndex;
}
