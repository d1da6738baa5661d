/*
 * Coordinates song playback through static state. activeSongs holds the songs now playing,
 * songSlots and loadQueue hold the next ones, and taskQueue is an ordered list of delay, fade,
 * load and start tasks. startFade, swapSongs and addSongs rebuild taskQueue and record the fade
 * volumes and delays. tick looks only at the head task, so tasks leave the queue in insertion
 * order. A song is stopped by clearing its player's sequence, releasing it and zeroing its tempo,
 * and its id is then reported through sendSongEvent.
 */
package app.render;

import java.util.ArrayList;
import java.util.LinkedList;

import osrs.Client;

public abstract class MusicQueue {
   public static final ArrayList listeners;
   public static ArrayList pendingSongs;
   public static final LinkedList loadQueue;
   public static final ArrayList activeSongs;
   public static final ArrayList songSlots;
   public static final ArrayList taskQueue;
   public static int fadeInVolume;
   public static int fadeOutVolume;
   public static int targetVolume;
   public static int targetDelay;

   static {
      listeners = new ArrayList();
      pendingSongs = null;
      loadQueue = new LinkedList();
      activeSongs = new ArrayList(3);
      songSlots = new ArrayList(3);
      taskQueue = new ArrayList();
      fadeInVolume = 0;
      fadeOutVolume = 0;
      targetVolume = 0;
      targetDelay = 0;
   }

   /**
    * songSlots and taskQueue are emptied and the targets zeroed first. When nothing plays, or both
    * arguments are 0, every song stops at once. Otherwise the method queues a delay with volume,
    * then a fade with delay, then a task over a snapshot of activeSongs.
    */
   public static void startFade(int volume, int delay) {
      fadeInVolume = volume;
      fadeOutVolume = delay;
      targetVolume = 0;
      targetDelay = 0;
      songSlots.clear();
      taskQueue.clear();
      if(activeSongs.isEmpty() || volume == 0 && delay == 0) {
         for(SequenceState song : (ArrayList<SequenceState>)activeSongs) {
            if(song != null) {
               if(song.frame != null) {
                  song.frame.clearSequence();
                  song.frame.releaseAll();
                  song.frame.setTempo(0);
                  song.frame.tempo = 0;
               }
               sendSongEvent(song.sequenceId);
            }
         }

         activeSongs.clear();
      } else {
         taskQueue.add(new DelayFadeTask(null, fadeInVolume));
         taskQueue.add(new FadeTask(null, fadeOutVolume));
         // Copying keeps the queued task's song list fixed even if activeSongs changes later.
         ArrayList songs = new ArrayList();

         for(SequenceState song : (ArrayList<SequenceState>)activeSongs) {
            songs.add(song);
         }

         taskQueue.add(new QueuedTask(songs, 1));
      }

   }

   /** True when the first two active songs are present and both play; a song without a player does not. */
   static boolean firstTwoPlaying() {
      if(activeSongs.size() < 2) {
         return false;
      }

      SequenceState first = (SequenceState)activeSongs.get(0);
      SequenceState second = (SequenceState)activeSongs.get(1);
      return first != null && first.frame != null && first.frame.isPlaying() && second != null && second.frame != null && second.frame.isPlaying();
   }

   /**
    * Does nothing unless firstTwoPlaying holds. It then queues SwapSongTask and one QueuedTask
    * holding two delayed fades, the first built from the target values and the second from the
    * fade values.
    */
   public static void swapSongs(int volume, int delay, int volumeTarget, int delayTarget) {
      if(firstTwoPlaying()) {
         fadeInVolume = volume;
         fadeOutVolume = delay;
         targetVolume = volumeTarget;
         targetDelay = delayTarget;
         QueueTask swapTask = new QueueTask(null, 2);
         swapTask.name = "SwapSongTask";
         taskQueue.add(swapTask);
         ArrayList fades = new ArrayList();
         fades.add(new DelayFadeTask(new FadeTask(1, targetDelay, false), targetVolume));
         fades.add(new DelayFadeTask(new FadeTask(null, fadeOutVolume), fadeInVolume));
         taskQueue.add(new QueuedTask(fades, 0));
         // Runs only when songSlots has two non-null entries: slot 0 takes activeSongs index 1,
         // and slot 1 takes the old slot 0.
         if(songSlots.size() > 1 && songSlots.get(0) != null && songSlots.get(1) != null) {
            SequenceState first = (SequenceState)songSlots.get(0);
            songSlots.set(0, activeSongs.get(1));
            songSlots.set(1, first);
         }

      }
   }

