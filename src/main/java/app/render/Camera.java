/*
 * Groups static helpers that share no object: a clock that never runs backward, a file opener,
 * one-byte text encoding and decoding in windows-1252, a name comparison form, an HSB-to-RGB
 * conversion and a check for characters that can be typed. The clock keeps its state in lastTime
 * and clockOffset, which reset clears. The other static fields are slots that other classes set
 * and read, such as storage, archives and the frame pacing flags.
 */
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
		// After a backward jump the gap is added to clockOffset. With last 1000 and now 900, 100
		// is added and 1000 is returned; a later reading of 950 returns 1050.
		if (now < lastTime) {
			clockOffset += lastTime - now;
		}
		// The raw reading is stored, not the corrected one, so the next comparison measures only
		// new jumps of the system clock.
		lastTime = now;
		return now + clockOffset;
	}

	/** Forgets the clock's last reading and its correction for backward jumps, and the frame pacing. */
	public static synchronized void reset() {
		lastTime = 0L;
		clockOffset = 0L;
		frameReady = false;
		frameFraction = 0.0;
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
		// A new encoder is made on every call. REPLACE writes the set's replacement byte for an
		// unmappable or malformed char instead of stopping there.
		CharsetEncoder encoder = CHARSET.newEncoder().onUnmappableCharacter(CodingErrorAction.REPLACE).onMalformedInput(CodingErrorAction.REPLACE);
		// The buffer's window starts at offset and spans length bytes, which is enough because
		// each char takes one byte. Its position therefore ends at offset plus the number of bytes
		// written.
		ByteBuffer out = ByteBuffer.wrap(dst, offset, length);
		encoder.encode(CharBuffer.wrap(text, 0, length), out, true);
		return out.position() - offset;
	}

	/** Reads length bytes at offset as text. */
	public static String decodeString(byte[] src, int offset, int length) {
		return new String(src, offset, length, CHARSET);
	}

	/**
	 * Returns the form in which a name normalized by NameUtil is compared: lower case; null when
	 * it is null or empty, which marks no valid name. The transition type leaves the form as is.
	 */
	public static String lookup(String name, TransitionType type) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		return name.toLowerCase(java.util.Locale.ROOT);
	}

	/**
	 * Returns the colour of hue and saturation (each 0 to 1) at full brightness, as 0xRRGGBB.
	 */
	public static int hsbToRgb(float hue, double saturation) {
		// Only the fractional part of hue counts, so 1.25 acts as 0.25. Multiplied by 6, it picks
		// one of six sectors, and f is how far into that sector it lies.
		float h = (hue - (float) Math.floor(hue)) * 6.0F;
		int sector = (int) h;
		float f = h - sector;
		float s = (float) saturation;
		int full = 255;
		// low is the channel at its floor, falling drops from full across the sector and rising
		// climbs toward full; the + 0.5 rounds. Hue 0 with saturation 1 gives sector 0, with
		// rising and low both 0, so 0xFF0000. Hue 0.5 gives sector 3, with falling 255, so
		// 0x00FFFF.
		int low = (int) (255.0F * (1.0F - s) + 0.5F);
		int falling = (int) (255.0F * (1.0F - s * f) + 0.5F);
		int rising = (int) (255.0F * (1.0F - s * (1.0F - f)) + 0.5F);
		switch (sector) {
			case 0:
				return full << 16 | rising << 8 | low;
			case 1:
				return falling << 16 | full << 8 | low;
			case 2:
				return low << 16 | full << 8 | rising;
			case 3:
				return low << 16 | falling << 8 | full;
			case 4:
				return rising << 16 | low << 8 | full;
			default:
				return full << 16 | low << 8 | falling;
		}
	}

	/**
	 * Returns whether c can be typed into a text field: no control char, and held by CHARSET.
	 */
	public static boolean isPrintable(char c) {
		return c >= 32 && c != 127 && CHARSET.newEncoder().canEncode(c);
	}
}
