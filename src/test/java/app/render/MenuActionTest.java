/*
 * Installs a ChunkWriter with an empty queue and a zero-seeded cipher as Client.packetWriter, then
 * invokes menu rows and inspects what is queued. Teardown clears the static writer and destination
 * so that one test cannot leak into another.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import osrs.Client;

/** Running menu entries: Menu2 hands the chosen row to Game.menuAction, which sends it to the server. */
public class MenuActionTest {

	private static ChunkWriter connect() {
		ChunkWriter writer = new ChunkWriter();
		writer.queue = new NodeList();
		writer.filter = new SoundEffect(new int[4]);
		Client.packetWriter = writer;
		return writer;
	}

	@After
	public void disconnect() {
		Client.packetWriter = null;
		Client.destinationX = 0;
		Client.destinationY = 0;
	}

	@Test
	public void locOptionIsSentAndFlagsItsTile() {
		ChunkWriter writer = connect();
		Menu2 menu = new Menu2(false);
		menu.addOption("Chop down", "Tree", 3, 1276, 50, 60, -1, false, 0);
		menu.invokeOption(0);
		assertEquals(50, Client.destinationX);
		assertEquals(60, Client.destinationY);
		// The option queues exactly one packet of descriptor ENTRY_109_16 and 17 bytes. Bytes 5
		// and 6 carry 1276 high byte first, as 0x04FC.
		PooledStream packet = (PooledStream) writer.queue.takeFirst();
		assertSame(IntTable.ENTRY_109_16, packet.descriptor);
		assertEquals(17, packet.position);
		byte[] data = packet.buffer.data;
		assertEquals(3, data[2]);
		assertEquals(0x04, data[5]);
		assertEquals((byte) 0xfc, data[6]);
		assertNull(writer.queue.takeNext());
	}

	@Test
	public void cancelAndMissesSendNothing() {
		ChunkWriter writer = connect();
		Menu2 menu = new Menu2(false);
		menu.addOption("Cancel", "", 1006, 0, 0, 0, -1, false, 0);
		menu.invokeOption(0);
		// Index -1 names no row, and Cancel's action 1006 queues nothing.
		menu.invokeOption(-1);
		assertNull(writer.queue.takeFirst());
	}
}
