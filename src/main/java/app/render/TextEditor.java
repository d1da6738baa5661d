/*
 * Holds the editing state of a text field laid out as glyphs: the selection as an anchor
 * (selectEnd) and a caret, a character filter, length and line limits, and a scroll offset.
 * setText and typeChar change the text, then call setSelection to clamp the ends and scroll to the
 * caret, then trimLines to enforce the limits, and finally fireCaretMove. Until ready is set,
 * setSelection and clampScroll only store the values they are given, and trimLines does nothing.
 */
package app.render;

import app.profileinstaller.Wrapper;
import java.util.ArrayList;

public final class TextEditor
{
    /**
     * Filter used by isAcceptedChar: 1 allows ASCII letters and digits, 2 letters, 3 digits, and 4
     * digits plus k, m and b in either case. Any other value accepts every character.
     */
    public int mode;
    /**
     * setFocused grants focus only when this is set.
     */
    public boolean editable;
    /** Set when holding on the field selects text; on unless a field turns it off. */
    public boolean selectable = true;
    /**
     * Glyph count cap applied by trimLines.
     */
    public int maxLength;
    public boolean focused;
    /**
     * The moving end of the selection; selectEnd is the fixed end, and equal values mean nothing
     * is selected.
     */
    public int caret;
    public int selectEnd;
    public TextLayout2 text;
    public DispatchTask onCaretMove;

    public TextLayout2 layout;
    /** The text shown while the field is empty and unfocused. */
    public TextLayout2 placeholder;

    public int scrollX;
    public int scrollY;
    public DispatchTask onScroll;
    public int padX;
    public int padY;
    /**
     * When false, setSelection and clampScroll store values unclamped, and trimLines does nothing.
     */
    public boolean ready;
    public int viewWidth;
    public int viewHeight;
    /**
     * Reset to 0 whenever the caret moves, so the caret shows at once; isCaretVisible shows it for
     * the first 30 of every 60 ticks.
     */
    public int blinkTick;
    /** Ticks left in which a click on the same spot selects a word or line; 0 when none. */
    public int clickCooldown;
    /** What dragging extends the selection by: 0 characters, 1 words, 2 lines. */
    public int selectMode;
    
    public int lastX;
    public int lastY;

    /**
     * Passed to insertText by typeChar.
     */
    public int insertLimit;
    /** Line limit of the field; with 0 (none) Enter always breaks the line, otherwise it submits unless shift is held in a multi-line layout. */
    public int limit;

    /**
     * Merges two spans, each given as start then end, into one selection covering both. Dragging
     * back from word (5, 9) to word (0, 3) anchors at 9 with the caret at 0.
     */
    public final void selectRange(final IntPair from, final IntPair to)
    {
        if (to.first < from.first)
        {
            this.setSelection(from.second, to.first);

        }
        else
        {
            this.setSelection(from.first, to.second);

        }
    }

    public final void updateHighlight(final Wrapper wrapper)
    {
        // Leaves wrapper.target as it was when nothing is selected or the selection holds only
        // empty text.
        final TextRange range = this.text.getSelection(this.selectEnd, this.caret);

        if (!range.isEmpty() && !range.getText().isEmpty())
        {
            wrapper.target = range.getText();
        }
    }

    // Cuts the text down to the length and line limits and clamps the selection to what is left.
    public final boolean trimLines()
    {
        final TextLayout2 text = this.text;

        if (!this.ready)
        {
            return false;
        }

        final ArrayList glyphs = text.glyphs;
        boolean trimmed = false;

        // Length cap: glyphs from maxLength onward are deleted, so 12 glyphs with maxLength 10
        // lose the last 2.
        if (glyphs.size() > this.maxLength)
        {
            text.deleteRange(this.maxLength, glyphs.size());
            trimmed = true;
        }

        // Line cap: getTotalWidth divided by the font height counts the lines, and text from the
        // glyph before the line at maxLines * lineHeight onward is deleted.
        if (text.getTotalWidth() / text.font.height > text.maxLines)
        {
            text.deleteRange(text.getLineAt(0, text.maxLines * text.lineHeight) - 1, glyphs.size());
            trimmed = true;
        }

        // Positions past the new end are pulled back to it, so a caret at 12 becomes 10.
        if (trimmed)
        {
            final int size = glyphs.size();
            final int caret = this.caret > size ? size : this.caret;
            this.setSelection(this.selectEnd > size ? size : this.selectEnd, caret);
        }

        return trimmed;
    }

