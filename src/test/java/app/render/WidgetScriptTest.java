/*
 * Builds text field widgets whose skin holds an editable TextEditor and script argument arrays.
 * The tests check what EditKeyListener.attach and detach and DispatchTask.dispatch queue on
 * Client.eventQueues.K and Client.scriptRunner.pending. They also check what updateHighlight puts
 * in Client.host.wrapper. These queues are static, so drain empties pending after each test.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import osrs.Client;

/** Widget scripts that text fields and dispatch tasks queue for the widget event loop. */
public class WidgetScriptTest {

	private static Widget textField(Object[] focusScript) {
		Widget widget = new Widget();
		widget.skin = new ResourceHolder();
		widget.skin.root = new TextEditor();
		widget.skin.root.editable = true;
		// slots2 holds the focus script's arguments, which the tests compare by identity.
		widget.skin.slots2 = focusScript;
		return widget;
	}

	@After
	public void drain() {
		Client.scriptRunner.pending.clear();
	}

	@Test
	public void focusScriptIsQueuedOnlyWhenFocusChanges() {
		Object[] focus = {"focus"};
		Widget widget = textField(focus);
		EditKeyListener listener = new EditKeyListener();
		listener.attach(widget);
		// The second attach to the same widget is no focus change and queues nothing more.
		listener.attach(widget);
		ParsedScript script = (ParsedScript) Client.eventQueues.K.takeFirst();
		assertSame(focus, script.args);
		assertNull(Client.eventQueues.K.takeNext());
		listener.detach();
		// After detach, pending holds two entries and the listener has no target.
		assertEquals(2, Client.scriptRunner.pending.size());
		assertNull(listener.target);
	}

	@Test
	public void dispatchQueuesTheScriptOfItsKind() {
		Widget widget = textField(null);
		widget.skin.slots1 = new Object[] {"caret"};
		widget.skin.slots3 = null;
		// With slots3 null, kind 1 queues nothing; kind 0 then queues a script whose args are
		// slots1.
		new DispatchTask(widget, 1).dispatch();
		assertNull(Client.scriptRunner.pending.takeFirst());
		new DispatchTask(widget, 0).dispatch();
		assertSame(widget.skin.slots1, ((ParsedScript) Client.scriptRunner.pending.takeFirst()).args);
	}

	@Test
	public void copyKeepsTheSelectedText() {
		TextEditor editor = new TextEditor();
		editor.text = new TextLayout2();
		for (char c : "hello world".toCharArray()) {
			CharCell cell = new CharCell();
			cell.ch = c;
			editor.text.glyphs.add(cell);
		}
		// A selection from 6 to the caret at 11 covers "world" in "hello world".
		editor.selectEnd = 6;
		editor.caret = 11;
		editor.updateHighlight(Client.host.wrapper);
		assertEquals("world", Client.host.wrapper.target);
	}
}
