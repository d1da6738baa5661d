/*
 * Plays sound voices from a ModelDefinition3 source: one voice for each source index, plus one
 * voice picked at random that is recreated after a random delay. start installs a source after
 * stopping the previous one. tick is called repeatedly to refresh volumes, create missing voices
 * and retire faded ones. stop either fades voices into the finishing list or unlinks their streams
 * at once. Unlinks synchronize on the shared Game.mixer queue, which createVoice enqueues into.
 */
package app.map.region;

import java.util.ArrayList;
import java.util.Iterator;

import app.render.CacheGroup;
import app.render.Game;
import app.render.ModelDefinition3;
import app.render.SoundEffect;
import app.render.SyncedQueue;
import app.render.VorbisDecoder;

import sound.Voice;

public final class SampleMixer {

	/**
	 * Time left before the random voice may be recreated, and tick subtracts elapsed from it.
	 */
	public int delay;

	public SyncedQueue lock = Game.mixer;

	public ModelDefinition3 source;

	public CacheGroup loader;

	public Voice activeVoice;

	public boolean looping;

	/**
	 * One slot for each source index, so a source with more than 8 indices does not fit.
	 */
	public final Voice[] voices = new Voice[8];

	/**
	 * Voices fading out after stop(true), which tick removes once their volume reaches 0.
	 */
	public final ArrayList finishing = new ArrayList();

	public void tick(int max, int elapsed) {
		for (Iterator iter = finishing.iterator(); iter.hasNext(); ) {
			Voice voice = (Voice) iter.next();
			// A silent voice is unlinked under the lock and then removed through the iterator, so
			// the list is never changed while the loop is walking it.
			if (voice.getVolume() == 0) {
				if (voice.stream != null) {
					synchronized (lock) {
						voice.stream.unlink();
					}
				}
				iter.remove();
			} else {
				voice.update();
			}
		}

		if (source != null) {
			for (int i = 0; i < source.indices.length; i++) {
				Voice voice = voices[i];
				if (voice != null && voice.stream != null) {
					voice.setVolume(max, max, source.transform);
					voice.update();
				} else {
					// Empty or streamless slots are rebuilt on every tick, and because createVoice
					// can return null, a failing id is retried each tick.
					voices[i] = createVoice(source.indices[i], max, -1);
				}
			}
			if (activeVoice != null && (activeVoice.stream != null)) {
				activeVoice.setVolume(max, max, source.transform);
				activeVoice.update();
			} else if (source.shape.source != null && (delay -= elapsed) <= 0) {
				// When max is 0, nothing is created and delay is not reset, so it keeps falling
				// until max is positive.
				if (max > 0) {
					activeVoice = createVoice(((int[]) source.shape.source)[(int) (Math.random() * (double) ((int[]) source.shape.source).length)], max, 0);
					if (activeVoice != null) {
						activeVoice.fade(max, max, source.transform.primaryWidth, source.transform.primaryFont);
						activeVoice.update();
					}

					// The next delay falls in [start, end), so a start of 100 and an end of 300
					// give 100 to 299.
					delay = source.shape.start + (int) (Math.random() * (double) (source.shape.end - source.shape.start));
				}
			}
		}

	}

	public void start(ModelDefinition3 src, boolean stopped, boolean looping) {
		if (source != null) {
			stop(stopped);
		}
		source = src;
		this.looping = looping;
		for (int i = 0; i < source.indices.length; i++) {
			voices[i] = null;
		}

		delay = source.shape.start + (int) (Math.random() * (double) (source.shape.end - source.shape.start));
	}

	public void stop(boolean stopped) {
		Voice[] voices = this.voices;
		if (source != null) {
			for (int i = 0; i < source.indices.length; i++) {
				if (voices[i] != null) {
					// When stopped is true, each voice fades from its current volume to 0 and is
					// left for tick to retire. Otherwise its stream is cut at once.
					if (stopped) {
						voices[i].fade(0, voices[i].getVolume(), source.transform.secondaryWidth, source.transform.secondaryFont);
						voices[i].update();
						finishing.add(voices[i]);
					} else if (voices[i].stream != null) {
						synchronized (lock) {
							voices[i].stream.unlink();
						}
					}
					voices[i] = null;
				}
			}
			if (activeVoice != null) {
				if (stopped) {
					activeVoice.fade(0, activeVoice.getVolume(), source.transform.secondaryWidth, source.transform.secondaryFont);
					activeVoice.update();
					finishing.add(activeVoice);
				} else if (activeVoice.stream != null) {
					synchronized (lock) {
						activeVoice.stream.unlink();
					}
				}
				activeVoice = null;
			}
			source = null;
		}
	}

	public final Voice createVoice(int id, int length, int start) {
		// The file count picks the decode path: one file gives mode 0, two files give mode 1, and
		// any other count returns null.
		int mode = loader.getFileCount(id) - 1;
		SoundEffect effect = SoundEffect.decode(loader, id, mode);
		if (effect != null) {
			Voice voice;
			if (mode == 0) {
				voice = new Voice(effect.render(looping), length, start);
			} else if (mode == 1) {
				// Mode 1 renders without looping when mixState is 0, and otherwise decodes the
				// Vorbis buffer.
				voice = new Voice(effect.mixState == 0 ? effect.render(false) : ((VorbisDecoder) effect.buffer).decode(), length, start);
			} else {
				return null;
			}

			// Only a voice that has a stream is enqueued into the mixer and returned.
			if (voice.stream != null) {
				lock.enqueue(voice.stream);
				return voice;
			}
		}

		return null;
	}
}
