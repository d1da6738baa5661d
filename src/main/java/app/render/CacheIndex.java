/*
 * Holds one of five unrelated structures, chosen by the constructor and recorded in kind, inside
 * the untyped primary and secondary fields. Kind 0 is a sector-chained disk store: an index file
 * of 6-byte entries points into a data file of 520-byte sectors. readSector walks that chain, and
 * writeData and writeSector rewrite or extend it, all using the static sectorBuffer under a lock
 * on the data file. Kind 3 is a weight-budgeted cache whose put and get keep a NodeHashTable and a
 * MultiStore in step. Kind 4 is a 50-slot RenderState2 list filled by pushEntry and compacted by
 * removeAt, and kind 2 is parsed from a BitReader. Methods cast primary and secondary without
 * checking kind, so each method must only be called on an instance of the matching kind.
 */
package app.render;

import java.io.File;
import java.io.IOException;

import osrs.Client;

public final class CacheIndex {
   /**
    * Scratch buffer the size of one 520-byte sector, also reused for 6-byte index entries. It is
    * static and so shared by every instance; the disk methods lock the data file before touching
    * it.
    */
   public static final byte[] sectorBuffer;
   /**
    * Meaning depends on kind: in kind 0 it is the index number stamped into every sector header,
    * in kind 3 the remaining weight budget, in kind 4 the count of used slots, and in kind 2 a
    * 4-bit value read only when there are several entries.
    */
   public int size;
   public final Object primary;
   /**
    * Also kind-dependent: in kind 0 it is the largest entry length accepted, in kind 3 the cap on
    * total weight, in kind 2 the entry count read from the stream, and in kind 4 a snapshot of
    * size taken by pushEntry.
    */
   public int entryCount;
   public final Object secondary;
   public final int kind;

   public CacheIndex(String primary, int entryCount, int size, IntTable secondary) {
      super();
      this.kind = 1;
      this.primary = primary;
      this.entryCount = entryCount;
      this.size = size;
      this.secondary = secondary;
   }

   /**
    * Disk-store form: dataFile holds the 520-byte sectors and indexFile the 6-byte entries. size
    * must match the index number found in each sector header, and entryCount caps the length of
    * any entry.
    */
   public CacheIndex(int size, RandomAccessBuffer dataFile, RandomAccessBuffer indexFile, int entryCount) {
      super();
      this.kind = 0;
      this.size = size;
      this.primary = dataFile;
      this.secondary = indexFile;
      this.entryCount = entryCount;
   }

   public CacheIndex(Engine.SceneConfig config) {
      super();
      this.kind = 4;
      this.size = 0;
      // All 50 slots are allocated up front; pushEntry overwrites their fields instead of
      // allocating, and size counts the used prefix.
      this.primary = new RenderState2[50];

      for (int index = 0; index < 50; ++index) {
         ((RenderState2[])this.primary)[index] = new RenderState2();
      }

      this.secondary = config;
   }

   public CacheIndex(int capacity, int maxBuckets) {
      super();
      this.kind = 3;
      this.primary = new MultiStore(0);
      // Both start at capacity: entryCount stays the limit for a single weight, while size is the
      // budget that put lowers and removals raise.
      this.entryCount = capacity;
      this.size = this.entryCount;
      // Example: capacity 100 with maxBuckets 512 doubles through 1, 2, ..., 64 and stops because
      // 128 >= 100, giving 64 buckets. With maxBuckets 16 it stops at 16, and a capacity of 1 or
      // less keeps a single bucket.
      int buckets = 1;

      // Largest power of two below the capacity, bounded by maxBuckets.
      while (true) {
         int doubled = buckets + buckets;
         if (doubled >= capacity || buckets >= maxBuckets) {
            this.secondary = new NodeHashTable(buckets);
            return;
         }

         buckets = doubled;
      }
   }

   public CacheIndex(BitReader reader) {
      super();
      this.kind = 2;
      // These first 16 bits are discarded, as are the optional 8 bits and the 2 bits read below.
      reader.readBits(16);
      int count = 1;
      if (reader.readBit() != 0) {
         // Four bits plus one, so the count ranges from 1 to 16; without the flag bit it stays 1.
         count = reader.readBits(4) + 1;
      }

      this.entryCount = count;
      if (reader.readBit() != 0) {
         reader.readBits(8);
      }

      reader.readBits(2);
      if (count > 1) {
         // With a single entry nothing is read here and size keeps its default of 0.
         this.size = reader.readBits(4);
      }

      this.primary = new int[count];
      this.secondary = new int[count];

      // Each entry skips 8 bits, then fills primary and secondary at the same position from the
      // next two 8-bit values, so both arrays hold values from 0 to 255.
      for (int index = 0; index < this.entryCount; ++index) {
         reader.readBits(8);
         ((int[])this.primary)[index] = reader.readBits(8);
         ((int[])this.secondary)[index] = reader.readBits(8);
      }

   }

