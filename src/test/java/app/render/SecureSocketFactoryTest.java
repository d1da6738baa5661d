/*
 * Runs SecureSocketFactory's TLS client against JDK TLS 1.2 servers on loopback, each limited to
 * one cipher suite. It checks a full handshake and echo for ECDHE and DHE suites with AES-128 and
 * AES-256 GCM. It also checks that a certificate the platform does not trust is refused, and that
 * a read fails when one bit of an incoming record is flipped. Before any test, the Conscrypt
 * providers are taken out and keytool makes two PKCS12 key stores; the first becomes the platform
 * trust store through system properties. Afterwards the providers are put back. Each exchange
 * closes its server, so each server takes one connection.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client's own TLS (J12) against a loopback JDK TLS 1.2 server.
 */
public class SecureSocketFactoryTest {

    /**
     * Holds the key stores for the whole class and deletes them afterwards.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Its certificate is the one the trust store properties name.
     */
    private static File trusted;
    /**
     * Made the same way but never trusted, so a server presenting it must fail the handshake.
     */
    private static File untrusted;

    /** Conscrypt, which Robolectric installs in the JVM, has no binary-field curves and no DHE suites for the JDK server. */
    private static final java.util.List<java.security.Provider> conscrypt = new java.util.ArrayList<>();

    @AfterClass
    public static void restoreProviders() {
        for (java.security.Provider provider : conscrypt) {
            // The list was built in reverse, so inserting each provider at position 1 puts them
            // back ahead of the rest in their former order.
            java.security.Security.insertProviderAt(provider, 1);
        }
    }

    @BeforeClass
    public static void makeKeys() throws Exception {
        for (java.security.Provider provider : java.security.Security.getProviders()) {
            // Matching by class name catches every Conscrypt provider, whatever its provider name.
            if (provider.getClass().getName().startsWith("org.conscrypt")) {
                // Adding at 0 keeps the list reversed, which restoreProviders relies on.
                conscrypt.add(0, provider);
                java.security.Security.removeProvider(provider.getName());
            }
        }
        trusted = keyStore(folder.getRoot(), "trusted");
        untrusted = keyStore(folder.getRoot(), "untrusted");
        // The trust store is set here, before any test builds a factory.
        trust(trusted);
    }

    /** Makes the platform trust the certificate in keys. */
    static void trust(File keys) {
        // These standard JSSE properties name the default trust store and its password.
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    }

