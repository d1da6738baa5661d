/*
 * Holds a parsed settings table. It has count parallel member entries (an optional long and string
 * key, a tag byte, two ints and a flag), count2 secondary entries with only longs and strings, and
 * an optional intMap of keyed int, long or string values. The constructor reads a table from a
 * PacketBuffer, and the version byte (1 to 6) decides which fields are present. readSettings and
 * readUpdate install or change tables in Client.symbolTables. sortedIndex caches a
 * case-insensitive order of the string keys for findIndex, and add appends an entry and drops that
 * cache. updateIndices retags the highest-tagged entry as 126 (firstIndex) and points lastIndex at
 * an entry tagged 125.
 */
package app.render;

import app.map.region.SortUtil;
import osrs.Client;
import ui.WidgetEvent;

public final class SymbolTable {
    public long[] longValues;
    public long[] longValues2;
    public String[] stringValues;
    public String[] stringValues2;
    public byte[] tags;
    public int[] ints;
    public int[] ints2;
    public boolean[] bools;
    public int count;
    public int count2;
    /**
     * Cached entry indices sorted by lowercased stringValues. It is null until sortedIndex builds
     * it and again after each add.
     */
    public int[] sortedOrder;
    public int flags;
    public int firstIndex;
    public int lastIndex;
    public String name;
    public boolean flagged;
    public byte typeA;
    public byte typeB;
    public byte typeC;
    public byte typeD;
    public boolean hasLongs;
    public boolean hasStrings;
    public NodeHashTable intMap;

