/*
 * Plain holder of one connection's transport state. TlsContext2 reads its input and output streams
 * to move records, so both must be set before the context is used.
 */
package app.holder;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transport side of a TLS connection: the socket's streams and the record queues.
 */
public final class TlsConnection {
    public Object peer;
    public Object pendingRecord;
    public Object sessionLock;
    public Object closeReason;
    public Object alertLevel;
    public Object alertDescription;
    public RecordQueue incomingQueue;
    public RecordQueue outgoingQueue;
    public Object pendingAlert;
    public HandshakeState handshake;
    public Object writeLock;
    public Object readLock;
    public boolean open;
    public TlsContext2 context;
    public InputStream input;
    public OutputStream output;
}
