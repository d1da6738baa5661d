package app.render;

import io.sentry.android.replay.gestures.c_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Buffers a random-access file with a read window (buffer at windowStart) and one contiguous
 * pending write run (pendingBuffer at pendingStart). filePointer mirrors the underlying file
 * position so seeks happen only when needed. Reads overlay pending bytes, so unflushed writes are
 * visible.
 */
public final class RandomAccessBuffer {
	/**
	 * The file we are to write to/read from.
	 */
	public final c_2 file;
	/**
	 * The position of the file pointer, i.e. the next byte to be read or written.
	 */
	public long filePointer;
	/**
	 * The total number of bytes in this file.
	 */
	public long committedLength;
	/**
	 * The expected length of this file, which may be different to committedLength due
	 * to a write buffer full of data waiting to be written to the file.
	 */
	public long logicalLength;
	/**
	 * The file offset that buffer starts at.
	 */
	public long windowStart;
	/**
	 * The filler buffer used for reading data.
	 */
	public final byte[] buffer;
	/**
	 * The number of bytes of buffer that are filled.
	 */
	public int bufferLength;
	/**
	 * The offset that pendingBuffer starts at in the file, or -1 if it is empty.
	 */
	public long pendingStart;
	/**
	 * A buffer of bytes waiting to be written to the file.
	 */
	public final byte[] pendingBuffer;
	/**
	 * The file offset that the next read or write is going to read from or write to
	 */
	public long position;
	/**
	 * The number of bytes waiting to be written in pendingBuffer.
	 */
	public int pendingLength;

	public RandomAccessBuffer(final c_2 file, final int bufferSize) throws IOException {
		// -1 marks the read window and the pending run as empty.
		windowStart = -1;
		pendingStart = -1;
		pendingLength = 0;
		this.file = file;
		// Both lengths start at the current file length. Only logicalLength counts bytes still
		// pending.
		logicalLength = committedLength = ((RandomAccessFile) file.d).length();
		buffer = new byte[bufferSize];
		pendingBuffer = new byte[]{};
		position = 0;
	}

	/**
	 * Seeks to the given position, throwing a <code>IOException</code>
	 * if it is negative.
	 */
	public final void seek (long pos) throws IOException {
		if (pos < 0)
            throw new IOException("");
		// Only the logical position moves. The underlying file is seeked lazily at the next real
		// I/O, and positions past the end are allowed.
		position = pos;
	}

	/**
	 * Performs a logical write, possibly extending the file.
	 */
	
	public final void write (byte[] dst, int offset, int length) throws IOException {
		try {
			long newPos = position + length;
			if (newPos > logicalLength) logicalLength = newPos;
			// The pending run must stay contiguous, so a write starting before it, or leaving a
			// gap after its end, flushes it first. Writing exactly at its end appends.
			if (pendingStart != -1 && (position < pendingStart || position > pendingStart + pendingLength)) flushPending();
			// If the write overflows pendingBuffer, fill its remaining space, flush, then carry on
			// with the rest. For example, with capacity 8 at offset 100, a 10-byte write at 104
			// copies 4 bytes and carries 6 over.
			if (pendingStart != -1 && position + length > pendingStart + pendingBuffer.length) {
				int n = (int) ((pendingStart + pendingBuffer.length) - position);
				System.arraycopy(dst, offset, pendingBuffer, (int) (position - pendingStart), n);
				position += n;
				offset += n;
				length -= n;
				pendingLength = pendingBuffer.length;
				flushPending();
			}
			if (length <= pendingBuffer.length) {
				if (length > 0) {
					if (pendingStart == -1) pendingStart = position;
					System.arraycopy(dst, offset, pendingBuffer, (int) (position - pendingStart), length);
					position += length;
					// pendingLength only grows, so overwriting inside the run never shrinks it.
					if (position - pendingStart > pendingLength) pendingLength = (int) (position - pendingStart);
				}
				return;
			} else {
				// Writes larger than pendingBuffer go straight to the file.
				if (filePointer != position) {
					((RandomAccessFile) file.d).seek(position);
					file.c = position;
					filePointer = position;
				}
				file.c(dst, offset, length);
				filePointer += length;
				if (filePointer > committedLength) committedLength = filePointer;
				// Copy the written bytes that overlap the read window into buffer, so later reads
				// see them. -1 means no overlap, which is always the case while the window is
				// empty.
				long start = -1;
				long end = -1;
				if (position >= windowStart && position < windowStart + bufferLength) start = position;
				else if (windowStart >= position && windowStart < position + length) start = windowStart;
				if (position + length > windowStart && position + length <= windowStart + bufferLength) end = position + length;
				else if (windowStart + bufferLength > position && windowStart + bufferLength <= position + length) end = windowStart + bufferLength;
				if (start > -1 && end > start) System.arraycopy(dst, (int) (offset + start - position), buffer, (int) (start - windowStart), (int) (end - start));
				position += length;
			}
		} catch (IOException ex) {
			// -1 marks the file position as unknown, forcing a seek before the next I/O.
			filePointer = -1;
			throw ex;
		}
	}

