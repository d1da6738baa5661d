/*
 * Tracks one archive's index and its groups. The index comes either from the loader through
 * receive, where it is checked against expectedCrc and expectedVersion, or from the cache through
 * store; decodeIndex and requestMissing then run. requestMissing queues a host read for each group
 * that has files, and receive checks each returned group by its CRC and trailing version, asking
 * the cache for it again on a mismatch. state becomes 1 when there is no host, when no group has
 * files, or when the group queued last comes back.
 */
package app.render;

import java.util.zip.CRC32;

import osrs.Client;

public final class CacheGroup extends Archive
{

	public CacheGroup(CacheIndex host, CacheIndex loader, PatchDecoder2 cache, int archiveId, boolean raw, boolean banked, boolean versioned, boolean added)
	{
		this.raw = raw;
		this.banked = banked;
		lastRequested = -1;
		state = 0;

		this.host = host;
		this.loader = loader;
		this.archiveId = archiveId;
		this.versioned = versioned;
		this.cache = cache;

		// Unversioned ids raise cache.lastSlot and must stay below cache.mask, while versioned ids
		// not marked added must be above lastSlot and lower mask; e.g. with lastSlot 5 and mask
		// 10, an unversioned 7 raises lastSlot to 7, and a later versioned 6 then throws.
		if (versioned)
		{
			if (!added)
			{
				if (archiveId <= cache.lastSlot)
				{
					throw new RuntimeException("");
				}

				if (archiveId < cache.mask)
				{
					cache.mask = archiveId;
				}
			}
		}
		else
		{
			if (archiveId >= cache.mask)
			{
				throw new RuntimeException("");
			}

			if (archiveId > cache.lastSlot)
			{
				cache.lastSlot = archiveId;
			}
		}

		if (cache.mainBuffer != null)
		{
			cache.setupSlotTables(archiveId, this);
		}
		else
		{
			cache.request(null, 255, 255, 0, (byte)0, true);
			cache.slots[archiveId] = this;
		}

		if (archiveId >= 0 && archiveId < 23)
		{
			Client.archives[archiveId] = this;
		}
	}

	/**
	 * Shared by all instances, so each use runs synchronized on it.
	 */
	public static final CRC32 crc = new CRC32();

	@Override
	public final int getGroupProgress(int fileId)
	{
		if (groups[fileId] != null || storedGroups[fileId])
		{
			return 100;
		}

		return cache.getProgress(archiveId, fileId);
	}

	@Override
	public final void loadGroup(int fileId)
	{
		// The host copy is used only when a host exists and the group was marked stored; otherwise
		// the cache is asked for the group with its expected CRC.
		if (host == null || storedGroups == null || !storedGroups[fileId])
		{
			cache.request(this, archiveId, fileId, groupCrcs[fileId], (byte)4, true);
			return;
		}

		TaskRunner.deliverCached(fileId, host, this);
	}

	public final int getProgress()
	{
		int total = 0;
		int available = 0;

		for (int i = 0; i < groups.length; i++)
		{
			if (groupFileCounts[i] > 0)
			{
				total += 100;
				available += getGroupProgress(i);
			}
		}

		// Each group with files weighs 100, so two such groups at 100 and 50 give 150 * 100 / 200
		// = 75, and an archive with none reports 100.
		if (total == 0)
		{
			return 100;
		}

		return available * 100 / total;
	}

	public final int isReady()
	{
		if (state == 1 || versioned && state == 2)
		{
			return 100;
		}
		else if (groups == null)
		{
			int progress = cache.getProgress(255, archiveId);

			if (progress < 100)
			{
				return progress;
			}
		}

		// Returning 99 here leaves 100 to the state check above.
		return 99;
	}

	public final void store(int fileId, byte[] bytes, boolean complete, boolean clientFile)
	{
		if (complete)
		{
			if (state == 1)
			{
				throw new RuntimeException();
			}

			if (loader != null)
			{
				TaskRunner.enqueue(archiveId, bytes, loader);
			}

			decodeIndex(bytes);
			requestMissing();
		}
		else
		{
			// Overwrites the last four bytes with the group's expected version, big-endian;
			// receive reads this trailer back when it checks host copies.
			int id = groupVersions[fileId];
			bytes[bytes.length - 4] = (byte)(id >> 24);
			bytes[bytes.length - 3] = (byte)(id >> 16);
			bytes[bytes.length - 2] = (byte)(id >> 8);
			bytes[bytes.length - 1] = (byte)id;

			if (host != null)
			{
				TaskRunner.enqueue(fileId, bytes, host);
				storedGroups[fileId] = true;
			}

			if (clientFile)
			{
				Object value = bytes;

				if (bytes.length > 136)
				{
					DirectBuffer buffer = new DirectBuffer();
					buffer.copyIn(bytes);
					value = buffer;
				}

				groups[fileId] = value;
			}
		}
	}

