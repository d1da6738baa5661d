// Replacement for a renamed TLS-library type: encoding helpers.
package X1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Range checks and big-endian writers for TLS fields.
 */
public final class O_2 {
    public static final byte[] a = new byte[0];

    /** Checks that the value fits in 16 bits. */
    public static void d(int value) throws IOException {
        if ((value & 0xffff) != value) {
            throw new D((short) 80, null);
        }
    }

    /** Checks that the value fits in 8 bits. */
    public static void e(int value) throws IOException {
        if ((value & 0xff) != value) {
            throw new D((short) 80, null);
        }
    }

    public static void u(int value, OutputStream out) throws IOException {
        out.write(value >>> 8);
        out.write(value);
    }

    public static void v(byte[] buf, int value, int offset) {
        buf[offset] = (byte) (value >>> 8);
        buf[offset + 1] = (byte) value;
    }

    /** Creates the digest for a TLS hash algorithm id (1 MD5, 2 SHA-1, 3 SHA-224 … 6 SHA-512). */
    public static K1.d_2 h(short hashAlgorithm) {
        return new K1.d_2(hashName(hashAlgorithm));
    }

    /** Returns the JDK name of a TLS hash algorithm id. */
    public static String hashName(int hashAlgorithm) {
        switch (hashAlgorithm) {
            case 1: return "MD5";
            case 2: return "SHA-1";
            case 3: return "SHA-224";
            case 4: return "SHA-256";
            case 5: return "SHA-384";
            case 6: return "SHA-512";
            default: throw new IllegalArgumentException("unknown hash algorithm " + hashAlgorithm);
        }
    }

    /** Returns an extension's data, or null when the table lacks it. */
    public static byte[] j(Hashtable extensions, Integer type) {
        return extensions == null ? null : (byte[]) extensions.get(type);
    }
}