   /**
    * An empty songs list changes nothing. Otherwise loadQueue and taskQueue are dropped and old
    * songs are either stopped (immediate) or aged. Each song with both sequenceId and frameIndex
    * not -1 is then queued for loading.
    */
   public static void addSongs(ArrayList songs, int volume, int delay, int volumeTarget, int delayTarget, boolean immediate) {
      if(!songs.isEmpty()) {
         loadQueue.clear();
         taskQueue.clear();
         if(immediate) {
            for(SequenceState song : (ArrayList<SequenceState>)activeSongs) {
               if(song != null) {
                  if(song.frame != null) {
                     song.frame.clearSequence();
                     song.frame.releaseAll();
                     song.frame.setTempo(0);
                     song.frame.tempo = 0;
                  }
                  sendSongEvent(song.sequenceId);
               }
            }

            activeSongs.clear();
         } else {
            // Non-immediate calls age songs across calls: a live song is first marked finished and
            // kept, and only a song already finished is stopped and removed, so it survives one
            // call. The index steps back after each removal so the element shifted into that slot
            // is not skipped.
            for(int index = 0; index < activeSongs.size(); ++index) {
               SequenceState song = (SequenceState)activeSongs.get(index);
               if(song == null) {
                  activeSongs.remove(index);
                  --index;
               } else if(!song.finished) {
                  song.finished = true;
               } else {
                  if(song.frame != null) {
                     // Tempo is decremented only while positive, so it never drops below 0 here.
                     if(song.frame.tempo > 0) {
                        --song.frame.tempo;
                     }

                     song.frame.clearSequence();
                     song.frame.releaseAll();
                     song.frame.setTempo(0);
                  }

                  activeSongs.remove(index);
                  --index;
               }
            }
         }

         if(!immediate) {
            songSlots.clear();
         }

         for(SequenceState song : (ArrayList<SequenceState>)songs) {
            if(song.sequenceId != -1 && song.frameIndex != -1) {
               if(!immediate) {
                  songSlots.add(song);
               }

               loadQueue.add(song);
            }
         }

         // If no song passed the -1 checks, no task is queued, even though taskQueue was already
         // emptied.
         if(!loadQueue.isEmpty()) {
            fadeInVolume = volume;
            fadeOutVolume = delay;
            targetVolume = volumeTarget;
            targetDelay = delayTarget;
            QueueTask addTask = new QueueTask(null, 0);
            addTask.name = "AddRequestTask";
            taskQueue.add(addTask);
            CacheGroup patchBank = Game.patchBankArchive;
            CacheGroup fallbackBank = Game.fallbackBankArchive;
            CacheGroup primaryBank = Game.primaryBankArchive;
            MidiPatchLoader loader = new MidiPatchLoader(null);
            loader.patchBank = patchBank;
            loader.fallbackBank = fallbackBank;
            loader.primaryBank = primaryBank;
            loader.name = "LoadSongTask";
            taskQueue.add(loader);
            ArrayList startTasks = new ArrayList();
            QueueTask startTask = new QueueTask(new FadeTask(0, targetDelay, true), 1);
            startTask.name = "StartSongTask";
            startTasks.add(startTask);
            // Immediate mode has just emptied activeSongs, so this branch runs only for
            // non-immediate calls that still have songs kept. It wraps the new start and the
            // outgoing songs' fade in one QueuedTask.
            if(!activeSongs.isEmpty()) {
               ArrayList fades = new ArrayList();
               QueuedTask startQueue = new QueuedTask(startTasks, 0);
               fades.add(new DelayFadeTask(startQueue, targetVolume));
               ArrayList previousSongs = new ArrayList();

               for(SequenceState song : (ArrayList<SequenceState>)activeSongs) {
                  previousSongs.add(song);
               }

               fades.add(new DelayFadeTask(new FadeTask(new QueuedTask(previousSongs, 1), fadeOutVolume), fadeInVolume));
               taskQueue.add(new QueuedTask(fades, 0));
            } else {
               taskQueue.add(new DelayFadeTask(null, targetVolume));
               taskQueue.add(new QueuedTask(startTasks, 0));
            }

         }
      }
   }

   public static void sendSongEvent(int songId) {
      // One packet is queued per registered listener, so with no listeners nothing is sent. A
      // missing writer or filter, a negative id, a music volume of 0 or disabled music also skip
      // the packet.
      for(SongListener listener : (ArrayList<SongListener>)listeners) {
         ChunkWriter connection = Client.packetWriter;
         if(connection != null) {
            SoundEffect cipher = connection.filter;
            if(cipher != null && songId > -1 && Game.audioSettings.musicVolume > 0 && !Client.musicDisabled) {
               // The song event is client packet 43, one int long.
               PooledStream packet = PooledStream.allocateFor(IntTable.ENTRY_43_4, cipher);
               packet.buffer.writeIntBE(songId);
               connection.addChunk(packet);
            }
         }
      }

   }

   /**
    * Runs one step of the first task in taskQueue, once per game tick. A finished task gives way
    * to its parent, or leaves the queue when it has none; a failed one is logged and ends the queue.
    */
   public static void tick() {
      // An unfinished head stays at index 0, so later tasks wait behind it; a null head is
      // dropped.
      if(!taskQueue.isEmpty()) {
         TaskNode task = (TaskNode)taskQueue.get(0);
         if(task == null) {
            taskQueue.remove(0);
         } else if(task.isDone()) {
            if(task.hasError) {
               Game.logError(task.name + ": " + task.message, null);
               taskQueue.clear();
            } else if(task.parent != null) {
               taskQueue.set(0, task.parent);
            } else {
               taskQueue.remove(0);
            }
         }
      }
   }
}
