/*
 * Wraps a 16-bit protocol version and answers ordering questions across TLS and DTLS, where DTLS
 * minor bytes count down as versions get newer.
 */
package app.holder;

/**
 * A TLS protocol version, major byte high and minor byte low.
 */
public class KeyMaterial {
    /** TLS 1.1, the first version with an explicit IV in every CBC record. */
    public static final KeyMaterial explicitIvLevel = new KeyMaterial(0x0302);

    public final int version;

    public KeyMaterial(int version) {
        this.version = version;
    }

    /** Returns whether this is SSL 3.0. */
    public boolean isLegacy() {
        return version == 0x0300;
    }

    /** Returns whether this is a datagram version (major byte 0xfe). */
    public boolean isDatagram() {
        return (version >> 8) == 0xfe;
    }

    /** Returns the stream-TLS version this version stands for: DTLS 1.0 is TLS 1.1, DTLS 1.2 is TLS 1.2. */
    public KeyMaterial normalized() {
        if (!isDatagram()) {
            return this;
        }
        // Any other datagram version comes back unchanged, as a new object.
        return new KeyMaterial(version == 0xfeff ? 0x0302 : version == 0xfefd ? 0x0303 : version);
    }

    /** Returns whether this version is the same as, or earlier than, other. */
    public boolean notAfter(KeyMaterial other) {
        // Example: 0x0301 is not after 0x0303 since 1 <= 3, and 0xfeff is not after 0xfefd since
        // 0xff >= 0xfd. Differing major bytes, or a null other, give false.
        return other != null && (version >> 8) == (other.version >> 8)
                && (isDatagram() ? (version & 0xff) >= (other.version & 0xff) : (version & 0xff) <= (other.version & 0xff));
    }
}
