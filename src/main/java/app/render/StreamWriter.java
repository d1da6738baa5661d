/*
 * Drains a ring buffer into an OutputStream on its own thread. run copies the bytes between
 * readPos and writePos, then flushes and waits on this object's monitor when nothing is pending.
 * Code that advances writePos or sets closing must call notify on this object to wake it. error is
 * terminal: once it is set, run returns, and closing also sets it when the stream is closed.
 */
package app.render;

import java.io.IOException;
import java.io.OutputStream;

public final class StreamWriter implements Runnable {

    public int readPos;

    public int writePos;

    public byte[] buffer;

    public int capacity;

    public OutputStream out;

    public Thread thread;

    public IOException error;

    public boolean closing;

    /**
     * When closing is set, it closes the stream and makes sure error is non-null so the writer
     * reads as finished. It returns true to stop run.
     */
    public final boolean closeIfDone() {
        if (closing) {
            try {
                out.close();
                if (error == null) {
                    error = new IOException("");
                }
            } catch (IOException ex) {
                if (error == null) {
                    error = new IOException(ex);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void run() {
        while (true) {
            int length;
            int offset;
            int wp;
            synchronized (this) {
                while (true) {
                    if (error != null) {
                        return;
                    }
                    length = readPos;
                    wp = writePos;
                    // Counts the pending bytes, allowing for wraparound. For example, capacity
                    // 100, readPos 90 and writePos 10 give 20 pending and wp 110.
                    if (length <= wp) {
                        offset = wp - length;
                    } else {
                        offset = wp + (capacity - length);
                    }
                    if (offset > 0) {
                        wp = length + offset;
                        break;
                    }
                    try {
                        // The stream is flushed only once every pending byte has been written.
                        out.flush();
                    } catch (IOException ex) {
                        error = ex;
                        return;
                    }
                    if (closeIfDone()) {
                        return;
                    }
                    try {
                        // An interrupt is ignored and the loop checks the state again.
                        this.wait();
                    } catch (InterruptedException interruptedException) {
                    }
                }
            }
            try {
                // Writing happens outside the lock, so the buffer can keep filling meanwhile. In
                // the wrap example, 10 bytes are written from index 90 and then 10 from index 0.
                if (wp <= capacity) {
                    out.write(buffer, length, offset);
                } else {
                    // the pending bytes wrap around the end of the ring buffer
                    int headLen = capacity - length;
                    out.write(buffer, length, headLen);
                    out.write(buffer, 0, offset - headLen);
                }
            } catch (IOException ex) {
                synchronized (this) {
                    error = ex;
                    return;
                }
            }
            synchronized (this) {
                // readPos moves past the written bytes, modulo capacity, only after the write
                // succeeds.
                readPos = (readPos + offset) % capacity;
            }
            if (closeIfDone()) {
                return;
            }
        }
    }
}