   public void pushEntry(int startY, int level, int high, int middle, int low, int startX, int endY, int endX, boolean visible) {
      Engine.SceneConfig config = (Engine.SceneConfig) this.secondary;

      // entryCount takes the current size, which names the slot this call would fill and lets
      // notifyState tell afterwards whether a slot was added.
      this.entryCount = this.size;
      // An entry is stored only when a slot is free and the config flag for its case is nonzero:
      // showNonZero when low > 0, showZero when low is 0. Every path ends in notifyState.
      if (this.entryCount >= 50) {
         this.notifyState(high, middle, low);
      } else if (low > 0 && config.showNonZero == 0) {
         this.notifyState(high, middle, low);
      } else if (low == 0 && config.showZero == 0) {
         this.notifyState(high, middle, low);
      } else {
         RenderState2 entry = ((RenderState2[]) this.primary)[this.entryCount];
         entry.startY = startY;
         entry.entity = null;
         // Packs the three values into one int. For example, high 1, middle 2 and low 3 give 65536
         // + 512 + 3 = 66051; values above 255 overlap the next field.
         entry.scanIndex = (high << 16) + (middle << 8) + low;
         entry.level = level;
         entry.endY = endY * -2014339353;
         entry.endX = endX;
         entry.startX = startX * -117279403;
         entry.visible = visible;

         ++this.size;
         this.notifyState(high, middle, low);
      }
   }

   public void notifyState(int high, int middle, int low) {
      // This holds only right after pushEntry stored an entry, since every other branch there
      // leaves size equal to entryCount.
      if (this.size == this.entryCount + 1) {
         if (high == 0 && middle == 0 && low == 0) {
            Client.instance.stateListener.getClass();
         } else {
            Client.instance.stateListener.getClass();
         }

      }
   }

   public void removeAt(int index) {
      // size drops first so the loop copies slot i+1 into slot i up to the new end. Slot objects
      // stay in place and only their fields move, so the old last slot keeps stale contents beyond
      // size. An index at or past the new size copies nothing but still shrinks the list.
      --this.size;

      for (int i = index; i < this.size; ++i) {
         RenderState2 target = ((RenderState2[]) this.primary)[i];
         RenderState2 source = ((RenderState2[]) this.primary)[i + 1];

         target.getClass();
         target.startY = source.startY;
         target.entity = source.entity;
         target.scanIndex = source.scanIndex;
         target.level = source.level;
         target.endY = source.endY;
         target.endX = source.endX;
         target.startX = source.startX;
         target.visible = source.visible;
      }

   }

   public void put(Object value, long key, int weight) {
      MultiStore store = (MultiStore) this.primary;
      NodeHashTable table = (NodeHashTable) this.secondary;

      // A weight above the total capacity could never fit even after evicting everything, so it is
      // rejected.
      if (weight > this.entryCount) {
         throw new IllegalStateException();
      } else {
         // A previous entry under the same key is dropped first and its weight returned to the
         // budget.
         ReferenceHolder existing = (ReferenceHolder) table.get(key);
         if (existing != null) {
            existing.unlink();
            existing.unlink2();
            this.size += existing.size;
         }

         this.size -= weight;

         // Example: with capacity 10, one entry of weight 4 leaves size 6. Putting weight 8 drives
         // size to -2, so the entry after the store head is evicted, returning 4 and ending at 2.
         // If the store runs empty while size is still negative, a RuntimeException is thrown.
         while (this.size < 0) {
            LinkedNode2 head = (LinkedNode2) store.head;
            LinkedNode2 next = head.next2;
            if (head == next) {
               next = null;
            } else {
               next.unlink2();
            }

            ReferenceHolder evicted = (ReferenceHolder) next;
            if (evicted == null) {
               throw new RuntimeException("");
            }

            evicted.unlink();
            evicted.unlink2();
            this.size += evicted.size;
         }

         // The new holder is linked into the hash table for lookup by key and into the store that
         // eviction walks.
         ReferenceHolder holder = new ReferenceHolder(weight, value);
         table.insert(holder, key);
         store.insert(holder);
         holder.timestamp = 0L;
      }
   }

