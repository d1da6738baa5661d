// Replacement for a renamed TLS-library type: the record layer of one connection.
package X1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.holder.RecordCipher;

/**
 * Reads and writes TLS records over the protocol's transport. h and i protect the read and write
 * sides; until ChangeCipherSpec they hold the clear-text placeholder, afterwards a RecordCipher.
 */
public final class j_2 {
    public final t_2 protocol;
    /** Read-side protection. */
    public Object h;
    /** Write-side protection. */
    public Object i;
    /** Handshake transcript. */
    public f l;
    /** Version written in record headers. */
    public g o;
    /** Largest plaintext fragment. */
    public int q;
    /** Largest compressed fragment. */
    public int r;
    /** Largest protected fragment. */
    public int s;
    private long readSequence;
    private long writeSequence;

    public j_2(t_2 protocol) {
        this.protocol = protocol;
    }

    /** Sends data as records of the given type, each at most q bytes of plaintext. */
    public synchronized void write(short type, byte[] data, int offset, int length) throws IOException {
        OutputStream out = protocol.transportOutput();
        do {
            int chunk = Math.min(length, q);
            byte[] body = i instanceof RecordCipher ? ((RecordCipher) i).encrypt(writeSequence++, type, data, offset, chunk)
                    : java.util.Arrays.copyOfRange(data, offset, offset + chunk);
            byte[] header = {(byte) type, (byte) (o.a >> 8), (byte) o.a, (byte) (body.length >> 8), (byte) body.length};
            out.write(header);
            out.write(body);
            offset += chunk;
            length -= chunk;
        } while (length > 0);
        out.flush();
    }

    /** Reads one record and returns its type in element 0 and its plaintext after it, or null at end of stream. */
    public byte[] read() throws IOException {
        InputStream in = protocol.transportInput();
        byte[] header = new byte[5];
        int first = in.read();
        if (first < 0) {
            return null;
        }
        header[0] = (byte) first;
        readFully(in, header, 1, 4);
        int length = (header[3] & 0xff) << 8 | header[4] & 0xff;
        if (length > s) {
            throw new D((short) 22, null);
        }
        byte[] body = new byte[length];
        readFully(in, body, 0, length);
        if (h instanceof RecordCipher) {
            body = ((RecordCipher) h).decrypt(readSequence++, header[0], body, body.length);
        }
        if (body.length > q) {
            throw new D((short) 22, null);
        }
        byte[] record = new byte[body.length + 1];
        record[0] = header[0];
        System.arraycopy(body, 0, record, 1, body.length);
        return record;
    }

    /** Protects records read from now on with cipher; their sequence numbers restart at 0. */
    public void setReadCipher(RecordCipher cipher) {
        h = cipher;
        readSequence = 0;
    }

    /** Protects records written from now on with cipher; their sequence numbers restart at 0. */
    public synchronized void setWriteCipher(RecordCipher cipher) {
        i = cipher;
        writeSequence = 0;
    }

    private static void readFully(InputStream in, byte[] buf, int offset, int length) throws IOException {
        while (length > 0) {
            int n = in.read(buf, offset, length);
            if (n < 0) {
                throw new EOFException("TLS record cut short");
            }
            offset += n;
            length -= n;
        }
    }

    /**
     * AES-GCM record protection: a 4-byte implicit salt plus the 8-byte sequence number as nonce,
     * the sequence number, type, version and length as additional data, and a 16-byte tag.
     */
    public static final class Gcm implements RecordCipher {
        private final SecretKeySpec key;
        private final byte[] salt;
        private final int version;

        public Gcm(byte[] key, byte[] salt, int version) {
            this.key = new SecretKeySpec(key, "AES");
            this.salt = salt;
            this.version = version;
        }

        private byte[] aad(long seq, int type, int length) {
            byte[] aad = new byte[13];
            for (int k = 0; k < 8; k++) {
                aad[k] = (byte) (seq >>> (56 - 8 * k));
            }
            aad[8] = (byte) type;
            aad[9] = (byte) (version >> 8);
            aad[10] = (byte) version;
            aad[11] = (byte) (length >> 8);
            aad[12] = (byte) length;
            return aad;
        }

        @Override
        public byte[] encrypt(long seqNum, short recordType, byte[] record, int offset, int length) throws IOException {
            byte[] body = new byte[8 + length + 16];
            for (int k = 0; k < 8; k++) {
                body[k] = (byte) (seqNum >>> (56 - 8 * k));
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce(body)));
                cipher.updateAAD(aad(seqNum, recordType, length));
                cipher.doFinal(record, offset, length, body, 8);
                return body;
            } catch (GeneralSecurityException e) {
                throw new D((short) 80, e);
            }
        }

        @Override
        public byte[] decrypt(long seqNum, short recordType, byte[] record, int length) throws IOException {
            if (length < 8 + 16) {
                throw new D((short) 20, null);
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, nonce(record)));
                cipher.updateAAD(aad(seqNum, recordType & 0xff, length - 8 - 16));
                return cipher.doFinal(record, 8, length - 8);
            } catch (GeneralSecurityException e) {
                throw new D((short) 20, e);
            }
        }

        /** The salt followed by the record's 8-byte explicit nonce. */
        private byte[] nonce(byte[] record) {
            byte[] nonce = new byte[12];
            System.arraycopy(salt, 0, nonce, 0, 4);
            System.arraycopy(record, 0, nonce, 4, 8);
            return nonce;
        }
    }
}
