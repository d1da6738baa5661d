/*
 * Reads a bit field of bitsB, chosen by a loaded TypeRecord.
 */
package app.render;

public abstract class BitMasks {
    /**
     * The binary mask look-up array.
     */
    public static final int[] masks = new int[32];
    public static int[] bitsA;
    public static int[] bitsB;

    /**
     * Get bit-set
     */
    public static int extractBits(int id) {
        TypeRecord record = TypeRecord.load(id);
        int groupId = record.groupId;
        int lowBit = record.typeValue;
        int highBit = record.flags;
        // Shift binds first: typeValue 3, flags 5 give (value >> 3) & 7.
        return masks[highBit - lowBit] & bitsB[groupId] >> lowBit;
    }

    /**
     * Populate mask array.
     */
    static {
        int count = 2;
        for (int index = 0; index < 32; index++) {
            // Entry i has the low i+1 bits set; at 31 the count overflows to 0, giving -1.
            masks[index] = count - 1;
            count += count;
        }

    }
}
