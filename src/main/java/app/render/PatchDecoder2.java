/*
 * Keeps file requests in four hash tables keyed by (category << 16) + fileId: urgent unsent,
 * urgent sent, prefetch unsent (with lruList giving the send order) and prefetch sent. request
 * queues a file, advance sends up to 200 of each kind and parses the replies, and open binds a new
 * stream and moves every unanswered sent request back to its unsent queue. Each reply is an 8-byte
 * header, then data in 512-byte blocks, each block after the first starting with a -1 marker byte.
 * Finished files are CRC-checked and passed to their CacheGroup; the master index instead
 * configures the registered groups.
 */
package app.render;

import app.core.CompositeScope;
import java.io.IOException;
import java.util.zip.CRC32;

//Requests cache files from the update server, reads the responses
//and hands the finished files to their cache groups.
public final class PatchDecoder2 {

    //Network stream to the update server.
    public CompositeScope stream;

    //Urgent requests not yet sent, keyed by (category, fileId).
    public final NodeHashTable2 activeQueue;
    //Number of chunks in activeQueue.
    public int activeCount;
    //Urgent requests sent and awaiting a response (max 200).
    public final NodeHashTable2 prefetchQueue;
    //Number of chunks in prefetchQueue.
    public int prefetchCount;

    //Prefetch requests not yet sent, keyed by (category, fileId).
    public final NodeHashTable2 recentCache;
    //Number of entries in recentCache.
    public int recentCount;
    //Send order of the entries in recentCache.
    public final ContentBuilder lruList;

    //Prefetch requests sent and awaiting a response (max 200).
    public final NodeHashTable2 olderCache;
    /**
     * Number of entries in olderCache, capped at 200 by advance.
     */
    public int olderCount;

    //Request whose response is being received. Null when idle.
    public SubNode current;
    /**
     * Buffer for the current reply: the compression byte and 4-byte size written by advance, then
     * data from the stream, then kind reserved bytes at the end that the stream never fills.
     */
    public ByteBuffer2 output;
    //8-byte response header accumulator.
    public final ByteBuffer2 header;
    //Whether current chunk came from prefetchQueue (true) or olderCache.
    public boolean fromWaitQueue;
    //Bytes read in the current 512-byte block; 0 while a block marker byte is expected.
    public int stage;

    public final CRC32 crc;
    //Cache groups by index, set up once the master index has arrived.
    public final CacheGroup[] slots;

    //Master index (255, 255), holding the CRC and version of every index.
    public ByteBuffer2 mainBuffer;

    //XOR key applied to incoming bytes.
    public byte xorKey;

    public int mask;

    //Milliseconds without incoming data.
    public int idleTicks;
    //Time of the last advance() call.
    public long lastTime;

    //CRC mismatches since the last good file.
    public int restartCount;
    //Consecutive stream failures.
    public int failCount;

    public int lastSlot;

    public PatchDecoder2() {
        this.lruList = new ContentBuilder();
        LinkedNode2 sentinel = new LinkedNode2();
        this.lruList.value = sentinel;
        sentinel.next2 = sentinel;
        sentinel.previous = sentinel;
        this.recentCache = new NodeHashTable2(4096);
        this.recentCount = 0;
        this.olderCache = new NodeHashTable2(4096);
        this.olderCount = 0;
        this.header = new ByteBuffer2(8);
        this.stage = 0;
        this.crc = new CRC32();
        this.slots = new CacheGroup[256];
        this.lastSlot = -1;
        this.mask = 255;
        this.xorKey = 0;
        this.restartCount = 0;
        this.failCount = 0;
        this.idleTicks = 0;
        this.activeQueue = new NodeHashTable2(4096);
        this.activeCount = 0;
        this.prefetchQueue = new NodeHashTable2(32);
        this.prefetchCount = 0;
    }

