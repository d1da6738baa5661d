/*
 * Keeps one ambient sound's volume and moves it toward a target over a number of ticks. fade
 * stores the start, target, length and easing and jumps the volume to the start; each update call
 * advances the fade one tick, eases the volume between start and target, ends the fade once its
 * ticks are spent, and then copies the volume into the stream.
 */
package sound;

import app.map.region.FontDefaults;
import app.render.Easing;
import app.render.SoundSource;

/**
 * A sound of an ambient sound set and its volume, which can fade in or out over some ticks.
 * update passes the volume on to the stream the mixer plays.
 */
public final class Voice {
	/** The stream queued in the mixer; null when there were no samples. */
	public VoiceStream stream;
	public int volume;
	public int fadeFrom;
	public int fadeTo;
	public int fadeTicks;
	public int fadeElapsed;
	public Easing fadeEasing;

	/**
	 * A negative start loops the sound for as long as it plays; from 0 up it plays once from that
	 * sample.
	 */
	public Voice(SoundSource samples, int volume, int start) {
		this.volume = volume;
		if (samples != null) {
			// Only a negative start makes the stream loop: start 5 gives a one-shot stream
			// beginning at sample 5, start -1 a looping one beginning at sample 0.
			this.stream = new VoiceStream(samples, volume, start < 0);
			this.stream.position = Math.max(start, 0);
		}
	}

	public final int getVolume() {
		return this.volume;
	}

	/** Sets the volume, at most max, unless a fade runs; settings are the set's fade settings. */
	public final void setVolume(int volume, int max, FontDefaults settings) {
		if (this.fadeEasing == null) {
			this.volume = Math.min(volume, max);
		}
	}

	/**
	 * Fades the volume from from to to over ticks ticks along easing. A fade to the volume the
	 * voice has, or already heads for, goes on as it is.
	 */
	public final void fade(int to, int from, int ticks, Easing easing) {
		// Example: with no fade running and volume 100, fade(100, ...) returns at once; during a
		// fade toward 0, another fade(0, ...) leaves the first one running with its own start and
		// ticks.
		if (this.fadeEasing != null ? this.fadeTo == to : this.volume == to) {
			return;
		}
		this.fadeFrom = from;
		this.fadeTo = to;
		this.fadeTicks = ticks;
		this.fadeElapsed = 0;
		this.fadeEasing = easing;
		this.volume = from;
	}

	/** Steps a running fade by one tick and gives the stream the volume. */
	public final void update() {
		if (this.fadeEasing != null) {
			if (this.fadeElapsed < this.fadeTicks) {
				++this.fadeElapsed;
			}
			double progress = Easing.ease(this.fadeElapsed, this.fadeTicks, this.fadeEasing);
			// Blends from fadeFrom to fadeTo by the eased progress and rounds: from 0 to 200 at
			// progress 0.25 gives 50.
			this.volume = (int) Math.round(this.fadeFrom + (this.fadeTo - this.fadeFrom) * progress);
			// Clearing the easing at the last tick lets setVolume work again and makes later
			// updates keep the final volume.
			if (this.fadeElapsed >= this.fadeTicks) {
				this.fadeEasing = null;
			}
		}
		if (this.stream != null) {
			this.stream.volume = this.volume;
		}
	}
}
