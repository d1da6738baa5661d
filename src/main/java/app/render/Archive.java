/*
 * Builds an archive's tables from its index container, then serves files out of groups that later
 * land in the groups array. decodeIndex must run first: it sizes every per-group array by the
 * highest group id and each files row by that group's highest file id. isValid depends on those
 * sizes. A read goes through unpack, which unwraps the packed group with PropertyStore.decode and
 * splits it into files. loadGroup is the hook for fetching a missing group and does nothing here;
 * raw and banked decide whether packed groups and unpacked files are dropped after use.
 */
package app.render;

/**
 * One archive of the update server's data: its index and the groups and files in it.
 */
public class Archive {

	/**
	 * Shared inflater for gzip containers; PropertyStore.decode locks it while it inflates.
	 */
	public static final ContentBuilder builder = new ContentBuilder();

	/** Drops a group's packed bytes once its files are unpacked. */
	public boolean raw;
	/** Keeps unpacked files after they are read; otherwise a read drops them. */
	public boolean banked;

	/**
	 * The number of groups listed in the index; when the ids have gaps it is smaller than count.
	 */
	public int groupCount;
	/** Group ids in index order. */
	public int[] groupIds;
	/** Name hash of each group, by group id; null for an unnamed archive. */
	public int[] groupNameHashes;
	/** Group id by name hash; null for an unnamed archive. */
	public java.util.HashMap<Integer, Integer> groupsByName;
	public int[] groupCrcs;
	public int[] groupVersions;
	/** Number of files in each group, by group id. */
	public int[] groupFileCounts;
	/** File ids of each group in index order, by group id. */
	public int[][] fileIds;
	/** Name hash of each file, by group id and file id. */
	public int[][] fileNameHashes;
	/** Packed group data by group id: a byte array or a DirectBuffer. */
	public Object[] groups;
	/** Unpacked files by group id and file id. */
	public Object[][] files;
	/** Number of group slots (highest group id + 1); 1 for an archive of one group. */
	public int count;
	/** The same array as files, under the name some readers use. */
	public Object[][] entries;
	/** Index version, or 0 for index format 5. */
	public int version;
	/** CRC of the index container this archive was built from. */
	public int indexCrc;

	public Archive() {
	}

	public Archive(boolean raw, boolean banked) {
		this.raw = raw;
		this.banked = banked;
	}

