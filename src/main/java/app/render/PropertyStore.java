/*
 * Keeps integer-keyed values in memory and persists the keys marked persistent to file "2" in
 * Camera.storage.dir. The constructor first learns which keys are persistent from the flag entries
 * of archive group 19, caching each parsed flag in CachedFlagNode.cache. It then loads the saved
 * values and drops unmarked keys. putInt and putLong set dirty for persistent keys, and saveIfDue
 * calls save once dirty and the last save is old enough. decode is a separate static helper that
 * unpacks a stored, bzip2 or gzip container.
 */
package app.render;

import java.io.EOFException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.CRC32;

import app.map.region.ComponentLookup;

public final class PropertyStore {

  public final HashMap<Integer, Object> values;
  public boolean dirty;
  /**
   * putInt and putLong index this directly by key, so their keys must lie within 0..size-1.
   */
  public final boolean[] persistent;
  public long lastSaved;

  public PropertyStore() {
    dirty = false;
    int size = Camera.archives.getGroupFileCount(19);
    values = new HashMap<>();
    persistent = new boolean[size];

    // Each flag id reuses its cached node or parses the file, reading opcodes up to a terminating
    // 0. Opcode 2 marks the id persistent, and a missing file leaves it unflagged.
    for (int i = 0; i < size; i++) {
      CachedFlagNode cf =
          (CachedFlagNode)
              CachedFlagNode.cache.get(i);

      if (cf == null) {
        byte[] data = CachedFlagNode.storage.getFile(19, i);
        cf = new CachedFlagNode();
        cf.flagged = false;

        if (data != null) {
          PacketBuffer b = new PacketBuffer(data);

          while (true) {
            int opcode = b.readUnsignedByte();
            if (opcode == 0) {
              break;
            }

            if (opcode == 2) {
              cf.flagged = true;
            }
          }
        }

        CachedFlagNode.cache.put(cf,
            i);
      }

      persistent[i] = cf.flagged;
    }

    HashMap<Integer, Object> values = this.values;
    boolean[] persistent = this.persistent;
    io.sentry.android.replay.gestures.c_2 file = Camera.openFile("2", Camera.storage.dir, false);
    // Any exception while reading ends loading without error, keeping the entries read so far.
    try {
      RandomAccessFile worklist = (RandomAccessFile) file.d;

      int pos;
      int read;

      byte[] b = new byte[(int) worklist.length()];

      // read the whole file, in as many chunks as it takes
      for (pos = 0; pos < b.length; pos += read) {
        // number of bytes attempted to be read
        int bulkReadSize = b.length - pos;

        // read the specified number of bytes
        read = file.b(b, pos, bulkReadSize);

        if (read == (-1)) {
          throw new EOFException();
        }
      }

      PacketBuffer buf = new PacketBuffer(b);

      // An empty file leaves the map empty, and a version above 2 stops loading before any entry.
      if (b.length >= 1) {
        int version = buf.readUnsignedByte();

        if (version < 0 || version > 2) {
          return;
        }

        // Each version-2 entry is a key, a type byte and a value read by that type's codec. Values
        // are read even for dropped keys, so the following entries stay aligned.
        if (version >= 2) {
          int count = buf.readUnsignedShort();

          for (int i = 0; i < count; ++i) {
            int key = buf.readUnsignedShort();
            int type = buf.readUnsignedByte();
            VarType varType = (VarType) ComponentLookup.findById(new VarType[] { VarType.LONG, VarType.INT, VarType.STRING, VarType.OBJECT }, type);
            Object value = varType.codec.read(buf);
            if (key >= 0 && key < persistent.length && persistent[key]) {
              values.put(key, value);
            }
          }
        } else {
          // versions 0 and 1
          int count = buf.readUnsignedShort();

          // The older formats hold int values, followed by string entries that are read and
          // discarded.
          for (int i = 0; i < count; ++i) {
            int key = buf.readUnsignedShort();
            int value = buf.readInt();
            if (key >= 0 && key < persistent.length && persistent[key]) {
              values.put(key, value);
            }
          }

          count = buf.readUnsignedShort();

          for (int i = 0; i < count; ++i) {
            int key = buf.readUnsignedShort();
            buf.readString();
          }
        }
      }

    } catch (Exception e) {
    } finally {
      try {
        file.a(false);
      } catch (Exception closeError) {
      }

    }

    this.dirty = false;
  }

