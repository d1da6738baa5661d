// Stand-in for the game's world-list service, for local runs and tests: see the class comment.
package worldserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in world-list server for local runs and tests; not the real service. It listens on
 * 127.0.0.1 and answers a GET of {@code /worlds} with the list that Game.decodeWorldList reads:
 * u16 count, then per world u16 id, i32 flags, the address and the activity as 0-ended
 * windows-1252 strings, u8 location and u16 players (65535 for a world that is off). The list is
 * built from a text file of one world a line, {@code id flags address location players activity}
 * (players a number or {@code off}; the activity is the rest of the line), with # comments.
 *
 * <p>Start from the project's root: {@code java stubs/src/worldserver/WorldServer.java [port
 * [file]]}, defaults 43595 and stubs/worlddata/worlds.txt; the client reads the list from param
 * 17, so run it with {@code -Dextra.17=http://127.0.0.1:43595/worlds}.
 *
 * <p>Given a third argument, a key store file, it serves HTTPS instead: at start it makes a fresh
 * self-signed RSA key and certificate for 127.0.0.1 and localhost with keytool, writes them to that
 * file (password {@value #PASSWORD}) and presents them. The client checks the certificate against
 * the platform's trusted roots, so run it with {@code -Dextra.17=https://127.0.0.1:43595/worlds
 * -Djavax.net.ssl.trustStore=FILE -Djavax.net.ssl.trustStorePassword=worlds}.
 */
public final class WorldServer {

    public final HttpServer server;
    /** The encoded list, as served. */
    public final byte[] list;
    /** Password of the key store that the HTTPS mode writes. */
    public static final String PASSWORD = "worlds";

    /** Serves over HTTPS with a key made into keys when keys is not null. */
    public WorldServer(int port, File file, File keys) throws IOException {
        this.list = encode(file);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        if (keys == null) {
            this.server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context(keys)));
            this.server = https;
        }
        this.server.createContext("/worlds", exchange -> {
            if (exchange instanceof HttpsExchange) {
                System.out.println("world list asked for over " + ((HttpsExchange) exchange).getSSLSession().getCipherSuite());
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, this.list.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(this.list);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 43595;
        File file = new File(args.length > 1 ? args[1] : "stubs/worlddata/worlds.txt");
        File keys = args.length > 2 ? new File(args[2]) : null;
        WorldServer worlds = start(port, file, keys);
        System.out.println("world list stand-in on " + (keys == null ? "http" : "https") + "://127.0.0.1:"
            + worlds.server.getAddress().getPort() + "/worlds serving " + file + (keys == null ? "" : ", key in " + keys));
    }

    /** Starts the server on its own thread, over HTTPS with a fresh key in keys when keys is not null. */
    public static WorldServer start(int port, File file, File keys) throws IOException {
        WorldServer worlds = new WorldServer(port, file, keys);
        worlds.server.start();
        return worlds;
    }

    /** Makes a self-signed key for 127.0.0.1 into keys and returns a TLS context that presents it. */
    static SSLContext context(File keys) throws IOException {
        keys.delete();
        keys.getAbsoluteFile().getParentFile().mkdirs();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "worlds", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "30", "-storetype", "PKCS12",
            "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (java.io.FileInputStream in = new java.io.FileInputStream(keys)) {
                store.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (InterruptedException | java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void close() {
        this.server.stop(0);
    }

    /** Reads the world file and encodes its worlds as one list. */
    public static byte[] encode(File file) throws IOException {
        Charset charset = Charset.forName("windows-1252");
        ByteArrayOutputStream worlds = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(worlds);
        int count = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\s+", 6);
            out.writeShort(Integer.parseInt(fields[0]));
            out.writeInt(Integer.parseInt(fields[1]));
            out.write(fields[2].getBytes(charset));
            out.write(0);
            out.write((fields.length > 5 ? fields[5] : "").getBytes(charset));
            out.write(0);
            out.writeByte(Integer.parseInt(fields[3]));
            out.writeShort(fields[4].equals("off") ? 65535 : Integer.parseInt(fields[4]));
            count++;
        }
        byte[] body = worlds.toByteArray();
        byte[] list = new byte[body.length + 2];
        list[0] = (byte) (count >> 8);
        list[1] = (byte) count;
        System.arraycopy(body, 0, list, 2, body.length);
        return list;
    }
}
