/*
 * Wraps a disk-store file with a size limit. It tracks its own position, which advances with each
 * successful read and write. The constructor deletes an oversized file first, so the file opens
 * empty. A write that would pass the limit writes none of the caller's bytes and throws
 * EOFException. a closes the file, optionally syncing it first.
 */
package io.sentry.android.replay.gestures;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file of the client's disk store opened for reading and writing, with a size limit. It keeps
 * the RandomAccessFile in d and the current position in c.
 */
public final class c_2 {
	/** The open RandomAccessFile. */
	public final Object d;
	/** The current position. */
	public long c;
	/** Largest size the file may grow to. */
	public final long maxSize;

	public c_2(File file, String mode, long maxSize) throws IOException {
		// -1 means no limit.
		if (maxSize == -1L) {
			maxSize = Long.MAX_VALUE;
		}
		if (file.length() > maxSize) {
			// An oversized file is deleted, so the RandomAccessFile below starts with a new empty
			// file.
			file.delete();
		}
		this.d = new RandomAccessFile(file, mode);
		this.maxSize = maxSize;
		// Matches the RandomAccessFile's own starting offset.
		this.c = 0L;
	}

	/** Returns the file's length on disk. */
	public long length() throws IOException {
		return ((RandomAccessFile) this.d).length();
	}

	/** Reads up to length bytes at the position; returns the count, or -1 at the end. */
	public int b(byte[] dst, int offset, int length) throws IOException {
		int read = ((RandomAccessFile) this.d).read(dst, offset, length);
		// The position only advances on a successful read, so -1 at the end never moves it back.
		if (read > 0) {
			this.c += read;
		}
		return read;
	}

	/** Writes length bytes at the position; writing past the size limit throws. */
	public void c(byte[] src, int offset, int length) throws IOException {
		// For example, with c at 90, length 20 and a limit of 100, 110 > 100 throws. One byte is
		// written at the limit, making the file longer than maxSize, so the next construction
		// deletes it.
		if (this.c + length > this.maxSize) {
			((RandomAccessFile) this.d).seek(this.maxSize);
			((RandomAccessFile) this.d).write(1);
			throw new EOFException();
		}
		((RandomAccessFile) this.d).write(src, offset, length);
		// Tracks the write so the next limit check sees the new position.
		this.c += length;
	}

	/** Closes the file, first forcing its content to disk when sync is set. */
	public void a(boolean sync) throws IOException {
		// sync forces the content to the device before the file is closed.
		if (sync) {
			((RandomAccessFile) this.d).getFD().sync();
		}
		((RandomAccessFile) this.d).close();
	}
}