    public SymbolTable(PacketBuffer stream) {
        this.firstIndex = -1;
        this.lastIndex = -1;
        this.flags = 0;
        this.name = null;
        int version = stream.readUnsignedByte();
        // Versions outside 1 to 6 throw, with the version as the message. From here on the version
        // gates fields: 2 adds per-entry ints, 3 the keyed map, 4 an extra header int that is
        // skipped, 5 ints2 and 6 bools.
        if (version < 1 || version > 6) {
            throw new RuntimeException(version + "");
        }
        int packed = stream.readUnsignedByte();
        // Bit 0 marks that each entry carries a long and bit 1 that it carries a nullable string;
        // each of these values is read only when its bit is set.
        if ((packed & 1) != 0) {
            this.hasLongs = true;
        }
        if ((packed & 2) != 0) {
            this.hasStrings = true;
        }
        if (!this.hasLongs) {
            this.longValues = null;
            this.longValues2 = null;
        }
        if (!this.hasStrings) {
            this.stringValues = null;
            this.stringValues2 = null;
        }
        this.flags = stream.readInt();
        // The int after flags is read and discarded, so that count is read from the right
        // position.
        stream.readInt();
        this.count = stream.readUnsignedShort();
        this.count2 = stream.readUnsignedByte();
        this.name = stream.readString();
        if (version >= 4) {
            stream.readInt();
        }
        this.flagged = stream.readUnsignedByte() == 1;
        this.typeA = stream.readByte();
        this.typeB = stream.readByte();
        this.typeC = stream.readByte();
        this.typeD = stream.readByte();
        int idx;
        if (this.count > 0) {
            if (this.hasLongs) {
                if (this.longValues == null || this.longValues.length < this.count) {
                    this.longValues = new long[this.count];
                }
            }
            if (this.hasStrings) {
                if (this.stringValues == null || this.stringValues.length < this.count) {
                    this.stringValues = new String[this.count];
                }
            }
            if (this.tags == null || this.tags.length < this.count) {
                this.tags = new byte[this.count];
            }
            if (this.ints == null || this.ints.length < this.count) {
                this.ints = new int[this.count];
            }
            if (this.ints2 == null || this.ints2.length < this.count) {
                this.ints2 = new int[this.count];
            }
            if (this.bools == null || this.bools.length < this.count) {
                this.bools = new boolean[this.count];
            }
            // For older versions, entries get 0 in ints2 and false in bools. ints stays 0 under
            // version 1 because the array was just allocated.
            for (idx = 0; idx < this.count; ++idx) {
                if (this.hasLongs) {
                    this.longValues[idx] = stream.readLong();
                }
                if (this.hasStrings) {
                    this.stringValues[idx] = stream.readNullableString();
                }
                this.tags[idx] = stream.readByte();
                if (version >= 2) {
                    this.ints[idx] = stream.readInt();
                }
                if (version >= 5) {
                    this.ints2[idx] = stream.readUnsignedShort();
                } else {
                    this.ints2[idx] = 0;
                }
                if (version >= 6) {
                    this.bools[idx] = stream.readUnsignedByte() == 1;
                } else {
                    this.bools[idx] = false;
                }
            }
            // Runs once all tags are read, so that firstIndex and lastIndex reflect every entry.
            this.updateIndices();
        }
        if (this.count2 > 0) {
            if (this.hasLongs) {
                if (this.longValues2 == null || this.longValues2.length < this.count2) {
                    this.longValues2 = new long[this.count2];
                }
            }
            if (this.hasStrings) {
                if (this.stringValues2 == null || this.stringValues2.length < this.count2) {
                    this.stringValues2 = new String[this.count2];
                }
            }
            for (idx = 0; idx < this.count2; ++idx) {
                if (this.hasLongs) {
                    this.longValues2[idx] = stream.readLong();
                }
                if (this.hasStrings) {
                    this.stringValues2[idx] = stream.readNullableString();
                }
            }
        }
        if (version >= 3) {
            idx = stream.readUnsignedShort();
            if (idx > 0) {
                // Capacity follows the entry count below 16 and is capped at 16.
                this.intMap = new NodeHashTable(idx < 16 ? MathUtil.nextPowerOfTwo(idx) : 16);
                while (idx-- > 0) {
                    // The top two bits give the value kind and the low 30 bits the key. Example:
                    // 0x40000005 is kind 1 and key 5, followed by a long. Kind 0 reads an int and
                    // kind 2 a string. Kind 3 reads and inserts nothing.
                    int packedKey = stream.readInt();
                    int key = packedKey & 0x3fffffff;
                    int marker = packedKey >>> 30;
                    if (marker == 0) {
                        int value = stream.readInt();
                        this.intMap.insert(new IntHolder(value), key);
                    } else if (marker == 1) {
                        long lvalue = stream.readLong();
                        this.intMap.insert(new LongKeyNode(lvalue), key);
                    } else if (marker == 2) {
                        String svalue = stream.readString();
                        this.intMap.insert(new ObjectNode(svalue), key);
                    }
                }
            }
        }
    }

    /**
     * Reads the clan settings packet up to end: the clan slot (0 to 3), then the settings, or
     * nothing when the slot has none. They replace the slot's ones in Client.symbolTables.
     */
    public static void readSettings(int end, PacketBuffer packet) {
        int slot = packet.readUnsignedByte();
        Client.symbolTables[slot] = packet.position * -661977895 < end ? new SymbolTable(packet) : null;
        WidgetEvent.transmits().clanSettingsCycle = Client.cycle;
    }

