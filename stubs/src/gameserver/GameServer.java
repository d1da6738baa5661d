// Stand-in for the game server, for local runs and tests: see the class comment.
package gameserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in game server for local runs and tests; not the real service. It listens on 127.0.0.1,
 * holds one account and its own RSA key pair from a data folder ({@code account.txt}: the name and
 * the password; {@code key.txt}: the modulus and the private exponent in decimal, one a line; the
 * public exponent is 65537) and speaks what the client's login and packet reader
 * ({@code osrs.Client.login}, {@code readPacket}) imply. A login is service 16, a u16 size and the
 * block: the revision, the RSA block (a 1, four cipher seeds, the PIN flag and PIN, the password)
 * and the name, XTEA-enciphered with the seeds. A wrong name or password is answered 3 and the
 * connection closed; the account is answered 0, its rights and player index, then the region
 * rebuild (packet 4: the centre chunk of the start tile and the player list's start); from then
 * on it reads the client's packets every tick of 600 ms and sends a player update (packet 5). Packet codes go out and come in with a cipher each way, both
 * seeded with the client's seeds.
 *
 * <p>Start from the project's root: {@code java stubs/src/gameserver/GameServer.java [port
 * [folder]]}, defaults 43596 and stubs/gamedata.
 */
public final class GameServer implements Runnable {

    /** Milliseconds between the server's ticks. */
    public static final int TICK = 600;
    /** The start tile of the player, absolute: region (50, 50), chunk (402, 402). */
    public static final int START_X = 3222;
    public static final int START_Y = 3222;
    /** The player list slots of the account's player and of the other player, who stands at (OTHER_X, START_Y). */
    public static final int LOCAL = 1;
    public static final int OTHER = 2;
    public static final int OTHER_X = 3225;

    public final ServerSocket server;
    public final String name;
    public final String password;
    public final BigInteger modulus;
    public final BigInteger privateExponent;

    public GameServer(int port, File folder) throws IOException {
        String[] account = Files.readString(new File(folder, "account.txt").toPath()).trim().split("\\s+");
        this.name = account[0];
        this.password = account[1];
        List<String> key = Files.readAllLines(new File(folder, "key.txt").toPath());
        this.modulus = new BigInteger(key.get(0).trim());
        this.privateExponent = new BigInteger(key.get(1).trim());
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 43596;
        File folder = new File(args.length > 1 ? args[1] : "stubs/gamedata");
        GameServer game = new GameServer(port, folder);
        System.out.println("game server stand-in on 127.0.0.1:" + game.server.getLocalPort() + ", account " + game.name);
        game.run();
    }

    /** Starts the server on a daemon thread and returns it. */
    public static GameServer start(int port, File folder) throws IOException {
        GameServer game = new GameServer(port, folder);
        Thread thread = new Thread(game, "game stand-in");
        thread.setDaemon(true);
        thread.start();
        return game;
    }

