/*
 * Contract for protecting and unprotecting one record's bytes, given its sequence number and
 * record type.
 */
package app.holder;

import java.io.IOException;

public interface RecordCipher {
    byte[] decrypt(long seqNum, short recordType, byte[] record, int length) throws IOException;

    byte[] encrypt(long seqNum, short recordType, byte[] record, int offset, int length) throws IOException;
}
