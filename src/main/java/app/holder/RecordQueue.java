/*
 * Holds a byte buffer and two counters; the no-argument constructor starts the buffer at 1024
 * bytes.
 */
package app.holder;

/**
 * Growable byte queue for record data; starts with the given capacity.
 */
public final class RecordQueue {
    public byte[] buffer;
    public int skipped;
    public int available;

    public RecordQueue() {
        this(1024);
    }

    public RecordQueue(int capacity) {
        this.buffer = new byte[capacity];
    }
}
