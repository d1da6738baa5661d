package app.render;

//Pooled scratch buffer paired with a IntTable / SoundEffect.
public final class PooledStream extends LinkNode {
    public int position;

    public BitBuffer buffer;

    //Packet type this buffer was allocated for.
    public IntTable descriptor;

    //Returns a generic 5000-byte pooled buffer.
    public static PooledStream allocateEmpty() {
        // Reuses the last pooled instance, or creates one when the pool is empty.
        PooledStream stream;
        if (poolSize == 0) {
            stream = new PooledStream();
        } else {
            --poolSize;
            stream = pool[poolSize];
        }

        // No cipher is set, so cipher-masked reads cannot be used on this buffer.
        stream.descriptor = null;
        stream.buffer = new BitBuffer(5000);
        return stream;
    }

    //Returns a pooled buffer for the given packet type, starting with its cipher-masked code.
    public static PooledStream allocateFor(IntTable src, SoundEffect cipher) {
        PooledStream stream;
        if (poolSize == 0) {
            stream = new PooledStream();
        } else {
            --poolSize;
            stream = pool[poolSize];
        }

        stream.descriptor = src;

        //Pick the buffer size from the packet type's size field.
        if (src.extra == -1) {
            stream.buffer = new BitBuffer(260);
        } else if (src.extra == -2) {
            stream.buffer = new BitBuffer(10000);
        } else {
            if (src.extra <= 18) {
                stream.buffer = new BitBuffer(20);
            } else if (src.extra <= 98) {
                stream.buffer = new BitBuffer(100);
            } else {
                stream.buffer = new BitBuffer(260);
            }
        }

        stream.buffer.cipher = cipher;

        // The first byte is the packet code plus the next cipher value, truncated to a byte. This
        // consumes one cipher value and one byte position.
        stream.buffer.data[(stream.buffer.position += 228932457) * -661977895 - 1] =
                (byte) (src.code + cipher.nextValue());
        stream.position = 0;

        return stream;
    }

    public PooledStream() {}

    public static int poolSize;

    public static final PooledStream[] pool = new PooledStream[300];

}