    /**
     * Reads a clan settings update up to end: the clan slot, then ops, each an opcode byte and its
     * fields: 1 adds a member (VarValue 0), 2 adds one with a value (DataEntry), 3 removes one
     * (BufferOp 0), 4 sets a member's rank (ByteVarOpcode), 5 its flag (BoolVarOpcode), 6 makes one
     * the owner (BufferOp 1), 7 adds a banned name (VarValue 1), 8 removes one (BufferOp 2), 9 sets
     * the name (StringSetting), 10 the flag and rank bytes (ObjectParams), 11 to 13 set an int, long
     * or text setting (SlotValue, LongVarUpdate, StringVarUpdate). The ops apply when the slot holds
     * settings.
     */
    public static void readUpdate(int end, PacketBuffer packet) {
        // The slot is read before any op. When that slot is null, every op is still parsed, so the
        // packet is read up to end, but nothing is applied and the cycle is not stamped.
        SymbolTable table = Client.symbolTables[packet.readUnsignedByte()];
        while (packet.position * -661977895 < end) {
            int opcode = packet.readUnsignedByte();
            Handler2 op;
            switch (opcode) {
                case 1:
                    op = new VarValue(0);
                    break;
                case 2:
                    op = new DataEntry();
                    break;
                case 3:
                    op = new BufferOp(0);
                    break;
                case 4:
                    op = new ByteVarOpcode();
                    break;
                case 5:
                    op = new BoolVarOpcode();
                    break;
                case 6:
                    op = new BufferOp(1);
                    break;
                case 7:
                    op = new VarValue(1);
                    break;
                case 8:
                    op = new BufferOp(2);
                    break;
                case 9:
                    op = new StringSetting();
                    break;
                case 10:
                    op = new ObjectParams();
                    break;
                case 11:
                    op = new SlotValue();
                    break;
                case 12:
                    op = new LongVarUpdate();
                    break;
                case 13:
                    op = new StringVarUpdate();
                    break;
                default:
                    // An unknown opcode stops parsing with IllegalStateException, with the opcode
                    // as the message.
                    throw new IllegalStateException("" + opcode);
            }
            op.handleFirst(packet);
            if (table != null) {
                op.handleSecond(table);
            }
        }
        if (table != null) {
            WidgetEvent.transmits().clanSettingsCycle = Client.cycle;
        }
    }

    /**
     * Built on first use and reused until add clears it. findIndex's binary search depends on this
     * order of lowercased strings. Null strings take part as null keys.
     */
    public final int[] sortedIndex() {
        if (this.sortedOrder == null) {
            String[] keys = new String[this.count];
            this.sortedOrder = new int[this.count];
            for (int i = 0; i < this.count; ++i) {
                keys[i] = this.stringValues[i];
                if (keys[i] != null) {
                    keys[i] = keys[i].toLowerCase();
                }
                this.sortedOrder[i] = i;
            }
            SortUtil.sort(keys, this.sortedOrder, 0, keys.length - 1);
        }
        return this.sortedOrder;
    }

    public final int findIndex(String key) {
        if (key == null || key.isEmpty()) {
            return -1;
        }
        key = key.toLowerCase();
        int[] sortedIndexes = this.sortedIndex();
        int low = 0;
        int high = sortedIndexes.length - 1;
        while (low <= high) {
            // (low + high) >>> 1: the unsigned shift gives the right midpoint even when the sum
            // overflows int.
            int mid = low + high >>> 1;
            String value = this.stringValues[sortedIndexes[mid]];
            // A null string counts as smaller than any key, so the search moves upward past it.
            // Example: entries "bob" and "Al" sort as [1, 0], and findIndex("AL") matches at mid 0
            // and returns 1.
            int comparison = value == null ? -1 : value.toLowerCase().compareTo(key);
            if (comparison < 0) {
                low = mid + 1;
                continue;
            }
            if (comparison > 0) {
                high = mid - 1;
                continue;
            }
            return sortedIndexes[mid];
        }
        return -1;
    }

