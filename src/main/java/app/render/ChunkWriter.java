package app.render;

import app.core.CompositeScope;

import java.io.IOException;

public final class ChunkWriter {
    public CompositeScope sink;
    public PacketBuffer buffer;
    public NodeList queue;
    public int pendingBytes;
    public boolean finished;
    /** The server packet being read, its inbound cipher set at login. */
    public BitBuffer frame;

    /** The outbound cipher, set at login: PooledStream.allocateFor adds its next value to each packet code. */
    public SoundEffect filter;
    /** The type of the server packet being read; null between packets. */
    public IntTable pool;
    public IntTable widthTable;
    /** The size of the server packet being read; negative (its type's) until its size is read. */
    public int chunkCount;
    public IntTable heightTable;
    public int written;
    public int headerSize;
    public IntTable depthTable;
    public int rowLimit;
    public int rowIndex;

    public final void setSink(CompositeScope out) { this.sink = out; }

    public final void flush() throws IOException {
        PacketBuffer pb = this.buffer;
        // Nothing is sent without a sink or with no pending bytes, and the packet buffer is left
        // untouched then.
        if (this.sink == null || this.pendingBytes <= 0) return;

        pb.position = 0;
        PooledStream chunk;
        // Chunks go out in queue order, and the loop stops at the first one that no longer fits,
        // so no later chunk overtakes it.
        while ((chunk = (PooledStream) this.queue.takeFirst()) != null) {
            int size = chunk.position;
            if (size > pb.data.length - (pb.position * -661977895)) break;
            pb.writeBytes(size, chunk.buffer.data);
            this.pendingBytes -= chunk.position;
            chunk.unlink();
            BitBuffer buf = chunk.buffer;
            byte[] data = buf.data;
            if (data != null) {
                BufferPool.release(data);
            }
            // The buffer is cleared before the stream is pooled, so a reused stream starts empty.
            buf.data = null;
            buf.cipher = null;
            buf.bitPos = 0;
            /* hand the emptied stream back to the shared pool (at most 300 entries) */
            int pooled = PooledStream.poolSize;
            if (pooled < 300) {
                PooledStream.poolSize = pooled + 1;
                PooledStream.pool[pooled] = chunk;
            }
        }

        this.sink.write(pb.position * -661977895, pb.data);
        this.written = 0;
    }

    public final void addChunk(PooledStream chunk) {
        this.queue.addLast(chunk);
        // The chunk keeps its own size and its buffer is rewound, so flush copies exactly that
        // many bytes.
        int size = chunk.position = chunk.buffer.position * -661977895;
        chunk.buffer.position = 0;
        this.pendingBytes += size;
    }
}
