/*
 * Routes typed characters and key values to the text editor of one target widget, and switches
 * which widget holds that focus. attach and detach set target, toggle the editor's focus and queue
 * a ParsedScript built from the holder's slots2 when focus really changes. acceptsValue tracks
 * shiftDown and ctrlDown from values 81 and 82, which acceptsCode clears again, and uses them to
 * choose between caret moves, selection changes, scrolling and deletion. Per-widget mode tables
 * decide, for each char or value, whether it acts on the editor, makes the method return true, or
 * both.
 */
package app.render;

import app.profileinstaller.Wrapper;
import osrs.Client;

public final class EditKeyListener implements CharFilter {

	/**
	 * Widget whose editor receives input; while it is null, acceptsChar and acceptsValue do
	 * nothing and return false.
	 */
	public Widget target;

	/**
	 * Set by value 82 in acceptsValue when its mode is 2 or 3, cleared by code 82 in acceptsCode;
	 * it stays set across calls, so later values see it.
	 */
	public boolean ctrlDown;

	/**
	 * Set by value 81 in acceptsValue and cleared by code 81 in acceptsCode; it is passed as the
	 * second argument of most setCaret calls.
	 */
	public boolean shiftDown;

	/**
	 * Mode 2 types the char, mode 1 only returns true, and mode 3 does both: a char with mode 3 is
	 * typed into the editor and then true is returned. A non-printable char, no target, or an
	 * editor that is absent or not ready gives false.
	 */
	@Override
	public final boolean acceptsChar(char c) {
		if (target != null && Camera.isPrintable(c)) {
			TextEditor editor = target.getEditor();
			if (editor != null && editor.ready) {
				KeyModeTable keyTable = target.getMaterialInfo();
				if (keyTable != null) {
					int[] charModes = keyTable.charModes;

					// isValidKeyChar is tested before charModes is indexed by the char, in both
					// checks.
					if (KeyModeTable.isValidKeyChar(c) && (charModes[c] == 2 || charModes[c] == 3)) {
						editor.typeChar(c);
					}

					if (KeyModeTable.isValidKeyChar(c) && (charModes[c] == 1 || charModes[c] == 3)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only clears the flag for code 81 or 82 and returns false for every code.
	 */
	@Override
	public final boolean acceptsCode(int code) {
		switch (code) {
			case 81:
				shiftDown = false;
				break;
			case 82:
				ctrlDown = false;
				break;
		}
		return false;
	}

	/**
	 * Same mode scheme as acceptsChar but over keyModes: modes 2 and 3 act, modes 1 and 3 return
	 * true. Values 81 and 82 set the flags even with no editor, while all other values need the
	 * target's editor to be present and ready.
	 */
	@Override
	public final boolean acceptsValue(int value) {
		if (target != null) {
			KeyModeTable keyTable = target.getMaterialInfo();
			if (keyTable != null) {
				int[] keyModes = keyTable.keyModes;

				if (KeyModeTable.isValidKeyCode(value) && (keyModes[value] == 2 || keyModes[value] == 3)) {
					switch (value) {
						case 81:
							shiftDown = true;
							break;
						case 82:
							ctrlDown = true;
							break;
						default:
							if (target != null) {
								TextEditor textField = target.getEditor();
								if (textField != null) {
									TextLayout2 metrics = textField.text;
									if (textField.ready) {
										switch (value) {
											case 97:
												if (ctrlDown) {
													boolean shift = shiftDown;
													if (textField.caret < metrics.glyphs.size()) {
														textField.setCaret(textField.wordAt(textField.caret + 1).second, shift);
													}
												} else {
													boolean shift = shiftDown;
													int sel = textField.caret;
													// With no selection, or with shiftDown set, the
													// caret steps one glyph forward unless it is already
													// past the last glyph. Otherwise it lands on the
													// larger of selectEnd and caret: caret 5, selectEnd
													// 2 and no shift give 5, not 6.
													if (textField.selectEnd == sel || shift) {
														sel = textField.caret;
														if (sel < metrics.glyphs.size()) {
															textField.setCaret(sel + 1, shift);
														}
													} else {
														textField.setCaret(Math.max(textField.selectEnd, textField.caret), shift);
													}
												}
												break;
											case 96:
												if (ctrlDown) {
													boolean shift = shiftDown;
													if (textField.caret > 0) {
														textField.setCaret(textField.wordAt(textField.caret - 1).first, shift);
													}
												} else {
													boolean shift = shiftDown;
													int sel = textField.caret;
													// Mirror of the forward case: the caret steps back
													// one glyph while above 0, or lands on the smaller
													// end; caret 5, selectEnd 2 and no shift give 2.
													if (textField.selectEnd == sel || shift) {
														sel = textField.caret;
														if (sel > 0) {
															textField.setCaret(sel - 1, shift);
														}
													} else {
														textField.setCaret(Math.min(textField.selectEnd, textField.caret), shift);
													}
												}
												break;
											case 84:
												// Enter inserts a line break when the field allows it, otherwise submits
												if (textField.limit == 0) {
													textField.typeChar('\n');
												} else if (shiftDown && metrics.maxLines > 1) {
													textField.typeChar('\n');
												} else {
													// The script built with slots4 as args is queued
													// first, then detach may queue a second one from
													// slots2 if the editor is focused.
													Widget widget = target;
													ResourceHolder holder = widget.skin;
													ScriptBuilder builder = ParsedScript.builderWithScript(widget);
													builder.args = holder.slots4;
													ParsedScript sfile = new ParsedScript(builder);
													((NodeList) Client.scriptRunner.pending).addLast(sfile);
													detach();
												}
												break;
											case 98:
												if (ctrlDown) {
													// Scrolls up by one lineHeight, never below 0:
													// scrollY 10 with lineHeight 16 becomes 0.
													textField.scrollY = Math.max(0, textField.scrollY - metrics.lineHeight);
												} else {
													boolean clearSel = shiftDown;
													if (textField.caret > 0) {
														textField.setCaret(metrics.getVerticalMove(textField.caret, -1), clearSel);
													}
												}
												break;
											case 101:
												if (ctrlDown) {
													// deleteSelection runs first. Only when it returns
													// false and the caret is before the glyph count is
													// the span from the caret to wordAt(caret).second
													// removed. deleteRange returns the caret to use, and
													// setSelection collapses the selection there.
													if (!textField.deleteSelection() && textField.caret < metrics.glyphs.size()) {
														IntPair word = textField.wordAt(textField.caret);
														int newCaret = metrics.deleteRange(textField.caret, word.second);
														textField.fireCaretMove();
														textField.setSelection(newCaret, newCaret);
													}
												} else if (!textField.deleteSelection() && textField.caret < metrics.glyphs.size()) {
													int caret = textField.caret;
													int newCaret = metrics.deleteRange(caret, caret + 1);
													textField.fireCaretMove();
													textField.setSelection(newCaret, newCaret);
												}
												break;
											case 103:
												if (ctrlDown) {
													boolean clearSel = shiftDown;
													textField.setCaret(metrics.glyphs.size(), clearSel);
												} else {
													boolean clearSel = shiftDown;
													IntPair line = textField.lineAt(textField.caret);
													textField.setCaret(line.second, clearSel);
												}
												break;
											case 102:
												if (ctrlDown) {
													textField.setCaret(0, shiftDown);
												} else {
													boolean clearSel = shiftDown;
													IntPair line = textField.lineAt(textField.caret);
													textField.setCaret(line.first, clearSel);
												}
												break;
											case 65:
												if (ctrlDown) {
													Wrapper wrapper = Client.host.wrapper;
													// Acts only when the selection is non-empty:
													// updateHighlight runs with the host wrapper, then
													// the selection is deleted.
													if (textField.selectEnd != textField.caret) {
														textField.updateHighlight(wrapper);
														textField.deleteSelection();
													}
												}
												break;
											case 66:
												if (ctrlDown) {
													textField.updateHighlight(Client.host.wrapper);
												}
												break;
											case 67:
												if (ctrlDown && Client.host.wrapper.content != null) {
													throw new RuntimeException("Stub!");
												}
												break;
											case 48:
												if (ctrlDown) {
													// Selection spans 0 to the glyph count, which covers
													// every glyph.
													textField.setSelection(0, metrics.glyphs.size());
												}
												break;
											case 105:
												if (ctrlDown) {
													// Takes the first value of measureCursor over glyphs
													// 0 to the caret, and passes it to getLineAt
													// together with the view's bottom edge, scrollY +
													// viewHeight.
													int caret = metrics.getSelection(0, textField.caret).measureCursor().first;
													boolean clearSel = shiftDown;
													textField.setCaret(metrics.getLineAt(caret,
															textField.scrollY + textField.viewHeight), clearSel);
												} else {
													boolean clearSel = shiftDown;
													if (textField.caret < metrics.glyphs.size()) {
														// Moves by as many whole lines as fit in viewHeight:
														// viewHeight 100 and lineHeight 16 give 6 lines.
														int lines = textField.viewHeight / metrics.lineHeight;
														textField.setCaret(metrics.getVerticalMove(textField.caret, lines), clearSel);
													}
												}
												break;
											case 104:
												if (ctrlDown) {
													int caretx = metrics.getSelection(0, textField.caret).measureCursor().first;
													boolean clearSel = shiftDown;
													textField.setCaret(metrics.getLineAt(caretx, textField.scrollY), clearSel);
												} else {
													boolean clearSel = shiftDown;
													if (textField.caret > 0) {
														textField.setCaret(metrics.getVerticalMove(textField.caret, -(textField.viewHeight / metrics.lineHeight)), clearSel);
													}
												}
												break;
											case 99:
												if (ctrlDown) {
													// Scrolls down one lineHeight but no further than
													// max(0, getTotalWidth() - viewHeight): total 200,
													// view 100, scrollY 90 and lineHeight 16 give 100,
													// not 106.
													textField.scrollY = Math.min(
															Math.max(0, metrics.getTotalWidth() - textField.viewHeight),
															textField.scrollY + metrics.lineHeight);
												} else {
													boolean clearSel = shiftDown;
													if (textField.caret < metrics.glyphs.size()) {
														textField.setCaret(metrics.getVerticalMove(textField.caret, 1), clearSel);
													}
												}
												break;
											case 85:
												// Backspace removes the selection, else the previous word (ctrl) or character
												if (ctrlDown) {
													if (!textField.deleteSelection()) {
														int caret = textField.caret;
														if (caret > 0) {
															// Removes from wordAt(caret - 1).first up to the
															// caret, then collapses the selection at the
															// returned position.
															int newCaret = metrics.deleteRange(textField.wordAt(caret - 1).first, textField.caret);
															textField.fireCaretMove();
															textField.setSelection(newCaret, newCaret);
														}
													}
												} else if (!textField.deleteSelection()) {
													int caret = textField.caret;
													if (caret > 0) {
														int newCaret = metrics.deleteRange(caret - 1, caret);
														textField.fireCaretMove();
														textField.setSelection(newCaret, newCaret);
													}
												}
												break;
											case 13:
												// Value 13 only detaches, which can still queue the
												// slots2 script.
												detach();
												break;
										}
									}
								}
							}
							break;
					}
				}

				if (KeyModeTable.isValidKeyCode(value) && (keyModes[value] == 1 || keyModes[value] == 3)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * target is cleared before the holder check, so a widget without a skin still loses the
	 * target, and a second call returns at once. The slots2 script is queued only if the editor
	 * was focused, and setFocused(false) runs whenever the holder exists.
	 */
	public final void detach() {
		if (target == null) {
			return;
		}

		Widget less = target;
		ResourceHolder holder = less.skin;

		target = null;
		if (holder == null) {
			return;
		}

		TextEditor textField = holder.root;
		if (textField.focused && holder.slots2 != null) {
			ScriptBuilder builder = ParsedScript.builderWithScript(less);
			builder.args = holder.slots2;
			ParsedScript sfile = new ParsedScript(builder);
			((NodeList) Client.scriptRunner.pending).addLast(sfile);
		}

		textField.setFocused(false);
	}

	/**
	 * A null widget only detaches. A different widget detaches the old one first, so its slots2
	 * script is queued before the new one's. Attaching the same widget again keeps target and
	 * queues slots2 only if its editor is not already focused; target is set even when the holder
	 * is null.
	 */
	public final void attach(Widget widget) {
		if (widget == null) {
			detach();
			return;
		}

		if (target != widget) {
			detach();
			target = widget;
		}

		ResourceHolder holder = widget.skin;
		if (holder == null) {
			return;
		}

		TextEditor textField = holder.root;
		if (!textField.focused && holder.slots2 != null) {
			ScriptBuilder builder = ParsedScript.builderWithScript(widget);
			builder.args = holder.slots2;
			ParsedScript sfile = new ParsedScript(builder);
			((NodeList) Client.scriptRunner.pending).addLast(sfile);
		}

		textField.setFocused(true);
	}
}
