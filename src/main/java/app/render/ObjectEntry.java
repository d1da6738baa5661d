package app.render;

/**
 * List node pairing an id and byte data with its group and index.
 */
public final class ObjectEntry extends LinkNode
{
   public int mode;
   public long id;
   public byte[] data;
   public CacheGroup archive;
   public CacheIndex index;
}
