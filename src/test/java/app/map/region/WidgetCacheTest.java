/*
 * Checks that WidgetCache splits a packed widget id into a group in the high 16 bits and a file in
 * the low 16 bits. It also checks that getChild returns the widget itself for -1, a child by its
 * index, or null past the last child. The widget arrays are filled by hand, so no archive is read.
 */
package app.map.region;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.render.Widget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetCacheTest {

	@Test
	public void packedIdSelectsGroupAndFile() {
		WidgetCache cache = new WidgetCache(null, null, null, null, null);
		cache.widgets = new Widget[4][];
		cache.loaded = new boolean[4];
		cache.widgets[3] = new Widget[8];
		Widget widget = new Widget();
		widget.children = new Widget[] {new Widget()};
		cache.widgets[3][5] = widget;
		// 3 << 16 | 5 is 0x00030005, which selects group 3, file 5.
		assertSame(widget, cache.getWidget(3 << 16 | 5));
		assertSame(widget, cache.getChild(0x00030005, -1));
		assertSame(widget.children[0], cache.getChild(0x00030005, 0));
		assertNull(cache.getChild(0x00030005, 1));
	}
}
