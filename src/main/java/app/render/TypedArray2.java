/*
 * Holds a typed array of ints, longs or strings, with the backing array chosen by VarType. size
 * counts used slots and capacity counts allocated ones. Growable instances expand by half their
 * capacity, up to 5000. setSize clears slots that fall out of use and fills newly used ones with
 * defaultValue. wrap views an existing int array without copying and cannot grow.
 */
package app.render;

import java.util.Arrays;

public final class TypedArray2
{
   public final VarType type;
   public Object defaultValue;
   public int ints[];
   public long longs[];
   public Object objects[];
   public int size;
   public int capacity;
   public final boolean growable;

   /**
    * Allocates no backing array; a caller must assign one, as wrap does.
    */
   public TypedArray2(VarType type, boolean growable)
   {
      this.type = type;
      this.growable = growable;
   }

   public TypedArray2(VarType type, Object defaultValue, int size, int capacity)
   {
      growable = true;
      this.type = type;
      this.capacity = capacity;
      this.defaultValue = defaultValue;

      if (VarType.INT == type) {
         ints = new int[capacity];
      }
      else if (VarType.LONG == type) {
         longs = new long[capacity];
      }
      else if (VarType.STRING == type) {
         objects = new String[capacity];
      }

      // Starting from size 0, this fills slots 0 to size-1 with the default.
      setSize(size);
   }

   public static TypedArray2 wrap(int ints[])
   {
      final TypedArray2 arr = new TypedArray2(VarType.INT, false);
      arr.ints = ints;
      arr.size = ints.length;
      arr.capacity = ints.length;
      return arr;
   }

   public final void ensureCapacity(int capacity)
   {
      if (!growable) throw new RuntimeException();
      if (capacity < 0 || capacity > 5000) throw new RuntimeException();

      if (capacity > this.capacity)
      {
         // Grows to at least 1.5 times the current capacity, capped at 5000: capacity 100 asked
         // for 120 becomes 150, and 4000 asked for 4100 becomes 5000.
         capacity = Math.max(capacity, Math.min((this.capacity >> 1) + this.capacity, 5000));

         if (this.capacity != capacity)
         {
            this.capacity = capacity;

            if (VarType.INT == type) {
               ints = Arrays.copyOf(ints, capacity);
            }
            else if (VarType.LONG == type) {
               longs = Arrays.copyOf(longs, capacity);
            }
            else if (VarType.STRING == type) {
               objects = Arrays.copyOf(objects, capacity);
            }
         }
      }
   }

   /**
    * n must not exceed the backing array's length, or Arrays.fill throws once a fill is reached.
    */
   public final void setSize(final int n)
   {
      final int old = size;
      size = n;

      // Shrinking zeroes the dropped tail, so a later grow with a zero or null default can skip
      // filling.
      if (n < old)
      {
         if (VarType.INT == type) {
            Arrays.fill(ints, n, old, 0);
         }
         else if (VarType.LONG == type) {
            Arrays.fill(longs, n, old, 0L);
         }
         else {
            Arrays.fill(objects, n, old, null);
         }
      }
      else if (n > old)
      {
         Object value = defaultValue;

         if (VarType.INT == type)
         {
            // The cast unboxes, so defaultValue must be a non-null Integer whenever an INT array
            // grows.
            final int i = (Integer)value;

            if (i != 0) {
               Arrays.fill(ints, old, n, i);
            }
         }
         else if (VarType.LONG == type)
         {
            final long l = (Long) value;

            if (l != 0L) {
               Arrays.fill(longs, old, n, l);
            }
         }
         else
         {
            if (value != null) {
               Arrays.fill(objects, old, n, value);
            }
         }
      }
   }
}
