package app.render;

import io.sentry.android.replay.gestures.c_2;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Static helpers of the client: the clock, the disk store, the text codec of its buffers and the
 * shared bzip2 block table.
 */
public final class Camera {
	/** The one-byte character set of the client's strings. */
	public static final Charset CHARSET = Charset.forName("windows-1252");

	/** The bzip2 decoder's block table, allocated on first use. */
	public static int[] blockTt;
	/** The disk store, set by Game.prepareStorage. */
	public static Storage storage;
	/** The archive that holds the client's settings groups. */
	public static Archive archives;

	/** When set, FrameLimiter draws frames between ticks (from game state 25 on). */
	public static boolean fastFrames;
	/** Set by FrameLimiter when a frame is due. */
	public static boolean frameReady;
	/** The frame period of the fast path in nanoseconds; 0 draws without pacing. */
	public static long frameNanos;
	/** How far the current 20 ms tick has run, from 0 to 1. */
	public static double frameFraction;

	/** Last value currentTimeMillis returned. */
	public static long lastTime;
	/** Total backward jumps of the system clock, added back so time never runs backward. */
	public static long clockOffset;

	/** Returns the system time in milliseconds, never lower than an earlier result. */
	public static synchronized long currentTimeMillis() {
		long now = System.currentTimeMillis();
		if (now < lastTime) {
			clockOffset += lastTime - now;
		}
		lastTime = now;
		return now + clockOffset;
	}

	/** Returns the time in milliseconds, as currentTimeMillis. */
	public static long currentTime() {
		return currentTimeMillis();
	}

	/**
	 * Opens the named file in the folder for reading and writing; with truncate set it starts
	 * empty. Returns null when it cannot be opened.
	 */
	public static c_2 openFile(String name, File dir, boolean truncate) {
		File file = new File(dir, name);
		try {
			if (truncate && file.exists()) {
				file.delete();
			}
			return new c_2(file, "rw", 10000L);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the first length chars of text at offset, one byte each; a char the character set
	 * cannot hold becomes '?'. Returns the number of bytes written.
	 */
	public static int encodeString(CharSequence text, int length, byte[] dst, int offset) {
		CharsetEncoder encoder = CHARSET.newEncoder().onUnmappableCharacter(CodingErrorAction.REPLACE).onMalformedInput(CodingErrorAction.REPLACE);
		ByteBuffer out = ByteBuffer.wrap(dst, offset, length);
		encoder.encode(CharBuffer.wrap(text, 0, length), out, true);
		return out.position() - offset;
	}

	/** Reads length bytes at offset as text. */
	public static String decodeString(byte[] src, int offset, int length) {
		return new String(src, offset, length, CHARSET);
	}
}
