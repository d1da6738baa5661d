/*
 * Reads a key-exchange body and a header holding an algorithm choice and a check value, verifies
 * that value over both randoms and the body bytes, and only then stores the peer's DH key and its
 * domain parameters.
 */
package app.holder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import ciphers.TlsStream;
import crypto.DHPublicKey;
import crypto.DomainParameters;
import crypto.FlaggedKey;
import primitives.HashFunction;

public final class HandshakeReader extends TlsBuffer {
    public HandshakeReader(int len, Vector reserveSize) {
        super(len, reserveSize);
    }

    @Override
    public final void readFrom(ByteArrayInputStream inputStream) throws IOException {
        TlsContext context = (TlsContext) (IntTable) this.owner;
        Settings settings = context.settings;
        TlsStream handshakeHash = new TlsStream();
        // TlsInput is given handshakeHash, whose contents are later copied into the digest; the
        // body is parsed through it before the header is read from the raw stream.
        TlsInput input = new TlsInput(inputStream, handshakeHash);
        ChainReader body = ChainReader.parse(input);
        io.sentry.internal.debugmeta.c_2 headers = readHeader(inputStream);
        Record msgType = (Record) headers.L;
        FlaggedKey codec = this.flag;
        HashFunction hashFunction = Digest.create(msgType, codec);
        byte[] payload = settings.clientRandom;
        hashFunction.update(payload.length, payload);
        byte[] serverRandom = settings.serverRandom;
        hashFunction.update(serverRandom.length, serverRandom);
        handshakeHash.copyTo(hashFunction);
        // A failed check throws Decoder code 51 before the key is validated or stored, so host and
        // domainParameters change only for a verified message.
        if (!hashFunction.verify((byte[]) headers.M)) {
            throw new Decoder((short) 51, null);
        }
        DHPublicKey peerKey = (DHPublicKey) body.value;
        Checker.validateKey(peerKey);
        this.host = peerKey;
        DomainParameters params = peerKey.parameters;
        TlsBuffer.validateParameters(params);
        this.domainParameters = params;
    }
}
