/*
 * Starts a Js5Server on files written to a temporary folder. load connects, sends the handshake
 * and drives PatchDecoder2, with a CacheGroup per archive 0 to 22, until every group reports
 * loaded. The tests read files back from Client.archives and check the server's served list. A
 * second load must come from the disk cache unless a stored group was changed.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.CompositeScope;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import js5server.Js5Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import osrs.Client;

/**
 * Fetches archives from the update server stand-in through PatchDecoder2 and the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public final class UpdateServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public Js5Server server;
	public File cache;
	public final byte[] title = new byte[1500];

	@Before
	public void setUp() throws Exception {
		File data = this.tmp.newFolder("js5data");
		// Seed 1 makes the 1500 title bytes the same on every run.
		new java.util.Random(1).nextBytes(this.title);
		// Archive 1 gets group 0 named title.jpg, and archive 2 gets group 3 with files 0 and 1,
		// as the tests read them back.
		File group = new File(data, "1/0-title.jpg");
		group.mkdirs();
		Files.write(new File(group, "0").toPath(), this.title);
		File pair = new File(data, "2/3");
		pair.mkdirs();
		Files.write(new File(pair, "0").toPath(), new byte[] {1, 2, 3});
		Files.write(new File(pair, "1").toPath(), new byte[] {4, 5});
		this.server = Js5Server.start(0, data, 238);
		this.cache = this.tmp.newFolder("cache");
	}

	@After
	public void tearDown() throws Exception {
		this.server.close();
	}

	/** Loads archives 0 to 22 from this test's stand-in into its cache folder. */
	public void load() throws Exception {
		load(this.server.server.getLocalPort(), this.cache);
	}

	/**
	 * Connects to the stand-in on port, sends the revision and loads archives 0 to 22 into the
	 * disk cache in folder cache until every one is in place.
	 */
	public static void load(int port, File cache) throws Exception {
		// Clears archives left from an earlier load so each run fills them anew.
		java.util.Arrays.fill(Client.archives, null);
		Game.prepareStorage(cache);
		PatchDecoder2 decoder = new PatchDecoder2();
		Socket socket = new Socket("127.0.0.1", port);
		CompositeScope stream = new CompositeScope(socket);
		// Sends the five handshake bytes, which carry the revision 238 the servers are started
		// with; a first reply byte of 0 is asserted below.
		stream.write(5, new byte[] {15, 0, 0, 0, (byte) 238});
		// One ten-second deadline covers both the wait for the reply and the whole load loop.
		long end = System.currentTimeMillis() + 10000;
		while (stream.available() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertEquals(0, stream.read());
		decoder.open(stream, false);
		CacheGroup[] groups = new CacheGroup[23];
		for (int id = 0; id < 23; id++) {
			groups[id] = new CacheGroup(Game.cacheIndexes[id], Game.masterIndex, decoder, id, false, true, false, false);
		}
		boolean ready = false;
		while (!ready && System.currentTimeMillis() < end) {
			// Each advance must succeed. deliverResults then hands finished reads to the groups
			// before their state and progress are checked.
			assertTrue(decoder.advance());
			CacheLoader.deliverResults();
			ready = true;
			for (CacheGroup group : groups) {
				// A group counts only at state 1 with progress 100; one group short keeps ready
				// false.
				ready &= group.state == 1 && group.getProgress() == 100;
			}
			Thread.sleep(2);
		}
		assertTrue(ready);
		stream.close();
		// The request queue is circular with a sentinel and empty when the sentinel points to
		// itself. Waiting for that lets queued disk work finish before the next load or read.
		while (TaskRunner.requestQueue.sentinel.next != TaskRunner.requestQueue.sentinel) {
			Thread.sleep(2);
		}
	}

	@Test
	public void fetchesNamedAndPackedFiles() throws Exception {
		this.load();
		assertArrayEquals(this.title, Client.archives[1].getFile("title.jpg", ""));
		assertArrayEquals(new byte[] {4, 5}, Client.archives[2].getFile(3, 1));
		// Served entries are archive << 16 plus group, so group 3 of archive 2 is 131075.
		assertTrue(this.server.served.contains((2 << 16) + 3));
	}

	@Test
	public void secondStartIsServedFromDisk() throws Exception {
		this.load();
		this.server.served.clear();
		this.load();
		// The reload asks only for (255 << 16) + 255; every archive group comes from disk.
		assertEquals(java.util.List.of((255 << 16) + 255), this.server.served);
		assertArrayEquals(new byte[] {1, 2, 3}, Client.archives[2].getFile(3, 0));
	}

	@Test
	public void groupWithWrongCrcIsFetchedAgain() throws Exception {
		this.load();
		byte[] bad = Game.cacheIndexes[2].readSector(3);
		// Flips one bit at byte 6 of group 3's stored data and writes it back. The stored group no
		// longer matches, so the reload fetches it from the server again.
		bad[6] ^= 1;
		Game.cacheIndexes[2].writeData(bad, 3, bad.length);
		this.server.served.clear();
		this.load();
		assertTrue(this.server.served.contains((2 << 16) + 3));
		assertArrayEquals(new byte[] {1, 2, 3}, Client.archives[2].getFile(3, 0));
	}
}
