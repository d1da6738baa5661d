/*
 * Compares two objects by a rule picked by sortKey: 0 by width*height area, 1 by priority, 2 by a
 * combined seconds and nanos time, 3 by name, 4 by info.index, 5 by timestamp and 6 by a Float map
 * value in descending order. Any other key compares TimedEntry hash values. Both objects must be
 * of the type the chosen case casts to, or compare throws ClassCastException.
 */
package app.render;

import java.util.Comparator;
import java.util.Map;

/**
 * Comparator whose ordering is selected by the sort key given at construction.
 */
public final class SortComparator implements Comparator {
   public final int sortKey;

   public SortComparator(int sortKey) {
      this.sortKey = sortKey;
   }

   @Override
   public final int compare(Object left, Object right) {
      switch(this.sortKey) {
      case 0:
         TileSize firstSize = (TileSize)left;
         TileSize secondSize = (TileSize)right;
         // A 2x3 size (area 6) sorts before a 3x3 size (area 9).
         return firstSize.width * firstSize.height - secondSize.width * secondSize.height;
      case 1:
         QueueEntry firstQueued = (QueueEntry)left;
         QueueEntry secondQueued = (QueueEntry)right;
         return firstQueued.priority - secondQueued.priority;
      case 2:
         FileEntry firstByTime = (FileEntry)left;
         FileEntry secondByTime = (FileEntry)right;
         FrameHeader firstInfo = firstByTime.info;
         // The time is seconds * 1e9 + nanos: 1 s 5 ns gives 1,000,000,005, which sorts after 0 s
         // 999,999,999 ns.
         long firstTime = firstInfo.nanos + firstInfo.seconds * 1000000000L;
         FrameHeader secondInfo = secondByTime.info;
         long secondTime = secondInfo.seconds * 1000000000L + secondInfo.nanos;
         return Long.compare(firstTime, secondTime);
      case 3:
         FileEntry firstByName = (FileEntry)left;
         FileEntry secondByName = (FileEntry)right;
         return firstByName.name.compareTo(secondByName.name);
      case 4:
         FileEntry firstByIndex = (FileEntry)left;
         FileEntry secondByIndex = (FileEntry)right;
         int firstIndex = firstByIndex.info.index;
         int secondIndex = secondByIndex.info.index;
         return firstIndex < secondIndex?-1:(firstIndex == secondIndex?0:1);
      case 5:
         FileEntry firstByStamp = (FileEntry)left;
         FileEntry secondByStamp = (FileEntry)right;
         long firstStamp = firstByStamp.timestamp;
         long secondStamp = secondByStamp.timestamp;
         return firstStamp < secondStamp?-1:(firstStamp == secondStamp?0:1);
      case 6:
         Map.Entry firstEntry = (Map.Entry)left;
         Map.Entry secondEntry = (Map.Entry)right;
         // Comparing right's value to left's reverses the order, so a higher Float comes first.
         return ((Float)secondEntry.getValue()).compareTo((Float)firstEntry.getValue());
      // Covers every sortKey outside 0 to 6, negatives included.
      default:
         TimedEntry firstTimed = (TimedEntry)left;
         TimedEntry secondTimed = (TimedEntry)right;
         long firstHash = firstTimed.hash;
         long secondHash = secondTimed.hash;
         int result;
         if(firstHash > secondHash) {
            result = 1;
         } else if(firstHash < secondHash) {
            result = -1;
         } else {
            result = 0;
         }

         return result;
      }
   }
}
