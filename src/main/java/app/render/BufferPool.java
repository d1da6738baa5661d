/*
 * Recycles byte arrays of a few fixed lengths so callers can reuse them instead of allocating new
 * ones. Four built-in tiers, of lengths 100, 5000, 10000 and 30000, each keep a stack of free
 * buffers and a count of how many are on it. Game can supply extra tiers through parallel arrays
 * of sizes, counts and stacks. obtain pops a buffer from a matching tier or allocates one, release
 * pushes a buffer back onto the tier whose length matches exactly, and both hold the shared lock
 * for the whole operation.
 */
package app.render;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BufferPool {

   public static final byte[][] pool10000;

   public static final byte[][] pool30000;

   public static final ArrayList sizeList;

   static {
      // The static block assigns finals that are declared below it. Each capacity equals its array
      // length, so a count equal to its capacity means that stack is full.
      pool10000 = new byte[100][];
      pool30000 = new byte[50][];
      // sizeList receives the four tier lengths in ascending order.
      sizeList = new ArrayList();
      lock = new Object();
      pool100Count = 0;
      pool5000Count = 0;
      pool10000Count = 0;
      pool30000Count = 0;
      pool100Capacity = 1000;
      pool5000Capacity = 250;
      pool10000Capacity = 100;
      pool30000Capacity = 50;
      pool100 = new byte[1000][];
      pool5000 = new byte[250][];
      new HashMap();
      sizeList.clear();
      sizeList.add(Integer.valueOf(100));
      sizeList.add(Integer.valueOf(5000));
      sizeList.add(Integer.valueOf(10000));
      sizeList.add(Integer.valueOf(30000));
   }

   /**
    * Guards every count and every stack slot across obtain and release.
    */
   public static final Object lock;

   /**
    * Each count is both the number of free buffers and the index of the next free slot in its
    * stack.
    */
   public static int pool100Count;

   public static int pool5000Count;

   public static int pool10000Count;

   public static int pool30000Count;

   public static final int pool100Capacity;

   public static final int pool5000Capacity;

   public static final int pool10000Capacity;

   public static final int pool30000Capacity;

   public static final byte[][] pool100;

   public static final byte[][] pool5000;


   /**
    * Returns a pooled buffer whose length equals size. With allowLarger it instead takes the first
    * non-empty tier, checked in ascending length, that is longer than size, so the caller must
    * track the requested length itself. Example: size 200 with allowLarger skips the 100 tier and
    * tries 5000, then 10000, then 30000. Buffers come back holding whatever bytes they had when
    * released.
    */
   public static byte[] obtain(int size, boolean allowLarger) {
      synchronized(lock) {
         byte[] pooled;
         if(size == 100 || size < 100 && allowLarger) {
            if(pool100Count > 0) {
               pooled = pool100[--pool100Count];
               // Clearing the vacated slot stops the stack from keeping a reference to a buffer
               // the caller now owns.
               pool100[pool100Count] = null;
               return pooled;
            }
         }

         if(size == 5000 || size < 5000 && allowLarger) {
            if(pool5000Count > 0) {
               pooled = pool5000[--pool5000Count];
               pool5000[pool5000Count] = null;
               return pooled;
            }
         }

         if(size == 10000 || size < 10000 && allowLarger) {
            if(pool10000Count > 0) {
               pooled = pool10000[--pool10000Count];
               pool10000[pool10000Count] = null;
               return pooled;
            }
         }

         if(size == 30000 || size < 30000 && allowLarger) {
            if(pool30000Count > 0) {
               pooled = pool30000[--pool30000Count];
               pool30000[pool30000Count] = null;
               return pooled;
            }
         }

         int poolIdx;
         int capacity;
         int[] arr;
         // Extra tiers are scanned in array order, so the first matching non-empty one wins, which
         // is not necessarily the smallest.
         if(Game.extraPools != null) {
            for(poolIdx = 0; poolIdx < Game.extraPoolSizes.length; ++poolIdx) {
               capacity = Game.extraPoolSizes[poolIdx];
               if(capacity == size || size < capacity && allowLarger) {
                  arr = Game.extraPoolCounts;
                  if(arr[poolIdx] > 0) {
                     pooled = Game.extraPools[poolIdx][--arr[poolIdx]];
                     Game.extraPools[poolIdx][arr[poolIdx]] = null;
                     return pooled;
                  }
               }
            }
         }

         // When nothing is pooled, allocating at the extra tier's length rather than at size lets
         // release accept the buffer later. This happens only when that tier has room.
         if(allowLarger && Game.extraPoolSizes != null) {
            for(poolIdx = 0; poolIdx < Game.extraPoolSizes.length; ++poolIdx) {
               capacity = Game.extraPoolSizes[poolIdx];
               if(size <= capacity && Game.extraPoolCounts[poolIdx] < Game.extraPools[poolIdx].length) {
                  return new byte[capacity];
               }
            }
         }

         // Fallback allocation at exactly size. release keeps such a buffer only if its length
         // happens to equal a tier length.
         return new byte[size];
      }
   }

   /**
    * Pushes the buffer onto the tier of identical length. A buffer whose tier is full, or whose
    * length matches no tier, is not stored.
    */
   public static void release(byte[] buffer) {
      synchronized(lock) {
         if(buffer.length == 100 && pool100Count < pool100Capacity) {
            pool100[pool100Count++] = buffer;
         } else if(buffer.length == 5000 && pool5000Count < pool5000Capacity) {
            pool5000[pool5000Count++] = buffer;
         } else if(buffer.length == 10000 && pool10000Count < pool10000Capacity) {
            pool10000[pool10000Count++] = buffer;
         } else if(buffer.length == 30000 && pool30000Count < pool30000Capacity) {
            pool30000[pool30000Count++] = buffer;
         } else {
            // Only the first extra tier with the same length and spare room takes the buffer.
            if(Game.extraPools != null) {
               for(int poolIdx = 0; poolIdx < Game.extraPoolSizes.length; ++poolIdx) {
                  if(Game.extraPoolSizes[poolIdx] == buffer.length && Game.extraPoolCounts[poolIdx] < Game.extraPools[poolIdx].length) {
                     Game.extraPools[poolIdx][Game.extraPoolCounts[poolIdx]++] = buffer;
                     break;
                  }
               }
            }
         }

      }
   }
}