    //Sends queued requests and reads the available response data.
    //Returns false if there is no usable stream.
    public final boolean advance() {
        CRC32 crc32 = this.crc;
        ByteBuffer2 pktHeader = this.header;

        // Each call adds at most 200 ms to idleTicks, so a 5-second gap between calls counts as
        // 200. Any arriving data clears it, and above 30000 the stream is dropped.
        long now = Camera.currentTimeMillis();
        int elapsed = (int) (now - this.lastTime);
        this.lastTime = now;
        int idleDelta = elapsed > 200 ? 200 : elapsed;
        this.idleTicks += idleDelta;

        // With nothing queued or in flight, the call succeeds even without a stream.
        if (this.olderCount == 0 && this.prefetchCount == 0 && this.recentCount == 0
                && this.activeCount == 0) {
            return true;
        }
        if (this.stream == null) {
            return false;
        }

        try {
            if (this.idleTicks > 30000) {
                throw new IOException();
            }

            // Urgent requests go out first as 4-byte packets (opcode 1, then the key as 24 bits)
            // and wait in prefetchQueue for their reply.
            while (this.prefetchCount < 200 && this.activeCount > 0) {
                SubNode pending = (SubNode) this.activeQueue.first();
                ByteBuffer2 req = new ByteBuffer2(4);
                req.writeByte(1);
                req.writeInt24((int) pending.key);
                this.stream.write(4, req.data);
                this.prefetchQueue.put(pending, pending.key);
                this.activeCount--;
                this.prefetchCount++;
            }

            // Prefetch requests leave from the head of lruList with opcode 0 and wait in
            // olderCache.
            while (this.olderCount < 200 && this.recentCount > 0) {
                LinkedNode2 sentinel = (LinkedNode2) this.lruList.value;
                LinkedNode2 head = sentinel.next2;
                if (sentinel == head) {
                    head = null;
                }
                SubNode evicted = (SubNode) head;
                ByteBuffer2 release = new ByteBuffer2(4);
                release.writeByte(0);
                release.writeInt24((int) evicted.key);
                this.stream.write(4, release.data);
                evicted.unlink2();
                this.olderCache.put(evicted, evicted.key);
                this.recentCount--;
                this.olderCount++;
            }

            // At most 100 read steps run per call, so one call cannot stay here while data keeps
            // arriving.
            for (int reads = 0; reads < 100; reads++) {
                int available = this.stream.available();
                if (available < 0) {
                    throw new IOException();
                }
                if (available == 0) {
                    return true;
                }

                this.idleTicks = 0;

                //Header bytes still needed: a full header, a block marker, or none while reading data.
                int needed;
                if (this.current == null) {
                    needed = 8;
                } else if (this.stage == 0) {
                    needed = 1;
                } else {
                    needed = 0;
                }

                if (needed > 0) {
                    // Header bytes may arrive over several calls, and offset counts those already
                    // held. For example, with 3 of 8 received, 5 more are read once available.
                    int offset = pktHeader.position * -661977895;
                    int count = needed - offset;
                    if (count > available) {
                        count = available;
                    }
                    this.stream.read(pktHeader.data, offset, count);

                    // Only the bytes just read are XORed, because header.position still points at
                    // their start until it is advanced below.
                    if (this.xorKey != 0) {
                        for (int j = 0; j < count; ++j) {
                            pktHeader.data[pktHeader.position * -661977895 + j] ^= this.xorKey;
                        }
                    }

                    pktHeader.position = count * 228932457 + pktHeader.position;
                    if (pktHeader.position * -661977895 < needed) {
                        return true;
                    }

                    if (this.current == null) {
                        pktHeader.position = 0;
                        // The header holds a category byte, a 2-byte file id, a compression byte
                        // and a 4-byte size; category and file id rebuild the key used when the
                        // request was queued.
                        int category = pktHeader.readUnsignedByte();
                        int slotId = pktHeader.readUnsignedShort();
                        int compression = pktHeader.readUnsignedByte();
                        int compressedSize = pktHeader.readInt();
                        long key = (category << 16) + slotId;
                        // Urgent in-flight requests are matched before prefetch ones.
                        // fromWaitQueue records which counter drops on completion, and a reply for
                        // an unknown key fails the stream.
                        SubNode pending = (SubNode) this.prefetchQueue.find(key);
                        this.fromWaitQueue = true;

                        if (pending == null) {
                            pending = (SubNode) this.olderCache.find(key);
                            this.fromWaitQueue = false;
                        }

                        if (pending == null) {
                            throw new IOException();
                        }

                        // Uncompressed data follows a 5-byte prefix of compression byte and size;
                        // compressed data has 4 more bytes, which come from the stream with the
                        // data. For example, compression 1, size 100 and kind 2 give a 111-byte
                        // output, with 104 bytes read after the 5 written here.
                        int headerSize = compression == 0 ? 5 : 9;
                        // Rejects a negative size, a total above Integer.MAX_VALUE, and a negative
                        // kind that would shrink the buffer below headerSize + compressedSize.
                        if (compressedSize < 0
                                || (long) headerSize + compressedSize + pending.kind > Integer.MAX_VALUE
                                || headerSize + compressedSize + pending.kind < headerSize + compressedSize) {
                            throw new IOException();
                        }
                        this.current = pending;
                        this.output = new ByteBuffer2(headerSize + compressedSize
                                + this.current.kind);
                        this.output.writeByte(compression);
                        this.output.writeIntBE(compressedSize);
                        // The 8 header bytes count toward the first 512-byte block, so it carries
                        // at most 504 data bytes.
                        this.stage = 8;
                        pktHeader.position = 0;
                    } else if (this.stage == 0) {
                        // A -1 byte opens the next block and counts as its first byte, leaving
                        // room for 511 data bytes. Any other byte abandons the current reply, and
                        // that byte stays in header as the first of the next 8-byte header.
                        if (pktHeader.data[0] == -1) {
                            this.stage = 1;
                            pktHeader.position = 0;
                        } else {
                            this.current = null;
                        }
                    }
                    continue;
                }

                byte[] data = this.output.data;
                int dataEnd = data.length - this.current.kind;
                // The read stops at the end of the current block or of the data, whichever comes
                // first. For example, stage 8 with 300 bytes available and more data due reads 300
                // and leaves stage at 308.
                int sliceLen = 512 - this.stage;
                int rightOffset = this.output.position * -661977895;
                if (sliceLen > dataEnd - rightOffset) {
                    sliceLen = dataEnd - rightOffset;
                }
                if (sliceLen <= available) {
                    available = sliceLen;
                }
                this.stream.read(data, rightOffset, available);

                if (this.xorKey != 0) {
                    for (int j = 0; j < available; ++j) {
                        this.output.data[this.output.position * -661977895 + j] ^= this.xorKey;
                    }
                }

                this.output.position = available * 228932457 + this.output.position;
                this.stage += available;

                if (this.output.position * -661977895 == dataEnd) {
                    // The master index reply (category 255, file 255) is kept without a CRC check.
                    // It then gives each group registered in slots its expected CRC and version.
                    if (this.current.key == 16711935L) {
                        this.mainBuffer = this.output;

                        for (int j = 0; j < 256; ++j) {
                            CacheGroup zone = this.slots[j];
                            if (zone != null) {
                                this.setupSlotTables(j, zone);
                            }
                        }
                    } else {
                        // The CRC covers only the received bytes, not the reserved tail, and must
                        // equal the value stored in index when the file was requested.
                        crc32.reset();
                        crc32.update(this.output.data, 0, dataEnd);
                        int crcValue = (int) crc32.getValue();
                        // On a mismatch the stream is dropped while current is still queued, so
                        // the next open queues the file again. The new nonzero xorKey is then sent
                        // by open.
                        if (this.current.index != crcValue) {
                            try {
                                this.stream.close();
                            } catch (Exception ignored) {
                            }

                            ++this.restartCount;
                            this.stream = null;
                            this.xorKey = (byte) ((int) (Math.random() * 255.0D + 1.0D));
                            return false;
                        }

                        this.restartCount = 0;
                        this.failCount = 0;
                        // The low 16 bits of the key are the file id. The flag is true for
                        // category 255, and fromWaitQueue tells whether the request came from the
                        // urgent queue.
                        this.current.archive.store((int) (this.current.key & 65535L),
                                this.output.data, (this.current.key & 16711680L) == 16711680L,
                                this.fromWaitQueue);
                    }

                    this.current.unlink();
                    if (this.fromWaitQueue) {
                        --this.prefetchCount;
                    } else {
                        --this.olderCount;
                    }

                    this.stage = 0;
                    this.current = null;
                    this.output = null;
                    continue;
                }

                // A stage short of 512 means the available bytes ran out inside the block. At 512
                // the block is done, and stage 0 makes the next byte a marker.
                if (this.stage != 512) {
                    return true;
                }
                this.stage = 0;
            }

            return true;
        } catch (IOException e) {
            try {
                this.stream.close();
            } catch (Exception ignored) {
            }

            ++this.failCount;
            this.stream = null;
            return false;
        }
    }

