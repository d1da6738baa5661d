/*
 * Runs one of three MusicQueue jobs chosen by mode. isDone returns true from every branch, so each
 * task finishes in one call. Mode 0 assigns queued songs to players, mode 1 stops each active song
 * that is not yet looping, and any other mode swaps the first two active songs.
 */
package app.render;

import java.util.ArrayList;
import java.util.LinkedList;

public final class QueueTask extends TaskNode {
	public QueueTask(TaskNode p_next, int mode) {
		super(p_next);
		this.mode = mode;
	}

	@Override
	public boolean isDone() {
		switch (mode) {
			case 0:
				// Assign each queued song to the least busy player, then move it to the active list
				while (true) {
					LinkedList loadQueue = MusicQueue.loadQueue;
					if (loadQueue.isEmpty()) {
						break;
					}

					SequenceState player = (SequenceState) loadQueue.peek();
					if (player == null) {
						loadQueue.pop();
						continue;
					}

					ArrayList active = MusicQueue.pendingSongs;
					MidiPlayer music = null;
					// A later candidate replaces the choice when its tempo is lower, or when it
					// has no pending reset and is playing. The chosen player's tempo is then
					// raised by one, so it counts the songs assigned to that player.
					for (MidiPlayer candidate : (ArrayList<MidiPlayer>) active) {
						if (candidate != null) {
							if (music == null || music.tempo > candidate.tempo || candidate.pendingReset == 0 && candidate.isPlaying()) {
								music = candidate;
							}
						}
					}

					if (music != null) {
						++music.tempo;
						if (music.pendingReset == 0 && music.isPlaying()) {
							music.clearSequence();
							music.releaseAll();
							music.setTempo(0);
						}
					}

					// frame stays null when no player was found; the song still moves to
					// activeSongs.
					player.frame = music;
					active = MusicQueue.activeSongs;
					active.add(player);
					loadQueue.pop();
				}
				return true;
			case 1:
				for (SequenceState state : (ArrayList<SequenceState>) MusicQueue.activeSongs) {
					if (state == null || state.looping) {
						continue;
					}

					MidiPlayer query = state.frame;
					if (query == null) {
						continue;
					}

					try {
						synchronized (query.lock) {
							PatchDecoder iterator = (PatchDecoder) query.noteCache.first();
							while (iterator != null) {
								iterator.keyFlags = null;
								iterator = (PatchDecoder) query.noteCache.next();
							}
						}

						state.frame.setTempo(0);
						MidiEncoder midiEvent = state.sound;
						if (midiEvent != null) {
							state.frame.tick(midiEvent);
						}

						state.sound = null;
						state.animation = null;
						state.loader = null;
						// looping marks the song as handled, so later runs skip it.
						state.looping = true;
						continue;
					} catch (Exception e) {
						Game.logError(null, e);
						this.setError(e.getMessage());
					}
					return true;
				}

				this.cancelled = true;
				return true;
			default:
				// Swap the first two active songs when both are playing
				ArrayList songs = MusicQueue.activeSongs;
				if (MusicQueue.firstTwoPlaying()) {
					SequenceState first = (SequenceState) songs.get(0);
					songs.set(0, songs.get(1));
					songs.set(1, first);
				}
				return true;
		}
	}

	public final int mode;
}