	public final void receive(CacheIndex cacheIndex, int fileId, byte[] bytes, boolean clientFile)
	{
		if (loader == cacheIndex)
		{
			if (state == 1)
			{
				throw new RuntimeException();
			}

			// Missing data, a CRC mismatch or a version mismatch each ask the cache again for this
			// archive's entry in index 255.
			if (bytes == null)
			{
				cache.request(this, 255, archiveId, expectedCrc, (byte)0, true);
				return;
			}

			int checksum;
			synchronized (crc)
			{
				crc.reset();
				crc.update(bytes, 0, bytes.length);
				checksum = (int)crc.getValue();
			}

			if (expectedCrc != checksum)
			{
				cache.request(this, 255, archiveId, expectedCrc, (byte)0, true);
				return;
			}

			//validate archive version
			PacketBuffer decoded = new PacketBuffer(PropertyStore.decode(bytes));
			int revision = decoded.readUnsignedByte();

			// Only revisions 5 to 7 pass; revision 5 carries no version, so it matches only when
			// expectedVersion is 0.
			if (revision < 5 || revision > 7)
			{
				throw new RuntimeException(revision + "," + archiveId + "," + fileId);
			}

			int version = 0;

			if (revision >= 6)
			{
				version = decoded.readInt();
			}

			if (expectedVersion != version)
			{
				cache.request(this, 255, archiveId, expectedCrc, (byte)0, true);
				return;
			}

			decodeIndex(bytes);
			requestMissing();
		}
		else
		{
			// When the group that requestMissing queued last comes back outside a client request,
			// the archive counts as complete.
			if (!clientFile && lastRequested == fileId)
			{
				state = 1;
			}

			if (bytes != null && bytes.length > 4)
			{
				int checksum;
				synchronized (crc)
				{
					crc.reset();
					crc.update(bytes, 0, bytes.length - 4);
					checksum = (int)crc.getValue();
				}

				int crc32 = (bytes[bytes.length - 4] & 0xff) << 24 | (bytes[bytes.length - 3] & 0xff) << 16 | (bytes[bytes.length - 2] & 0xff) << 8 | bytes[bytes.length - 1] & 0xff;

				// If the four-byte check fails, it is retried with a two-byte unsigned version
				// trailer and a CRC over everything before those two bytes.
				if (groupCrcs[fileId] != checksum || groupVersions[fileId] != crc32)
				{
					synchronized (crc)
					{
						crc.reset();
						crc.update(bytes, 0, bytes.length - 2);
						checksum = (int)crc.getValue();
					}

					crc32 = ((bytes[bytes.length - 2] & 0xff) << 8) + (bytes[bytes.length - 1] & 0xff);
				}

				if (groupCrcs[fileId] != checksum || groupVersions[fileId] != crc32)
				{
					storedGroups[fileId] = false;
					cache.request(this, archiveId, fileId, groupCrcs[fileId], (byte)4, clientFile);
					return;
				}

				storedGroups[fileId] = true;

				if (clientFile)
				{
					Object value;

					if (bytes.length > 136)
					{
						DirectBuffer buffer = new DirectBuffer();
						buffer.copyIn(bytes);
						value = buffer;
					}
					else
					{
						value = bytes;
					}

					groups[fileId] = value;
				}
			}
			else
			{
				storedGroups[fileId] = false;
				cache.request(this, archiveId, fileId, groupCrcs[fileId], (byte)4, clientFile);
			}
		}
	}

	public final void requestMissing()
	{
		// Every group starts unmarked, so a group counts as present only after store or receive
		// marks it.
		storedGroups = new boolean[groups.length];

		for (int i = 0; i < storedGroups.length; i++)
		{
			storedGroups[i] = false;
		}

		if (host == null)
		{
			state = 1;
			return;
		}

		lastRequested = -1;

		// Each request goes to the front of the queue under its lock, and lastRequested ends as
		// the highest index with files.
		for (int i = 0; i < storedGroups.length; i++)
		{
			if (groupFileCounts[i] > 0)
			{
				ObjectEntry request = new ObjectEntry();
				request.mode = 1;
				request.id = i;
				request.index = host;
				request.archive = this;

				synchronized (TaskRunner.requestQueue)
				{
					TaskRunner.requestQueue.addFirst(request);
				}

				Game.notifyTaskThread();
				lastRequested = i;
			}
		}

		if (lastRequested == -1)
		{
			state = 1;
		}
	}

	public volatile boolean[] storedGroups;

	public int expectedCrc;

	public int expectedVersion;

	public int lastRequested;

	public boolean versioned;

	public volatile int state;

	public final CacheIndex host;

	public final CacheIndex loader;

	public final int archiveId;

	public final PatchDecoder2 cache;

}
