package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.map.region.WidgetCache;
import app.render.net.SyncRequest;

/** The remote sync of a type 11 widget: its component list becomes child widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSyncTest {

	private static Widget syncedWidget(String list) throws Exception {
		Widget widget = new Widget();
		widget.type = 11;
		widget.width = 200;
		widget.height = 100;
		widget.initMaps();
		widget.spriteMap.put(7, 495);
		SyncRequest request = new SyncRequest(0);
		request.crmData = new CrmData();
		CachedUrl download = new CachedUrl(new URL("http://127.0.0.1/components.json"));
		download.data = list.getBytes("UTF-8");
		download.version = 0;
		request.response = download;
		widget.syncRequest = request;
		return widget;
	}

	@Test
	public void componentStylesBecomeChildrenOnceAndAreReportedOnce() throws Exception {
		Widget widget = syncedWidget("{\"version\":1,\"content\":\"page\",\"styles\":[{\"label\":\"Hello\",\"offset\":7,\"values\":[0.5,0,0.5,1]}]}");
		WidgetCache cache = new WidgetCache(null, null, null, null, null);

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
		assertEquals(6, widget.syncRequest.state);
		assertFalse(widget.isLoaded());
		assertNull(widget.children);
	}
}
