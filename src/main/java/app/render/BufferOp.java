/*
 * Decodes one unsigned 16-bit operand per operation and applies it to a SymbolTable as one of
 * three edits, chosen by the opcode fixed at construction. handleFirst must run before
 * handleSecond, because handleSecond reads the value stored by handleFirst. Opcode 0 removes an
 * entry from the primary parallel arrays, opcode 1 moves the selection marker, and any other
 * opcode removes an entry from the secondary arrays.
 */
package app.render;

public final class BufferOp extends Handler2 {
   public final int opcode;
   public int value;

   public BufferOp(int sub) {
      this.opcode = sub;
   }

   @Override
   public final void handleFirst(PacketBuffer buf) {
      // Every branch reads the same unsigned short, so the operand is always in the range 0 to
      // 65535.
      switch (this.opcode) {
         case 0:
            this.value = buf.readUnsignedShort();
            break;
         case 1:
            this.value = buf.readUnsignedShort();
            break;
         default:
            this.value = buf.readUnsignedShort();
      }
   }

   @Override
   public final void handleSecond(SymbolTable b) {
      switch (this.opcode) {
         case 0: {
            int removed = this.value;
            // A removal index outside the current count aborts before anything is changed.
            if (removed < 0 || removed >= b.count) {
               throw new RuntimeException("");
            }

            int count = b.count - 1;
            b.count = count;
            // The cached sort order is dropped because the removal shifts every later index down
            // by one.
            b.sortedOrder = null;
            // When the last entry goes, the arrays are released and both marker indices are reset
            // to -1 instead of being compacted.
            if (count == 0) {
               b.longValues = null;
               b.stringValues = null;
               b.tags = null;
               b.ints = null;
               b.ints2 = null;
               b.bools = null;
               b.firstIndex = -1;
               b.lastIndex = -1;
            } else {
               byte[] tags = b.tags;
               int next = removed + 1;
               // Shifts the tail left by one over the removed slot; for example, with an old count
               // of 5 and removed 2, the new count is 4 and elements 3 to 4 move to 2 to 3.
               System.arraycopy(tags, next, tags, removed, count - removed);
               int[] keys = b.ints;
               System.arraycopy(keys, next, keys, removed, b.count - removed);
               int[] values = b.ints2;
               System.arraycopy(values, next, values, removed, b.count - removed);
               boolean[] flags = b.bools;
               System.arraycopy(flags, next, flags, removed, b.count - removed);
               long[] ids = b.longValues;
               // The long and string arrays are optional, so each one is shifted only when it
               // exists.
               if (ids != null) {
                  System.arraycopy(ids, next, ids, removed, b.count - removed);
               }

               String[] names = b.stringValues;
               if (names != null) {
                  System.arraycopy(names, next, names, removed, b.count - removed);
               }

               // Runs after every array has been compacted, so the indices are recomputed against
               // the shifted contents.
               b.updateIndices();
            }
            break;
         }
         case 1: {
            int selected = this.value;
            if (selected < 0 || selected >= b.count) {
               throw new RuntimeException("");
            }

            // Does nothing if the slot is already the first index or already carries tag 126.
            // Otherwise, the old first entry is retagged 125 and recorded as lastIndex, and the
            // new slot becomes firstIndex.
            if (b.firstIndex != selected && b.tags[selected] != 126) {
               b.tags[b.firstIndex] = 125;
               b.lastIndex = b.firstIndex;
               b.tags[selected] = 126;
               b.firstIndex = selected;
            }
            break;
         }
         default: {
            int removed = this.value;
            // This branch checks against count2 and edits only the secondary long and string
            // arrays, leaving the primary arrays untouched.
            if (removed < 0 || removed >= b.count2) {
               throw new RuntimeException("");
            }

            int count = b.count2 - 1;
            b.count2 = count;
            if (count == 0) {
               b.longValues2 = null;
               b.stringValues2 = null;
            } else {
               long[] extraIds = b.longValues2;
               if (extraIds != null) {
                  System.arraycopy(extraIds, removed + 1, extraIds, removed, count - removed);
               }

               String[] extraNames = b.stringValues2;
               if (extraNames != null) {
                  System.arraycopy(extraNames, removed + 1, extraNames, removed, b.count2 - removed);
               }
            }
         }
      }
   }
}