    /**
     * Sends opcode 2 when flushPending is true and 3 otherwise, followed by three zero bytes; a
     * write failure drops the stream as advance does.
     */
    public final void sendCloseCode(boolean flushPending) {
        if (this.stream != null) {
            try {
                ByteBuffer2 packet = new ByteBuffer2(4);
                packet.writeByte(flushPending ? 2 : 3);
                packet.writeInt24(0);
                this.stream.write(4, packet.data);
            } catch (IOException e) {
                try {
                    this.stream.close();
                } catch (Exception ignored) {
                }

                ++this.failCount;
                this.stream = null;
            }
        }
    }

    //Returns the progress of the given file while its response is being received, or 0.
    public final int getProgress(int zone, int fileId) {
        // Returns 0 unless this file's reply is the one being received; otherwise the result is
        // scaled by the data length, not counting the reserved tail.
        if (this.current == null || this.current.key != (zone << 16) + fileId) {
            return 0;
        }else {
            return this.output.position * -1111302165 / (this.output.data.length - this.current.kind) + 1;
        }
    }

    //Binds a new network stream.
    public final void open(CompositeScope newStream, boolean flushPending) {
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (Exception ignored) {
            }

            this.stream = null;
        }

        this.stream = newStream;
        this.sendCloseCode(flushPending);
        // Any partly received reply is discarded, and its request is among those moved back below
        // to be sent again.
        this.header.position = 0;
        this.current = null;
        this.output = null;
        this.stage = 0;

