/*
 * Builds a TextEditor whose TextLayout2 holds one CharCell per character. It tests filterText in
 * two modes, the line and word bounds around a position, and Widget.flushText copying caption and
 * hover text into the editor's layouts.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextEditorTest {

	private static TextEditor editorWith(String text) {
		TextEditor editor = new TextEditor();
		editor.text = new TextLayout2();
		// Glyphs are added straight to the list, so no filtering runs on the test text.
		for (int i = 0; i < text.length(); i++) {
			CharCell cell = new CharCell();
			cell.ch = text.charAt(i);
			editor.text.glyphs.add(cell);
		}
		return editor;
	}

	@Test
	public void quantityModeKeepsDigitsAndSuffixes() {
		TextEditor editor = editorWith("");
		editor.mode = 4;
		// Mode 4 keeps digits and the k and M suffixes but drops the space, x and !; mode 3 keeps
		// only the digits.
		assertEquals("12k5M", editor.filterText("12k x5M!"));
		editor.mode = 3;
		assertEquals("125", editor.filterText("12k x5M!"));
	}

	@Test
	public void lineAndWordBoundsEndExclusive() {
		TextEditor editor = editorWith("ab\ncd ef");
		// In "ab\ncd ef", position 4 is d. Its line runs from 3, just past the newline at 2, to
		// the end at 8, and its word stops at the space at 5. Position 1 lies on the first line,
		// which ends at the newline.
		assertEquals(new IntPair(3, 8), editor.lineAt(4));
		assertEquals(new IntPair(3, 5), editor.wordAt(4));
		assertEquals(new IntPair(0, 2), editor.lineAt(1));
	}

	/** A caption or hover text with an unclosed '<' keeps its text once, as written. */
	@Test
	public void flushTextKeepsUnclosedLessThanAsWritten() {
		TextEditor editor = editorWith("");
		editor.text.maxLines = 0;
		editor.layout = new TextLayout2();
		editor.layout.maxLines = 0;
		Widget widget = new Widget();
		widget.caption = "ab<cd";
		widget.hoverText = "x<y";
		widget.flushText(editor);
		assertEquals("ab<cd", editor.text.getText());
		assertEquals("x<y", editor.layout.getText());
	}
}
