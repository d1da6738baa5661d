/*
 * Holds a text box's position, size, scroll offsets, selection and colors, set through setLayout.
 * drawText uses them to render a TextLayout2 with a Sprite font. It aligns the text, clips to the
 * box, fills selection backgrounds, draws the text in three ranges and then the caret.
 */
package app.render;

public final class TextLayout {
   public int scrollY;
   public int height;
   public int textColor;
   public boolean showCaret;
   public int highlightColor;
   public int scrollX;
   public int caretColor;
   public int width;
   public int selectStart;
   public int selectionColor;
   public int originY;
   public int originX;
   public int selectEnd;

   public final void drawText(TextLayout2 text, Sprite font) {
      int baseline = font.height;
      // The caret is 90% of the font height, capped at the box height: font height 20 gives 18,
      // but a box of height 15 gives 15.
      int caretHeight = Math.min(this.height, (int)((float)baseline * 0.9F));
      int alignX = 0;
      // Mode 0 aligns left, 1 centres and 2 aligns right. Any other value leaves alignX at 0, and
      // justifyMode works the same way vertically.
      switch(text.alignMode) {
      case 0:
         alignX = 0;
         break;
      case 1:
         alignX = this.width / 2;
         break;
      case 2:
         alignX = this.width;
      }

      int alignY = 0;
      switch(text.justifyMode) {
      case 0:
         alignY = 0;
         break;
      case 1:
         alignY = this.height / 2;
         break;
      case 2:
         alignY = this.height;
      }

      int textX = this.originX - this.scrollX + alignX;
      // The text is shifted down by the font height: originY 100, scroll 0, alignY 0 and height 12
      // give 112.
      int textY = this.originY - this.scrollY + alignY + baseline;
      // The last two arguments are the right and bottom edges: originX 10 and width 100 give 110.
      Rasterizer2D.setClip(this.originX, this.originY, this.width + this.originX, this.height + this.originY);
      int min = this.selectStart;
      int max = this.selectEnd;
      // A backward selection is swapped, so a start of 8 and an end of 3 become 3..8. The caret
      // still uses the unswapped selectEnd.
      if (min > max) {
         int tmp = max;
         max = min;
         min = tmp;
      }

      TextRange beforeRange = text.getSelection(0, min);
      TextRange selectedRange = text.getSelection(min, max);
      TextRange afterRange = text.getSelection(max, text.glyphs.size());
      TextRange caretRange = text.getSelection(0, this.selectEnd);

      if (!selectedRange.isEmpty()) {
         int lineHeight = font.ascent + font.descent;

         // Each selected glyph gets its own background rectangle, one advance wide and
         // ascent+descent tall, with its top one font height above the glyph's line position.
         for(int i = 0; i < selectedRange.end - selectedRange.start; ++i) {
            CharCell glyph;
            if (i >= 0 && i < selectedRange.end - selectedRange.start) {
               TextLayout2 source = (TextLayout2)selectedRange.source;
               int index = selectedRange.start + i;
               glyph = source.getGlyph(index);
            } else {
               glyph = null;
            }

            int x = glyph.x + textX;
            int width = font.advance(glyph.ch);
            Rasterizer2D.fillRect(x, glyph.y + textY - baseline, width, lineHeight, this.selectionColor);
         }
      }

      // Text outside the selection uses textColor and text inside uses highlightColor, each drawn
      // over the backgrounds filled above.
      if (!beforeRange.isEmpty()) {
         font.drawRange(beforeRange, textX, textY, this.textColor, this.caretColor);
      }

      if (!selectedRange.isEmpty()) {
         font.drawRange(selectedRange, textX, textY, this.highlightColor, this.caretColor);
      }

      if (!afterRange.isEmpty()) {
         font.drawRange(afterRange, textX, textY, this.textColor, this.caretColor);
      }

      if (this.showCaret) {
         IntPair caret = caretRange.measureCursor();
         int x = caret.first + textX;
         int y = caret.second + textY;
         int top = y - caretHeight;
         Rasterizer2D.drawLine(x, y, x, top, this.textColor);
         // A caretColor of -1 skips the second line. Otherwise a second line is drawn one pixel
         // down and to the right.
         if (this.caretColor != -1) {
            Rasterizer2D.drawLine(x + 1, y + 1, x + 1, top + 1, this.caretColor);
         }
      }

   }

   /**
    * Note the argument order: selectEnd comes before selectStart.
    */
   public final void setLayout(int originX, int originY, int width, int height, int scrollX, int scrollY, int selectEnd, int selectStart, boolean caret) {
      this.originX = originX;
      this.originY = originY;
      this.width = width;
      this.height = height;
      this.scrollX = scrollX;
      this.scrollY = scrollY;
      this.selectEnd = selectEnd;
      this.selectStart = selectStart;
      this.showCaret = caret;
   }
}