    public final void setCaret(final int position, final boolean extend)
    {
        if (extend)
        {
            this.setSelection(this.selectEnd, position);

        }
        else
        {
            this.setSelection(position, position);
        }
    }

    /**
     * Drops rejected characters and keeps the order of the rest; in mode 3, a1b2 becomes 12.
     */
    public final String filterText(final String value)
    {
        final StringBuilder builder = new StringBuilder(value.length());

        for (int i = 0; i < value.length(); ++i)
        {
            final char character = value.charAt(i);

            if (this.isAcceptedChar(character))
            {
                builder.append(character);
            }
        }

        return builder.toString();
    }

    /**
     * Returns the line around index as start and end, with the end exclusive and the newline left
     * out.
     */
    public final IntPair lineAt(final int index)
    {
        int start;

        for (start = index; start > 0 && this.text.getGlyph(start - 1).ch != '\n'; --start)
        {
            ;
        }

        if (start < 0)
        {
            start = 0;
        }

        int end;

        for (end = index; end < this.text.glyphs.size() && this.text.getGlyph(end).ch != '\n'; ++end)
        {
            ;
        }

        return new IntPair(start, end);
    }

    public final TextLayout2 getLayout()
    {
        return this.layout;
    }

    /**
     * Returns the word around index, end exclusive, bounded by a space, tab or newline on either
     * side.
     */
    public final IntPair wordAt(final int index)
    {
        int start;

        for (start = index; start > 0; --start)
        {
            final char previous = this.text.getGlyph(start - 1).ch;

            if (previous == ' ' || previous == '\n' || previous == '\t')
            {
                break;
            }
        }

        if (start < 0)
        {
            start = 0;
        }

        int end;

        for (end = index; end < this.text.glyphs.size(); ++end)
        {
            final char current = this.text.getGlyph(end).ch;

            if (current == ' ' || current == '\n' || current == '\t')
            {
                break;
            }
        }

        return new IntPair(start, end);
    }

    public final boolean isAcceptedChar(final int character)
    {
        final char value = (char)character;

        switch (this.mode)
        {
            case 1:
                return StringUtil.isAsciiAlphanumeric(value);

            case 2:
                return value >= 'A' && value <= 'Z' || value >= 'a' && value <= 'z';

            case 3:
                return value >= '0' && value <= '9';

            case 4:
                return value >= '0' && value <= '9' || value == 'k' || value == 'K' || value == 'm' || value == 'M' || value == 'b' || value == 'B';

            default:
                return true;
        }
    }

    public final void fireCaretMove()
    {
        if (this.onCaretMove != null)
        {
            this.onCaretMove.dispatch();
        }
    }

