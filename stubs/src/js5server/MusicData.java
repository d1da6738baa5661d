// Build step for the update-server stand-in's data: writes the title screen's song and the one
// instrument it plays into the data folder; see the class comment.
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
 * <p>Run from the project's root: {@code java stubs/src/js5server/MusicData.java [folder]}, default
 * stubs/js5data.
 */
public final class MusicData {

    public static final int SONGS = 3;
    public static final int PATCHES = 7;
    public static final int SAMPLES = 9;

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/js5data");
        write(new File(folder, SONGS + "/0-scape main/0"), song());
        write(new File(folder, PATCHES + "/0/0"), patch());
        write(new File(folder, SAMPLES + "/0/0"), sample());
        System.out.println("title music written to " + folder);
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

    /** One square-wave instrument at 220 Hz, full volume, no filter. */
    public static byte[] sample() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        envelope(out, 1, 220, 220);
        envelope(out, 0, 0, 0);
        out.writeBytes(new byte[] {0, 0, 0, 100, 64, 0, 0, 0, 100, 1, (byte) 244, 0, 0, 0});
        out.writeBytes(new byte[9]);
        out.writeBytes(new byte[] {0, 0, 0, 0});
        return out.toByteArray();
    }

    /** An envelope: waveform, start, end and a flat table at full level. */
    public static void envelope(ByteArrayOutputStream out, int form, int start, int end) {
        out.write(form);
        out.writeBytes(new byte[] {(byte) (start >> 24), (byte) (start >> 16), (byte) (start >> 8), (byte) start});
        out.writeBytes(new byte[] {(byte) (end >> 24), (byte) (end >> 16), (byte) (end >> 8), (byte) end});
        out.writeBytes(new byte[] {2, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255});
    }
}
