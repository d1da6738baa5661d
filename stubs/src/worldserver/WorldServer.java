// Stand-in for the game's world-list service, for local runs and tests: see the class comment.
package worldserver;

import com.sun.net.httpserver.HttpServer;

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
 */
public final class WorldServer {

    public final HttpServer server;
    /** The encoded list, as served. */
    public final byte[] list;

    public WorldServer(int port, File file) throws IOException {
        this.list = encode(file);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.server.createContext("/worlds", exchange -> {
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
        WorldServer worlds = start(port, file);
        System.out.println("world list stand-in on http://127.0.0.1:" + worlds.server.getAddress().getPort() + "/worlds serving " + file);
    }

    /** Starts the server on its own thread and returns it. */
    public static WorldServer start(int port, File file) throws IOException {
        WorldServer worlds = new WorldServer(port, file);
        worlds.server.start();
        return worlds;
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
