/*
 * Copies bytes from a wrapped stream into a TlsStream as they are read, so the copy holds exactly
 * what callers received through these two methods.
 */
package app.holder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import ciphers.TlsStream;

/**
 * Input stream that also copies every byte it reads into a TlsStream.
 */
public final class TlsInput extends FilterInputStream {
    public final TlsStream copy;

    public TlsInput(InputStream in, TlsStream copy) {
        super(in);
        this.copy = copy;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // End of stream, -1, is returned without writing anything to the copy.
        if (b >= 0) {
            copy.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        int n = in.read(buf, offset, length);
        // Only a positive count is copied, and only the n bytes actually filled.
        if (n > 0) {
            copy.write(buf, offset, n);
        }
        return n;
    }
}
