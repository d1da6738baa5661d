/*
 * Loads definitions from group 16 of an archive, keeping only the value read by opcode 5. Every
 * result is cached, including defaults built for missing data.
 */
package app.render;

public final class SeqDefinition extends LinkedNode2 {

  // Cache of previously decoded definitions.
  public static final LruCache cache = new LruCache(64);
  public static int version;
  public static Archive indexArchive;
  public int value;

  /**
   * Must run before load, which reads indexArchive; version records the file count of group 16.
   */
  public static void initialize(final CacheGroup index) {
    indexArchive = index;
    version = index.getFileCount(16);
  }

  public static SeqDefinition load(final int id) {
    final long key = id;
    final SeqDefinition definition = (SeqDefinition) cache.get(key);
    if (definition != null) return definition;
    final byte[] data = indexArchive.getFile(16, id);
    final SeqDefinition out = new SeqDefinition();
    out.value = 0;
    // Missing data leaves value at 0; other nonzero opcodes carry no payload here.
    if (data != null) {
      final PacketBuffer packet = new PacketBuffer(data);
      while (true) {
        final int opcode = packet.readUnsignedByte();
        if (opcode == 0) {
          break;
        } else if (opcode == 5) {
          out.value = packet.readUnsignedShort();
        }
      }
    }
    cache.put(out, key);
    return out;
  }
}
