/*
 * Runs on its own thread, filling buffer from source as a ring of capacity bytes: it advances
 * writePos, only reads readPos, and blocks in wait() while the ring is full. A read error, or end
 * of stream stored as an EOFException, is saved in ioException and ends the loop.
 */
package app.render;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class StreamPump implements Runnable {

	public InputStream source;

	public byte[] buffer;

	public int capacity;

	public int readPos;

	public int writePos;

	public IOException ioException;

	public Thread thread;

	@Override
	public final void run() {
		while (true) {
			int spaceUntilEnd;
			synchronized (this) {
				for (;;) {
					if (ioException != null) {
						return;
					}

					// Free room in the ring buffer, always leaving one byte so a full buffer differs from an empty one
					if (readPos == 0) {
						spaceUntilEnd = capacity - writePos - 1;
					} else if (readPos <= writePos) {
						spaceUntilEnd = capacity - writePos;
					} else {
						// With capacity 8, readPos 5 and writePos 2, 2 bytes are free.
						spaceUntilEnd = readPos - writePos - 1;
					}

					if (spaceUntilEnd <= 0) {
						try {
							wait();
						} catch (InterruptedException _ex) {
						}
					} else {
						break;
					}
				}
			}

			try {
				int bytesRead = source.read(buffer, writePos, spaceUntilEnd);
				if (bytesRead == -1) {
					throw new EOFException();
				}

				synchronized (this) {
					writePos = (writePos + bytesRead) % capacity;
				}
			} catch (IOException e) {
				synchronized (this) {
					ioException = e;
				}
				return;
			}
		}
	}
}