    /**
     * Appends one entry with ints 0, ints2 = intValue and bools false. Its tag is 126 if
     * firstIndex is unset and 0 otherwise. The key kinds must match the table: a positive
     * longValue exactly when hasLongs, and a non-empty stringValue exactly when hasStrings.
     * Otherwise it throws RuntimeException.
     */
    public final void add(long longValue, String stringValue, int intValue) {
        boolean flagA;
        if (stringValue != null && stringValue.isEmpty()) {
            stringValue = null;
        }
        flagA = longValue > 0L;
        if (flagA != this.hasLongs) {
            throw new RuntimeException("");
        }
        flagA = stringValue != null;
        if (flagA != this.hasStrings) {
            throw new RuntimeException("");
        }
        // When the long or string array is full, every per-entry array grows together to count +
        // 5. Example: count 3 with arrays of length 3 grows each array to 8 and copies the first 3
        // entries.
        if (longValue > 0L && (this.longValues == null || this.count >= this.longValues.length) || stringValue != null && (this.stringValues == null || this.count >= this.stringValues.length)) {
            int newSize = this.count + 5;
            if (this.hasLongs) {
                if (this.longValues == null) {
                    this.longValues = new long[newSize];
                } else {
                    long[] tempLongs = new long[newSize];
                    System.arraycopy(this.longValues, 0, tempLongs, 0, this.count);
                    this.longValues = tempLongs;
                }
            }
            if (this.hasStrings) {
                if (this.stringValues == null) {
                    this.stringValues = new String[newSize];
                } else {
                    String[] tempStrings = new String[newSize];
                    System.arraycopy(this.stringValues, 0, tempStrings, 0, this.count);
                    this.stringValues = tempStrings;
                }
            }
            if (this.tags == null) {
                this.tags = new byte[newSize];
            } else {
                byte[] temp = new byte[newSize];
                System.arraycopy(this.tags, 0, temp, 0, this.count);
                this.tags = temp;
            }
            if (this.ints == null) {
                this.ints = new int[newSize];
            } else {
                int[] temp = new int[newSize];
                System.arraycopy(this.ints, 0, temp, 0, this.count);
                this.ints = temp;
            }
            if (this.ints2 == null) {
                this.ints2 = new int[newSize];
            } else {
                int[] temp = new int[newSize];
                System.arraycopy(this.ints2, 0, temp, 0, this.count);
                this.ints2 = temp;
            }
            if (this.bools == null) {
                this.bools = new boolean[newSize];
            } else {
                boolean[] temp = new boolean[newSize];
                System.arraycopy(this.bools, 0, temp, 0, this.count);
                this.bools = temp;
            }
        }
        if (this.longValues != null) {
            this.longValues[this.count] = longValue;
        }
        if (this.stringValues != null) {
            this.stringValues[this.count] = stringValue;
        }
        if (this.firstIndex == -1) {
            this.firstIndex = this.count;
            this.tags[this.firstIndex] = 126;
        } else {
            this.tags[this.count] = 0;
        }
        this.ints[this.count] = 0;
        this.ints2[this.count] = intValue;
        this.bools[this.count] = false;
        ++this.count;
        // Clears the cached order so that the next sortedIndex includes the new entry. lastIndex
        // is left unchanged.
        this.sortedOrder = null;
    }

    /**
     * Returns the int stored under key. Returns null when there is no map or no entry, or when the
     * entry holds a long or string.
     */
    public final Integer getIntValue(int key) {
        if (this.intMap == null) {
            return null;
        }
        LinkNode node = this.intMap.get(key);
        if (node != null && node instanceof IntHolder) {
            return new Integer(((IntHolder) node).value);
        }
        return null;
    }

    /**
     * Scans tags once. firstIndex becomes the first entry with the highest tag, and that tag is
     * rewritten to 126. lastIndex takes the first 125 that does not exceed the running maximum,
     * and it is overwritten with the leader's index whenever a leader tagged 125 is overtaken.
     * Examples: tags 125, 0, 126 give firstIndex 2 and lastIndex 0; tags 125, 125, 126 give 2 and
     * 0; tags 126, 125 give 0 and 1.
     */
    public final void updateIndices() {
        if (this.count == 0) {
            this.firstIndex = -1;
            this.lastIndex = -1;
            return;
        }
        this.firstIndex = -1;
        this.lastIndex = -1;
        int currentMaxIdx = 0;
        byte maxValue = this.tags[0];
        for (int i = 1; i < this.count; ++i) {
            byte tagValue = this.tags[i];
            if (tagValue > maxValue) {
                if (maxValue == 125) {
                    this.lastIndex = currentMaxIdx;
                }
                maxValue = tagValue;
                currentMaxIdx = i;
            } else if (this.lastIndex == -1 && tagValue == 125) {
                this.lastIndex = i;
            }
        }
        this.firstIndex = currentMaxIdx;
        if (this.firstIndex != -1) {
            this.tags[this.firstIndex] = 126;
        }
    }
}
