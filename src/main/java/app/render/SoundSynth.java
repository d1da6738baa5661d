/*
 * Builds static waveform tables for sound synthesis. A noise table of ±1 values, a sine table
 * scaled to 16384 and a sample buffer are created once at class load. waveform reads these tables
 * to return one sample of a square, sine, saw or noise wave for a 15-bit phase.
 */
package app.render;

import java.util.Random;

public final class SoundSynth {
    
    public static final int[] attackTable = new int[5];
    public static final int[] decayTable = new int[5];
    public static final int[] sustainTable = new int[5];
    public static final int[] releaseTable = new int[5];
    public static final int[] pitchTable = new int[5];
    public static final int[] noiseTable;
    public static final int[] sineTable;
    public static final int[] sampleBuffer;
    
    public AdaptiveDecoder header;
    public AdaptiveDecoder body;
    public AdaptiveDecoder trailer;
    public AdaptiveDecoder footer;
    
    public int[] pitches;
    public int[] durations;
    public int[] waveIndices;
    public int sampleCount;
    public int sampleRate;
    
    public FilterTables instrument;
    public AdaptiveDecoder stream;
    public int loopStart;
    public int loopEnd;
    
    public AdaptiveDecoder noiseSeed;
    public AdaptiveDecoder outputBuffer;
    public AdaptiveDecoder tempBuffer;
    public AdaptiveDecoder scratch;

    static {
        noiseTable = new int[32768];
        // The fixed seed makes the noise table the same on every run, and (nextInt & 2) - 1 is
        // always either -1 or 1.
        Random random = new Random(0L);
        
        int index;
        for (index = 0; index < 32768; index++) {
            noiseTable[index] = (random.nextInt() & 2) - 1;
        }
        
        sineTable = new int[32768];
        
        for (index = 0; index < 32768; index++) {
            // 32768 / 5215.1903 is about 2π, so the table covers one full period. The 16384 scale
            // matches the >> 14 in waveform.
            sineTable[index] = (int) (Math.sin(index / 5215.1903) * 16384.0D);
        }
        
        sampleBuffer = new int[220500];
    }
    
    /**
     * The phase is masked to 0..32767. Type 1 is a square wave, +amplitude for the first half and
     * -amplitude for the second. Type 3 rises from -amplitude at phase 0 to 0 at 16384. Type 4
     * holds each noise value for 2607 phase units, and any other type gives 0.
     */
    public static int waveform(int phase, int amplitude, int type) {
        
        if (type == 1) {
            
            if ((phase & 0x7fff) < 16384) {
                return amplitude;
            } else {
                return -amplitude;
            }
            
        } else if (type == 2) {
            
            return sineTable[phase & 0x7fff] * amplitude >> 14;
        } else if (type == 3) {
            
            return ((phase & 0x7fff) * amplitude >> 14) - amplitude;
        } else {
            
            if (type == 4) {
                int noiseIndex = phase / 2607 & 0x7fff;
                return noiseTable[noiseIndex] * amplitude;
            }
            
            return 0;
        }
    }
    
}