    /** Writes a key store holding a fresh RSA key with a certificate for localhost. */
    static File keyStore(File dir, String name) throws Exception {
        File file = new File(dir, name + ".p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        // The certificate names localhost, the host the client dials, both as its CN and as a DNS
        // name. It is valid for 2 days.
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        // Reading all the output before waitFor keeps a full pipe from stalling keytool; a nonzero
        // exit fails the setup.
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return file;
    }

    /** Starts a one-connection server that answers the first four bytes with "echo:" and them. */
    private static SSLServerSocket echoServer(File keys, String suite) throws Exception {
        // Port 0 picks a free port, and a backlog of 1 suits the single connection.
        SSLServerSocket server = (SSLServerSocket) serverContext(keys).getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setEnabledProtocols(new String[]{"TLSv1.2"});
        // With one protocol and one suite enabled, the handshake can only succeed on that suite,
        // so each test covers exactly that suite in the client.
        server.setEnabledCipherSuites(new String[]{suite});
        Thread thread = new Thread(() -> {
            // The socket closes after one reply, and a failed handshake ends the thread quietly,
            // leaving the error to the client.
            try (SSLSocket socket = (SSLSocket) server.accept()) {
                byte[] request = new byte[4];
                new DataInputStream(socket.getInputStream()).readFully(request);
                // Nine bytes go back, "echo:" plus the four bytes read, which is why exchange
                // reads 9.
                socket.getOutputStream().write(("echo:" + new String(request, "US-ASCII")).getBytes("US-ASCII"));
                socket.getOutputStream().flush();
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a server that never gets a connection cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** Returns a TLS 1.2 server context that presents the key in keys. */
    static SSLContext serverContext(File keys) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        // Naming SunJSSE ties the server side to the JDK's own implementation, whatever providers
        // are installed.
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        // Null trust managers and a null random fall back to the provider's defaults.
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    /** Relays one connection to server, with one bit of the first application data record back changed. */
    private static int alteringRelay(SSLServerSocket server) throws IOException {
        // The relay listens on its own free port, and the client connects there instead of to the
        // server.
        ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket listener = relay; Socket client = listener.accept();
                 Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                Thread up = new Thread(() -> {
                    try {
                        // Bytes from the client go to the server unchanged on a separate thread.
                        client.getInputStream().transferTo(upstream.getOutputStream());
                    } catch (IOException ignored) {
                    }
                });
                up.setDaemon(true);
                up.start();
                DataInputStream in = new DataInputStream(upstream.getInputStream());
                for (boolean altered = false; ; ) {
                    byte[] record = new byte[5];
                    // A TLS record header is five bytes: the type, two version bytes and a
                    // two-byte big-endian length in bytes 3 and 4.
                    in.readFully(record);
                    // A length of 0x0105 grows the array to 5 + 261 = 266 bytes to hold the body.
                    record = Arrays.copyOf(record, 5 + ((record[3] & 0xff) << 8 | record[4] & 0xff));
                    in.readFully(record, 5, record.length - 5);
                    // Type 23 is application data. Only the first such record from the server, the
                    // echo, is changed.
                    if (record[0] == 23 && !altered) {
                        // The last bytes of a GCM record are its authentication tag, so flipping
                        // the last bit must make decryption fail.
                        record[record.length - 1] ^= 1;
                        altered = true;
                    }
                    client.getOutputStream().write(record);
                }
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        // exchange dials this port, while the server stays on its own.
        return relay.getLocalPort();
    }

    private static String exchange(SSLServerSocket server) throws IOException {
        // Connects straight to the server's own port.
        return exchange(server, server.getLocalPort());
    }

    private static String exchange(SSLServerSocket server, int port) throws IOException {
        SecureSocketFactory factory = new SecureSocketFactory();
        // The factory's random is supplied through this field before createSocket.
        factory.secureRandom = new SecureRandom();
        // localhost must match the name in the certificate; port is either the server's own or the
        // relay's.
        try (SSLSocket socket = (SSLSocket) factory.createSocket(null, "localhost", port, true)) {
            // Starting the handshake here makes a trust failure surface as an IOException before
            // any data is sent.
            socket.startHandshake();
            assertNotNull(socket.getSession().getPeerCertificates());
            socket.getOutputStream().write("ping".getBytes("US-ASCII"));
            byte[] reply = new byte[9];
            // A damaged record must turn into an IOException here, as
            // aRecordChangedOnTheWayFailsTheRead expects.
            new DataInputStream(socket.getInputStream()).readFully(reply);
            return new String(reply, "US-ASCII");
        } finally {
            // Closing the server in finally frees its port even when the exchange throws.
            server.close();
        }
    }

    @Test
    public void handshakesAndCarriesDataBothWays() throws Exception {
        // ECDHE key exchange with AES-128 GCM and SHA-256.
        assertEquals("echo:ping", exchange(echoServer(trusted, "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256")));
    }

    @Test
    public void aes256SuiteUsesTheSha384KeySchedule() throws Exception {
        // With this suite the TLS 1.2 key schedule runs on SHA-384 instead of SHA-256.
        assertEquals("echo:ping", exchange(echoServer(trusted, "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384")));
    }

    @Test
    public void dheSuiteReadsTheSignedServerParameters() throws Exception {
        // In DHE suites the server sends finite-field parameters signed with its RSA key.
        assertEquals("echo:ping", exchange(echoServer(trusted, "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256")));
    }

    @Test(expected = IOException.class)
    public void refusesAServerCertificateThePlatformDoesNotTrust() throws Exception {
        // The untrusted store's certificate is not in the trust store, so the handshake must
        // throw.
        exchange(echoServer(untrusted, "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"));
    }

    @Test(expected = IOException.class)
    public void aRecordChangedOnTheWayFailsTheRead() throws Exception {
        SSLServerSocket server = echoServer(trusted, "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
        // The server keeps listening, but the client reaches it only through the relay.
        exchange(server, alteringRelay(server));
    }
}