    /** Accepts connections until the server socket closes, one thread each. */
    @Override
    public void run() {
        while (!this.server.isClosed()) {
            try {
                Socket socket = this.server.accept();
                Thread thread = new Thread(() -> this.serve(socket), "game client");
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

    /** Runs one client's login and, once it is in, its game session until it leaves. */
    public void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            if (in.readUnsignedByte() != 16) {
                return;
            }
            byte[] block = new byte[in.readUnsignedShort()];
            in.readFully(block);
            ByteBuffer login = ByteBuffer.wrap(block);
            login.getInt();
            byte[] rsa = new byte[login.getShort() & 0xffff];
            login.get(rsa);
            ByteBuffer secret = ByteBuffer.wrap(new BigInteger(rsa).modPow(this.privateExponent, this.modulus).toByteArray());
            if (secret.get() != 1) {
                return;
            }
            int[] seeds = {secret.getInt(), secret.getInt(), secret.getInt(), secret.getInt()};
            secret.get();
            secret.getInt();
            String password = string(secret);
            byte[] rest = new byte[login.remaining()];
            login.get(rest);
            decipher(rest, seeds);
            String name = string(ByteBuffer.wrap(rest));
            if (!name.equalsIgnoreCase(this.name) || !password.equals(this.password)) {
                out.write(3);
                out.flush();
                return;
            }
            out.write(0);
            out.write(0);
            out.writeShort(LOCAL);
            Isaac encoder = new Isaac(seeds);
            Isaac decoder = new Isaac(seeds);
            Players players = new Players();
            ByteBuffer rebuild = ByteBuffer.allocate(5000);
            rebuild.putShort((short) (START_X >> 3)).putShort((short) (START_Y >> 3));
            players.start(rebuild);
            send(out, encoder, 4, -2, rebuild);
            while (true) {
                Thread.sleep(TICK);
                if (!this.readPackets(in, decoder)) {
                    return;
                }
                send(out, encoder, 5, -2, players.frame());
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            // The client left or broke the protocol; its session ends.
        }
    }

    /**
     * Reads the client's packets that are in: the code less the next value of decoder, then as
     * many bytes as the code's size (Game.menuAction's 109 has 16, the song event 43 has 4).
     * Returns false at an unknown code, whose end cannot be found.
     */
    public boolean readPackets(DataInputStream in, Isaac decoder) throws IOException {
        while (in.available() > 0) {
            int code = in.readUnsignedByte() - decoder.next() & 255;
            int size = code == 109 ? 16 : code == 43 ? 4 : -1;
            if (size < 0) {
                System.out.println("game stand-in: unknown client packet " + code);
                return false;
            }
            in.readFully(new byte[size]);
        }
        return true;
    }

    /** Sends packet code, its code plus the next value of encoder, with a u8 (size -1) or u16 (-2) size before it unless fixed. */
    public static void send(DataOutputStream out, Isaac encoder, int code, int size, ByteBuffer data) throws IOException {
        out.write(code + encoder.next());
        if (size == -1) {
            out.write(data.position());
        } else if (size == -2) {
            out.writeShort(data.position());
        }
        out.write(data.array(), 0, data.position());
        out.flush();
    }

    /** Reads a string ended by a 0 byte. */
    public static String string(ByteBuffer buffer) {
        int start = buffer.position();
        while (buffer.get() != 0) {
        }
        return new String(buffer.array(), start, buffer.position() - start - 1, StandardCharsets.ISO_8859_1);
    }

    /** Deciphers the whole 8-byte blocks of data in place with XTEA (32 rounds) under key. */
    public static void decipher(byte[] data, int[] key) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        for (int at = 0; at + 8 <= data.length; at += 8) {
            int v0 = buffer.getInt(at);
            int v1 = buffer.getInt(at + 4);
            int delta = 0x9E3779B9;
            int sum = delta * 32;
            for (int round = 0; round < 32; round++) {
                v1 -= ((v0 << 4 ^ v0 >>> 5) + v0) ^ (sum + key[sum >>> 11 & 3]);
                sum -= delta;
                v0 -= ((v1 << 4 ^ v1 >>> 5) + v1) ^ (sum + key[sum & 3]);
            }
            buffer.putInt(at, v0).putInt(at + 4, v1);
        }
    }

    /**
     * The player list as the client's PlayerSync keeps it: which slots are active (their tiles
     * known) and each slot's pass flag, which picks the pass of the player update it is read in.
     * The stand-in's players are LOCAL, active from the start, and OTHER, added by the first frame.
     */
    public static final class Players {
        final boolean[] active = new boolean[2048];
        final byte[] flags = new byte[2048];

        /** Writes the list's start after the rebuild's chunk: the local tile, then every other slot's region (0, as all tiles here lie in region 0 of 8192). */
        void start(ByteBuffer out) {
            Bits bits = new Bits();
            bits.write(30, START_X << 14 | START_Y);
            for (int slot = 1; slot < 2048; slot++) {
                if (slot != LOCAL) {
                    bits.write(18, 0);
                }
            }
            out.put(bits.data, 0, bits.bytes());
            this.active[LOCAL] = true;
        }

        /**
         * Makes the next player update: four passes over the slots (active with flag 0, active
         * with flag 1, kept with flag 1, kept with flag 0), each slot either updated or skipped in
         * a run; OTHER is the one update, joining the active slots at its tile. Skipped slots and
         * slots that joined take flag 1 into the next frame, the others 0.
         */
        ByteBuffer frame() {
            Bits bits = new Bits();
            boolean[] toggled = new boolean[2048];
            boolean[] wasActive = this.active.clone();
            for (int pass = 0; pass < 4; pass++) {
                boolean active = pass < 2;
                int flag = pass == 1 || pass == 2 ? 1 : 0;
                int[] slots = new int[2048];
                int count = 0;
                for (int slot = 1; slot < 2048; slot++) {
                    if (wasActive[slot] == active && this.flags[slot] == flag) {
                        slots[count++] = slot;
                    }
                }
                for (int i = 0; i < count;) {
                    int slot = slots[i];
                    if (!active && slot == OTHER) {
                        bits.write(1, 1);
                        bits.write(2, 0);
                        bits.write(1, 0);
                        bits.write(13, OTHER_X & 8191);
                        bits.write(13, START_Y & 8191);
                        bits.write(1, 0);
                        this.active[slot] = true;
                        toggled[slot] = true;
                        i++;
                        continue;
                    }
                    int end = i + 1;
                    while (end < count && !(!active && slots[end] == OTHER)) {
                        end++;
                    }
                    int run = end - i - 1;
                    bits.write(1, 0);
                    if (run == 0) {
                        bits.write(2, 0);
                    } else {
                        int width = run < 32 ? 5 : run < 256 ? 8 : 11;
                        bits.write(2, width == 5 ? 1 : width == 8 ? 2 : 3);
                        bits.write(width, run);
                    }
                    for (int j = i; j < end; j++) {
                        toggled[slots[j]] = true;
                    }
                    i = end;
                }
                bits.align();
            }
            for (int slot = 1; slot < 2048; slot++) {
                this.flags[slot] = (byte) (toggled[slot] ? 1 : 0);
            }
            ByteBuffer out = ByteBuffer.allocate(bits.bytes());
            out.put(bits.data, 0, bits.bytes());
            return out;
        }
    }

    /** Writes values most significant bit first, as the client's BitBuffer.readBits reads them. */
    public static final class Bits {
        final byte[] data = new byte[6000];
        int position;

        void write(int count, int value) {
            for (int bit = count - 1; bit >= 0; bit--, this.position++) {
                if ((value >>> bit & 1) != 0) {
                    this.data[this.position >> 3] |= (byte) (0x80 >>> (this.position & 7));
                }
            }
        }

        /** Moves on to the next whole byte, as the client does after each pass. */
        void align() {
            this.position = this.position + 7 & ~7;
        }

        int bytes() {
            return this.position + 7 >> 3;
        }
    }

    /** The ISAAC generator that masks the packet codes of one direction. */
    public static final class Isaac {
        final int[] memory = new int[256];
        final int[] results = new int[256];
        int a;
        int b;
        int c;
        int count;

        /** Seeds the generator: the seed words go first in the results, the rest are 0. */
        public Isaac(int[] seed) {
            System.arraycopy(seed, 0, this.results, 0, seed.length);
            int[] m = new int[8];
            java.util.Arrays.fill(m, 0x9E3779B9);
            for (int i = 0; i < 4; i++) {
                mix(m);
            }
            for (int pass = 0; pass < 2; pass++) {
                int[] source = pass == 0 ? this.results : this.memory;
                for (int i = 0; i < 256; i += 8) {
                    for (int j = 0; j < 8; j++) {
                        m[j] += source[i + j];
                    }
                    mix(m);
                    System.arraycopy(m, 0, this.memory, i, 8);
                }
            }
            this.generate();
            this.count = 256;
        }

        static void mix(int[] m) {
            m[0] ^= m[1] << 11; m[3] += m[0]; m[1] += m[2];
            m[1] ^= m[2] >>> 2; m[4] += m[1]; m[2] += m[3];
            m[2] ^= m[3] << 8; m[5] += m[2]; m[3] += m[4];
            m[3] ^= m[4] >>> 16; m[6] += m[3]; m[4] += m[5];
            m[4] ^= m[5] << 10; m[7] += m[4]; m[5] += m[6];
            m[5] ^= m[6] >>> 4; m[0] += m[5]; m[6] += m[7];
            m[6] ^= m[7] << 8; m[1] += m[6]; m[7] += m[0];
            m[7] ^= m[0] >>> 9; m[2] += m[7]; m[0] += m[1];
        }

        /** Makes the next 256 results. */
        void generate() {
            this.b += ++this.c;
            for (int i = 0; i < 256; i++) {
                int x = this.memory[i];
                switch (i & 3) {
                    case 0: this.a ^= this.a << 13; break;
                    case 1: this.a ^= this.a >>> 6; break;
                    case 2: this.a ^= this.a << 2; break;
                    default: this.a ^= this.a >>> 16; break;
                }
                this.a += this.memory[i + 128 & 255];
                int y = this.memory[i] = this.memory[x >>> 2 & 255] + this.a + this.b;
                this.results[i] = this.b = this.memory[y >>> 10 & 255] + x;
            }
        }

        /** Returns the next value, taking the results from the last down. */
        public int next() {
            if (this.count == 0) {
                this.generate();
                this.count = 256;
            }
            return this.results[--this.count];
        }
    }
}
