/*
 * Holds the playback state of one sound for the mixer; Voice creates it, sets the start position
 * once and writes its volume on every update, while source and looping stay fixed.
 */
package sound;

import app.render.AbstractSoundNode;
import app.render.SoundSource;

/**
 * One sound as the mixer plays it: its samples, the next sample to play, its volume (0 to 255)
 * and whether it starts over at its end.
 */
public final class VoiceStream extends AbstractSoundNode {
	public final SoundSource source;
	public int position;
	public int volume;
	public final boolean looping;

	public VoiceStream(SoundSource source, int volume, boolean looping) {
		this.source = source;
		this.volume = volume;
		this.looping = looping;
	}
}
