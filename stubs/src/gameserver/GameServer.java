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
import java.util.ArrayList;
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
 * rebuild (packet 4: the centre chunk of the start tile and the player list's start) and the
 * interfaces (openInterfaces); from then on it reads the client's packets every tick of 600 ms,
 * answers them (answer) and sends a player update (packet 5) and
 * an NPC update (packet 6). The player update gives both players their look (the body kits 0 to 3
 * and animations 0 idle and 1 walk of the update server's data) and moves the account's player a
 * tile a tick (two when running) towards the tile of its last walk packet (code 42), in a straight
 * line: the stand-in knows no walls. The NPC update adds a sheep that walks a small square. Packet
 * codes go out and come in with a cipher each way, both seeded with the client's seeds.
 *
 * <p>After the rebuild it also sends the session's friends list, a clan channel with its
 * settings and a sound effect (see Social); the clan's update follows on the third tick. Public
 * chat the client sends (packet 17) comes back in the next player update as the local player's
 * chat, the other player says a line every ten ticks, and a friend added by name (packet 22) comes
 * back in the friends list. Chat lines are coded with the client's Huffman code, whose bit
 * lengths it reads from the update server's data ({@code js5data/10/1-huffman/0} beside the
 * data folder).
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
    /** The other player's name and the line it says every ten ticks. */
    public static final String OTHER_NAME = "Alice";
    public static final String OTHER_LINE = "nice day by the well.";
    /** The world tile of the map's south-west corner, as the client builds it around the start chunk. */
    public static final int MAP_X = ((START_X >> 3) - 6) * 8;
    public static final int MAP_Y = ((START_Y >> 3) - 6) * 8;

    public final ServerSocket server;
    public final String name;
    public final String password;
    public final BigInteger modulus;
    public final BigInteger privateExponent;
    /** The chat code: each byte value's bit length, and its code, left-aligned in an int. */
    public final byte[] chatLengths;
    public final int[] chatCodes;

    public GameServer(int port, File folder) throws IOException {
        String[] account = Files.readString(new File(folder, "account.txt").toPath()).trim().split("\\s+");
        this.name = account[0];
        this.password = account[1];
        List<String> key = Files.readAllLines(new File(folder, "key.txt").toPath());
        this.modulus = new BigInteger(key.get(0).trim());
        this.privateExponent = new BigInteger(key.get(1).trim());
        this.chatLengths = Files.readAllBytes(new File(folder.getAbsoluteFile().getParentFile(), "js5data/10/1-huffman/0").toPath());
        this.chatCodes = codes(this.chatLengths);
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
            Players players = new Players(name);
            Npcs npcs = new Npcs();
            ByteBuffer rebuild = ByteBuffer.allocate(5000);
            rebuild.putShort((short) (START_X >> 3)).putShort((short) (START_Y >> 3));
            players.start(rebuild);
            send(out, encoder, 4, -2, rebuild);
            Social social = new Social(out, encoder, this.name);
            social.start();
            // A sound effect: sound 1 at full volume.
            send(out, encoder, 90, 3, ByteBuffer.allocate(3).putShort((short) 1).put((byte) 255));
            openInterfaces(out, encoder);
            this.sideAt = SIDE_CONTAINER;
            for (int tick = 1; ; tick++) {
                Thread.sleep(TICK);
                if (!this.readPackets(in, decoder, out, encoder, players, social)) {
                    return;
                }
                if (tick == 3) {
                    social.updateClan();
                }
                if (tick % 10 == 3) {
                    players.chat[OTHER] = this.encode(OTHER_LINE);
                }
                send(out, encoder, 5, -2, players.frame());
                send(out, encoder, 6, -2, npcs.frame());
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            // The client left or broke the protocol; its session ends.
        }
    }

    /**
     * Reads the client's packets that are in: the code less the next value of decoder, then as
     * many bytes as the code's size (Game.menuAction's 109 has 16, the song event 43 has 4, the
     * walk 42 has 5: world x and y, u16 each, and the run flag, which players walks to; the
     * button 70 has 8, the world map's click 81 has 4; public chat 17 and add friend 22 have a size
     * byte). A chat line goes to the local player's next update, an added friend to social, the
     * rest to answer. Returns false at an unknown code, whose end cannot be found.
     */
    public boolean readPackets(DataInputStream in, Isaac decoder, DataOutputStream out, Isaac encoder, Players players, Social social) throws IOException {
        while (in.available() > 0) {
            int code = in.readUnsignedByte() - decoder.next() & 255;
            int size = code == 109 ? 16 : code == 43 ? 4 : code == 42 ? 5 : code == 70 ? 8 : code == 81 ? 4 : code == 17 || code == 22 ? in.readUnsignedByte() : -1;
            if (size < 0) {
                System.out.println("game stand-in: unknown client packet " + code);
                return false;
            }
            ByteBuffer data = ByteBuffer.allocate(size);
            in.readFully(data.array());
            if (code == 42) {
                players.walkTo(data.getShort() & 0xffff, data.getShort() & 0xffff, data.get() == 1);
            } else if (code == 17) {
                players.chat[LOCAL] = data.array();
            } else if (code == 22) {
                social.addFriend(string(data));
            } else {
                this.answer(code, data, out, encoder);
            }
        }
        return true;
    }

    // Interfaces: what the client's interface packets (osrs.Client.handleInterfacePacket) carry,
    // and the answers to its buttons, menu actions and world map clicks.

    /** The interface groups, the root's containers and the side interface's item slots (InterfaceData's). */
    public static final int ROOT = 0;
    public static final int SIDE = 1;
    public static final int WORLD_MAP = 2;
    public static final int SIDE_CONTAINER = ROOT << 16 | 6;
    public static final int MAP_CONTAINER = ROOT << 16 | 7;
    public static final int WORLD_MAP_BUTTON = ROOT << 16 | 4;
    public static final int SIDE_BUTTON = SIDE << 16 | 2;
    public static final int MAP_CLOSE = WORLD_MAP << 16 | 1;
    public static final int FIRST_SLOT = SIDE << 16 | 6;
    /** The items the slots start with (InterfaceData's items 0 to 2) and their amounts. */
    public static final String[] ITEMS = {"Grey box", "Green pyramid", "Blue plate"};
    public static final int[] AMOUNTS = {1, 1, 250};

    /**
     * Opens the root (10) and the side interface in its container (9, type 1), fills the side
     * interface's first three slots (106) and gives the other players two options (21).
     */
    public static void openInterfaces(DataOutputStream out, Isaac encoder) throws IOException {
        send(out, encoder, 10, 0, ByteBuffer.allocate(2).putShort((short) ROOT));
        openSub(out, encoder, SIDE_CONTAINER, SIDE, 1);
        for (int slot = 0; slot < ITEMS.length; slot++) {
            setObject(out, encoder, FIRST_SLOT + slot, slot, AMOUNTS[slot]);
        }
        playerOption(out, encoder, 2, "Follow");
        playerOption(out, encoder, 3, "Trade with");
    }

    /** The root's container the side interface is open in: SIDE_CONTAINER until a "Move" moves it. */
    public int sideAt = SIDE_CONTAINER;

    /**
     * Answers a client packet: the world map button opens the world map over the game view (type
     * 0, which takes the taps there) and its close button closes it; the side interface's button
     * is answered with a message and closes the side interface, and its "Move" (option 2) moves
     * the side interface (3: two int widget ids) from its container to the other one, the world
     * map's, closing the world map there; an item's "Drop" (option 2) empties its slot; an NPC's
     * option or examine (types 9 to 13, 1003 of the menu action) and a world map click are
     * answered with a message.
     */
    public void answer(int code, ByteBuffer data, DataOutputStream out, Isaac encoder) throws IOException {
        if (code == 70) {
            int widget = data.getInt();
            int option = data.getShort() & 0xffff;
            System.out.println("game stand-in: button " + (widget >> 16) + ":" + (widget & 0xffff) + " option " + option);
            if (widget == WORLD_MAP_BUTTON) {
                openSub(out, encoder, MAP_CONTAINER, WORLD_MAP, 0);
            } else if (widget == MAP_CLOSE) {
                send(out, encoder, 19, 0, ByteBuffer.allocate(4).putInt(MAP_CONTAINER));
            } else if (widget == SIDE_BUTTON && option == 2) {
                int target = this.sideAt == SIDE_CONTAINER ? MAP_CONTAINER : SIDE_CONTAINER;
                send(out, encoder, 3, 0, ByteBuffer.allocate(8).putInt(this.sideAt).putInt(target));
                this.sideAt = target;
            } else if (widget == SIDE_BUTTON) {
                message(out, encoder, "You pressed the button; the backpack closes.");
                send(out, encoder, 19, 0, ByteBuffer.allocate(4).putInt(this.sideAt));
            } else if (widget >= FIRST_SLOT && widget < FIRST_SLOT + ITEMS.length && option == 2) {
                setObject(out, encoder, widget, -1, 0);
                message(out, encoder, "You drop the " + ITEMS[widget - FIRST_SLOT] + ".");
            }
        } else if (code == 81) {
            // Written by PacketBuffer.writeIntPermuted: bits 16-23, 24-31, 0-7, 8-15.
            byte[] b = data.array();
            int packed = (b[1] & 255) << 24 | (b[0] & 255) << 16 | (b[3] & 255) << 8 | b[2] & 255;
            String tile = (packed >> 14 & 16383) + ", " + (packed & 16383) + " on plane " + (packed >> 28 & 3);
            System.out.println("game stand-in: world map click at " + tile);
            message(out, encoder, "World map: you chose " + tile + ".");
        } else if (code == 109) {
            int type = data.getShort() & 0xffff;
            int identifier = data.getInt();
            System.out.println("game stand-in: menu action " + type + " on " + identifier);
            if (type >= 9 && type <= 13) {
                message(out, encoder, "The NPC (index " + identifier + ") takes no notice of option " + (type - 8) + ".");
            } else if (type == 1003) {
                message(out, encoder, "It is NPC type " + identifier + ".");
            }
        }
    }

    /** Opens group in the widget parent as a sub-interface of the type (9: int, u16, u8). */
    public static void openSub(DataOutputStream out, Isaac encoder, int parent, int group, int type) throws IOException {
        send(out, encoder, 9, 0, ByteBuffer.allocate(7).putInt(parent).putShort((short) group).put((byte) type));
    }

    /** Sets the item (-1 for none) and amount the widget shows (106: three ints). */
    public static void setObject(DataOutputStream out, Isaac encoder, int widget, int item, int amount) throws IOException {
        send(out, encoder, 106, 0, ByteBuffer.allocate(12).putInt(widget).putInt(item).putInt(amount));
    }

    /** Sends a game message (12: a string, u8 size). */
    public static void message(DataOutputStream out, Isaac encoder, String text) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(text.length() + 1);
        data.put(text.getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
        send(out, encoder, 12, -1, data);
    }

    /** Sets player option slot (21: u8 slot and a string, u8 size). */
    public static void playerOption(DataOutputStream out, Isaac encoder, int slot, String text) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(text.length() + 2);
        data.put((byte) slot).put(text.getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
        send(out, encoder, 21, -1, data);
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
     * Gives each byte value with a bit length its code, left-aligned, as the client's decoder
     * builds them (CompositeScope): in byte order, each the next free code of its length.
     */
    public static int[] codes(byte[] lengths) {
        int[] codes = new int[lengths.length];
        int[] next = new int[33];
        for (int symbol = 0; symbol < lengths.length; symbol++) {
            int length = lengths[symbol];
            if (length == 0) {
                continue;
            }
            int mask = 1 << 32 - length;
            int code = codes[symbol] = next[length];
            int successor;
            if ((code & mask) == 0) {
                successor = code | mask;
                for (int shorter = length - 1; shorter >= 1 && next[shorter] == code; shorter--) {
                    int shorterMask = 1 << 32 - shorter;
                    if ((code & shorterMask) != 0) {
                        next[shorter] = next[shorter - 1];
                        break;
                    }
                    next[shorter] = code | shorterMask;
                }
            } else {
                successor = next[length - 1];
            }
            next[length] = successor;
            for (int longer = length + 1; longer <= 32; longer++) {
                if (next[longer] == code) {
                    next[longer] = successor;
                }
            }
        }
        return codes;
    }

    /** Codes a chat line as the client's MessageCodec writes it: its byte count (u8 below 128, else u16 + 32768), then the codes, most significant bit first. */
    public byte[] encode(String line) {
        byte[] text = line.getBytes(StandardCharsets.ISO_8859_1);
        Bits bits = new Bits();
        if (text.length < 128) {
            bits.write(8, text.length);
        } else {
            bits.write(16, text.length + 32768);
        }
        for (byte b : text) {
            bits.write(this.chatLengths[b & 255], this.chatCodes[b & 255] >>> 32 - this.chatLengths[b & 255]);
        }
        return java.util.Arrays.copyOf(bits.data, bits.bytes());
    }

    /**
     * The session's friends list (OTHER_NAME online on world 1, "Bob" offline, then those added)
     * and its clan channel of slot 0 with its settings: the account's player, owner, OTHER_NAME and
     * Bob, until the update adds Carol and removes Bob.
     */
    public static final class Social {
        final DataOutputStream out;
        final Isaac encoder;
        final String name;
        final List<String> friends = new ArrayList<>(List.of(OTHER_NAME, "Bob"));

        Social(DataOutputStream out, Isaac encoder, String name) {
            this.out = out;
            this.encoder = encoder;
            this.name = name;
        }

        /** Sends the friends list, then the clan channel (packet 115) and its settings (packet 105). */
        void start() throws IOException {
            this.sendFriends();
            ByteBuffer channel = ByteBuffer.allocate(200);
            // Slot 0, names only, key 1, version 1, its name, then kick and talk ranks 0.
            channel.put((byte) 0).put((byte) 2).putLong(1L).putLong(1L);
            put(channel, "Stand-in");
            channel.put((byte) 0).put((byte) 0).put((byte) 0).putShort((short) 3);
            for (String member : new String[] {this.name, OTHER_NAME, "Bob"}) {
                put(channel, member);
                channel.put((byte) (member.equals(this.name) ? 126 : 0)).putShort((short) (member.equals("Bob") ? 0 : 1));
            }
            send(this.out, this.encoder, 115, -2, channel);
            ByteBuffer settings = ByteBuffer.allocate(200);
            // Slot 0, version 2 with names, no flags, three members, none banned, then five header bytes.
            settings.put((byte) 0).put((byte) 2).put((byte) 2).putInt(0).putInt(0).putShort((short) 3).put((byte) 0);
            put(settings, "Stand-in");
            settings.put(new byte[5]);
            for (String member : new String[] {this.name, OTHER_NAME, "Bob"}) {
                put(settings, member);
                settings.put((byte) (member.equals(this.name) ? 126 : 0)).putInt(0);
            }
            send(this.out, this.encoder, 105, -2, settings);
        }

        /** Sends the friends list (packet 123): each not renamed, rank 0, on world 1 or offline. */
        void sendFriends() throws IOException {
            ByteBuffer list = ByteBuffer.allocate(2000);
            for (String friend : this.friends) {
                int world = friend.equals(OTHER_NAME) ? 1 : 0;
                list.put((byte) 0);
                put(list, friend);
                put(list, "");
                list.putShort((short) world).put((byte) 0).put((byte) (world > 0 ? 1 : 0));
                if (world > 0) {
                    put(list, "World " + world);
                    list.put((byte) 0).putInt(0);
                }
                put(list, "");
            }
            send(this.out, this.encoder, 123, -2, list);
        }

        /** Adds a friend, offline, and sends the list again. */
        void addFriend(String friend) throws IOException {
            this.friends.add(friend);
            this.sendFriends();
        }

        /** Sends the clan's update: the channel (packet 107) and its settings (109) add Carol and remove Bob, the third member. */
        void updateClan() throws IOException {
            ByteBuffer channel = ByteBuffer.allocate(100);
            channel.put((byte) 0).putLong(1L).putLong(2L);
            channel.put((byte) 1).put((byte) 255);
            put(channel, "Carol");
            channel.putShort((short) 1).put((byte) 0).putInt(0);
            channel.put((byte) 2).putShort((short) 2).put((byte) 0).put((byte) 255);
            send(this.out, this.encoder, 107, -2, channel);
            ByteBuffer settings = ByteBuffer.allocate(100);
            settings.put((byte) 0).put((byte) 1).put((byte) 255);
            put(settings, "Carol");
            settings.put((byte) 3).putShort((short) 2);
            send(this.out, this.encoder, 109, -2, settings);
        }

        /** Writes a string ended by a 0 byte. */
        static void put(ByteBuffer out, String text) {
            out.put(text.getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
        }
    }

    /**
     * The player list as the client's PlayerSync keeps it: which slots are active (their tiles
     * known) and each slot's pass flag, which picks the pass of the player update it is read in.
     * The stand-in's players are LOCAL, active from the start, and OTHER, added by the first frame;
     * each gets its look (update block 4) and the walking movement kind (block 2048) in the frame
     * that shows it first. LOCAL walks towards (targetX, targetY).
     */
    public static final class Players {
        /** The step codes of PlayerSync.readActiveUpdate: a walk step (3 bits) and a run step (4 bits). */
        static final int[] WALK_X = {-1, 0, 1, -1, 1, -1, 0, 1};
        static final int[] WALK_Y = {-1, -1, -1, 0, 0, 1, 1, 1};
        static final int[] RUN_X = {-2, -1, 0, 1, 2, -2, 2, -2, 2, -2, 2, -2, -1, 0, 1, 2};
        static final int[] RUN_Y = {-2, -2, -2, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 2, 2, 2};

        final boolean[] active = new boolean[2048];
        final byte[] flags = new byte[2048];
        /** Each slot's public chat line for the next frame, coded as the client sends it; null for none. */
        final byte[][] chat = new byte[2048][];
        final String name;
        boolean shown;
        int x = START_X;
        int y = START_Y;
        int targetX = START_X;
        int targetY = START_Y;
        boolean run;

        Players(String name) {
            this.name = name;
        }

        /** Sets where LOCAL walks to, running when run. */
        void walkTo(int x, int y, boolean run) {
            this.targetX = x;
            this.targetY = y;
            this.run = run;
        }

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

        /** Returns the code of LOCAL's step this tick (a run code when run is set and two steps remain), -1 for none, and moves it. */
        int step() {
            int dx = Integer.signum(this.targetX - this.x);
            int dy = Integer.signum(this.targetY - this.y);
            if (dx == 0 && dy == 0) {
                return -1;
            }
            this.x += dx;
            this.y += dy;
            int dx2 = Integer.signum(this.targetX - this.x);
            int dy2 = Integer.signum(this.targetY - this.y);
            if (!this.run || dx2 == 0 && dy2 == 0) {
                return code(WALK_X, WALK_Y, dx, dy);
            }
            this.x += dx2;
            this.y += dy2;
            return 16 + code(RUN_X, RUN_Y, dx + dx2, dy + dy2);
        }

        static int code(int[] xs, int[] ys, int dx, int dy) {
            for (int i = 0; ; i++) {
                if (xs[i] == dx && ys[i] == dy) {
                    return i;
                }
            }
        }

        /**
         * Makes the next player update: four passes over the slots (active with flag 0, active
         * with flag 1, kept with flag 1, kept with flag 0), each slot either updated or skipped in
         * a run; LOCAL is updated when it steps or is first shown, any active slot when it has a
         * chat line, and OTHER joins the active slots at its tile. Skipped slots and slots that
         * joined take flag 1 into the next frame, the others 0. The update blocks of the slots
         * that have them follow, in the order they came.
         */
        ByteBuffer frame() {
            Bits bits = new Bits();
            boolean[] toggled = new boolean[2048];
            boolean[] wasActive = this.active.clone();
            int step = this.step();
            ByteBuffer tail = ByteBuffer.allocate(5000);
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
                        bits.write(1, 1);
                        this.blocks(tail, OTHER, true);
                        this.active[slot] = true;
                        toggled[slot] = true;
                        i++;
                        continue;
                    }
                    if (active && this.updated(slot, step)) {
                        boolean first = slot == LOCAL && !this.shown;
                        bits.write(1, 1);
                        bits.write(1, first || this.chat[slot] != null ? 1 : 0);
                        if (slot != LOCAL || step == -1) {
                            bits.write(2, 0);
                        } else if (step < 16) {
                            bits.write(2, 1);
                            bits.write(3, step);
                        } else {
                            bits.write(2, 2);
                            bits.write(4, step - 16);
                        }
                        if (first || this.chat[slot] != null) {
                            this.blocks(tail, slot, first);
                        }
                        if (first) {
                            this.shown = true;
                        }
                        i++;
                        continue;
                    }
                    int end = i + 1;
                    while (end < count && !(!active && slots[end] == OTHER) && !(active && this.updated(slots[end], step))) {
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
            ByteBuffer out = ByteBuffer.allocate(bits.bytes() + tail.position());
            out.put(bits.data, 0, bits.bytes());
            out.put(tail.array(), 0, tail.position());
            return out;
        }

        /** Returns whether active slot is updated this frame: LOCAL when it steps or is first shown, any slot with a chat line. */
        boolean updated(int slot, int step) {
            return slot == LOCAL && (step != -1 || !this.shown) || this.chat[slot] != null;
        }

        /**
         * Writes slot's update blocks: the mask, two bytes (the first's bit 2 says the second,
         * bits 8 to 15, follows), then its chat line (256), and when first shown its movement kind
         * (2048, negated: walking, OverlayKind.WALK, 1) and its look (4), in the order the client
         * reads them.
         */
        void blocks(ByteBuffer out, int slot, boolean first) {
            int mask = (this.chat[slot] != null ? 256 : 0) | (first ? 4 | 2048 : 0);
            out.put((byte) (mask | 2)).put((byte) (mask >> 8));
            if (this.chat[slot] != null) {
                chat(out, this.chat[slot]);
                this.chat[slot] = null;
            }
            if (first) {
                out.put((byte) -1);
                byte[] look = look(slot == LOCAL ? this.name : OTHER_NAME);
                out.put((byte) (look.length + 128));
                for (byte b : look) {
                    out.put((byte) (b + 128));
                }
            }
        }

        /**
         * The appearance block as Npc.decode reads it: body type, two bytes, twelve equipment
         * slots (kits 0 to 3 in the slots of body parts 0 to 3, Game.BODY_PART_SLOTS, as kit + 256;
         * 0 for empty), twelve empty base slots, five colours, seven animations (stand 0, walk 1,
         * the rest 65535 for none), the name, combat level, skill level, interactable, no item
         * shapes, three empty options and the gender.
         */
        static byte[] look(String name) {
            ByteBuffer out = ByteBuffer.allocate(100);
            out.put((byte) 0).put((byte) 0).put((byte) 0);
            int[] kitSlots = {-1, -1, -1, -1, 0, -1, 1, 2, 3, -1, -1, -1};
            for (int kit : kitSlots) {
                if (kit == -1) {
                    out.put((byte) 0);
                } else {
                    out.putShort((short) (kit + 256));
                }
            }
            out.put(new byte[12 + 5]);
            int[] animations = {0, 65535, 65535, 65535, 1, 65535, 65535};
            for (int animation : animations) {
                out.putShort((short) animation);
            }
            out.put(name.getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
            out.put((byte) 3).putShort((short) 0).put((byte) 0).putShort((short) 0);
            out.put(new byte[] {0, 0, 0, 0});
            return java.util.Arrays.copyOf(out.array(), out.position());
        }
    }

    /**
     * Writes a public chat block: colour and effect 0 (u16, little-endian), privilege 0 and not
     * automatic (each negated), then the coded line's size + 128 and the line.
     */
    static void chat(ByteBuffer out, byte[] line) {
        out.putShort((short) 0).put((byte) 0).put((byte) 0).put((byte) (line.length + 128)).put(line);
    }

    /**
     * The NPCs as the client's NPC update (osrs.Client.readNpcUpdate) lists them: one sheep (NPC
     * 0, its stand and walk animations 0 and 1), added by the first frame at (SHEEP_X, SHEEP_Y),
     * then walking a square of two tiles a side, a step a tick.
     */
    public static final class Npcs {
        public static final int SHEEP = 1;
        public static final int SHEEP_X = 3220;
        public static final int SHEEP_Y = 3224;
        /** The loop's steps in Actor2.walkInDirection's codes: east, north, west, south, two each. */
        static final int[] LOOP = {4, 4, 1, 1, 3, 3, 6, 6};

        boolean added;
        int tick;

        ByteBuffer frame() {
            Bits bits = new Bits();
            if (this.added) {
                bits.write(2, 1);
                bits.write(3, LOOP[this.tick++ % LOOP.length]);
            } else {
                bits.write(1, 1);
                bits.write(15, SHEEP);
                bits.write(7, SHEEP_X - MAP_X);
                bits.write(7, SHEEP_Y - MAP_Y);
                bits.write(16, 0);
                bits.write(16, 0);
                bits.write(16, 1);
                this.added = true;
            }
            bits.write(1, 0);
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
