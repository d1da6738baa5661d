/*
 * Client-side TLS protocol object that takes its record handling from X1.t_2 and supplies only the
 * transport. Both overrides read the streams of the linked TlsConnection on every call, so
 * connection must be set first, and a swapped stream takes effect on the next call. The remaining
 * fields hold the connection's handshake and session state.
 */
package app.holder;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import tls.TlsMode;

/**
 * Client protocol of one TLS socket; records travel over its connection's streams.
 */
public final class TlsContext2 extends X1.t_2 {
    public TlsMode readMode;
    public TlsMode handshakeMode;
    public TlsMode writeMode;
    public Object localCertificates;
    public Object peerCertificates;
    public boolean resumed;
    public boolean renegotiating;
    public boolean closed;
    public boolean firstRecord;
    public byte[] sessionId;
    public byte[] masterSecret;
    public byte[] clientRandom;
    public byte[] serverRandom;
    public Object cipherSuite;
    public Object compression;
    public Hashtable clientExtensions;
    public Hashtable serverExtensions;
    public Object keyExchange;
    public int state;
    public boolean handshakeDone;
    public boolean certificateRequested;
    public boolean changeCipherSent;
    public boolean changeCipherReceived;
    public boolean alertSent;
    public boolean writable;
    public TlsConnection connection;
    public byte[] sessionTicket;
    public byte[] ticketKey;
    public Object hashState;
    public Object hmacState;
    public byte[] localFinished;
    public byte[] remoteFinished;

    @Override
    protected InputStream transportInput() {
        // connection is read on each call, so a null connection throws NullPointerException.
        return this.connection.input;
    }

    @Override
    protected OutputStream transportOutput() {
        return this.connection.output;
    }
}
