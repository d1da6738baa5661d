package app.render;

import app.core.CompositeScope;
import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MidiPlayer extends AbstractNode {
	public IntHashTable lock;
	public ConfigDecoder trackSet;
	public PriorityQueue eventQueue;
	public NodeHashTable2 noteCache;
	public ActorSlot noteQueue;
	public int[] defaultPrograms;
	public int[] pitchEnvelope;
	public int[] volumeEnvelope;
	public int[] channelPrograms;
	public int[] channelBanks;
	public int[] pitchBend;
	public int[] bend;
	public int[] panning;
	public int[] modulation;
	public Drawable2[][] notesOn;
	public Drawable2[][] notesOff;
	public int[] controlFlags;
	public int[] expressionLevel;
	public int[] gain;
	public int[] sustain;
	public int[] pitchCenter;
	public int[] frequencyScale;
	public static AtomicBoolean stopFlag;
	public static ThreadPoolExecutor executor;
	public int tempo;
	public int pendingReset;

	/**
	 * Rebuilds eventQueue from the encoder's voices, loading each patch from noteCache or the
	 * archive. A missing file or failed voice assignment skips that voice and makes the result
	 * false, but the other voices are still queued.
	 */
	public final boolean fillEventQueue(final MidiEncoder midiEncoder, final Archive archive, final CompositeScope compositeScope) {
		synchronized (this.lock) {
			// Locks are taken in the order lock, then eventQueue.
			synchronized (this.eventQueue) {
				this.eventQueue.clear();
			}
			boolean complete = true;
			for (VoiceState voiceState = (VoiceState) midiEncoder.programNotes.first(); voiceState != null; voiceState = (VoiceState) midiEncoder.programNotes.next()) {
				final int n = (int) voiceState.key;
				final NodeHashTable2 noteCache = this.noteCache;
				final long n2 = n;
				PatchDecoder patchDecoder = (PatchDecoder) noteCache.find(n2);
				if (patchDecoder == null) {
					final byte[] data = archive.getFile(n);
					if (data == null) {
						complete = false;
						continue;
					}
					patchDecoder = new PatchDecoder(data);
					this.noteCache.put(patchDecoder, n2);
				}
				if (!patchDecoder.assignVoices(compositeScope, voiceState.mask)) {
					complete = false;
					continue;
				}
				final PriorityQueue eventQueue = this.eventQueue;
				if (eventQueue != null) {
					synchronized (eventQueue) {
						for (final AudioDecoder subNote : (ArrayList<AudioDecoder>) patchDecoder.pendingVoices) {
							final QueueEntry queueEntry = new QueueEntry();
							// Each entry takes the voice's count as its priority.
							queueEntry.priority = voiceState.count;
							queueEntry.note = subNote;
							this.eventQueue.add(queueEntry);
						}
					}
				}
			}
			return complete;
		}
	}

	/**
	 * Raises the previous task's stop flag before submitting a new task with a fresh flag.
	 */
	public final void start() {
		if (this.eventQueue != null) {
			if (MidiPlayer.stopFlag != null) {
				MidiPlayer.stopFlag.set(true);
			}
			final AtomicBoolean stopFlag = MidiPlayer.stopFlag = new AtomicBoolean(false);
			if (MidiPlayer.executor == null) {
				// The executor is created once and reused by later calls.
				MidiPlayer.executor = new ThreadPoolExecutor(0, Runtime.getRuntime().availableProcessors(), 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new WorkerFactory(0));
			}
			MidiPlayer.executor.submit(new SeedTask(this, stopFlag));
		}
	}

	/**
	 * Decodes the encoder's data, then advances each track by its variable-length delta and stores
	 * the new position back. At least one track must have a non-negative count, or the
	 * earliest-key lookup uses index -1.
	 */
	public final void tick(final MidiEncoder midiEncoder) {
		synchronized (this.lock) {
			this.clearSequence();
			this.trackSet.decode(midiEncoder.data);
			final int length = this.trackSet.counts.length;
			for (int j = 0; j < length; ++j) {
				final ConfigDecoder trackSet = this.trackSet;
				final PacketBuffer buffer = trackSet.buffer;
				buffer.position = trackSet.counts[j] * 228932457;
				final int delta = buffer.readVarint();
				trackSet.keys[j] += delta;
				final ConfigDecoder trackSet2 = this.trackSet;
				trackSet2.counts[j] = trackSet2.buffer.position * -661977895;
			}
			final ConfigDecoder trackSet = this.trackSet;
			final int k = trackSet.counts.length;
			int n3 = -1;
			int n4 = Integer.MAX_VALUE;
			// Selects the track with the smallest key among those with a count of at least 0.
			for (int i = 0; i < k; ++i) {
				if (trackSet.counts[i] >= 0) {
					final int key = trackSet.keys[i];
					if (key < n4) {
						n3 = i;
						n4 = key;
					}
				}
			}
			final int n5 = this.trackSet.keys[n3];
		}
	}

	public final void clearSequence() {
		synchronized (this.lock) {
			this.trackSet.buffer.data = null;
			this.trackSet.values = null;
			this.trackSet.counts = null;
			this.trackSet.keys = null;
			this.resetPrograms();
		}
	}

	public final boolean isPlaying() {
		synchronized (this.lock) {
			return this.trackSet.buffer.data != null;
		}
	}

	public final void setTempo(final int pendingReset) {
		synchronized (this.lock) {
			this.pendingReset = pendingReset;
		}
	}

	/**
	 * A negative channel number resets all 16 channels. 8192 is the midpoint of 0–16383.
	 */
	public final void resetChannel(final int n) {
		if (n >= 0) {
			this.pitchEnvelope[n] = 12800;
			this.volumeEnvelope[n] = 8192;
			this.pitchBend[n] = 16383;
			this.panning[n] = 8192;
			this.modulation[n] = 0;
			this.bend[n] = 8192;
			if ((this.controlFlags[n] & 0x2) != 0x0) {
				this.noteQueue.animation.removeFirst();
			}
			if ((this.controlFlags[n] & 0x4) != 0x0) {
				this.noteQueue.animation.removeFirst();
			}
			this.controlFlags[n] = 0;
			this.expressionLevel[n] = 32767;
			this.gain[n] = 256;
			this.sustain[n] = 0;
			this.pitchCenter[n] = 8192;
			// The exponent is pitchCenter × 9/16384, which is 4.5 for 8192, and 2^4.5 × 2097152 +
			// 0.5 rounds to 47453133.
			this.frequencyScale[n] = (int) (Math.pow(2.0, this.pitchCenter[n] * 0.00054931640625) * 2097152.0 + 0.5);
		}
		else {
			for (int i = 0; i < 16; ++i) {
				this.resetChannel(i);
			}
		}
	}

	public final void releaseAll() {
		synchronized (this.lock) {
			for (PatchDecoder patchDecoder = (PatchDecoder) this.noteCache.first(); patchDecoder != null; patchDecoder = (PatchDecoder) this.noteCache.next()) {
				patchDecoder.unlink();
			}
		}
	}

	/**
	 * clearSequence calls this while holding lock, and it takes no lock itself. defaultPrograms
	 * needs at least 16 entries.
	 */
	public final void resetPrograms() {
		final int[] defaultPrograms = this.defaultPrograms;
		this.noteQueue.animation.removeFirst();
		this.resetChannel(-1);
		for (int i = 0; i < 16; ++i) {
			this.channelPrograms[i] = defaultPrograms[i];
		}
		for (int j = 0; j < 16; ++j) {
			// Clears the low 7 bits, so 0x85 becomes 0x80.
			this.channelBanks[j] = (defaultPrograms[j] & 0xFFFFFF80);
		}
	}
}
