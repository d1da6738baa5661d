/*
 * Builds a WidgetCache with a single group as its root and places the mouse. It then runs T1's E
 * over a 765 by 503 area with a wheel amount, and returns the N_2 whose K queue collects the
 * script events. The tests read that queue or the container's shadowColor, the field asserted to
 * hold the scroll offset. The Client and MouseHandler statics are reset after each test.
 */
package io.sentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import X1.N_2;
import app.map.region.WidgetCache;
import app.render.ParsedScript;
import app.render.Widget;
import engine.MouseHandler;
import game.MouseSnapshot;
import osrs.Client;

/** The widget walk's wheel handling: scroll scripts and scroll offsets of the widgets under the pointer. */
@RunWith(RobolectricTestRunner.class)
public class T1WidgetWalkTest {

	// A newer-format widget with listeners, 100 by 50 at the group's corner
	private static Widget listening() {
		Widget widget = new Widget();
		widget.hidden = true;
		widget.hasListener = true;
		widget.type = 3;
		widget.parentChildIndex = -1;
		widget.width = 100;
		widget.height = 50;
		return widget;
	}

	private static N_2 walk(Widget... group) {
		// (40, 20) lies inside the 100 by 50 widget at the group's corner, and 3 is the wheel
		// amount.
		return walk(40, 20, 3, group);
	}

	private static N_2 walk(int mouseX, int mouseY, int scroll, Widget... group) {
		WidgetCache manager = new WidgetCache(null, null, null, null, null);
		// The group holds the widgets in array order; the blocker test relies on the blocker
		// coming after the target.
		manager.widgets = new Widget[][] {group};
		manager.loaded = new boolean[] {true};
		manager.root = 0;
		MouseHandler.mouseX = mouseX;
		MouseHandler.mouseY = mouseY;
		T1 walker = new T1();
		walker.K = new MouseSnapshot();
		N_2 queues = new N_2();
		walker.E(manager, 765, 503, 1, scroll, queues);
		return queues;
	}

	@After
	public void reset() {
		// Clears the menu flag, the held button and the pointer position, so one test's input does
		// not reach the next.
		Client.menuOpen = false;
		MouseHandler.currentButton = 0;
		MouseHandler.mouseX = -1;
		MouseHandler.mouseY = -1;
	}

	@Test
	public void wheelReachesWidgetWhileMenuIsOpenUnlessAScrollBlockerCoversIt() {
		// The menu is open, so the walk adds no menu entries and only the wheel reaches widgets.
		Client.menuOpen = true;
		Widget target = listening();
		Object[] onScroll = {"scroll"};
		target.slotsN1 = onScroll;
		ParsedScript event = (ParsedScript) walk(target).K.takeFirst();
		// The event carries the very array set on the widget, not a copy, and names the target as
		// its widget.
		assertSame(onScroll, event.args);
		assertSame(target, event.def);

		Widget blocker = listening();
		blocker.blocksScroll = true;
		// The blocker has the same bounds as the target and comes after it, and with it present no
		// scroll event is queued at all.
		assertNull(walk(target, blocker).K.takeFirst());
	}

	@Test
	public void wheelScrollsAnOlderContainerInTheFieldsTheDecoderAndRendererUse() {
		// An older-format container 50 high whose content, as the decoder stores it, is 200 high.
		Widget container = listening();
		container.hidden = false;
		container.type = 0;
		container.textColor = 200;
		walk(container);
		// Three notches of 45 move the offset the renderer subtracts from the children.
		assertEquals(135, container.shadowColor);
	}

	/** A press on the track of a 40-high container, where track and thumb are both 8, leaves the scroll alone. */
	@Test
	public void pressOnTheTrackOfAFortyHighContainerLeavesTheScrollAlone() {
		Widget container = listening();
		container.hidden = false;
		container.type = 0;
		container.height = 40;
		container.textColor = 200;
		MouseHandler.currentButton = 1;
		// The bar is at x 100 to 115; y 20 is on the track between the two 16-pixel arrows.
		walk(105, 20, 0, container);
		// With button 1 held on the track and no wheel, the offset must stay at its initial 0.
		assertEquals(0, container.shadowColor);
	}
}
