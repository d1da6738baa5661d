package app.render;

//Byte buffer with cipher-masked reads and bit-level reading support.
public final class BitBuffer extends ByteBuffer2 {

    public SoundEffect cipher;

    //Current position in bit level
    public int bitPos;

    //Masks of the low n bits (powers of two, minus one)
    public static final int[] BIT_MASKS = new int[]{
            0, 1, 3, 7,
            15, 31, 63, 127,
            255, 511, 1023, 2047,
            4095, 8191, 16383, 32767,
            65535, 131071, 262143, 524287,
            1048575, 2097151, 4194303, 8388607,
            16777215, 33554431, 67108863, 134217727,
            268435455, 536870911, 1073741823, Integer.MAX_VALUE, -1
    };

    public final void setCipher(int[] seeds) {
        this.cipher = new SoundEffect(seeds);
    }

    //Advances position to the next byte boundary after bit reads.
    public final void alignToByte() {
        // Rounds up to whole bytes, e.g. bitPos 13 gives byte 2.
        this.position = (this.bitPos + 7) / 8 * 228932457;
    }

    public final int readSecureByte() {
        // Subtracts the next cipher value and masks the result to 0..255.
        return this.data[(this.position += 228932457) * -661977895 - 1] - this.cipher.nextValue() & 255;
    }

    /**
     * Decodes the next byte's top bit without moving position or bufferPos. It refills the cipher
     * buffer first when bufferPos is 0.
     */
    public final boolean peekHighBit() {
        byte wire = this.data[this.position * -661977895];
        SoundEffect c = this.cipher;
        if (c.bufferPos == 0) {
            c.scramble();
            c.bufferPos = 256;
        }
        
        int key = ((int[]) c.buffer)[c.bufferPos - 1];
        return (wire - key & 255) >= 128;
    }

    /**
     * Values below 128 take one byte. Otherwise two bytes give a 15-bit value, e.g. 0x81 0x02
     * gives 258, so the maximum is 32767.
     */
    public final int readSmartInt() {
        int first = this.data[(this.position += 228932457) * -661977895 - 1]
                - this.cipher.nextValue() & 255;
        if (first < 128) {
            return first;
        } else {
            int second = this.data[(this.position += 228932457)
                    * -661977895 - 1] - this.cipher.nextValue() & 255;
            return (first - 128 << 8) + second;
        }
    }

    public final void readBytes2(int count, byte[] bytes) {
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) (
                    this.data[(this.position += 228932457) * -661977895 - 1]
                            - this.cipher.nextValue());
        }
    }

    /**
     * Reads most significant bit first, across byte boundaries. E.g. bitPos 3 and count 7 take the
     * low 5 bits of byte 0, then the top 2 bits of byte 1. Works directly on data, with no cipher.
     */
    public final int readBits(int bitCount) {
        int currentBytePosition = this.bitPos >> 3;
        int bitsAvailable = 8 - (this.bitPos & 7);
        int resultValue = 0;
        this.bitPos += bitCount;

        while (true) {
            //Mask for the bits left in the current byte
            int bytesToUse = BIT_MASKS[bitsAvailable];

            //The remaining bits all lie in this byte
            if (bitCount <= bitsAvailable) {
                int lastValues = this.data[currentBytePosition] & bytesToUse;
                int lastValue = lastValues >> bitsAvailable - bitCount;
                return resultValue + lastValue;
            }

            //Otherwise take the rest of this byte and continue with the next
            int currentValue = this.data[currentBytePosition++] & bytesToUse;
            bitCount -= bitsAvailable;
            resultValue += currentValue << bitCount;
            bitsAvailable = 8;
        }
    }

    public final void markBitPosition() {
        this.bitPos = this.position * -1000855864;
    }

    public BitBuffer() {
        super(500);
    }

    public BitBuffer(int capacity) {
        super(capacity);
    }

}
