/*
 * Holds a definition with a texture, text, flags, actions and shape data, filled by decode from an
 * opcode stream. It resolves its texture sprite through a shared LRU cache. forId serves prebuilt
 * definitions from the static cache array, and getModel loads the sprite from the static archive
 * when the cache misses.
 */
package app.render;

import app.map.region.ComponentLookup;

public final class Model2 extends LinkedNode2 {

  /**
   * Sprites are keyed by textureId widened to long and shared by every definition.
   */
  public static final LruCache modelCache = new LruCache(256);
  public static CacheGroup archive;
  public static Model2[] cache;
  public static int count;
  public final int id;
  public int minX = Integer.MAX_VALUE;
  public int minY = Integer.MAX_VALUE;
  public int maxX = Integer.MIN_VALUE;
  public int maxY = Integer.MIN_VALUE;
  public int[] vertexData;
  public int[] faceIndices;
  public byte[] faceAlpha;
  public String title;
  public String subtitle;
  public int textureId = -1;
  public int height;
  public int brightness = 0;
  public boolean interactive = true;
  public boolean hasCollision = false;
  public final String[] actions = new String[5];
  public Visibility priority = Visibility.BETA;
  public Step anchor = Step.INDEX_1;
  public int mapIconId = -1;

  /**
   * The fallback instance is not stored in cache, so each call for such an id builds a new default
   * definition; cache itself must already be assigned.
   */
  public static Model2 forId(final int id) {
    // Falls back to a fresh definition for unknown or missing ids.
    if (id >= 0 && id < cache.length && cache[id] != null) {
      return cache[id];
    }
    return new Model2(id);
  }

  public Model2(final int id) {
    this.id = id;
  }

  /**
   * Reads opcode and payload pairs until opcode 0. Opcodes not listed here, such as 9 or 20,
   * consume no bytes, so the byte after them is read as the next opcode. Several listed opcodes
   * read and discard their payload only to stay aligned.
   */
  public final void decode(final PacketBuffer buffer) {
    while (true) {
      final int opcode = buffer.readUnsignedByte();
      if (opcode == 0) {
        break;
      } else if (opcode == 1) {
        textureId = buffer.readSmartSignedInt();
      } else if (opcode == 2) {
        buffer.readSmartSignedInt();
      } else if (opcode == 3) {
        title = buffer.readString();
      } else if (opcode == 4) {
        height = buffer.readUnsigned24();
      } else if (opcode == 5) {
        buffer.readUnsigned24();
      } else if (opcode == 6) {
        brightness = buffer.readUnsignedByte();
      } else if (opcode == 7) {
        // Bit 0 clear turns interactive off and bit 1 set turns collision on; for mask 2 both
        // happen.
        final int mask = buffer.readUnsignedByte();
        if ((mask & 0x1) == 0) interactive = false;
        if ((mask & 0x2) == 2) hasCollision = true;
      } else if (opcode == 8) {
        buffer.readUnsignedByte();
      } else if (opcode >= 10 && opcode <= 14) {
        actions[opcode - 10] = buffer.readString();
      } else if (opcode == 15) {
        // count drives both shape arrays: a count of 3 reads 6 signed shorts into vertexData and
        // later 3 alpha bytes. The face count is read as its own byte between them.
        final int count = buffer.readUnsignedByte();
        vertexData = new int[count * 2];
        for (int index = 0; index < vertexData.length; index++) vertexData[index] = buffer.readShortSigned();
        buffer.readInt();
        faceIndices = new int[buffer.readUnsignedByte()];
        for (int index = 0; index < faceIndices.length; index++) faceIndices[index] = buffer.readInt();
        faceAlpha = new byte[count];
        for (int index = 0; index < count; index++) faceAlpha[index] = buffer.readByte();
      } else if (opcode == 16) {
        // no payload
      } else if (opcode == 17) {
        subtitle = buffer.readString();
      } else if (opcode == 18) {
        buffer.readSmartSignedInt();
      } else if (opcode == 19) {
        mapIconId = buffer.readUnsignedShort();
      } else if (opcode == 21) {
        buffer.readInt();
      } else if (opcode == 22) {
        buffer.readInt();
      } else if (opcode == 23) {
        buffer.readUnsignedByte();
        buffer.readUnsignedByte();
        buffer.readUnsignedByte();
      } else if (opcode == 24) {
        buffer.readShortSigned();
        buffer.readShortSigned();
      } else if (opcode == 25) {
        buffer.readSmartSignedInt();
      } else if (opcode == 28) {
        buffer.readUnsignedByte();
      } else if (opcode == 29) {
        // The read byte selects one of the three listed values through ComponentLookup.findById;
        // anchor below works the same way.
        priority = (Visibility) ComponentLookup.findById(new Visibility[]{Visibility.BETA, Visibility.GAMMA, Visibility.ALPHA},
            buffer.readUnsignedByte());
      } else if (opcode == 30) {
        anchor = (Step) ComponentLookup.findById(new Step[]{Step.INDEX_2, Step.INDEX_1, Step.INDEX_0},
            buffer.readUnsignedByte());
      }
    }
  }

  /**
   * Returns null for a negative textureId. Otherwise it returns the cached sprite, or loads one
   * from archive and caches it only when non-null, so a failed load is tried again on the next
   * call.
   */
  public final IndexedSprite getModel() {
    if (textureId < 0) return null;
    final long id = textureId;
    final IndexedSprite sprite = (IndexedSprite) modelCache.get(id);
    if (sprite != null) return sprite;
    final IndexedSprite texture = Game.loadIndexedSprite(archive, textureId);
    if (texture != null) modelCache.put(texture, id);
    return texture;
  }
}
