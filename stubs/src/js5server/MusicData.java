// Build step for the update-server stand-in's data: writes the title screen's song, the one
// instrument it plays and two sound effects into the data folder; see the class comment.
package js5server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes the title music into the stand-in's folder, in the formats the client's decoders read:
 * the song "scape main" (MidiEncoder's packed form) as a group of the sound archive (3), the
 * patch of program 0 (PatchDecoder's form: every key plays synth sample 0, tuned to key 57) as
 * group 0 of the patch archive (7), and that sample (SoundEffect's synth form: a 220 Hz square
 * tone of half a second) as group 0 of the sample archive (9). The song plays A, C and E, half a
 * second each, on channel 0.
 *
 * <p>It also writes the sound effects, as further groups of the sound archive in the forms
 * SoundEffect.decode reads (a group's file count picks the form): sound 1, one file in the synth
 * form, a 440 Hz sine of half a second; sound 2, two files, the second in the coded form, a 660 Hz
 * sine of half a second (330 whole periods, so it loops without a seam), coded by a small Vorbis
 * encoder of this class for the client's VorbisDecoder (file 0 is not read). The coded form is the
 * setup's length, the setup bits, then sample rate, sample count, loop start, loop end, packet count
 * and the packets, each after its length in bytes of up to 255. The setup is the plainest one the
 * decoder reads: blocks of 256 samples, a class book and a value book, one flat floor, one residue
 * of 16 partitions of 8 values (class 0 silent, class 1 coded by the value book), one mapping and
 * one mode. Each packet is one block of the windowed sine through the MDCT, its coefficients
 * rounded to the value book's steps.
 *
 * <p>Run from the project's root: {@code java stubs/src/js5server/MusicData.java [folder]}, default
 * stubs/js5data.
 */
public final class MusicData {

    public static final int SONGS = 3;
    public static final int PATCHES = 7;
    public static final int SAMPLES = 9;
    public static final int RATE = 22050;
    /** Block size of the coded form; each packet adds half a block. */
    public static final int BLOCK = 256;
    /** Step of the value book. */
    public static final double STEP = 1.0 / 128;

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/js5data");
        write(new File(folder, SONGS + "/0-scape main/0"), song());
        write(new File(folder, PATCHES + "/0/0"), patch());
        write(new File(folder, SAMPLES + "/0/0"), synth(1, 220, 500));
        write(new File(folder, SONGS + "/1/0"), synth(2, 440, 500));
        write(new File(folder, SONGS + "/2/0"), new byte[0]);
        write(new File(folder, SONGS + "/2/1"), vorbis(660, RATE / 2));
        System.out.println("title music and sound effects written to " + folder);
    }

    public static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /**
     * One track: three notes of 96 ticks (a quarter note at the default tempo) each. Opcodes come
     * first (0 note on, 1 note off, 7 end), then one delta per event, then the key stream (running
     * sums), the note-on velocities and the note-off velocities, then track count and division.
     */
    public static byte[] song() {
        return new byte[] {
            0, 1, 0, 1, 0, 1, 7,
            0, 96, 0, 96, 0, 96, 0,
            57, 0, 3, 0, 4, 0,
            100, 0, 0,
            64, 0, 0,
            1, 0, 96,
        };
    }

    /**
     * No run tables or stage codes, one stage without curves, every key on sample id 1 (synth
     * sample 0) at root key 57, centre pan and full level; the stage has no delay and no loop.
     */
    public static byte[] patch() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three empty run tables; the first two have one side byte each: 1 (stored plus one) and the
        // pan 0, which reads as centre.
        out.write(0);
        out.write(1);
        out.write(0);
        out.write(0);
        out.write(0);
        // The stage's two curve lengths, the two slope lengths, the empty tuning run table.
        out.writeBytes(new byte[] {0, 0, 0, 0, 0});
        // Tuning: low bytes all 0, high bytes 57 (a running sum), so every key's root is 57.
        out.writeBytes(new byte[128]);
        out.write(57);
        out.writeBytes(new byte[127]);
        // Sample id 1 for every key, the key level 127 + 1, the byte read and dropped, the stage's
        // delay and loop count.
        out.writeBytes(new byte[] {1, 127, 0, 0, 0});
        return out.toByteArray();
    }

    /** An envelope: waveform, start, end and a flat table at full level. */
    public static void envelope(ByteArrayOutputStream out, int form, int start, int end) {
        out.write(form);
        out.writeBytes(new byte[] {(byte) (start >> 24), (byte) (start >> 16), (byte) (start >> 8), (byte) start});
        out.writeBytes(new byte[] {(byte) (end >> 24), (byte) (end >> 16), (byte) (end >> 8), (byte) end});
        out.writeBytes(new byte[] {2, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255});
    }

    /** One instrument of waveform form at hz, full volume, ms long, no filter, no loop. */
    public static byte[] synth(int form, int hz, int ms) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        envelope(out, form, hz, hz);
        envelope(out, 0, 0, 0);
        out.writeBytes(new byte[] {0, 0, 0, 100, 64, 0, 0, 0, 100, (byte) (ms >> 8), (byte) ms, 0, 0, 0});
        out.writeBytes(new byte[9]);
        out.writeBytes(new byte[] {0, 0, 0, 0});
        return out.toByteArray();
    }

    /** A sine of hz at half of full scale, count samples long, in the coded form. */
    public static byte[] vorbis(int hz, int count) {
        Bits setup = new Bits();
        setup.put(8, 4);
        setup.put(8, 4);
        setup.put(1, 8);
        book(setup, 2, 1, 0);
        book(setup, 256, 8, 1);
        setup.put(0, 6);
        setup.put(0, 16);
        // The floor: type 1, no partitions, multiplier 1, X list 0 and 128.
        setup.put(0, 6);
        setup.put(1, 16);
        setup.put(0, 5);
        setup.put(0, 2);
        setup.put(7, 4);
        // The residue: type 1 over 0..128, partitions of 8, two classes from book 0; class 1 codes
        // its partition with book 1 in pass 0.
        setup.put(0, 6);
        setup.put(1, 16);
        setup.put(0, 24);
        setup.put(BLOCK / 2, 24);
        setup.put(7, 24);
        setup.put(1, 6);
        setup.put(0, 8);
        setup.put(0, 4);
        setup.put(1, 4);
        setup.put(1, 8);
        // One mapping (floor 0, residue 0) and one mode of short blocks.
        setup.put(0, 6);
        setup.put(0, 16 + 1 + 1 + 2 + 8 + 8 + 8);
        setup.put(0, 6);
        setup.put(0, 1 + 16 + 16 + 8);
        byte[] head = setup.bytes();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, head.length);
        out.writeBytes(head);
        int half = BLOCK / 2;
        int packets = (count + half - 1) / half + 1;
        for (int value : new int[] {RATE, count, 0, count, packets}) {
            writeInt(out, value);
        }
        double[] window = new double[BLOCK];
        for (int n = 0; n < BLOCK; n++) {
            double s = Math.sin(Math.PI * (n + 0.5) / BLOCK);
            window[n] = Math.sin(Math.PI / 2 * s * s);
        }
        for (int p = 0; p < packets; p++) {
            // Block p spans samples (p - 1) * half to (p + 1) * half; the first only primes the
            // decoder's overlap.
            int[] q = new int[half];
            for (int k = 0; k < half; k++) {
                double sum = 0;
                for (int n = 0; n < BLOCK; n++) {
                    int t = (p - 1) * half + n;
                    double x = t >= 0 && t < count ? 0.5 * Math.sin(2 * Math.PI * hz * t / RATE) : 0;
                    sum += window[n] * x * Math.cos(2 * Math.PI / BLOCK * (n + 0.5 + BLOCK / 4.0) * (k + 0.5));
                }
                q[k] = (int) Math.max(-128, Math.min(127, Math.round(sum * 4 / BLOCK / STEP)));
            }
            Bits packet = new Bits();
            packet.put(0, 1);
            packet.put(1, 1);
            packet.put(255, 8);
            packet.put(255, 8);
            for (int part = 0; part < half; part += 8) {
                boolean coded = false;
                for (int k = part; k < part + 8; k++) {
                    coded |= q[k] != 0;
                }
                packet.put(coded ? 1 : 0, 1);
                for (int k = part; coded && k < part + 8; k++) {
                    packet.code(q[k] + 128, 8);
                }
            }
            byte[] data = packet.bytes();
            for (int len = data.length; ; len -= 255) {
                out.write(Math.min(len, 255));
                if (len < 255) {
                    break;
                }
            }
            out.writeBytes(data);
        }
        return out.toByteArray();
    }

    /**
     * A book of entries of one value each, every code length bits long (entry i gets code i); with
     * lookup 1 entry i stands for (i - entries / 2) * STEP.
     */
    static void book(Bits bits, int entries, int length, int lookup) {
        bits.put(0x564342, 24);
        bits.put(1, 16);
        bits.put(entries, 24);
        bits.put(0, 2);
        for (int i = 0; i < entries; i++) {
            bits.put(length - 1, 5);
        }
        bits.put(lookup, 4);
        if (lookup == 1) {
            // Floats as the decoder unpacks them: mantissa, exponent biased by 788, sign bit.
            int mantissa = (int) (STEP * 1024);
            bits.put(0x80000000 | 778 << 21 | mantissa * entries / 2, 32);
            bits.put(778 << 21 | mantissa, 32);
            bits.put(7, 4);
            bits.put(0, 1);
            for (int i = 0; i < entries; i++) {
                bits.put(i, 8);
            }
        }
    }

    static void writeInt(ByteArrayOutputStream out, int value) {
        out.writeBytes(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    /** Packs fields lowest bit first, as the client's BitReader reads them. */
    static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int current;
        int used;

        void put(int value, int count) {
            for (int i = 0; i < count; i++) {
                current |= (value >>> i & 1) << used;
                if (++used == 8) {
                    out.write(current);
                    current = 0;
                    used = 0;
                }
            }
        }

        /** A Huffman code: its first bit is the one the decoder's tree takes first. */
        void code(int value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                put(value >> i, 1);
            }
        }

        byte[] bytes() {
            byte[] data = out.toByteArray();
            if (used == 0) {
                return data;
            }
            byte[] all = java.util.Arrays.copyOf(data, data.length + 1);
            all[data.length] = (byte) current;
            return all;
        }
    }
}
