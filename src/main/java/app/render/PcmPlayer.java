/*
 * Streams game audio to an Android AudioTrack. start builds the track once and adds a MidiPlayer
 * to both Game.mixer and MusicQueue. pump, called every tick, tops the track's queue back up to
 * AHEAD frames. It walks the mixer's streams under the mixer's lock: each MidiPlayer fills, and
 * mixVoice adds each VoiceStream, into one int buffer. That buffer is then clamped and written as
 * little-endian 16-bit stereo. written and the track's play head together tell how much is still
 * queued, so pump does nothing before start.
 */
package app.render;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.ArrayList;

import sound.VoiceStream;

/**
 * The sound output. Each game tick it mixes what the streams of Game.mixer play next (the music
 * player and the sound voices) into 16-bit stereo PCM at Game.sampleRate and writes it to an
 * AudioTrack, keeping a fifth of a second queued ahead of what the track has played.
 */
public final class PcmPlayer {
	/** Frames kept queued ahead of the track's playback position. */
	public static final int AHEAD = Game.sampleRate / 5;

	/**
	 * Null until start runs; start and pump both test it, so start builds the track only once and
	 * pump stays idle before that.
	 */
	public static AudioTrack track;
	/** Frames written to the track so far. */
	public static long written;

	/**
	 * Starts the output once: a music player joins the mixer and the players MusicQueue assigns
	 * songs to, and the track starts playing.
	 */
	public static void start() {
		if (track != null) {
			return;
		}
		MidiPlayer music = new MidiPlayer();
		MusicQueue.pendingSongs = new ArrayList();
		MusicQueue.pendingSongs.add(music);
		Game.mixer.enqueue(music);
		// A frame is four bytes (two 16-bit channels), so the buffer holds at least AHEAD frames
		// and never less than the platform minimum.
		int bytes = Math.max(AudioTrack.getMinBufferSize(Game.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AHEAD * 4);
		track = new AudioTrack.Builder()
			.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
			.setAudioFormat(new AudioFormat.Builder().setSampleRate(Game.sampleRate).setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
			.setBufferSizeInBytes(bytes)
			.setTransferMode(AudioTrack.MODE_STREAM)
			.build();
		written = 0L;
		track.play();
	}

	/** Mixes and writes the frames the track has played since the last call; nothing before start. */
	public static void pump() {
		if (track == null) {
			return;
		}
		// The play head is an unsigned 32-bit frame count, hence the mask. With AHEAD 4410, 10000
		// frames written and the head at 6000, 4000 frames are still queued and 410 are mixed now.
		int frames = (int) (AHEAD - (written - (track.getPlaybackHeadPosition() & 0xffffffffL)));
		if (frames <= 0) {
			return;
		}
		int[] mix = new int[frames * 2];
		synchronized (Game.mixer) {
			LinkNode head = Game.mixer.streams.sentinel;
			LinkNode next;
			for (LinkNode node = head.next; node != head; node = next) {
				// next is read first because mixVoice may unlink a finished voice, which would
				// break the walk if its link were read afterwards.
				next = node.next;
				if (node instanceof MidiPlayer) {
					((MidiPlayer) node).fill(mix, 0, frames);
				} else if (node instanceof VoiceStream) {
					mixVoice((VoiceStream) node, mix, frames);
				}
			}
		}
		byte[] pcm = new byte[frames * 4];
		for (int i = 0; i < mix.length; ++i) {
			// The sum of several streams can pass the 16-bit range; 40000 clamps to 32767. The low
			// byte goes first, so -2 becomes 0xFE, 0xFF.
			int sample = Math.max(-32768, Math.min(32767, mix[i]));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		// Only frames the track accepted count towards written; a negative error code leaves
		// written unchanged.
		int count = track.write(pcm, 0, pcm.length);
		if (count > 0) {
			written += count / 4;
		}
	}

	/**
	 * Adds length frames of a sound voice to both sides of mix at its volume (0 to 255), stepping
	 * through its samples at their rate. A voice that does not loop leaves the mixer at its end.
	 */
	public static void mixVoice(VoiceStream stream, int[] mix, int length) {
		short[] samples = stream.source.samples;
		// A voice with no samples leaves the mixer at once.
		if (samples == null || samples.length == 0) {
			stream.unlink();
			return;
		}
		int rate = stream.source.sampleRate;
		int played = 0;
		for (int i = 0; i < length; ++i) {
			// The source index steps by rate / Game.sampleRate per output frame; a source at half
			// the output rate repeats each sample for two frames.
			int at = stream.position + (int) ((long) i * rate / Game.sampleRate);
			if (at >= samples.length) {
				if (!stream.looping) {
					stream.unlink();
					return;
				}
				stream.position -= samples.length;
				at -= samples.length;
			}
			// Volume scales by 1/256: sample 1000 at volume 128 adds 500 to both channels.
			int sample = samples[at] * stream.volume >> 8;
			mix[2 * i] += sample;
			mix[2 * i + 1] += sample;
			played = i + 1;
		}
		// Advances the voice by the source samples the played frames covered, so the next call
		// goes on from there.
		stream.position += (int) ((long) played * rate / Game.sampleRate);
	}
}
