/*
 * Writes through T1 into a ByteArrayOutputStream and compares the bytes with fixed expected
 * sequences. The tests cover lengths, tags, an element written with and without its own tag, and a
 * null element.
 */
package io.sentry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class T1DerWriterTest {

	/** An octet string primitive holding two bytes. */
	private static final class TwoBytes extends u1.p_2 {
		@Override
		public void j(T1 out) throws IOException {
			// Writes tag 0x04 with the two content bytes 1 and 2.
			out.N(0x04, new byte[] {1, 2});
		}
	}

	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = (byte) values[i];
		}
		return out;
	}

	@Test
	public void writesShortAndLongLengthsAndTags() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		T1 writer = new T1((Object) out);
		writer.P(127);
		writer.P(300);
		writer.R(0x80, 30);
		writer.R(0xa0, 100);
		writer.R(0x80, 200);
		// 127 fits in one byte, 0x7f; 300 = 0x012c becomes 0x82 (two length bytes follow) then
		// 0x01 0x2c. 30 merges into 0x9e; 100 becomes 0xbf 0x64; 200 = 1 * 128 + 72 becomes 0x9f
		// 0x81 0x48.
		assertArrayEquals(bytes(0x7f, 0x82, 0x01, 0x2c, 0x9e, 0xbf, 0x64, 0x9f, 0x81, 0x48), out.toByteArray());
	}

	@Test
	public void implicitWriteKeepsTheCallersTag() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		T1 writer = new T1((Object) out);
		writer.R(0x80, 0);
		writer.O(new TwoBytes());
		writer.Q(new TwoBytes());
		// R writes 0x80 with no length; O then adds only 02 01 02, while Q writes the element's
		// own 04 02 01 02.
		assertArrayEquals(bytes(0x80, 0x02, 0x01, 0x02, 0x04, 0x02, 0x01, 0x02), out.toByteArray());
	}

	@Test
	public void nullElementIsRefused() {
		try {
			// The call must throw IOException; fail() runs only if it returns normally.
			new T1((Object) new ByteArrayOutputStream()).Q(null);
			fail();
		} catch (IOException expected) {
		}
	}
}