	/**
	 * Reads the index container: format 5 to 7, a version from 6 on, a flag byte (bit 0: names),
	 * then per group its id delta, name hash, CRC, version, file count, file id deltas and file name
	 * hashes. Counts and ids are 2-byte values, or smarts of 2 or 4 bytes from format 7 on.
	 */
	public void decodeIndex(byte[] container) {
		// The CRC is taken over the whole container as received, before it is unwrapped.
		this.indexCrc = PacketBuffer.computeCrc32(container, 0, container.length);
		PacketBuffer buffer = new PacketBuffer(PropertyStore.decode(container));
		int format = buffer.readUnsignedByte();
		if (format < 5 || format > 7) {
			throw new RuntimeException("");
		}
		this.version = format >= 6 ? buffer.readInt() : 0;
		int flags = buffer.readUnsignedByte();
		boolean named = (flags & 1) != 0;
		this.groupCount = readId(buffer, format);
		this.groupIds = new int[this.groupCount];
		// Group ids are delta coded: deltas 0, 3 and 2 give ids 0, 3 and 5, so last ends at 5 and
		// every table gets 6 slots, with slots 1, 2 and 4 left empty.
		int last = -1;
		int id = 0;
		for (int i = 0; i < this.groupCount; i++) {
			id += readId(buffer, format);
			this.groupIds[i] = id;
			if (id > last) {
				last = id;
			}
		}
		int size = last + 1;
		this.groupCrcs = new int[size];
		this.groupVersions = new int[size];
		this.groupFileCounts = new int[size];
		this.fileIds = new int[size][];
		this.groups = new Object[size];
		this.files = new Object[size][];
		// entries and files are one array, so clearing files also clears entries.
		this.entries = this.files;
		this.count = size;
		if (named) {
			this.groupNameHashes = new int[size];
			this.groupsByName = new java.util.HashMap<>();
			for (int i = 0; i < this.groupCount; i++) {
				int hash = buffer.readInt();
				this.groupNameHashes[this.groupIds[i]] = hash;
				// When two groups share a hash, the later one in index order stays in
				// groupsByName.
				this.groupsByName.put(hash, this.groupIds[i]);
			}
		}
		// Each table is read in its own pass over the groups in index order, and these passes must
		// keep this order to match the container's layout.
		for (int i = 0; i < this.groupCount; i++) {
			this.groupCrcs[this.groupIds[i]] = buffer.readInt();
		}
		for (int i = 0; i < this.groupCount; i++) {
			this.groupVersions[this.groupIds[i]] = buffer.readInt();
		}
		for (int i = 0; i < this.groupCount; i++) {
			this.groupFileCounts[this.groupIds[i]] = readId(buffer, format);
		}
		for (int i = 0; i < this.groupCount; i++) {
			int group = this.groupIds[i];
			int count = this.groupFileCounts[group];
			int[] ids = new int[count];
			// File id deltas restart from 0 in each group.
			int fileId = 0;
			int largest = -1;
			for (int j = 0; j < count; j++) {
				fileId += readId(buffer, format);
				ids[j] = fileId;
				if (fileId > largest) {
					largest = fileId;
				}
			}
			// The files row is sized by the highest file id plus 1, so sparse ids leave null
			// slots, and a group with no files gets an empty row.
			this.files[group] = new Object[largest + 1];
			this.fileIds[group] = ids;
		}
		if (named) {
			this.fileNameHashes = new int[size][];
			for (int i = 0; i < this.groupCount; i++) {
				int group = this.groupIds[i];
				// Hashes are placed by file id, so this array has the same length as the group's
				// files row.
				int[] hashes = new int[this.files[group].length];
				for (int j = 0; j < this.groupFileCounts[group]; j++) {
					hashes[this.fileIds[group][j]] = buffer.readInt();
				}
				this.fileNameHashes[group] = hashes;
			}
		}
	}

	/** Reads a count or id delta: 2 bytes, or from format 7 a smart of 2 or 4 bytes. */
	public static int readId(PacketBuffer buffer, int format) {
		// From format 7 on, a value whose indexed byte is negative takes 4 bytes with the sign bit
		// masked off; any other value takes 2 unsigned bytes.
		if (format >= 7 && buffer.data[buffer.position * -661977895] < 0) {
			return buffer.readInt() & Integer.MAX_VALUE;
		}
		return buffer.readUnsignedShort();
	}

	/** The name hash that groups and files are looked up by: the lower-case name's String hash. */
	public static int hashName(String name) {
		// Names that differ only in case get the same hash.
		return name.toLowerCase().hashCode();
	}

	/** Asks for a group that is not in memory; subclasses fetch it. */
	public void loadGroup(int group) {
	}

	/** Returns how far the group has arrived, 0 to 100. */
	public int getGroupProgress(int group) {
		// The base class reports only whether the group has arrived, never a value in between.
		return this.groups[group] != null ? 100 : 0;
	}

	/**
	 * Returns a file's bytes, unpacking its group first, or null while the group has not arrived.
	 * Without banked the file is dropped once it is read.
	 */
	public byte[] getFile(int group, int file) {
		// isValid fails for group or file ids outside the decoded tables, and also before
		// decodeIndex has run.
		if (!this.isValid(group, file)) {
			return null;
		}
		// A file that is already unpacked is returned as is. Otherwise unpack is tried; only if
		// the group is absent is loadGroup asked and unpack tried once more, so a loadGroup that
		// fills groups at once serves this same call.
		if (this.files[group][file] == null && !this.unpack(group)) {
			this.loadGroup(group);
			if (!this.unpack(group)) {
				return null;
			}
		}
		byte[] data = ByteArrays.toBytes(this.files[group][file], false);
		// Without banked, the next read must unpack the group again, and that returns null once
		// raw has dropped the group.
		if (!this.banked) {
			this.files[group][file] = null;
		}
		return data;
	}

	/** Returns a file's bytes and drops it, like getFile. */
	public byte[] takeFile(int group, int file) {
		return this.getFile(group, file);
	}

