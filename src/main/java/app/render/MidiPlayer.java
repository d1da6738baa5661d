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
	/** The song position in ticks, with its fraction. */
	public double songTick;
	/** The tick times of the song that songTick counts in; a new song starts it at 0. */
	public int[] songKeys;
	/** The running status byte of each track. */
	public int[] trackStatus;

	/**
	 * Makes an idle player: no song, every channel on program 0 but channel 9 on 128, the drum
	 * bank, as MidiEncoder keys them.
	 */
	public MidiPlayer() {
		this.lock = new IntHashTable(new int[0], 0);
		this.trackSet = new ConfigDecoder();
		this.trackSet.buffer = new PacketBuffer();
		this.eventQueue = new PriorityQueue();
		this.noteCache = new NodeHashTable2(128);
		this.noteQueue = new ActorSlot();
		this.noteQueue.animation = new IntrusiveList();
		this.defaultPrograms = new int[16];
		this.defaultPrograms[9] = 128;
		this.pitchEnvelope = new int[16];
		this.volumeEnvelope = new int[16];
		this.channelPrograms = new int[16];
		this.channelBanks = new int[16];
		this.pitchBend = new int[16];
		this.bend = new int[16];
		this.panning = new int[16];
		this.modulation = new int[16];
		this.notesOn = new Drawable2[16][128];
		this.notesOff = new Drawable2[16][128];
		this.controlFlags = new int[16];
		this.expressionLevel = new int[16];
		this.gain = new int[16];
		this.sustain = new int[16];
		this.pitchCenter = new int[16];
		this.frequencyScale = new int[16];
		this.resetPrograms();
	}

	/**
	 * Adds length frames of the song to mix, as left and right samples from frame offset: plays
	 * the song's events as their time comes and mixes the notes that sound. At its end the song
	 * starts over. Without a song the notes are dropped and nothing is added.
	 */
	public final void fill(int[] mix, int offset, int length) {
		synchronized (this.lock) {
			if (!this.isPlaying()) {
				this.noteQueue.animation.clear();
				return;
			}
			ConfigDecoder song = this.trackSet;
			if (song.keys != this.songKeys) {
				this.songKeys = song.keys;
				this.songTick = 0.0;
				this.trackStatus = new int[song.keys.length];
			}
			while (length > 0) {
				int track = -1;
				for (int i = 0; i < song.counts.length; ++i) {
					if (song.counts[i] >= 0 && (track < 0 || song.keys[i] < song.keys[track])) {
						track = i;
					}
				}
				if (track < 0) {
					// A song of no length would start over forever, so it ends instead.
					if (this.songTick == 0.0) {
						this.clearSequence();
						return;
					}
					this.rewind();
					continue;
				}
				double ticks = song.keys[track] - this.songTick;
				if (ticks <= 0.0) {
					this.playEvent(track);
					continue;
				}
				// The division (ticks per quarter note) is the header's last field; timeoutMs is the
				// tempo in microseconds per quarter note.
				int division = (song.buffer.data[12] & 255) << 8 | song.buffer.data[13] & 255;
				double perTick = song.timeoutMs / 1000000.0 / Math.max(division, 1) * Game.sampleRate;
				int frames = (int) Math.min(length, Math.ceil(ticks * perTick));
				this.mixNotes(mix, offset, frames);
				this.songTick += frames / perTick;
				offset += frames;
				length -= frames;
			}
		}
	}

	/** Puts every track back at its start, reading its first delta, for the song to play again. */
	public final void rewind() {
		ConfigDecoder song = this.trackSet;
		for (int i = 0; i < song.counts.length; ++i) {
			song.buffer.position = song.values[i] * 228932457;
			song.keys[i] = song.buffer.readVarint();
			song.counts[i] = song.buffer.position * -661977895;
		}
		this.songTick = 0.0;
	}

	/**
	 * Plays the next event of track and reads the delta to the one after it. The channel arrays'
	 * roles are inferred from resetChannel's defaults: pitchEnvelope is the channel volume,
	 * pitchBend the expression, bend the pitch wheel and panning the pan, all 14-bit.
	 */
	public final void playEvent(int track) {
		ConfigDecoder song = this.trackSet;
		PacketBuffer in = song.buffer;
		in.position = song.counts[track] * 228932457;
		int status = in.data[song.counts[track]] & 255;
		if (status < 128) {
			status = this.trackStatus[track];
		} else {
			in.readUnsignedByte();
			if (status < 240) {
				this.trackStatus[track] = status;
			}
		}
		if (status == 255) {
			int type = in.readUnsignedByte();
			int length = in.readVarint();
			int start = in.position * -661977895;
			if (type == 47) {
				song.counts[track] = -1;
				return;
			}
			if (type == 81) {
				song.timeoutMs = (in.data[start] & 255) << 16 | (in.data[start + 1] & 255) << 8 | in.data[start + 2] & 255;
			}
			in.position += length * 228932457;
		} else if (status >= 240) {
			in.position += in.readVarint() * 228932457;
		} else {
			int channel = status & 15;
			int command = status & 240;
			int first = in.readUnsignedByte();
			int second = command == 192 || command == 208 ? 0 : in.readUnsignedByte();
			if (command == 128 || command == 144 && second == 0) {
				this.noteOff(channel, first);
			} else if (command == 144) {
				this.noteOn(channel, first, second);
			} else if (command == 176) {
				this.control(channel, first, second);
			} else if (command == 192) {
				this.channelPrograms[channel] = this.channelBanks[channel] + first;
			} else if (command == 224) {
				this.bend[channel] = first + (second << 7);
			}
		}
		song.keys[track] += in.readVarint();
		song.counts[track] = in.position * -661977895;
	}

	/** Sets a channel control: bank select, volume, pan and expression; 121 resets the channel and 123 ends its notes. */
	public final void control(int channel, int number, int value) {
		if (number == 0) {
			this.channelBanks[channel] = (value << 14) + (this.channelBanks[channel] & ~0x1fc000);
		} else if (number == 32) {
			this.channelBanks[channel] = (value << 7) + (this.channelBanks[channel] & ~0x3f80);
		} else if (number == 7) {
			this.pitchEnvelope[channel] = (value << 7) + (this.pitchEnvelope[channel] & 127);
		} else if (number == 10) {
			this.panning[channel] = (value << 7) + (this.panning[channel] & 127);
		} else if (number == 11) {
			this.pitchBend[channel] = (value << 7) + (this.pitchBend[channel] & 127);
		} else if (number == 121) {
			this.resetChannel(channel);
		} else if (number == 123) {
			for (int key = 0; key < 128; ++key) {
				this.noteOff(channel, key);
			}
		}
	}

	/**
	 * Starts key on channel with the samples of the channel's program patch; a key the patch has
	 * no decoded samples for stays silent.
	 */
	public final void noteOn(int channel, int key, int velocity) {
		this.noteOff(channel, key);
		PatchDecoder patch = (PatchDecoder) this.noteCache.find(this.channelPrograms[channel]);
		if (patch == null || patch.voices[key] == null || patch.voices[key].state == null || !(patch.voices[key].state.second instanceof SoundSource)) {
			return;
		}
		MidiNote note = new MidiNote();
		note.channel = channel;
		note.depth = key;
		note.velocity = velocity;
		note.samples = (SoundSource) patch.voices[key].state.second;
		// Bit 15 of the key's tuning loops its samples; the low 15 bits are the samples' own key,
		// in 1/256 semitones (inferred from PatchDecoder's layout).
		note.looping = patch.tuning[key] < 0;
		note.parent = new SoundEnvelope();
		note.root = patch.tuning[key] & 0x7fff;
		this.notesOn[channel][key] = note;
		this.noteQueue.animation.addLast(note);
	}

	/** Ends key on channel. */
	public final void noteOff(int channel, int key) {
		Drawable2 note = this.notesOn[channel][key];
		if (note != null) {
			note.unlink();
			this.notesOn[channel][key] = null;
		}
	}

	/**
	 * Mixes length frames of every sounding note into mix from frame offset, each at its pitch,
	 * volume (velocity, the patch's key level, channel volume and expression, and the fade volume
	 * pendingReset) and pan. A note that runs out of samples ends.
	 */
	public final void mixNotes(int[] mix, int offset, int length) {
		LinkNode head = this.noteQueue.animation.sentinel;
		LinkNode next;
		for (LinkNode node = head.next; node != head; node = next) {
			next = node.next;
			MidiNote note = (MidiNote) node;
			int channel = note.channel;
			int key = note.depth;
			PatchDecoder patch = (PatchDecoder) this.noteCache.find(this.channelPrograms[channel]);
			double level = note.velocity / 127.0 * (patch == null ? 128 : patch.attackLevels[key] & 255) / 128.0;
			level *= this.pitchEnvelope[channel] / 16383.0 * this.pitchBend[channel] / 16383.0 * this.pendingReset / 255.0;
			int pan = this.panning[channel] + ((patch == null ? 64 : patch.releaseLevels[key] & 255) - 64) * 128;
			note.parent.setPositionAndAmplitude((int) (level * 4096.0), Math.max(0, Math.min(16384, pan)));
			int left = note.parent.leftOffset;
			int right = note.parent.rightOffset;
			// The pitch wheel bends up to two semitones either way.
			double semitones = (key * 256 - note.root + (this.bend[channel] - 8192) / 16.0) / 256.0;
			double step = Math.pow(2.0, semitones / 12.0) * note.samples.sampleRate / Game.sampleRate;
			short[] samples = note.samples.samples;
			boolean loops = note.looping && note.samples.loopEnd > note.samples.loopStart;
			int end = loops ? Math.min(note.samples.loopEnd, samples.length) : samples.length;
			for (int i = 0; i < length; ++i) {
				if (note.position >= end) {
					if (!loops) {
						this.noteOff(channel, key);
						break;
					}
					note.position -= end - note.samples.loopStart;
				}
				int sample = samples[(int) note.position];
				mix[2 * (offset + i)] += sample * left >> 12;
				mix[2 * (offset + i) + 1] += sample * right >> 12;
				note.position += step;
			}
		}
	}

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
		for (int channel = 0; channel < 16; ++channel) {
			for (int key = 0; key < 128; ++key) {
				this.noteOff(channel, key);
			}
		}
		this.noteQueue.animation.clear();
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
