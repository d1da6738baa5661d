/*
 * Holds only the music volume, which starts at the full 255.
 */
package app.render;

/**
 * The person's volume choices, from 0 (off) to 255.
 */
public final class AudioSettings {
	public int musicVolume = 255;
}