   public Object get(long key) {
      MultiStore store = (MultiStore) this.primary;
      NodeHashTable table = (NodeHashTable) this.secondary;

      ReferenceHolder holder = (ReferenceHolder) table.get(key);
      if (holder == null) {
         return null;
      } else {
         // A holder whose getValue returns null is removed from both structures and its weight
         // handed back, so later gets for that key simply miss.
         int weight = holder.size;
         Object value = holder.getValue();
         if (value == null) {
            holder.unlink();
            holder.unlink2();
            this.size += weight;
            return null;
         } else {
            // On a hit, a soft holder is swapped for a new ReferenceHolder of the same weight
            // under the same key, built from the value just read. Any other holder is inserted
            // into the store again.
            if (holder.isSoft()) {
               ReferenceHolder replacement = new ReferenceHolder(weight, value);
               table.insert(replacement, holder.key);
               store.insert(replacement);
               replacement.timestamp = 0L;
               holder.unlink();
               holder.unlink2();
            } else {
               store.insert(holder);
               holder.timestamp = 0L;
            }

            return value;
         }
      }
   }

   @Override
   public String toString() {
      switch (this.kind) {
      case 0:
         // Kind 0 reports its size, the index number; every other kind uses the default Object
         // text.
         String text = "" + this.size;
         return text;
      default:
         return super.toString();
      }
   }

   static {
      sectorBuffer = new byte[520];
   }

   public void writeData(byte[] data, int type, int id) {
      synchronized ((RandomAccessBuffer)this.primary) {
         // id is the byte count written, and writeSector copies exactly that many bytes from data.
         // Overwriting in place is tried first; if the existing chain is absent or a header does
         // not match, the entry is written again as a fresh chain at the end of the data file.
         // Counts below 0 or above entryCount throw.
         if (id >= 0 && id <= this.entryCount) {
            if (!this.writeSector(type, id, true, data)) {
               this.writeSector(type, id, false, data);
            }

         } else {
            throw new IllegalArgumentException(this.size + "," + type + "," + id);
         }
      }
   }

   public byte[] readSector(int type) {
      synchronized ((RandomAccessBuffer)this.primary) {
         try {
            // Every failure in this method, including an IOException, yields null rather than an
            // exception.
            if (((RandomAccessBuffer)this.secondary).logicalLength < type * 6 + 6) {
               return null;
            } else {
               // Index entry: 3-byte length followed by 3-byte first sector.
               ((RandomAccessBuffer)this.secondary).seek(type * 6);
               ((RandomAccessBuffer)this.secondary).read(6, sectorBuffer);
               int length = ((sectorBuffer[0] & 255) << 16) + (sectorBuffer[2] & 255) + ((sectorBuffer[1] & 255) << 8);
               int sector = (sectorBuffer[5] & 255) + ((sectorBuffer[3] & 255) << 16) + ((sectorBuffer[4] & 255) << 8);
               // The length must fit entryCount, and the first sector must be nonzero and inside
               // the data file, whose sector count is logicalLength / 520.
               if (length >= 0 && length <= this.entryCount) {
                  if (sector > 0 && sector <= ((RandomAccessBuffer)this.primary).logicalLength / 520L) {
                     byte[] data = new byte[length];
                     int offset = 0;

                     // Follows the chain one sector per part, and the headers must number the
                     // parts 0, 1, 2 and so on. Example: a 1200-byte entry with type at most 65535
                     // takes 512, 512 and 176 bytes from three sectors; a type above 65535 takes
                     // 510, 510 and 180.
                     for (int part = 0; offset < length; ++part) {
                        // A zero link before all bytes are read means the chain ended early, so
                        // the entry is rejected.
                        if (sector == 0) {
                           return null;
                        }

                        ((RandomAccessBuffer)this.primary).seek(sector * 520L);
                        int chunk = length - offset;
                        int storedType;
                        int storedPart;
                        int storedIndex;
                        int headerSize;
                        // Large ids use a 10-byte sector header, others an 8-byte one.
                        if (type > 65535) {
                           if (chunk > 510) {
                              chunk = 510;
                           }

                           ((RandomAccessBuffer)this.primary).read(chunk + 10, sectorBuffer);
                           // Both header layouts hold type, part, next-sector link and index
                           // number. They differ only in the type's width, 4 bytes versus 2, which
                           // is why a sector carries 510 payload bytes instead of 512 and still
                           // totals 520.
                           storedType = (sectorBuffer[3] & 255) + ((sectorBuffer[2] & 255) << 8) + ((sectorBuffer[0] & 255) << 24) + ((sectorBuffer[1] & 255) << 16);
                           storedPart = ((sectorBuffer[4] & 255) << 8) + (sectorBuffer[5] & 255);
                           sector = (sectorBuffer[8] & 255) + ((sectorBuffer[6] & 255) << 16) + ((sectorBuffer[7] & 255) << 8);
                           storedIndex = sectorBuffer[9] & 255;
                           headerSize = 10;
                        } else {
                           if (chunk > 512) {
                              chunk = 512;
                           }

                           ((RandomAccessBuffer)this.primary).read(chunk + 8, sectorBuffer);
                           storedType = ((sectorBuffer[0] & 255) << 8) + ((sectorBuffer[1] & 255));
                           storedPart = ((sectorBuffer[2] & 255) << 8) + ((sectorBuffer[3] & 255));
                           sector = (sectorBuffer[6] & 255) + ((sectorBuffer[4] & 255) << 16) + ((sectorBuffer[5] & 255) << 8);
                           storedIndex = sectorBuffer[7] & 255;
                           headerSize = 8;
                        }

                        // A header lacking this type, the expected part number or this index's
                        // number belongs to other data, so the read fails.
                        if (type != storedType || part != storedPart || this.size != storedIndex) {
                           return null;
                        }

                        // A link of 0 is valid here; if bytes remain, the check at the top of the
                        // next pass rejects it.
                        if (sector < 0 || sector > ((RandomAccessBuffer)this.primary).logicalLength / 520L) {
                           return null;
                        }

                        for (int i = 0; i < chunk; ++i) {
                           data[offset++] = sectorBuffer[i + headerSize];
                        }
                     }

                     return data;
                  } else {
                     return null;
                  }
               } else {
                  return null;
               }
            }
         } catch (IOException e) {
            return null;
         }
      }
   }

