/*
 * Checks sound effects at three levels. A synth effect built byte by byte must render a square
 * tone of the expected length and pitch. A coded effect read from stubs/js5data must decode
 * through VorbisDecoder to a sine. AdaptiveDecoder must step upward after reset. The helpers write
 * with DataOutputStream, so every multi-byte field is big-endian.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class SoundEffectTest {

	/** Writes an envelope: waveform, start, end and a flat table at full level. */
	private static void envelope(DataOutputStream out, int form, int start, int end) throws IOException {
		out.writeByte(form);
		out.writeInt(start);
		out.writeInt(end);
		// Two breakpoints, each a 16-bit duration and level: (0, 65535) and (65535, 65535), so the
		// level stays at the top of the 16-bit range from start to end.
		out.writeByte(2);
		out.writeShort(0);
		out.writeShort(65535);
		out.writeShort(65535);
		out.writeShort(65535);
	}

	/** One square-wave instrument at 100 Hz, full volume, 500 ms long, no filter. */
	private static byte[] squareTone() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The first envelope carries waveform 1 with start and end 100; the second, with waveform
		// 0 and zero ends, follows directly.
		envelope(out, 1, 100, 100);
		envelope(out, 0, 0, 0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(100);
		out.writeByte(64);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(100);
		// A length of 500 ms at the asserted 22050 samples a second gives 22050 × 0.5 = 11025
		// samples.
		out.writeShort(500);
		out.writeShort(0);
		out.writeByte(0);
		for (int i = 1; i < 10; i++) {
			out.writeByte(0);
		}
		out.writeShort(0);
		out.writeShort(0);
		return bytes.toByteArray();
	}

	@Test
	public void synthRendersASquareToneOfTheGivenLengthAndPitch() throws IOException {
		SoundEffect effect = new SoundEffect(new PacketBuffer(squareTone()), 0, null);
		SoundSource sound = effect.render(false);
		assertEquals(22050, sound.sampleRate);
		assertEquals(11025, sound.samples.length);
		int crossings = 0;
		int peak = 0;
		// Counts a sign change whenever two neighbouring samples lie on different sides of zero,
		// and tracks the largest magnitude seen.
		for (int i = 1; i < sound.samples.length; i++) {
			peak = Math.max(peak, Math.abs(sound.samples[i]));
			if ((sound.samples[i - 1] < 0) != (sound.samples[i] < 0)) {
				crossings++;
			}
		}
		// A peak above 30000 shows the full-level envelope drove the tone close to full scale.
		assertTrue(peak > 30000);
		// 100 Hz for half a second gives 50 periods, two sign changes each.
		assertTrue(crossings >= 98 && crossings <= 101);
	}

	/**
	 * The stand-in's coded effect (setup, codebooks, floor, residue and 88 packets of a 660 Hz sine
	 * at half scale) decodes through the inverse MDCT and overlap-add back to that sine.
	 */
	@Test
	public void vorbisPacketsDecodeToTheCodedSine() throws IOException {
		Archive sounds = new Archive(false, true);
		sounds.files = new Object[3][];
		// Group 2 holds an empty file 0 and the coded effect as file 1, the two ids
		// SoundEffect.decode is given next.
		sounds.files[2] = new Object[] {new byte[0], Files.readAllBytes(new File("stubs/js5data/3/2/1").toPath())};
		SoundEffect effect = SoundEffect.decode(sounds, 2, 1);
		SoundSource sound = ((VorbisDecoder) effect.buffer).decode();
		assertEquals(22050, sound.sampleRate);
		assertEquals(11025, sound.samples.length);
		for (int t = 0; t < sound.samples.length; t++) {
			double expected = 16384 * Math.sin(2 * Math.PI * 660 * t / 22050);
			// Each sample may stray up to 1200 from 16384·sin(2π·660·t/22050); at t = 0 the
			// expected value is 0.
			assertEquals("sample " + t, expected, sound.samples[t], 1200);
		}
	}

	@Test
	public void envelopeStepsBetweenItsBreakpoints() {
		// After reset, three decode(4) calls must give 0 and then strictly rising values that stay
		// under 65535.
		AdaptiveDecoder envelope = new AdaptiveDecoder();
		envelope.reset();
		int first = envelope.decode(4);
		int second = envelope.decode(4);
		int third = envelope.decode(4);
		assertEquals(0, first);
		assertTrue(second > first && third > second);
		assertTrue(third < 65535);
	}
}
