/*
 * Holds the playback state of one sounding note: its channel, velocity, sample source, fractional
 * read position, loop flag, and the pitch its samples sound at.
 */
package app.render;

/**
 * A note of the music player that sounds: the patch samples it plays, how far it is through them
 * and whether they loop. parent holds its volume and pan, depth its key.
 */
public final class MidiNote extends Drawable2 {
	public int channel;
	public int velocity;
	public SoundSource samples;
	/** The next sample to play, with its fraction. */
	public double position;
	public boolean looping;
	/** The key the samples sound at when played as they are, in 1/256 semitones. */
	public int root;
}
