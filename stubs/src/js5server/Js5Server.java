// Stand-in for the game's update server, for local runs and tests: see the class comment.
package js5server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in update server for local runs and tests; not the real service. It listens on 127.0.0.1
 * and serves the archives it builds from a data folder laid out as
 * {@code <folder>/<archive>/<group>/<file>}, where a group or file is named {@code <id>} or
 * {@code <id>-<name>}. It computes each archive's index (format 6, or 7 when an id does not fit in
 * 16 bits), the CRC32 of every container and a version per archive and group (the newest file time
 * in seconds), and speaks the client's framing: a handshake of opcode 15 and the revision (answered
 * 0, or 6 when the revision differs), then 4-byte requests {@code [0|1][archive][group u16]}, the
 * login-state frames 2 and 3, and {@code [4][key]} to XOR every later byte. Each answer is an 8-byte
 * header {@code archive, group u16, compression, size i32} and the rest of the container, in
 * 512-byte blocks of which every one after the first starts with 0xFF. {@code (255,255)} holds the
 * CRC and version of every archive; archives without a folder get an empty index, so every id up
 * to the highest one present (at least 0 to 22) is served. Containers are stored uncompressed.
 *
 * <p>Start from the project's root: {@code java stubs/src/js5server/Js5Server.java [port [folder
 * [revision]]]}, defaults 43594, stubs/js5data and 238.
 */
public final class Js5Server implements Runnable {

    /** Lowest number of archives the master index lists. */
    public static final int MIN_ARCHIVES = 23;

    public final ServerSocket server;
    public final File folder;
    public final int revision;
    /** Containers by archive; index 255 holds the indexes, its entry 255 the master index. */
    public final byte[][][] containers = new byte[256][][];
    /** Requests answered so far, as (archive << 16) + group. */
    public final List<Integer> served = new ArrayList<>();

    public Js5Server(int port, File folder, int revision) throws IOException {
        this.folder = folder;
        this.revision = revision;
        this.build();
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 43594;
        File folder = new File(args.length > 1 ? args[1] : "stubs/js5data");
        int revision = args.length > 2 ? Integer.parseInt(args[2]) : 238;
        Js5Server js5 = new Js5Server(port, folder, revision);
        System.out.println("update server stand-in on 127.0.0.1:" + js5.server.getLocalPort() + " serving " + folder);
        js5.run();
    }

    /** Starts the server on a daemon thread and returns it. */
    public static Js5Server start(int port, File folder, int revision) throws IOException {
        Js5Server js5 = new Js5Server(port, folder, revision);
        Thread thread = new Thread(js5, "js5 stand-in");
        thread.setDaemon(true);
        thread.start();
        return js5;
    }

    /** Accepts connections until the server socket closes, one thread each. */
    @Override
    public void run() {
        while (!this.server.isClosed()) {
            try {
                Socket socket = this.server.accept();
                Thread thread = new Thread(() -> this.serve(socket), "js5 client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void close() throws IOException {
        this.server.close();
    }

    /** Reads the data folder and builds every container, index and the master index. */
    public void build() throws IOException {
        int count = MIN_ARCHIVES;
        File[] dirs = this.folder.listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                count = Math.max(count, idOf(dir.getName()) + 1);
            }
        }
        this.containers[255] = new byte[256][];
        ByteArrayOutputStream master = new ByteArrayOutputStream();
        for (int archive = 0; archive < count; archive++) {
            File dir = new File(this.folder, String.valueOf(archive));
            byte[] index = this.buildArchive(archive, dir);
            this.containers[255][archive] = index;
            writeInt(master, crc(index));
            writeInt(master, versionOf(dir));
        }
        this.containers[255][255] = container(master.toByteArray());
    }

    /** Builds the groups of one archive and returns its index container. */
    public byte[] buildArchive(int archive, File dir) throws IOException {
        File[] groupDirs = dir.isDirectory() ? dir.listFiles(File::isDirectory) : new File[0];
        Arrays.sort(groupDirs, (a, b) -> Integer.compare(idOf(a.getName()), idOf(b.getName())));
        int maxGroup = groupDirs.length == 0 ? -1 : idOf(groupDirs[groupDirs.length - 1].getName());
        this.containers[archive] = new byte[maxGroup + 1][];
        boolean named = false;
        boolean large = maxGroup > 65535;
        File[][] fileLists = new File[groupDirs.length][];
        for (int g = 0; g < groupDirs.length; g++) {
            File[] files = groupDirs[g].listFiles(File::isFile);
            Arrays.sort(files, (a, b) -> Integer.compare(idOf(a.getName()), idOf(b.getName())));
            fileLists[g] = files;
            named |= nameOf(groupDirs[g].getName()) != null;
            for (File file : files) {
                named |= nameOf(file.getName()) != null;
                large |= idOf(file.getName()) > 65535;
            }
            this.containers[archive][idOf(groupDirs[g].getName())] = container(pack(files));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(large ? 7 : 6);
        writeInt(out, versionOf(dir));
        out.write(named ? 1 : 0);
        writeId(out, groupDirs.length, large);
        int last = 0;
        for (File group : groupDirs) {
            writeId(out, idOf(group.getName()) - last, large);
            last = idOf(group.getName());
        }
        if (named) {
            for (File group : groupDirs) {
                writeInt(out, hash(nameOf(group.getName())));
            }
        }
        for (File group : groupDirs) {
            writeInt(out, crc(this.containers[archive][idOf(group.getName())]));
        }
        for (File group : groupDirs) {
            writeInt(out, versionOf(group));
        }
        for (File[] files : fileLists) {
            writeId(out, files.length, large);
        }
        for (File[] files : fileLists) {
            last = 0;
            for (File file : files) {
                writeId(out, idOf(file.getName()) - last, large);
                last = idOf(file.getName());
            }
        }
        if (named) {
            for (File[] files : fileLists) {
                for (File file : files) {
                    writeInt(out, hash(nameOf(file.getName())));
                }
            }
        }
        return container(out.toByteArray());
    }

    /**
     * Packs a group's files: one file is stored as it is; several are stored one after another,
     * followed by each file's length as a delta int, then a chunk count of 1.
     */
    public static byte[] pack(File[] files) throws IOException {
        if (files.length == 1) {
            return Files.readAllBytes(files[0].toPath());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] lengths = new int[files.length];
        for (int i = 0; i < files.length; i++) {
            byte[] data = Files.readAllBytes(files[i].toPath());
            lengths[i] = data.length;
            out.write(data);
        }
        int previous = 0;
        for (int length : lengths) {
            writeInt(out, length - previous);
            previous = length;
        }
        out.write(1);
        return out.toByteArray();
    }

    /** Serves one connection: handshake, then requests until it closes. */
    public void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int opcode = in.read();
            byte[] rev = readFully(in, 4);
            if (opcode != 15 || ((rev[0] & 255) << 24 | (rev[1] & 255) << 16 | (rev[2] & 255) << 8 | rev[3] & 255) != this.revision) {
                out.write(6);
                out.flush();
                return;
            }
            out.write(0);
            out.flush();
            int key = 0;
            while (true) {
                byte[] frame = readFully(in, 4);
                int op = frame[0] & 255;
                if (op == 0 || op == 1) {
                    int archive = frame[1] & 255;
                    int group = (frame[2] & 255) << 8 | frame[3] & 255;
                    // Opcodes 0 and 1 are answered alike here: at once, in the order they arrive.
                    // The game's real update server treats 1 as an urgent request and 0 as a
                    // prefetch that it may answer later.
                    this.send(out, archive, group, key);
                } else if (op == 4) {
                    key = frame[1] & 255;
                }
            }
        } catch (IOException e) {
            // The client closed the connection or timed out.
        }
    }

