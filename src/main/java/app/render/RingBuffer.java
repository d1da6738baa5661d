/*
 * Collects keyboard input from the CharFilter callbacks: acceptsValue records a key press,
 * acceptsCode a release and acceptsChar a typed character. Outside rawInputMode, presses and
 * characters go into a 128-slot ring of code/char pairs that nextEntry reads into keyCode and
 * keyChar, and the down, changed and released arrays hold per-key state. In rawInputMode the press
 * and release callbacks only append the code to intBuffer or charBuffer, and acceptsChar does
 * nothing. Every callback returns true.
 */
package app.render;

/**
 * Keyboard input state implementing the {@link CharFilter} interface. Maintains a fixed 128 entry ring
 * buffer of key events, per-key state arrays and buffers of pressed and released key codes.
 */
public final class RingBuffer implements CharFilter {
   public int rawCount;
   public int[] codeRing;
   public int[] charBuffer;
   public int intWriteIndex;
   public int listCount;
   public int intCount;
   public int[] listBuffer;
   public boolean[] changed;
   public int[] intBuffer;
   public int writeIndex;
   public char[] charRing;
   public int keyCode;
   public char keyChar;
   public boolean[] down;
   public int endIndex;
   public boolean[] released;
   public int[] rawBuffer;
   public int readIndex;

   public final boolean isFlagSet(int flag) {
      // Codes outside 0..111 read as not down instead of indexing the array.
      if(flag >= 0 && flag < 112) {
         return this.down[flag];
      } else {
         return false;
      }
   }

   public final int[] toArray() {
      // Returns a copy of the released codes gathered in listBuffer, listCount entries long.
      int[] result = new int[this.listCount];

      for(int i = 0; i < this.listCount; ++i) {
         result[i] = this.listBuffer[i];
      }

      return result;
   }

   public final boolean nextEntry() {
      // Reading stops at endIndex, not at the write position, and the index wraps with & 127, so
      // slot 127 is followed by 0.
      if(this.readIndex == this.endIndex) {
         return false;
      } else {
         this.keyCode = this.codeRing[this.readIndex];
         this.keyChar = this.charRing[this.readIndex];
         this.readIndex = this.readIndex + 1 & 127;
         return true;
      }
   }

   @Override
   public final boolean acceptsValue(int code) {
      int[] buffer = this.intBuffer;
      if(Game.rawInputMode) {
         if(this.intCount * 1509281207 < buffer.length) {
            int index = this.intCount * 1509281207;
            this.intCount = (index + 1) * -2081185785;
            buffer[index] = code;
         }
      } else {
         // An event is written only if advancing the write position would not reach readIndex. One
         // slot therefore always stays empty, and a full ring drops the event while the per-key
         // state below still updates.
         if((this.writeIndex * 2022334937 + 1 & 127) != this.readIndex) {
            this.codeRing[this.writeIndex * 2022334937] = code;
            // A char of 0 marks a key-press entry, while acceptsChar writes a code of -1, so the
            // two kinds of entry differ.
            this.charRing[this.writeIndex * 2022334937] = 0;
            this.writeIndex = (this.writeIndex * 2022334937 + 1 & 127) * -1702621591;
         }

         this.down[code] = true;
         this.changed[code] = true;
         this.released[code] = false;
         if(this.intCount * 1509281207 < 128) {
            buffer[(this.intCount = this.intCount - 2081185785) * 1509281207 - 1] = code;
         }

         // rawBuffer gathers pressed codes until it is full; later presses are not added.
         if(this.rawCount < this.rawBuffer.length) {
            buffer = this.rawBuffer;
            this.rawCount = this.rawCount + 1;
            buffer[this.rawCount - 1] = code;
         }
      }

      return true;
   }

   @Override
   public final boolean acceptsCode(int code) {
      int[] buffer = this.charBuffer;
      if(Game.rawInputMode) {
         if(this.intWriteIndex < buffer.length) {
            int index = this.intWriteIndex;
            this.intWriteIndex = index + 1;
            buffer[index] = code;
         }
      } else {
         this.down[code] = false;
         this.changed[code] = false;
         this.released[code] = true;
         if(this.intWriteIndex < 128) {
            buffer[(this.intWriteIndex = (this.intWriteIndex * -1096532327 - 1096532327) * -1398458967) - 1] = code;
         }

         // The release is added to listBuffer, which toArray copies, until that buffer is full.
         if(this.listCount < this.listBuffer.length) {
            buffer = this.listBuffer;
            this.listCount = this.listCount + 1;
            buffer[this.listCount - 1] = code;
         }
      }

      return true;
   }

   @Override
   public final boolean acceptsChar(char c) {
      if(!Game.rawInputMode) {
         if((this.writeIndex * 2022334937 + 1 & 127) != this.readIndex) {
            this.codeRing[this.writeIndex * 2022334937] = -1;
            this.charRing[this.writeIndex * 2022334937] = c;
            this.writeIndex = (this.writeIndex * 2022334937 + 1 & 127) * -1702621591;
         }

      }
      return true;
   }
}
