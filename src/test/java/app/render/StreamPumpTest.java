/*
 * Runs StreamPump.run on the test thread against a five-byte stream and an eight-byte ring. It
 * checks how far the pump wrote, what it copied, and that the stream's end is kept as an
 * EOFException in ioException rather than thrown.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamPumpTest {

	@Test
	public void fillsTheRingBufferUntilTheStreamEnds() {
		StreamPump pump = new StreamPump();
		pump.source = new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5});
		// Capacity matches the buffer length and exceeds the five bytes, so nothing wraps and
		// writePos ends at 5.
		pump.capacity = 8;
		pump.buffer = new byte[8];
		pump.run();
		assertEquals(5, pump.writePos);
		assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 0, 0, 0}, pump.buffer);
		assertTrue(pump.ioException instanceof EOFException);
	}
}