  /**
   * Layout: compression byte, then compressed length; compressed types add a decompressed length,
   * so their payload starts at offset 9. Type 0 instead returns the compressedLen bytes after the
   * first 5.
   */
  public static final byte[] decode(byte[] input) {
    PacketBuffer _stream = new PacketBuffer(input);
    int compression = _stream.readUnsignedByte();
    int compressedLen = _stream.readInt();
    if (compressedLen < 0) {

      throw new RuntimeException();

    }
    byte[] buffer;
    if (compression == 0) {
      buffer = new byte[compressedLen];
      _stream.readBytes(compressedLen, buffer);
      return buffer;
    } else {
      int decompressedLen = _stream.readInt();
      if (decompressedLen < 0) {

        throw new RuntimeException();

      }
      buffer = new byte[decompressedLen];
      if (compression == 1) {
        CRC32 checksum = CacheGroup.crc;
        // Bzip2 decoding starts at offset 9 with a block header, under the lock that guards the
        // shared state and block array. Clearing input and output afterwards drops the references
        // held by the static state.
        synchronized (Bzip2Decoder.state) {
          Bzip2State state = Bzip2Decoder.state;
          state.input = input;
          state.inputPos = 9;
          state.output = buffer;
          state.outPos = 0;
          state.outRemaining = decompressedLen;
          state.bitCount = 0;
          state.bitBuffer = 0;
          Bzip2Decoder.decompress(state);
          state.input = null;
          state.output = null;
          return buffer;
        }
      } else {
        // Any other compression value is inflated by the shared builder under its lock.
        ContentBuilder rsInflater = Archive.builder;
        synchronized (rsInflater) {
          rsInflater.inflateGzip(_stream, buffer);
          return buffer;
        }
      }
    }
  }

  /**
   * Int values widen to long; absent keys and other types give -1.
   */
  public final long getLong(int id) {
    Object v = values.get(id);
    if (v instanceof Integer) {
      return ((Integer) v).intValue();
    }
    if (v instanceof Long) {
      return (Long) v;
    }
    return -1;
  }

  /**
   * Long values are not narrowed, so they give -1 like absent keys.
   */
  public final int getInt(int id) {
    Object v = values.get(id);
    if (v instanceof Integer) {
      return (Integer) v;
    }

    return -1;
  }

  public final String getString(int id) {
    Object v = values.get(id);
    if (v instanceof String) {
      return ((String) v);
    }

    return "";
  }

  public final void saveIfDue() {
    // Saves only when a persistent value changed and more than 60000 of Camera.currentTime have
    // passed since the last save.
    if (dirty && lastSaved < Camera.currentTime() - 60000) {
      save();
    }
  }

  public final void putLong(int key, long value) {
    values.put(key, value);
    if (persistent[key]) {
      dirty = true;
    }
  }

  public final void putInt(int key, int value) {
    values.put(key, value);
    if (persistent[key]) {
      dirty = true;
    }

  }

  public final void putString(int key, String value) {
    values.put(key, value);

  }

  public final void save() {
    io.sentry.android.replay.gestures.c_2 f = Camera.openFile("2", Camera.storage.dir,
        true);

    try {
      // The size covers the version byte and count short, plus for each persistent entry a key
      // short, a type byte and its value: 4 for Integer, 8 for Long, length + 1 for String.
      int size = 1;
      size += 2;
      for (var entry : values.entrySet()) {
        if (persistent[
            entry.getKey()]) {
          Object v = entry.getValue();

          size += 3;
          if (v instanceof Integer) {
            size += 4;
          } else if (v instanceof Long) {
            size += 8;
          } else if (v instanceof String) {
            String s = (String) v;
            size += s.length() + 1;

          }
        }
      }

      PacketBuffer buffer = new PacketBuffer(size);

      buffer.writeByte(2);

      // Counts persistent keys only, matching the entries written below and kept by the loader.
      int count =
          0;

      for (var entry : values.entrySet()) {
        if (persistent[
            entry.getKey()]) {
          ++count;
        }
      }

      buffer.writeShort(count);

      for (var entry : values.entrySet()) {
        int key = entry.getKey();
        if (persistent[key]) {
          buffer.writeShort(key);
          Object v = entry.getValue();

          // the type is picked by the value's class
          VarType byType = null;
          for (VarType type : new VarType[] { VarType.LONG, VarType.INT, VarType.STRING, VarType.OBJECT }) {
            if (type.type == v.getClass()) {
              byType = type;
              break;
            }
          }
          buffer.writeByte(byType.size);
          VarType varType = null;
          for (VarType type : new VarType[] { VarType.LONG, VarType.INT, VarType.STRING, VarType.OBJECT }) {
            if (type.type == v.getClass()) {
              varType = type;
              break;
            }
          }
          if (varType != null) {
            varType.codec.write(v, buffer);
          } else {
            throw new IllegalArgumentException();
          }
        }
      }

      f.c(buffer.data, 0, buffer.position * -661977895);

    } catch (Exception e) {
    } finally {
      try {
        f.a(false);
      } catch (Exception closeError) {
      }

    }

    // dirty and lastSaved reset whether or not writing raised an exception.
    dirty = false;
    lastSaved = Camera.currentTime();
  }
}