    public final boolean deleteSelection()
    {
        // Deletes the selected range, and the position that deleteRange returns becomes the
        // collapsed caret. Returns false when nothing is selected.
        if (this.selectEnd != this.caret)
        {
            final int position = this.text.deleteRange(this.selectEnd, this.caret);
            this.fireCaretMove();
            this.setSelection(position, position);
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean setFocused(final boolean focus)
    {
        // A field that is not editable can never be focused. Losing focus collapses the selection
        // onto the caret. Returns whether focus changed.
        final boolean nowFocused = focus && this.editable;
        final boolean changed = this.focused != nowFocused;
        this.focused = nowFocused;

        if (!this.focused)
        {
            final int caret = this.caret;
            this.setSelection(caret, caret);
        }

        return changed;
    }

    public final boolean clampScroll(final int x, final int y)
    {
        final TextLayout2 text = this.text;

        // Before the layout is ready, the offsets are stored unclamped.
        if (!this.ready)
        {
            this.scrollX = x;
            this.scrollY = y;
            return false;
        }
        else
        {
            final int oldX = this.scrollX;
            final int oldY = this.scrollY;
            final ArrayList glyphs = text.glyphs;
            int contentWidth;

            // For a single line, the content width is the right edge of the last glyph.
            if (!glyphs.isEmpty() && text.getTotalWidth() / text.font.height == 1)
            {
                if (glyphs.isEmpty())
                {
                    contentWidth = 0;
                }
                else
                {
                    final CharCell last = (CharCell)glyphs.get(glyphs.size() - 1);
                    contentWidth = last.x + text.getGlyphWidth((CharCell)text.glyphs.get(text.glyphs.size() - 1));
                }
            }
            else
            {
                // For several lines, walking backwards, the first glyph met on each row is taken
                // as that row's last, and the widest right edge wins.
                contentWidth = 0;
                int lastRow = -1;

                for (int i = glyphs.size() - 1; i >= 0; --i)
                {
                    final CharCell cell = (CharCell)glyphs.get(i);

                    if (cell.y != lastRow)
                    {
                        contentWidth = Math.max(text.getGlyphWidth(cell) + cell.x, contentWidth);
                        lastRow = cell.y;
                    }
                }
            }

            // The scroll limits leave a slack of 2 across and 1 down. Content 150 wide in a view
            // 100 wide gives maxX 52, so x = 80 becomes 52.
            final int maxX = Math.max(0, contentWidth - this.viewWidth + 2);
            final int maxY = Math.max(0, text.getTotalWidth() - this.viewHeight + 1);
            this.scrollX = Math.max(0, Math.min(maxX, x));
            this.scrollY = Math.max(0, Math.min(maxY, y));
            return this.scrollX != oldX || this.scrollY != oldY;
        }
    }

    /**
     * Clamps both ends to the glyph count, and when the caret moved, moves it and scrolls to it.
     * Fires onScroll on any change and returns whether either end changed.
     */
    public final boolean setSelection(int selectEnd, int caret)
    {
        final TextLayout2 text = this.text;

        if (!this.ready)
        {
            this.selectEnd = selectEnd;
            this.caret = caret;
            return false;
        }
        else
        {
            final ArrayList glyphs = text.glyphs;

            if (selectEnd > glyphs.size())
            {
                selectEnd = glyphs.size();
            }

            if (caret > glyphs.size())
            {
                caret = glyphs.size();
            }

            final boolean changed = this.selectEnd != selectEnd || this.caret != caret;
            this.selectEnd = selectEnd;

            if (this.caret != caret)
            {
                this.caret = caret;
                this.blinkTick = 0;

                // Scroll so that the caret, with some margin, stays inside the view.
                final IntPair cursor = text.getSelection(0, caret).measureCursor();
                // Margins are 10 on either side of the caret and 3 above and below its line. A
                // margin left of the view scrolls left to it, and one past the right edge scrolls
                // so that it ends flush. A view 100 wide at scroll 0 with the caret at 120 scrolls
                // to 130 - 100 = 30.
                int left = cursor.first - 10;
                final int right = cursor.first + 10;
                int top = cursor.second - 3;
                final int bottom = cursor.second + 3 + text.lineHeight;
                final int viewRight = this.viewWidth + this.scrollX;
                final int viewBottom = this.viewHeight + this.scrollY;

                if (left >= this.scrollX)
                {
                    if (right > viewRight)
                    {
                        left = right - this.viewWidth;
                    }
                    else
                    {
                        left = this.scrollX;
                    }
                }

                if (top >= this.scrollY)
                {
                    if (bottom > viewBottom)
                    {
                        top = bottom - this.viewHeight;
                    }
                    else
                    {
                        top = this.scrollY;
                    }
                }

                this.clampScroll(left, top);
            }

            if (changed && this.onScroll != null)
            {
                this.onScroll.dispatch();
            }

            return changed;
        }
    }

    public final boolean setText(final String value)
    {
        final TextLayout2 text = this.text;

        // The comparison happens before filtering, so input that filters to the current text still
        // rebuilds the glyphs.
        if (!text.getText().equals(value))
        {
            final String filtered = this.filterText(value);
            final ArrayList glyphs = text.glyphs;
            glyphs.clear();
            text.insertText(filtered, glyphs.size(), 0);
            // The old positions may lie past the end of the new text; these calls clamp them
            // before the limits are applied.
            this.setSelection(this.selectEnd, this.caret);
            this.clampScroll(this.scrollX, this.scrollY);
            this.trimLines();
            this.fireCaretMove();
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean isCaretVisible()
    {
        return this.focused && this.blinkTick % 60 < 30;
    }

    public final void typeChar(final int character)
    {
        // Rejected characters change nothing, not even the selection.
        if (this.isAcceptedChar(character))
        {
            this.deleteSelection();
            final TextLayout2 text = this.text;
            final int caret = this.caret;
            final int limit = this.insertLimit;
            // The id of the returned glyph is taken as the caret position after the insert.
            final int position = text.insertText(Character.toString((char)character), caret, limit).id;
            this.setSelection(position, position);
            this.trimLines();
            this.fireCaretMove();
        }
    }
}