   public boolean writeSector(int type, int id, boolean exists, byte[] data) {
      synchronized ((RandomAccessBuffer)this.primary) {
         try {
            int startSector;
            // exists selects overwriting the chain that the index entry already points to. Any
            // mismatch there returns false so writeData can retry as an append.
            if (exists) {
               if (((RandomAccessBuffer)this.secondary).logicalLength < type * 6 + 6) {
                  return false;
               }

               ((RandomAccessBuffer)this.secondary).seek(type * 6);
               ((RandomAccessBuffer)this.secondary).read(6, sectorBuffer);
               startSector = (sectorBuffer[5] & 255) + ((sectorBuffer[3] & 255) << 16) + ((sectorBuffer[4] & 255) << 8);
               if (startSector <= 0 || startSector > ((RandomAccessBuffer)this.primary).logicalLength / 520L) {
                  return false;
               }
            } else {
               ((RandomAccessBuffer)this.primary).flushPending();
               // Appending starts at the first sector past the end of the data file, rounding a
               // partial sector up: a 1040-byte file gives (1040+519)/520 = 2, and a 1041-byte
               // file gives 3. Sector 0 is never chosen, since a 0 link marks the end of a chain.
               startSector = (int)((((RandomAccessBuffer)this.primary).file.length() + 519L) / 520L);
               if (startSector == 0) {
                  startSector = 1;
               }
            }

            int sector = startSector;
            int offset = 0;

            for (int part = 0; offset < id; ++part) {
               int nextSector = 0;
               // While overwriting, the current sector's header is read and checked as in
               // readSector to learn where the old chain continues.
               if (exists) {
                  ((RandomAccessBuffer)this.primary).seek(sector * 520L);
                  if (type > 65535) {
                     ((RandomAccessBuffer)this.primary).read(10, sectorBuffer);
                     int storedType = (sectorBuffer[3] & 255) + ((sectorBuffer[0] & 255) << 24) + ((sectorBuffer[1] & 255) << 16) + ((sectorBuffer[2] & 255) << 8);
                     int storedPart = ((sectorBuffer[4] & 255) << 8) + (sectorBuffer[5] & 255);
                     nextSector = ((sectorBuffer[6] & 255) << 16) + ((sectorBuffer[7] & 255) << 8) + (sectorBuffer[8] & 255);
                     int storedIndex = sectorBuffer[9] & 255;
                     if (type != storedType || part != storedPart || this.size != storedIndex) {
                        return false;
                     }

                     if (nextSector < 0 || nextSector > ((RandomAccessBuffer)this.primary).logicalLength / 520L) {
                        return false;
                     }
                  } else {
                     ((RandomAccessBuffer)this.primary).read(8, sectorBuffer);
                     int storedType = ((sectorBuffer[0] & 255) << 8) + ((sectorBuffer[1] & 255));
                     int storedPart = ((sectorBuffer[2] & 255) << 8) + ((sectorBuffer[3] & 255));
                     nextSector = ((sectorBuffer[4] & 255) << 16) + ((sectorBuffer[5] & 255) << 8) + (sectorBuffer[6] & 255);
                     int storedIndex = sectorBuffer[7] & 255;
                     if (type != storedType || part != storedPart || this.size != storedIndex) {
                        return false;
                     }

                     if (nextSector < 0 || nextSector > ((RandomAccessBuffer)this.primary).logicalLength / 520L) {
                        return false;
                     }
                  }
               }

               // No existing next sector: append a new one at the end of the data file.
               if (nextSector == 0) {
                  exists = false;
                  ((RandomAccessBuffer)this.primary).flushPending();
                  nextSector = (int) ((((RandomAccessBuffer)this.primary).file.length() + 519L) / 520L);
                  if (nextSector == 0) {
                     ++nextSector;
                  }

                  // The current sector may not be written yet, so the file length can still point
                  // at it; bumping by one keeps the new link from pointing back to the same
                  // sector.
                  if (sector == nextSector) {
                     ++nextSector;
                  }
               }

               int len;
               if (type <= 65535) {
                  // A final chunk that fits in this sector gets link 0, which ends the chain, and
                  // the loop stops because offset then reaches id.
                  len = id - offset;
                  if (len > 512) {
                     len = 512;
                  } else {
                     nextSector = 0;
                  }

                  // Header for types up to 65535: 2-byte type, 2-byte part, 3-byte next sector and
                  // 1-byte index number, all big-endian.
                  sectorBuffer[0] = (byte) (type >> 8);
                  sectorBuffer[1] = (byte) type;
                  sectorBuffer[2] = (byte) (part >> 8);
                  sectorBuffer[3] = (byte) part;
                  sectorBuffer[4] = (byte) (nextSector >> 16);
                  sectorBuffer[5] = (byte) (nextSector >> 8);
                  sectorBuffer[6] = (byte) nextSector;
                  sectorBuffer[7] = (byte) this.size;
                  ((RandomAccessBuffer)this.primary).seek(sector * 520L);
                  ((RandomAccessBuffer)this.primary).write(sectorBuffer, 0, 8);
                  ((RandomAccessBuffer)this.primary).write(data, offset, len);
                  offset += len;
               } else {
                  len = id - offset;
                  if (len > 510) {
                     len = 510;
                  } else {
                     nextSector = 0;
                  }

                  // Larger types widen the type to 4 bytes, which moves the link to bytes 6 to 8
                  // and the index number to byte 9.
                  sectorBuffer[0] = (byte) (type >> 24);
                  sectorBuffer[1] = (byte) (type >> 16);
                  sectorBuffer[2] = (byte) (type >> 8);
                  sectorBuffer[3] = (byte) type;
                  sectorBuffer[4] = (byte) (part >> 8);
                  sectorBuffer[5] = (byte) part;
                  sectorBuffer[6] = (byte) (nextSector >> 16);
                  sectorBuffer[7] = (byte) (nextSector >> 8);
                  sectorBuffer[8] = (byte) nextSector;
                  sectorBuffer[9] = (byte) this.size;
                  ((RandomAccessBuffer)this.primary).seek(sector * 520L);
                  ((RandomAccessBuffer)this.primary).write(sectorBuffer, 0, 10);
                  ((RandomAccessBuffer)this.primary).write(data, offset, len);
                  offset += len;
               }

               sector = nextSector;
            }

            // Index entry: 3-byte length followed by 3-byte first sector.
            sectorBuffer[0] = (byte) (id >> 16);
            sectorBuffer[1] = (byte) (id >> 8);
            sectorBuffer[2] = (byte) id;
            sectorBuffer[3] = (byte) (startSector >> 16);
            sectorBuffer[4] = (byte) (startSector >> 8);
            sectorBuffer[5] = (byte) startSector;
            ((RandomAccessBuffer)this.secondary).seek(type * 6);
            ((RandomAccessBuffer)this.secondary).write(sectorBuffer, 0, 6);
            return true;
         } catch (IOException e) {
            // In overwrite mode a false result makes writeData retry as an append.
            return false;
         }
      }
   }
}
