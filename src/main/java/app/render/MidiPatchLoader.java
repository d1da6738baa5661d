/*
 * Reports, each time isDone is polled, whether every song in MusicQueue.activeSongs has its
 * sequence decoded, its patches queued into its player and playback started, doing that work for
 * songs still waiting. A song counts as loaded when it is null, already active, or has no player,
 * loader or ids to load from. A failure sets the task error and also ends the task.
 */
package app.render;

import java.util.ArrayList;

import app.core.CompositeScope;

public final class MidiPatchLoader extends TaskNode {

   public Archive patchBank;
   public Archive fallbackBank;
   public Archive primaryBank;


   public MidiPatchLoader(TaskNode parent) {
      super(parent);
   }

   @Override
   public final boolean isDone() {
      int loaded = 0;

      for(SequenceState song : (ArrayList<SequenceState>) MusicQueue.activeSongs) {
         if(song != null) {
            MidiPlayer player = song.frame;
            // A player with tempo above 1 that still holds queued notes is treated as mid-load,
            // which aborts the whole task with an error.
            if(player != null && player.tempo > 1) {
               boolean pending;
               synchronized(player.lock) {
                  NodeHashTable2 notes = player.noteCache;
                  int queued = 0;

                  for(int i = 0; i < notes.bucketCount; ++i) {
                     LinkNode head = notes.buckets[i];

                     for(LinkNode node = head.next; head != node; node = node.next) {
                        ++queued;
                     }
                  }

                  pending = queued > 0;
               }

               if(pending) {
                  this.setError("Attempted to load patches of already loading midiplayer!");
                  return true;
               }
            }
         }

         if(song != null && song.frame != null && !song.active) {
            try {
               // Songs lacking a loader or either id fall through to the count at the bottom, the
               // same as null or active songs and songs without a player.
               if(song.loader != null && song.sequenceId != -1 && song.frameIndex != -1) {
                  if(song.sound == null) {
                     MidiEncoder sound = MidiEncoder.decode(song.loader, song.sequenceId, song.frameIndex);
                     song.sound = sound;
                     // A failed decode leaves sound null and skips the count, so the song is tried
                     // again on the next poll.
                     if(sound == null) {
                        continue;
                     }
                  }

                  if(song.animation == null) {
                     Archive primary = this.primaryBank;
                     Archive fallback = this.fallbackBank;
                     CompositeScope scope = new CompositeScope(14, false);
                     new NodeHashTable2(256);
                     scope.first = new NodeHashTable2(256);
                     scope.second = primary;
                     scope.third = fallback;
                     song.animation = scope;
                  }

                  // A false result leaves the song inactive and uncounted. With three songs, one
                  // active, one filled now and one not, loaded is 2 of 3 and isDone returns false;
                  // the next poll counts the second as active and retries the third.
                  if(song.frame.fillEventQueue(song.sound, this.patchBank, song.animation)) {
                     ++loaded;
                     song.active = true;
                     song.frame.start();
                  }
                  continue;
               }
            } catch (Exception e) {
               Game.reportError(null, e);
               this.setError(e.getMessage());
               return true;
            }
         }

         ++loaded;
      }

      return loaded == MusicQueue.activeSongs.size();
   }
}