    /** Writes one answer: the header, then the container in 512-byte blocks, XOR'ed with key. */
    public void send(OutputStream out, int archive, int group, int key) throws IOException {
        byte[][] groups = this.containers[archive];
        byte[] data = groups != null && group < groups.length ? groups[group] : null;
        if (data == null) {
            return;
        }
        synchronized (this.served) {
            this.served.add((archive << 16) + group);
        }
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(archive);
        block.write(group >> 8);
        block.write(group);
        block.write(data, 0, 5);
        int offset = 5;
        int inBlock = 8;
        while (offset < data.length) {
            if (inBlock == 512) {
                block.write(255);
                inBlock = 1;
            }
            int n = Math.min(512 - inBlock, data.length - offset);
            block.write(data, offset, n);
            offset += n;
            inBlock += n;
        }
        byte[] bytes = block.toByteArray();
        if (key != 0) {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] ^= key;
            }
        }
        out.write(bytes);
        out.flush();
    }

    /** Wraps data in an uncompressed container: compression 0 and the length. */
    public static byte[] container(byte[] data) {
        byte[] out = new byte[data.length + 5];
        out[1] = (byte) (data.length >> 24);
        out[2] = (byte) (data.length >> 16);
        out[3] = (byte) (data.length >> 8);
        out[4] = (byte) data.length;
        System.arraycopy(data, 0, out, 5, data.length);
        return out;
    }

    /** The name hash the client looks names up by: the lower-case name's String hash. */
    public static int hash(String name) {
        return name == null ? 0 : name.toLowerCase().hashCode();
    }

    public static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }

    /** The newest modification time under file, in seconds; 1 for a missing folder. */
    public static int versionOf(File file) {
        long newest = file.exists() ? file.lastModified() : 1000L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                newest = Math.max(newest, (long) versionOf(child) * 1000L);
            }
        }
        return (int) Math.max(1L, newest / 1000L);
    }

    public static int idOf(String name) {
        int dash = name.indexOf('-');
        try {
            return Integer.parseInt(dash < 0 ? name : name.substring(0, dash));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String nameOf(String name) {
        int dash = name.indexOf('-');
        return dash < 0 ? null : name.substring(dash + 1);
    }

    static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >> 24);
        out.write(value >> 16);
        out.write(value >> 8);
        out.write(value);
    }

    /** Writes a count or id delta: 2 bytes, or in format 7 a smart of 2 or 4 bytes. */
    static void writeId(ByteArrayOutputStream out, int value, boolean large) {
        if (large && value >= 32768) {
            writeInt(out, value | Integer.MIN_VALUE);
        } else {
            out.write(value >> 8);
            out.write(value);
        }
    }

    static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int done = 0; done < length; ) {
            int n = in.read(data, done, length - done);
            if (n < 0) {
                throw new IOException("closed");
            }
            done += n;
        }
        return data;
    }
}