	/** Returns a file's bytes, like getFile. */
	public byte[] readFile(int group, int file) {
		return this.getFile(group, file);
	}

	/** Returns the only file of a one-file group, or of file 0 in an archive of one group. */
	public byte[] getFile(int id) {
		// A groupFileCounts of length 1 means the archive has a single group, so id names a file
		// in group 0. Otherwise id names a group that must hold exactly one file, and any other
		// case throws.
		if (this.groupFileCounts.length == 1) {
			return this.getFile(0, id);
		}
		if (this.groupFileCounts[id] == 1) {
			return this.getFile(id, 0);
		}
		throw new RuntimeException();
	}

	/** Returns the file with the given group and file names, or null. */
	public byte[] getFile(String groupName, String fileName) {
		int group = this.getGroupId(groupName);
		if (group < 0) {
			return null;
		}
		int file = this.getFileId(group, fileName);
		return file < 0 ? null : this.getFile(group, file);
	}

	public byte[] takeFileByNames(String groupName, String fileName) {
		return this.getFile(groupName, fileName);
	}

	/** Reports whether the file can be read now; asks for its group when it cannot. */
	public boolean isFileReady(int group, int file) {
		if (!this.isValid(group, file)) {
			return false;
		}
		// A packed group counts as ready even before unpack has run, because getFile unpacks on
		// demand.
		if (this.files[group][file] != null || this.groups[group] != null) {
			return true;
		}
		// loadGroup is asked and the group checked again, so a loadGroup that fills groups at once
		// gives true in the same call.
		this.loadGroup(group);
		return this.groups[group] != null;
	}

	public boolean isFileReady(String groupName, String fileName) {
		int group = this.getGroupId(groupName);
		int file = group < 0 ? -1 : this.getFileId(group, fileName);
		return file >= 0 && this.isFileReady(group, file);
	}

	/** Reports whether the group is in memory; asks for it when it is not. */
	public boolean isGroupReady(int group) {
		if (this.groups[group] != null) {
			return true;
		}
		this.loadGroup(group);
		return this.groups[group] != null;
	}

	/** Returns the group id for a name, or -1. */
	public int getGroupId(String name) {
		if (this.groupsByName == null) {
			return -1;
		}
		// Only hashes are compared, so a name whose hash matches a group returns that group.
		Integer group = this.groupsByName.get(hashName(name));
		return group == null ? -1 : group;
	}

	/** Returns the id of the named file in the group, or -1. */
	public int getFileId(int group, String name) {
		if (this.fileNameHashes == null || group < 0 || group >= this.fileNameHashes.length || this.fileNameHashes[group] == null) {
			return -1;
		}
		int hash = hashName(name);
		int[] hashes = this.fileNameHashes[group];
		// The scan follows index order, so when a hash repeats the first file listed wins.
		for (int i = 0; i < this.groupFileCounts[group]; i++) {
			int id = this.fileIds[group][i];
			if (hashes[id] == hash) {
				return id;
			}
		}
		return -1;
	}

	public int[] getFileIds(int group) {
		return group >= 0 && group < this.fileIds.length ? this.fileIds[group] : null;
	}

	public int getFileCount(int group) {
		// This is the highest file id plus 1, not the number of files: ids 0 and 2 give 3 here,
		// while getCount gives 2.
		return this.files[group].length;
	}

	public int getGroupFileCount(int group) {
		return this.getFileCount(group);
	}

	/** Returns a whole group unwrapped, or null while it has not arrived; asks for it then. */
	public byte[] getGroup(int group) {
		if (this.groups[group] == null) {
			this.loadGroup(group);
			if (this.groups[group] == null) {
				return null;
			}
		}
		// The group is unwrapped again on every call and nothing is kept.
		return PropertyStore.decode(ByteArrays.toBytes(this.groups[group], false));
	}

	/** Asks for the group holding the file; returns whether the file can be read now. */
	public boolean prefetch(int group, int file) {
		return this.isFileReady(group, file);
	}

	// The names other callers use for the same reads.
	public boolean tryLoad(int group) {
		return this.isGroupReady(group);
	}

