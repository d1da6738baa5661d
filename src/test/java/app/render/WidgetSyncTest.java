/*
 * Builds type 11 widgets whose SyncRequest already holds a downloaded component list, so
 * applySyncState parses it without the network. The tests check the children it makes, its result
 * when called again, and the state left by an unreadable list. The last test starts the whole
 * client and a local HTTP server, so pose frames arrive through Game.spriteCache.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.map.region.WidgetCache;
import app.render.net.SyncRequest;

import js5server.Js5Server;

import ps.ferox.mobile.android.FeroxActivityTest;
import ps.ferox.mobile.android.WorldListTest;

/** The remote sync of a type 11 widget: its component list becomes child widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSyncTest {

	private static Widget syncedWidget(String list) throws Exception {
		Widget widget = new Widget();
		widget.type = 11;
		widget.width = 200;
		widget.height = 100;
		// initMaps creates spriteMap before the mapping from 7 to 495 is added.
		widget.initMaps();
		widget.spriteMap.put(7, 495);
		SyncRequest request = new SyncRequest(0);
		request.crmData = new CrmData();
		// The data is set directly, so this URL is never fetched.
		CachedUrl download = new CachedUrl(new URL("http://127.0.0.1/components.json"));
		download.data = list.getBytes("UTF-8");
		download.version = 0;
		request.response = download;
		widget.syncRequest = request;
		return widget;
	}

	@Test
	public void componentStylesBecomeChildrenOnceAndAreReportedOnce() throws Exception {
		// The style's offset 7 maps through spriteMap to sprite 495. Its values place the child:
		// 0.5 of the 200-wide parent gives baseX 100 and baseWidth 100.
		Widget widget = syncedWidget("{\"version\":1,\"content\":\"page\",\"styles\":[{\"label\":\"Hello\",\"offset\":7,\"values\":[0.5,0,0.5,1]}]}");
		WidgetCache cache = new WidgetCache(null, null, null, null, null);

		// True the first time, because the state changed.
		assertTrue(widget.applySyncState(cache, null));
		assertTrue(widget.isLoaded());
		assertEquals(1, widget.children.length);
		Widget child = widget.children[0];
		assertEquals("Hello", child.caption);
		assertEquals(495, child.spriteCacheId);
		assertEquals(100, child.baseX);
		assertEquals(100, child.baseWidth);
		// The same state is not reported again.
		assertFalse(widget.applySyncState(cache, null));
	}

	@Test
	public void listWithoutVersionIsReportedUnreadable() throws Exception {
		Widget widget = syncedWidget("{\"content\":\"page\"}");
		assertTrue(widget.applySyncState(new WidgetCache(null, null, null, null, null), null));
		// A list with no version leaves state 6, no children and a widget that is not loaded.
		assertEquals(6, widget.syncRequest.state);
		assertFalse(widget.isLoaded());
		assertNull(widget.children);
	}

	/**
	 * A listed component's pose frame comes through the URL downloader that the client made at
	 * its start (Game.spriteCache, which the widget walk hands on) and becomes its child's sprite.
	 */
	@Test
	@Config(qualifiers = "w800dp-h400dp-land")
	public void poseFramesArriveThroughTheDownloaderTheClientMade() throws Exception {
		byte[] png = Files.readAllBytes(new File("stubs/js5data/21/12850/0").toPath());
		// Listens on loopback only, on a free port, and serves the same PNG bytes for every
		// request to /frame.png.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/frame.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		Js5Server js5 = Js5Server.start(0, new File("stubs/js5data"), 238);
		try {
			// Starts the client against the Js5Server; the assert confirms it reached game state
			// 10 and made Game.spriteCache.
			FeroxActivityTest.start(js5);
			assertTrue(osrs.Client.gameState == 10 && Game.spriteCache != null);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/frame.png";
			Widget widget = syncedWidget("{\"version\":1,\"content\":\"page\",\"poses\":[{\"url\":\"" + url + "\"}]}");
			WidgetCache cache = new WidgetCache(null, null, null, null, null);
			// The frame download finishes later, so the poll repeats applySyncState until the
			// widget reports loaded or waitFor gives up.
			assertTrue(WorldListTest.waitFor(() -> {
				widget.applySyncState(cache, Game.spriteCache);
				return widget.isLoaded();
			}));
			assertEquals(url, widget.children[0].modelUrl);
			// fetchMesh returns the downloaded frame as a 64 by 64 sprite.
			IndexedSprite frame = widget.children[0].fetchMesh(cache, Game.spriteCache);
			assertEquals(64, frame.width2);
			assertEquals(64, frame.height2);
		} finally {
			WorldListTest.stopShell();
			js5.close();
			server.stop(0);
		}
	}
}