        SubNode fail;
        // Urgent requests that were sent but not answered return to activeQueue, and advance sends
        // them again.
        while ((fail = (SubNode) this.prefetchQueue.first()) != null) {
            this.activeQueue.put(fail, fail.key);
            ++this.activeCount;
            --this.prefetchCount;
        }

        while ((fail = (SubNode) this.olderCache.first()) != null) {
            if (fail.previous != null) {
                fail.unlink2();
            }

            // Prefetches that were sent go right after the sentinel, at the head of the send
            // order, so they leave before those never sent.
            fail.previous = (LinkedNode2) this.lruList.value;
            fail.next2 = fail.previous.next2;
            fail.previous.next2 = fail;
            fail.next2.previous = fail;
            this.recentCache.put(fail, fail.key);
            ++this.recentCount;
            --this.olderCount;
        }

        // A nonzero xorKey, set after a CRC mismatch, is sent with opcode 4, the key byte and two
        // zero bytes; a write failure drops the stream.
        if (this.xorKey != 0 && this.stream != null) {
            try {
                ByteBuffer2 hello = new ByteBuffer2(4);
                hello.writeByte(4);
                hello.writeByte(this.xorKey);
                hello.writeShort(0);
                this.stream.write(4, hello.data);
            } catch (IOException e) {
                try {
                    this.stream.close();
                } catch (Exception ignored) {
                }

                ++this.failCount;
                this.stream = null;
            }
        }

        this.idleTicks = 0;
        this.lastTime = Camera.currentTimeMillis();
    }

    public final void setupSlotTables(int slot, CacheGroup group) {
        // The master index starts with the 5 bytes advance wrote before the data, then holds 8
        // bytes per index, a CRC and then a version. For example, slot 2 reads from byte 21, and a
        // slot past the end reads as 0 and 0.
        int offset = (slot * 8) + 5;
        int crcValue;
        int version;
        if (offset <= this.mainBuffer.data.length - 8) {
            this.mainBuffer.position = offset * 228932457;
            crcValue = this.mainBuffer.readInt();
            version = this.mainBuffer.readInt();
        } else {
            version = 0;
            crcValue = 0;
        }

        // An index whose CRC and version are both 0 gets empty tables and state 2 if its group is
        // versioned; any other group raises an exception.
        if (crcValue == 0 && version == 0) {
            if (group.versioned) {
                group.state = 2;
                group.groupIds = new int[0];
                group.groupFileCounts = new int[0];
                group.groupCrcs = new int[0];
                group.groupVersions = new int[0];
                group.fileIds = new int[0][];
                group.groups = new Object[0];
                group.files = new Object[0][];
            } else {
                throw new RuntimeException("");
            }
        } else {
            group.expectedCrc = crcValue;
            group.expectedVersion = version;
            CacheIndex cache = group.loader;
            // With a loader, the group goes to TaskRunner.deliverCached. Otherwise the index file
            // itself (category 255, file archiveId) is requested urgently with kind 0.
            if (cache != null) {
                TaskRunner.deliverCached(group.archiveId, cache, group);
            } else {
                this.request(group, 255, group.archiveId, crcValue, (byte) 0, true);
            }
        }

    }

    /**
     * Queues the file unless it is already queued with the same or higher urgency. crcValue is
     * kept in index and checked on arrival, and kind bytes are reserved after the data.
     */
    public final void request(CacheGroup group, int category, int fileId, int crcValue, byte kind, boolean urgent) {
        synchronized (this) {
            long key = (category << 16) + fileId;
            if (this.activeQueue.find(key) == null && this.prefetchQueue.find(key) == null) {
                SubNode cached = (SubNode) this.recentCache.find(key);
                // A queued but unsent prefetch is promoted when the new request is urgent; a
                // second prefetch for it changes nothing.
                if (cached != null) {
                    if (urgent) {
                        cached.unlink2();
                        this.activeQueue.put(cached, key);
                        --this.recentCount;
                        ++this.activeCount;
                    }
                } else if (urgent || this.olderCache.find(key) == null) {
                    SubNode node = new SubNode();
                    node.archive = group;
                    node.index = crcValue;
                    node.kind = kind;
                    if (urgent) {
                        this.activeQueue.put(node, key);
                        ++this.activeCount;
                    } else {
                        ContentBuilder list = this.lruList;
                        if (node.previous != null) {
                            node.unlink2();
                        }

                        //Append at the tail of the send order.
                        LinkedNode2 sentinel = (LinkedNode2) list.value;
                        node.previous = sentinel.previous;
                        node.next2 = sentinel;
                        node.previous.next2 = node;
                        node.next2.previous = node;
                        this.recentCache.put(node, key);
                        ++this.recentCount;
                    }

                }
            }
        }
    }

}