	public int fileCount(int group) {
		return this.getFileCount(group);
	}

	public int[] fileIds(int group) {
		return this.getFileIds(group);
	}

	public byte[] fileData(int group, int file) {
		return this.getFile(group, file);
	}

	public byte[] loadFile(int group, int file) {
		return this.getFile(group, file);
	}

	public byte[] getFileData(int id) {
		return this.getFile(id);
	}

	public boolean isFileLoaded(int group, int file) {
		return this.isFileReady(group, file);
	}

	public boolean hasEntry(int group, int file) {
		return this.isFileReady(group, file);
	}

	public byte[] fetch(int group, int file) {
		return this.getFile(group, file);
	}

	public boolean isAvailable(int group, int file) {
		return this.isFileReady(group, file);
	}

	public boolean containsFile(String groupName, String fileName) {
		return this.isFileReady(groupName, fileName);
	}

	/** Returns the number of files in the group. */
	public int getCount(int group) {
		return this.groupFileCounts[group];
	}

	/** Returns the group's file table, or null when the index lists no such group. */
	public Object[] findGroup(int group) {
		return group >= 0 && group < this.files.length ? this.files[group] : null;
	}

	/** Drops every unpacked file. */
	public void release() {
		// Packed groups and all index tables stay, so files can be unpacked again.
		for (int i = 0; i < this.files.length; i++) {
			if (this.files[i] != null) {
				java.util.Arrays.fill(this.files[i], null);
			}
		}
	}

	public boolean isValid(int group, int file) {
		// Also false for a group id inside the range whose slot the index left empty.
		return this.files != null && group >= 0 && group < this.files.length && this.files[group] != null && file >= 0 && file < this.files[group].length;
	}

	/**
	 * Splits a packed group into its files. A group of one file is the file itself; a group of
	 * several holds the files one after another, then each file's length as a delta int, then the
	 * chunk count (one byte). Returns false while the group has not arrived.
	 */
	public boolean unpack(int group) {
		if (this.groups[group] == null) {
			return false;
		}
		int count = this.groupFileCounts[group];
		int[] ids = this.fileIds[group];
		Object[] out = this.files[group];
		// The whole group is unwrapped again on every unpack.
		byte[] data = PropertyStore.decode(ByteArrays.toBytes(this.groups[group], false));
		if (count == 1) {
			// The unwrapped bytes of a one-file group are the file itself, with no length table.
			out[ids[0]] = data;
		} else {
			int chunks = data[data.length - 1] & 255;
			// Each chunk holds one 4-byte length per file; with 2 files and 1 chunk, the table is
			// the 8 bytes just before the last byte.
			int table = data.length - 1 - chunks * count * 4;
			int[] sizes = new int[count];
			PacketBuffer lengths = new PacketBuffer(data);
			lengths.position = table * 228932457;
			// The first pass over the lengths only totals each file's size across all chunks.
			for (int c = 0; c < chunks; c++) {
				int size = 0;
				for (int f = 0; f < count; f++) {
					// Within a chunk the lengths are deltas: ints 10 and -4 give file 0 ten bytes
					// and file 1 six.
					size += lengths.readInt();
					sizes[f] += size;
				}
			}
			byte[][] parts = new byte[count][];
			for (int f = 0; f < count; f++) {
				parts[f] = new byte[sizes[f]];
				// sizes is reset here so it can serve as each file's write offset in the second
				// pass.
				sizes[f] = 0;
			}
			lengths.position = table * 228932457;
			int offset = 0;
			// The second pass reads the same lengths again and copies the data, which is laid out
			// chunk by chunk, each chunk holding its part of every file in file order.
			for (int c = 0; c < chunks; c++) {
				int size = 0;
				for (int f = 0; f < count; f++) {
					size += lengths.readInt();
					System.arraycopy(data, offset, parts[f], sizes[f], size);
					sizes[f] += size;
					offset += size;
				}
			}
			for (int f = 0; f < count; f++) {
				out[ids[f]] = parts[f];
			}
		}
		// With raw set, a later unpack of this group returns false until the group arrives again.
		if (this.raw) {
			this.groups[group] = null;
		}
		return true;
	}
}