	/**
	 * Reads at most buffer.length bytes into buffer starting at the current position.
	 */
	public final void fillBuffer() throws IOException {
		// The window is reset even if nothing is read. Near the end of the file, bufferLength may
		// stay below buffer.length or be 0.
		bufferLength = 0;
		if (filePointer != position) {
			((RandomAccessFile) file.d).seek(position);
			file.c = position;
			filePointer = position;
		}
		windowStart = position;
		while (bufferLength < buffer.length) {
			int read = Math.min(200000000, buffer.length - bufferLength);
			read = file.b(buffer, bufferLength, read);
			// -1 is end of file. The window keeps whatever was already read.
			if (read == -1) return;
			filePointer += read;
			bufferLength += read;
		}
	}

	/**
	 * Actually performs the write of the pending buffer to the file.
	 */
	public final void flushPending() throws IOException {
		// Nothing is pending, so there is nothing to do.
		if (pendingStart == -1) return;
		if (filePointer != pendingStart) {
			((RandomAccessFile) file.d).seek(pendingStart);
			file.c = pendingStart;
			filePointer = pendingStart;
		}
		file.c(pendingBuffer, 0, pendingLength);
		filePointer += (pendingLength * -1774670019) * -1403379691L;
		if (filePointer > committedLength) committedLength = filePointer;
		long start = -1;
		long end = -1;
		// Keep the read window consistent with the bytes just written.
		if (pendingStart >= windowStart && pendingStart < windowStart + bufferLength) start = pendingStart;
		else if (windowStart >= pendingStart && windowStart < pendingStart + pendingLength) start = windowStart;
		if (pendingStart + pendingLength > windowStart && pendingStart + pendingLength <= windowStart + bufferLength) end = pendingStart + pendingLength;
		else if (windowStart + bufferLength > pendingStart && windowStart + bufferLength <= pendingStart + pendingLength) end = windowStart + bufferLength;
		if (start > -1 && end > start) System.arraycopy(pendingBuffer, (int) (start - pendingStart), buffer, (int) (start - windowStart), (int) (end - start));
		// The run is marked empty. pendingBuffer itself is not cleared.
		pendingStart = -1;
		pendingLength = 0;
	}

	/**
	 * Reads length bytes into dst starting at index 0, throwing an
	 * <code>EOFException</code> if the end of the file is reached first.
	 */
	
	public final void read (int length, byte[] dst) throws IOException {
		try {
			// Throws before any state changes. dst is always filled from index 0.
			if (length > dst.length) throw new ArrayIndexOutOfBoundsException(length - dst.length);
			byte[] internalBuffer = pendingBuffer;
			// The whole request lies inside the pending run, so the file is not touched.
			if (pendingStart != -1 && position >= pendingStart && position + length <= pendingStart + pendingLength) {
				System.arraycopy(internalBuffer, (int) (position - pendingStart), dst, 0, length);
				position += length;
				return;
			}
			long startPosition = position;
			int requested = length;
			int offset = 0;
			if (position >= windowStart && position < windowStart + bufferLength) {
				offset = (int) ((windowStart + bufferLength) - position);
				if (offset > length) offset = length;
				System.arraycopy(buffer, (int) (position - windowStart), dst, 0, offset);
				position += offset;
				length -= offset;
			}
			// A remainder larger than the window is read directly into dst, without refilling the
			// window.
			if (length > buffer.length) {
				((RandomAccessFile) file.d).seek(position);
				file.c = position;
				filePointer = position;
				while (length > 0) {
					int read = file.b(dst, offset, length);
					// Stops at end of file and leaves length above 0.
					if (read == -1) break;
					filePointer += read;
					position += read;
					offset += read;
					length -= read;
				}
			} else if (length > 0) {
				fillBuffer();
				int read = (length <= bufferLength) ? length : bufferLength;
				System.arraycopy(buffer, 0, dst, offset, read);
				offset += read;
				length -= read;
				position += read;
			}
			if (pendingStart != -1) {
				// Bytes between the end of the file and the pending data read as zero.
				if (pendingStart > position && length > 0) {
					int until = offset + (int) (pendingStart - position);
					if (until > offset + length) until = offset + length;
					while (offset < until) {
						dst[offset++] = 0;
						--length;
						position += 1;
					}
				}
				// Overlay any pending bytes that overlap the requested range.
				long start = -1;
				long end = -1;
				// The overlap is measured against the original request, because pending bytes
				// replace whatever the file returned.
				if (pendingStart >= startPosition && pendingStart < startPosition + requested) start = pendingStart;
				else if (startPosition >= pendingStart && startPosition < pendingStart + pendingLength) start = startPosition;
				if (pendingStart + pendingLength > startPosition && pendingStart + pendingLength <= startPosition + requested) end = pendingStart + pendingLength;
				else if (startPosition + requested > pendingStart && startPosition + requested <= pendingStart + pendingLength) end = startPosition + requested;
				if (start > -1 && end > start) {
					System.arraycopy(internalBuffer, (int) (start - pendingStart), dst, (int) (start - startPosition), (int) (end - start));
					// Only bytes beyond position count as newly satisfied.
					if (end > position) {
						length -= end - position;
						position = end;
					}
				}
			}
			// Any unfilled remainder means the data ended, which leads to EOFException.
			if (length <= 0) return;
		} catch (IOException ex) {
			filePointer = -1;
			throw ex;
		}
		throw new EOFException();
	}
}
