/*
 * Computes record MACs for one direction. The constructor builds an HMAC from the digest's
 * algorithm name and records that digest's block sizes. calculate feeds a record header and then
 * the record data through the HMAC. The header's shape depends on whether the shared context runs
 * SSL 3.0.
 */
package app.holder;

import java.security.GeneralSecurityException;

import primitives.ByteDigest;
import primitives.FrameHeader;

/**
 * The MAC of one direction of a CBC record cipher: HMAC over the sequence number, record type,
 * version and length, then the data.
 */
public final class FrameState {
    public final IntTable context;
    public final ByteDigest mac;
    public final int macLength;
    /** Block length of the underlying digest. */
    public final int blockLength;
    /** Bytes of length padding the underlying digest adds to its last block. */
    public final int digestOverhead;

    public FrameState(IntTable context, FrameHeader digest, byte[] key, int offset, int length) throws Decoder {
        // Hyphens are removed, so SHA-256 yields HmacSHA256. A missing algorithm becomes a Decoder
        // with description 80.
        String name = digest.digest.getAlgorithm().replace("-", "");
        try {
            this.mac = new ByteDigest("Hmac" + name, key, offset, length);
        } catch (GeneralSecurityException e) {
            throw new Decoder((short) 80, e);
        }
        this.context = context;
        this.macLength = digest.keyLength();
        boolean longDigest = name.equals("SHA384") || name.equals("SHA512");
        // SHA-384 and SHA-512 work on 128-byte blocks with a 16-byte length field; the other
        // digests use 64 and 8.
        this.blockLength = longDigest ? 128 : 64;
        this.digestOverhead = longDigest ? 16 : 8;
    }

    /** Returns the MAC of one record. */
    public byte[] calculate(long seqNum, short recordType, byte[] data, int offset, int length) {
        boolean ssl = PadUtil.isSsl(this.context);
        byte[] header = new byte[ssl ? 11 : 13];
        // Writes the sequence number big-endian: seqNum 1 leaves bytes 0 to 6 zero and byte 7 as
        // 1.
        for (int i = 0; i < 8; i++) {
            header[i] = (byte) (seqNum >>> (56 - 8 * i));
        }
        header[8] = (byte) recordType;
        int position = 9;
        // Only non-SSL headers carry the two version bytes, giving 13 bytes against SSL's 11.
        if (!ssl) {
            int version = ((TlsContext) this.context).readKey.version;
            header[9] = (byte) (version >> 8);
            header[10] = (byte) version;
            position = 11;
        }
        header[position] = (byte) (length >> 8);
        header[position + 1] = (byte) length;
        this.mac.update(header, 0, header.length);
        this.mac.update(data, offset, length);
        byte[] result = this.mac.doFinal();
        // A result longer than macLength is cut to its first macLength bytes.
        return result.length == this.macLength ? result : util.FixedMath.copyOfRange(result, 0, this.macLength);
    }
}
