/*
 * Client keeps the game's shared state in statics and runs the shell's hooks: doCycle once per
 * tick and draw once per frame. Each tick advances cycle, updates the map, resets the per-tick key
 * state, polls input and sound, then works by gameState: 0 fetches archives and opens the title,
 * 10 and 11 take title input, 20 steps the login, and 30 or more reads server packets and ticks
 * chat and interfaces. The login hands its seeded ChunkWriter to packetWriter, which readPacket
 * frames packets from for handlePacket. Region packets start a background RegionLoader that
 * updateMap installs later, and draw shows the title or the camera-placed game frame.
 */
package osrs;

import java.util.Arrays;

import app.render.CharFilter;
import app.render.ClientStateListener;
import app.render.KeyInputHandler;
import app.render.RingBuffer;
import app.render.TransitionType;

import game.ClientState;

/**
 * The game client: its static state and the per-tick logic that the shell's loop runs.
 */
public final class Client extends GameShell {

    // The title screen's hooks.

    /** The activity that shows this client, for the title screen's keyboard and size; set by the launcher. */
    public ps.ferox.mobile.android.FeroxActivity frame;
    /** Set once the person accepted the terms on the title screen (flushCamera). */
    public static boolean termsAccepted;
    /** Set when the next login sends the authenticator PIN that TitleScreen put in Game.pinValue. */
    public static boolean pinLogin;

    /** Keeps the remembered username in step with the one typed on the title screen while "Remember username" (cameraYaw2) is on. */
    public static void flushOutput() {
        // Does nothing until loadTitle has made clientSettings; while the flag is off, the saved
        // name stays as it was even when a different one is typed.
        if (cameraYaw2 && clientSettings != null) {
            clientSettings.username = app.render.TitleScreen.username;
        }
    }

    /** Records whether the login that follows sends the authenticator PIN (true) or the password alone. */
    public static void updateDisplayMode(boolean withPin) {
        // Login step 2 reads this flag twice: it writes the flag byte, and it writes Game.pinValue
        // when the flag is set or a zero int when it is not, so the block keeps one layout either
        // way.
        pinLogin = withPin;
    }

    /** Records that the person accepted the terms, so the title screen stops asking. */
    public static void flushCamera() {
        termsAccepted = true;
    }

    /** Returns true once the update server has delivered every archive. */
    public static boolean isReady() {
        // Only a state of exactly 4 counts as ready; any other value reports false.
        return app.render.CacheLoader.state == 4;
    }

    /**
     * Plays the song whose group in the music archive (Game.soundArchive) is named name, at
     * volume, in place of what plays; nothing happens while that archive or song is missing.
     */
    public static void showMessage(int volume, String name) {
        // A null archive also fails instanceof, so this one test covers an archive that loadTitle
        // has not set yet as well as one of another type.
        if (!(app.render.Game.soundArchive instanceof app.render.CacheGroup)) {
            return;
        }
        app.render.CacheGroup music = (app.render.CacheGroup) app.render.Game.soundArchive;
        // A result of -1 from getGroupId means no group has that name, and the song is then
        // skipped with no message.
        int group = music.getGroupId(name);
        if (group != -1) {
            java.util.ArrayList songs = new java.util.ArrayList();
            songs.add(new app.render.SequenceState(music, group, volume));
            // The queue gets a one-song list; volume goes both into the song's state and into the
            // addSongs call itself.
            app.render.MusicQueue.addSongs(songs, volume, 0, 0, 0, false);
        }
    }

    /** The title screen is up: drops the unpacked files of its media archive, the background among them. */
    public static void onTitleLoaded(app.render.CacheGroup media) {
        media.release();
    }

    /**
     * Returns the address of one of the server's web sites, ending in "/": the codebase host with
     * its first label replaced by site (game1.example.com gives secure.example.com), over https
     * when secure. A host of one label or a numeric address is kept as it is.
     */
    public static String buildServerUrl(String site, boolean secure) {
        String host = instance.getServerUrl().getHost();
        int dot = host.indexOf('.');
        if (dot > 0 && !Character.isDigit(host.charAt(host.length() - 1))) {
            host = site + host.substring(dot);
        }
        // The result keeps only the scheme and host: any port or path of the codebase URL is
        // dropped, and the path is always "/".
        return (secure ? "https://" : "http://") + host + "/";
    }
    // Menu, widget and map state read by the menu builder, widget renderer and title screen.

    /** Game cycle counter, advanced once per client tick. */
    public static int cycle;
    /** The client state; the title screen runs in states 0, 5, 10 and 11, and 20 is logging in. */
    public static int gameState;
    public static int frameCount;
    public static int elapsedTicks;
    public static int rights;
    public static int worldId;
    public static int worldFlags;
    public static boolean membersWorld;
    public static boolean betaWorld;
    public static boolean accountLocked;
    /** Set when the username is to be remembered on the title screen. */
    public static boolean cameraYaw2;
    public static boolean menuFlag;
    /** Non-zero while entity options are filtered out of the menu. */
    public static int menuFilterMode;
    public static boolean indexedOptions;
    public static boolean targetMode;
    public static int targetFlags;
    public static String targetVerb;
    public static String targetName;
    public static int[] opcodeArgs;
    public static int[] opcodeParams;
    public static int[] opcodeActionIds;
    public static int viewportX;
    public static int viewportY;
    public static int viewportWidth;
    public static int viewportHeight;
    /** The projection zoom: a point's screen offset is its view offset times this over its depth; 512 as the rasterizer's default, a pinch changes it. */
    public static int viewportZoom = 512;
    public static int focusX;
    public static int focusY;
    public static int focusZ;
    public static int destinationX;
    public static int destinationY;
    public static int overlayModelId = -1;
    public static int headingMarkerTimer;
    public static int markerHeading;
    public static boolean highlightPlayer;
    public static int highlightedPlayerIndex;
    /** -1 when no player is focused. */
    public static int focusedPlayerIndex = -1;
    public static int activeWorldViewId;
    public static int localPlayerIndex;
    public static int selectedPlayerIndex;
    public static int overheadTextMode;
    public static boolean drawSelectedPlayer;
    public static int localPlayerX;
    public static int localPlayerY;
    public static int minimapAngle;
    public static int minimapScale;
    public static int minimapZoom;
    public static int defaultMinimapZoom;
    public static int highlightX;
    public static int highlightY;
    public static int highlightWidth;
    public static int highlightHeight;
    public static int updateCount;
    public static int energy;
    public static int weight;
    public static int[] levels;
    public static int[] currentLevels;
    public static int[] experience;
    /** Indices of the players in the local player list, the first count entries in use. */
    public static app.render.IntCollection playerIndexList;
    /** The saved settings, written out by ItemDefinition.sendSettings. */
    public static app.render.ClientSettings clientSettings;

    /** Stores one pixel colour at index in a pixel buffer. */
    public static void writePixel(int index, int color, int[] pixels) {
        // The buffer is not bounds-checked, so index must lie inside pixels; renderMinimap indexes
        // its canvas the same way, y * width + x.
        pixels[index] = color;
    }

    /** The running client. */
    public static Client instance;
    /** The game whose shared state and helpers callers reach through it; made once. */
    public static app.render.Game game = new app.render.Game();

    /** Listener told when CacheIndex's slot list stores an entry; the call itself does nothing. */
    public Object stateListener;
    /** Listener told when a clan channel op changes its member list; the ops only check that it is set. */
    public Object entryListener;
    /** Listener told when ResourceCache renames a member; only checked to be set before the node is re-added. */
    public Object listState;

    /** The update server's archives 0 to 22, set as each CacheGroup is built. */
    public static app.render.CacheGroup[] archives = new app.render.CacheGroup[23];

    /** Returns the launch parameter of that name from the host activity's params, or null. */
    public String getParameter(String name) {
        // hostActivity must be set before the first call, because every launch param is read
        // through here: codebase, gameport, js5port and rsamodulus.
        return hostActivity.getParam(name);
    }

    // Plain state read across the tree.

    /** Set when assertions are off for this class, as javac's assert support reads it. */
    public static final boolean assertionsDisabled = !Client.class.desiredAssertionStatus();
    /** The selection that friend and name entries are ordered by. */
    public static int selectedId;
    public static int currentSelection;
    public static int cameraX;
    /** Text that hides matching overhead chat; empty hides none. */
    public static String chatFilterText = "";
    public static int chatFilterMode;
    /** Per-square counts of placed locs, walls and decorations (one per tile of a 104 by 104 map), zeroed by the region loader. */
    public static int[] locCounts = new int[104 * 104];
    public static int[] wallCounts = new int[104 * 104];
    public static int[] decorationCounts = new int[104 * 104];
    public static boolean featureFlag;
    public static int localViewId;
    /** Every world entity (Player) created, in creation order. */
    public static final java.util.ArrayList trackedEntities = new java.util.ArrayList();
    /** Clan settings tables 0 to 3, each null until the server sends it. */
    public static final app.render.SymbolTable[] symbolTables = new app.render.SymbolTable[4];
    /** Shared work arrays and target of the local route search. */
    public static final app.render.RouteFinder routeFinder = new app.render.RouteFinder();
    public static final app.render.RouteTarget routeTarget = new app.render.RouteTarget();
    /** The route found for the local player, as x and y steps. */
    public static int[] walkQueueX = new int[10];
    public static int[] walkQueueY = new int[10];
    /** The login step the title screen shows. */
    public static TransitionType widgetRoot;
    public static boolean enabled;
    public static int interactionMode;
    public static int interactionLevel;
    public static boolean musicDisabled;
    public static boolean renderFlag;
    public static boolean sceneFlag;
    /** Guards result; ResultListener stores a result under it and wakes the waiting threads. */
    public static final Object resultLock = new Object();
    /**
     * Read and write this only while holding resultLock, so that a thread waiting on the lock sees
     * the value that was stored.
     */
    public static Object result;

    // The shell's hooks: start-up, the tick and the frame, and the state machine.

    /** The key state that each tick's key events go to; the title screen and minimap read it. */
    public static RingBuffer keyboard;
    /** The running client, as the input listeners see it. */
    public static Client services;
    /** When the last mouse input arrived (System.currentTimeMillis); the idle timeout counts from it. */
    public static volatile long lastInputTime;
    /** Milliseconds without input after which the client counts as idle. */
    public int idleTimeout;

    /** Notes that input arrived. */
    public static void onInput() {
        // The field is volatile, so a stamp written from an input listener's thread is seen by the
        // thread that measures idleTimeout against currentTimeMillis.
        lastInputTime = System.currentTimeMillis();
    }

    /** Notes that mouse input arrived. */
    public static void onMouseInput() {
        onInput();
    }

    /** Moves the client to another state: 0 loading, 5 and 10 title, 20 logging in, 30 in game... */
    public static void changeGameState(int state) {
        // Only the field changes here. Callers such as endLogin tidy up before they call this, and
        // doCycle and draw act on the new value from their next call.
        gameState = state;
    }

    /**
     * Builds the key state and makes it the filter of the shell's key events, and makes the URL
     * downloader (Game.spriteCache); one runs per process, so a later start keeps the first's.
     */
    @Override
    protected void init() {
        // services is set first, so the input listeners can find the client as soon as key events
        // start to arrive.
        services = this;
        // The null check keeps a single downloader for the whole process: a second init leaves the
        // existing one in place.
        if (app.render.Game.spriteCache == null) {
            app.render.Game.spriteCache = new app.render.HttpDownloader(false);
        }
        RingBuffer keys = new RingBuffer();
        // The ring holds 128 events; key indexes run from 0 to 111.
        keys.codeRing = new int[128];
        keys.charRing = new char[128];
        // The per-key arrays are indexed by the key indexes that mapKeys assigns, and the highest
        // of those is 105, so 112 entries cover every key.
        keys.down = new boolean[112];
        keys.changed = new boolean[112];
        keys.released = new boolean[112];
        keys.intBuffer = new int[128];
        keys.charBuffer = new int[128];
        keys.rawBuffer = new int[128];
        keys.listBuffer = new int[128];
        keyboard = keys;
        ((ClientStateListener) ((KeyInputHandler) input.keyListener).entries).filters = new CharFilter[] {keys};
        // This fills the table that AWT key codes are translated through, so it must run before
        // any key event is read.
        mapKeys();
    }

    /**
     * Fills Game.keyCodeMap, from the AWT key codes that GameView sends to the key indexes that the
     * title screen, text fields and key triggers test: F1-F12 1-12, escape 13, the digit row from 16,
     * the letter rows from Q 32, A 48 and Z 64, tab 80, shift 81, ctrl 82, space 83, enter 84,
     * backspace 85, alt 86, meta 87, the arrows left, right, up and down 96-99, insert 100, delete
     * 101, home 102, end 103, page up 104 and page down 105; other codes get -1, no index. The
     * characters 128-159 of the client's charset (windows-1252) are its extra typed and decoded ones.
     */
    static void mapKeys() {
        // Key codes are used directly as indexes, so keyCodeMap must be longer than the largest
        // code written below, 157.
        int[] map = app.render.Game.keyCodeMap;
        // Filling with -1 first means that every code not listed below maps to no key index.
        Arrays.fill(map, -1);
        for (int i = 0; i < 12; i++) {
            // AWT numbers F1 to F12 as 112 to 123, so the function keys map to 1 to 12.
            map[112 + i] = 1 + i;
        }
        String[] rows = {"1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
        for (int row = 0; row < rows.length; row++) {
            for (int i = 0; i < rows[row].length(); i++) {
                // The row base is 16 * (row + 1): 16, 32, 48 and 64. For example, 'Q' at column 0
                // of row 1 gives 32, and '0' at column 9 of the digit row gives 25. The AWT codes
                // of digits and capital letters equal their ASCII values, so the character itself
                // serves as the index.
                map[rows[row].charAt(i)] = 16 * (row + 1) + i;
            }
        }
        int[] codes = {27, 13, 9, 80, 16, 81, 17, 82, 32, 83, 10, 84, 8, 85, 18, 86, 157, 87,
            37, 96, 39, 97, 38, 98, 40, 99, 155, 100, 127, 101, 36, 102, 35, 103, 33, 104, 34, 105};
        // codes holds pairs of AWT code and key index, so the loop steps by 2; for example, 27
        // (escape) gets 13 and 155 (insert) gets 100.
        for (int i = 0; i < codes.length; i += 2) {
            map[codes[i]] = codes[i + 1];
        }
        byte[] high = new byte[32];
        for (int i = 0; i < 32; i++) {
            // Bytes 128 to 159 are the range where windows-1252 differs from ISO-8859-1; bytes
            // from 160 up decode the same in both.
            high[i] = (byte) (128 + i);
        }
        char[] chars = new String(high, java.nio.charset.Charset.forName("windows-1252")).toCharArray();
        for (int i = 0; i < 32; i++) {
            // Bytes that windows-1252 leaves undefined decode to U+FFFD; they are set to 0, so no
            // typed character matches those slots.
            if (chars[i] == '\ufffd') {
                chars[i] = 0;
            }
        }
        // Both fields hold the same array, so a change made through either one shows through the
        // other.
        app.render.Game.extraKeyChars = chars;
        app.render.Game.extendedChars = chars;
    }

    /**
     * One tick: takes this tick's mouse snapshot and key events. The work of each game state is
     * called from here by gameState.
     */
    @Override
    protected void doCycle() {
        // cycle is advanced before any other work, so everything done this tick sees the new
        // value, including the friend-list stamp and the widget walk.
        ++cycle;
        // The map is updated in every state, but updateMap returns early until the main view has a
        // ready scene.
        updateMap();
        RingBuffer keys = keyboard;
        // The per-tick lists start empty, and events left unread from the last tick are dropped.
        keys.intCount = 0;
        keys.intWriteIndex = 0;
        keys.listCount = 0;
        keys.rawCount = 0;
        keys.readIndex = keys.endIndex;
        // changed and released mark edges for this tick only, so they are cleared before pollKeys
        // marks new ones; down carries over from one tick to the next.
        Arrays.fill(keys.changed, false);
        Arrays.fill(keys.released, false);
        // pollKeys must run after the reset above, or the edges it records for this tick would be
        // wiped.
        pollKeys();
        app.render.GameStateListener.poll();
        // The song tasks take one step a tick, and the sound output gets what the mixer plays next.
        app.render.MusicQueue.tick();
        app.render.PcmPlayer.pump();
        // writeIndex is kept multiplied; 2022334937 reads it as RingBuffer does.
        keys.endIndex = keys.writeIndex * 2022334937;
        // States not named here, such as 5 or 21 to 29, get no work in this method.
        if (gameState == 0) {
            // Loading: connects to the update server and fetches the archives; then the title screen.
            if (app.render.CacheLoader.tick()) {
                loadTitle();
            }
        } else if (gameState == 10 || gameState == 11) {
            app.render.TitleScreen.handleInput(app.render.Game.font);
        } else if (gameState == 20) {
            login();
        } else if (gameState >= 30) {
            // On a broken connection, readPackets calls endLogin, which sets state 10, so the
            // state is tested again before the in-game ticks run.
            readPackets();
            if (gameState >= 30) {
                tickSoundAndChat();
                tickInterfaces();
            }
        }
    }

    /**
     * Loads the fonts from archives 8 and 13 and the title screen from 10 (art) and 8 (sprites),
     * and shows it; while a font is not in yet, the next tick tries again.
     */
    static void loadTitle() {
        // titleArchive is set before the font check, so it is in place even on a tick that returns
        // early.
        app.render.Game.titleArchive = archives[8];
        // Nothing below runs until both fonts load. The whole method runs again on each later tick
        // from state 0 until it gets past this point.
        if (!app.render.Game.loadFonts(archives[8], archives[13])) {
            return;
        }
        // The sound archives (ids chosen for the stand-in's data): songs and sound effects, the
        // instrument patches, and the patches' synthesized and coded samples; then the output starts.
        app.render.Game.soundArchive = archives[3];
        app.render.Game.patchBankArchive = archives[7];
        app.render.Game.primaryBankArchive = archives[9];
        app.render.Game.fallbackBankArchive = archives[12];
        // The output starts only after the four sound archives it reads from have been set above.
        app.render.PcmPlayer.start();
        loadMapArchives();
        // Settings made on an earlier pass are kept, so a second call does not throw away a
        // remembered username.
        if (clientSettings == null) {
            clientSettings = new app.render.ClientSettings();
        }
        app.render.TitleScreen.init(archives[10], archives[8], clientSettings, true, 0);
        // initSocial reads the huffman file from archive 10, so it needs the archives to be in.
        // The state changes to 10 last, so title input only runs once everything above is ready.
        initSocial();
        changeGameState(10);
    }

    /** Draws one frame: the work of each game state draws into canvas from here by gameState. */
    @Override
    protected void draw() {
        ++frameCount;
        // The title screen stays up, with its message, while the login runs (20).
        if (gameState == 10 || gameState == 11 || gameState == 20) {
            app.render.TitleScreen.drawLogin(app.render.Game.font, app.render.Game.smallFont, app.render.Game.font, 0);
        }
        // drawMap paints a loading text until the map loader's scene has been installed.
        if (gameState >= 30) {
            drawMap();
        }
    }

    // Logging in (state 20) and the game connection that follows (state 30).

    /** Login step: 0 connect, 1 wait for the socket and the seeds, 2 send the login block, 3 wait for the answer code, 4 for the rest of an accepted one. */
    public static int loginStep;
    public static app.render.LinkedNode loginSocket;
    public static app.core.CompositeScope loginStream;
    /** Makes the SecureRandom that the cipher seeds come from, off the client's thread. */
    public static app.render.RandomLoader seedSource;
    public static long loginStart;
    /** The login answer that accepts the name and password; 0 also means ok to the update server. */
    public static final int LOGIN_OK = 0;
    /** The login answer that refuses the name or password; the title screen's loginState 3 shows its message. */
    public static final int LOGIN_REFUSED = 3;
    /** The server packets by code: IntTable.values(), whose extra is the size, -1 a byte and -2 a short before the data. */
    public static final app.render.IntTable[] serverPackets = app.render.IntTable.values();
    /** The players the server tracks, the local one and those near it; made anew at each login. */
    public static app.render.PlayerSync playerSync;
    /** The centre chunk (tile >> 3) of the map the last region rebuild asked for. */
    public static int regionChunkX;
    public static int regionChunkY;

    /**
     * Runs one step of the login: connects to the game server at the codebase host (port param
     * "gameport", else "js5port"), then sends service 16 (the update server's is 15), a u16 size
     * and the rest: the revision, the RSA block (public exponent and modulus of RsaKeys, or the
     * "rsamodulus" param) of a 1, the four cipher seeds, the PIN flag and PIN and the password,
     * and the name, XTEA-enciphered with the seeds as key. The answer is a code: LOGIN_OK with
     * the rights and the local player's index after it enters the game, the ciphers of both
     * directions seeded with the seeds; another code shows its message on the title screen.
     */
    static void login() {
        try {
            // The 30-second limit counts from the start of step 0 and covers every later step. The
            // IOException it throws lands in the catch below, which ends the login as state 2.
            if (loginStep != 0 && app.render.Camera.currentTimeMillis() - loginStart > 30000L) {
                throw new java.io.IOException();
            }
            if (loginStep == 0) {
                // The task queue is made once and reused by every later login.
                if (app.render.Game.taskQueue == null) {
                    app.render.Game.taskQueue = new app.render.AsyncTaskQueue();
                }
                String port = instance.getParameter("gameport");
                // When neither port param is set, parseInt(null) throws NumberFormatException.
                // That is a RuntimeException, so the catch shows it as a connection error.
                loginSocket = app.render.Game.taskQueue.requestSocket(Integer.parseInt(port != null ? port : instance.getParameter("js5port")), app.render.Game.serverHost);
                // Making the seed source starts its SecureRandom off this thread; step 1 waits on
                // isDone before going further.
                seedSource = new app.render.RandomLoader(null, null);
                loginStart = app.render.Camera.currentTimeMillis();
                // The step ifs are not chained with else, so step 1 runs in this same call, and
                // later steps do too once they are able.
                loginStep = 1;
            }
            if (loginStep == 1) {
                // Status 2 aborts the login. Only status 1 together with ready seeds moves on; any
                // other status waits for a later tick.
                if (loginSocket.status == 2) {
                    throw new java.io.IOException();
                }
                if (loginSocket.status == 1 && seedSource.isDone()) {
                    loginStream = new app.core.CompositeScope((java.net.Socket) loginSocket.cachedValue);
                    loginStep = 2;
                }
            }
            if (loginStep == 2) {
                java.security.SecureRandom random = seedSource.getRandom();
                // The four random ints serve three purposes: they travel inside the RSA block,
                // they are the XTEA key for the name, and they seed both packet ciphers.
                int[] seeds = {random.nextInt(), random.nextInt(), random.nextInt(), random.nextInt()};
                app.render.PacketBuffer secret = new app.render.PacketBuffer(new byte[300]);
                secret.writeByte(1);
                for (int seed : seeds) {
                    secret.writeIntBE(seed);
                }
                // The PIN int is written even without a PIN (as zero), so the password always
                // starts at the same offset.
                secret.writeByte(pinLogin ? 1 : 0);
                secret.writeIntBE(pinLogin ? app.render.Game.pinValue : 0);
                secret.writeStringNullTerminated(app.render.TitleScreen.password);
                String modulus = instance.getParameter("rsamodulus");
                // A rsamodulus param replaces the built-in modulus, while the exponent always
                // comes from RsaKeys. A value that is not a number throws NumberFormatException,
                // which ends the login.
                secret.encryptModPow(app.map.region.RsaKeys.rsaExponent, modulus != null ? new java.math.BigInteger(modulus) : app.map.region.RsaKeys.rsaModulus);
                app.render.PacketBuffer block = new app.render.PacketBuffer(new byte[1000]);
                block.writeByte(16);
                // This zero is a placeholder for the size; it is written over once the end of the
                // block is known.
                block.writeShort(0);
                block.writeIntBE(app.map.region.SortUtil.majorVersion);
                // The whole enciphered secret is copied in, its length taken from secret's
                // position.
                block.writeBytes(secret.position * -661977895, secret.data);
                // nameStart marks where the XTEA range begins, so only the name is enciphered; the
                // RSA part before it is left as it is.
                int nameStart = block.position * -661977895;
                block.writeStringNullTerminated(app.render.TitleScreen.username);
                int end = block.position * -661977895;
                block.xteaEncrypt(nameStart, end, seeds);
                block.position = 228932457;
                // end - 3 counts every byte after the service byte and the two size bytes
                // themselves.
                block.writeShort(end - 3);
                loginStream.write(end, block.data);
                // The session writer is built now, before the answer arrives. Its outbound filter
                // and the inbound frame's cipher both take the same four seeds, so both directions
                // start in step with the server.
                packetWriter = new app.render.ChunkWriter();
                packetWriter.buffer = new app.render.PacketBuffer(new byte[5000]);
                packetWriter.queue = new app.render.NodeList();
                packetWriter.filter = new app.render.SoundEffect(seeds);
                packetWriter.frame = new app.render.BitBuffer(40000);
                packetWriter.frame.setCipher(seeds);
                loginStep = 3;
            }
            if (loginStep == 3) {
                // The step stays at 3 until the one-byte answer code has arrived.
                if (!loginStream.hasAvailable(1)) {
                    return;
                }
                int code = loginStream.read();
                if (code != LOGIN_OK) {
                    // Only LOGIN_REFUSED maps to title state 3; every other non-zero code shows
                    // the generic connection error.
                    endLogin(code == LOGIN_REFUSED ? 3 : 2);
                    return;
                }
                loginStep = 4;
            }
            if (loginStep == 4) {
                // Nothing is read until all three bytes are in: the rights byte and the two bytes
                // of the player index.
                if (!loginStream.hasAvailable(3)) {
                    return;
                }
                rights = loginStream.read();
                // The two bytes are combined big-endian: 0x01 then 0x2c gives index 300.
                localPlayerIndex = loginStream.read() << 8 | loginStream.read();
                playerSync = new app.render.PlayerSync();
                // The session's NPC list starts empty too, so the actors of an earlier one go.
                if (app.render.Game.map != null) {
                    app.render.Game.map.spriteCache.clear();
                    app.render.Game.map.shapeCache.clear();
                    app.render.Game.map.cornerPool.count = 0;
                }
                // The login stream becomes the game connection's sink. loginStream is cleared so
                // that a later endLogin does not close the game socket through it.
                packetWriter.setSink(loginStream);
                loginStream = null;
                // The seed source's thread is no longer needed once the seeds are in use.
                seedSource.shutdownExecutor();
                loginStep = 0;
                changeGameState(30);
            }
        } catch (java.io.IOException | RuntimeException e) {
            // Every failure, including a timeout, a bad port or a malformed modulus, lands here as
            // state 2 with the generic message.
            endLogin(2);
        }
    }

    /**
     * Ends a login that did not get in: closes its connection and shows loginState on the title
     * screen, 3 for a refused name or password, else 2, the form with "Error connecting to server.".
     */
    static void endLogin(int state) {
        // Both checks keep endLogin callable at any point, whether or not a seed source or its
        // executor exists.
        if (seedSource != null && seedSource.executor != null) {
            seedSource.shutdownExecutor();
        }
        // Once it is closed and cleared, a later endLogin has nothing left here to close.
        if (loginStream != null) {
            loginStream.close();
            loginStream = null;
        }
        // With packetWriter null, walkTo sends nothing, and the title state stops readPackets from
        // being called.
        packetWriter = null;
        loginStep = 0;
        app.render.TitleScreen.resetToLogin(false);
        if (state == 2) {
            // State 3 keeps the title screen's own refusal message rather than replacing it.
            app.render.TitleScreen.setMessage("", "Error connecting to server.", "");
        }
        app.render.TitleScreen.setState(state);
        changeGameState(10);
    }

    /**
     * One tick of the game connection: reads and handles the server packets that are in, then
     * sends the packets queued for the server. A broken connection goes back to the title screen.
     */
    static void readPackets() {
        // A local copy of the writer lets the catch reach this connection's sink even though
        // endLogin clears packetWriter.
        app.render.ChunkWriter connection = packetWriter;
        try {
            // At most 100 packets are handled per tick, so a flood of packets cannot hold up the
            // tick; the rest wait in the stream for the next one.
            for (int i = 0; i < 100 && readPacket(connection); i++) {
            }
            // Queued outgoing packets go out only after this tick's incoming ones have been
            // handled.
            connection.flush();
        } catch (java.io.IOException | RuntimeException e) {
            // The game socket is the sink that login handed over, and endLogin does not close it,
            // so it is closed here first.
            connection.sink.close();
            endLogin(2);
        }
    }

    /**
     * Reads one server packet when it is all in and hands it to handlePacket; returns false while
     * it is not. The code is the first byte less the next value of the inbound cipher (frame's);
     * its size comes from serverPackets, or from the byte or short after the code.
     */
    static boolean readPacket(app.render.ChunkWriter connection) throws java.io.IOException {
        app.core.CompositeScope in = connection.sink;
        app.render.BitBuffer frame = connection.frame;
        // pool carries the packet type across calls. Null means no code has been read yet;
        // non-null means the header is in and the size or the body is still awaited, so one packet
        // can span several ticks.
        if (connection.pool == null) {
            if (!in.hasAvailable(1)) {
                return false;
            }
            // The code byte goes into frame's buffer and is decoded with the inbound cipher, which
            // is used only here, once per packet.
            in.read(frame.data, 0, 1);
            frame.position = 0;
            // A decoded code that falls outside serverPackets throws
            // ArrayIndexOutOfBoundsException, and readPackets treats that as a broken connection.
            connection.pool = serverPackets[frame.readSecureByte()];
            // chunkCount holds either the fixed body size or -1 or -2, meaning a one- or two-byte
            // size comes next.
            connection.chunkCount = connection.pool.extra;
        }
        if (connection.chunkCount < 0) {
            // width is 1 or 2. After the size is read, chunkCount is not negative, so a later call
            // for the same packet skips this block.
            int width = -connection.chunkCount;
            if (!in.hasAvailable(width)) {
                return false;
            }
            in.read(frame.data, 0, width);
            frame.position = 0;
            connection.chunkCount = width == 1 ? frame.readUnsignedByte() : frame.readUnsignedShort();
        }
        // If the body is not fully buffered yet, pool and chunkCount keep the header for the next
        // call.
        if (!in.hasAvailable(connection.chunkCount)) {
            return false;
        }
        in.read(frame.data, 0, connection.chunkCount);
        frame.position = 0;
        app.render.IntTable type = connection.pool;
        // pool is cleared before the packet is handled, so the next call starts with a new header.
        connection.pool = null;
        handlePacket(type, connection.chunkCount, frame);
        return true;
    }

    /**
     * Handles one server packet of size bytes in frame. Code 4 is the region rebuild: the map's
     * centre chunk x and y, u16 each, and in the first one after the login the player list
     * (PlayerSync.readLocalPlayer). Code 5 is the player update (PlayerSync.readFrame), code 6
     * the NPC update (readNpcUpdate). Then the sound effect and the chat, friends and clan packets
     * (codes chosen for the stand-in). The interface packets go to handleInterfacePacket.
     */
    static void handlePacket(app.render.IntTable type, int size, app.render.BitBuffer frame) throws java.io.IOException {
        if (type == app.render.IntTable.ENTRY_4_M2) {
            // Its first call makes the main view and playerIndexList, which the player and NPC
            // handlers below use. A player or NPC update that arrives before any region packet
            // therefore finds them missing.
            regionChunkX = frame.readUnsignedShort();
            regionChunkY = frame.readUnsignedShort();
            rebuildRegion(regionChunkX, regionChunkY);
            // Only a body longer than the four bytes of the two coordinates carries the player
            // list.
            if (size > 4) {
                playerSync.readLocalPlayer(frame);
            }
        } else if (type == app.render.IntTable.ENTRY_5_M2) {
            playerSync.readFrame(size, frame);
            // The players ticked and drawn are those of the active slots.
            playerIndexList.count = playerSync.activeCount;
            System.arraycopy(playerSync.activeIds, 0, playerIndexList.values, 0, playerSync.activeCount);
        } else if (type == app.render.IntTable.ENTRY_6_M2) {
            readNpcUpdate(size, frame);
        } else if (type == app.render.IntTable.ENTRY_90_3) {
            // Sound effect: the sound's id (u16) and volume (u8, 255 full), played once.
            app.render.SceneEntity.loadModel(frame.readUnsignedShort(), frame.readUnsignedByte(), 0);
        } else if (type == app.render.IntTable.ENTRY_123_M2) {
            // Friends list; an empty one says the list is loaded and holds no one.
            if (size == 0) {
                app.render.LocType.sharedLoader.markLoaded();
            } else {
                app.render.LocType.sharedLoader.readFriends(size, frame);
            }
        } else if (type == app.render.IntTable.ENTRY_115_M2) {
            app.render.ResourceEntry.readChannel(size, frame);
        } else if (type == app.render.IntTable.ENTRY_107_M2) {
            app.render.ResourceEntry.readUpdate(size, frame);
        } else if (type == app.render.IntTable.ENTRY_105_M2) {
            app.render.SymbolTable.readSettings(size, frame);
        } else if (type == app.render.IntTable.ENTRY_109_M2) {
            app.render.SymbolTable.readUpdate(size, frame);
        } else {
            // Codes not matched above go to the interface handler, which ignores any code it does
            // not know. The body has already been read in full, so the stream stays aligned.
            handleInterfacePacket(type, frame);
        }
    }

    /** The line of public chat being typed in game, at most MAX_CHAT characters. */
    public static String typedChat = "";
    /** The longest line typed; its code fits the one-byte size of the player update's chat block. */
    public static final int MAX_CHAT = 80;

    /**
     * One game tick of sound and chat: the area sounds of the map's locs against the local player
     * (SceneEntity.tickAll) once the map shows, and the line typed on the keyboard, which ENTER
     * sends as public chat (the chat box's input is a script widget, not in the tree).
     */
    static void tickSoundAndChat() {
        app.render.MapView view = app.render.Game.map;
        app.render.Npc local = app.render.Game.localPlayer;
        if (view != null && view.grid.ready && local != null) {
            // Area sounds need a ready scene and a local player; until both exist this step is
            // skipped.
            app.render.SceneEntity.tickAll(view.activeList, local.plane, local.sceneX, local.sceneY, 1);
        }
        // A friend's login or logout goes to the chat once its notice's five seconds have passed.
        app.render.LocType.sharedLoader.expireEntries();
        RingBuffer keys = keyboard;
        // Key codes 84 and 85 are ENTER and BACKSPACE, as the title screen reads them.
        while (keys.nextEntry()) {
            if (keys.keyCode == 84) {
                // An empty line is not sent, but ENTER still clears it.
                if (!typedChat.isEmpty()) {
                    app.map.region.MessageCodec.sendPublic(typedChat);
                }
                typedChat = "";
            } else if (keys.keyCode == 85) {
                typedChat = typedChat.isEmpty() ? "" : typedChat.substring(0, typedChat.length() - 1);
            } else if (keys.keyChar >= ' ' && app.render.Game.isAllowedChar(keys.keyChar) && typedChat.length() < MAX_CHAT) {
                typedChat += keys.keyChar;
            }
        }
    }

    // NPCs and walking: the NPC update and the walk the local player asks for.

    /**
     * Reads the NPC update (code 6, u16 size) into the main view, bit-packed as BitBuffer.readBits
     * reads it (the tree has no reader; the layout is ours). First 2 bits for each NPC the view
     * lists (cornerPool, in order): 0 stays, 1 walks a step (3 bits, Actor2.walkInDirection's
     * codes), 2 runs two steps (3 bits each), 3 leaves. Then each NPC that joins: a 1 bit, its
     * index (15 bits), its map tile x and y (7 bits each), its definition id (16 bits, config group
     * 9) and its stand and walk animations (16 bits each, 65535 for none); a 0 bit ends the list.
     */
    public static void readNpcUpdate(int size, app.render.BitBuffer frame) {
        app.render.MapView view = app.render.Game.map;
        // start records the byte position, so the bytes the update used can be checked against
        // size at the end.
        int start = frame.position * -661977895;
        // From here on frame is read in bits, starting at the current byte; alignToByte below goes
        // back to whole bytes.
        frame.markBitPosition();
        // ids is compacted in place: count trails i, so each kept NPC is copied down over the slot
        // of one that left.
        int[] ids = (int[]) view.cornerPool.data;
        int count = 0;
        for (int i = 0; i < view.cornerPool.count; i++) {
            app.render.Actor2 npc = (app.render.Actor2) view.shapeCache.get(ids[i]);
            int move = frame.readBits(2);
            // An NPC that leaves is unlinked and its id is not copied down, which removes it from
            // the list.
            if (move == 3) {
                npc.unlink3();
                continue;
            }
            for (int step = 0; step < move; step++) {
                // A move of 2 reads two 3-bit directions and runs; a move of 1 reads one and
                // walks. For example, the bits 10 011 001 give two run steps, in directions 3 and
                // then 1.
                npc.walkInDirection(frame.readBits(3), move == 2 ? app.render.OverlayKind.RUN : app.render.OverlayKind.WALK);
            }
            ids[count++] = ids[i];
        }
        // Joining NPCs are appended after the kept ones, in the order they are sent.
        while (frame.readBits(1) == 1) {
            int index = frame.readBits(15);
            int x = frame.readBits(7);
            int y = frame.readBits(7);
            app.render.ObjectDefinition2 definition = app.render.ObjectDefinition2.getDefinition(frame.readBits(16));
            int stand = frame.readBits(16);
            int walk = frame.readBits(16);
            app.render.Actor2 npc = new app.render.Actor2(index);
            // 65535, the top 16-bit value, becomes -1, which tickActor reads as leaving the pose
            // unchanged.
            npc.standAnimation = stand == 65535 ? -1 : stand;
            npc.walkAnimation = walk == 65535 ? -1 : walk;
            // updateDefinition runs before the definition is stored, and the NPC's footprint comes
            // from the definition's sizeScale.
            npc.updateDefinition(definition);
            npc.definition = definition;
            npc.tileSize = definition.sizeScale;
            // teleportTo places the NPC straight on its tile, without walking there from anywhere.
            npc.teleportTo(x, y);
            view.shapeCache.put(npc, index);
            ids[count++] = index;
        }
        // cornerPool's count now covers the kept NPCs followed by the new ones; the slots past it
        // are stale.
        view.cornerPool.count = count;
        frame.alignToByte();
        // alignToByte counts a partly used last byte as whole: 13 bits make 2 bytes. Any mismatch
        // with size throws, and readPackets drops the connection.
        if (frame.position * -661977895 - start != size) {
            throw new RuntimeException(frame.position * -661977895 - start + " " + size);
        }
    }

    /**
     * Asks the game server to walk the local player to tile (tileX, tileY) of the main view, as a
     * tap on the ground does (Game.menuAction's "Walk here"): marks it as the destination and sends
     * the walk packet, ENTRY_42_5: the tile's world x and y (u16 each) and 1 to run while ctrl (key
     * 82) is held, else 0 (the layout is ours). The server moves the player in its player updates.
     */
    public static void walkTo(int tileX, int tileY) {
        app.render.MapView view = app.render.Game.map;
        app.render.ChunkWriter writer = packetWriter;
        // Nothing is sent before the scene is ready, or while there is no connection; packetWriter
        // is null before login and after endLogin.
        if (view == null || !view.grid.ready || writer == null) {
            return;
        }
        // (0, 0) is the value for no flag, so a walk to tile 0,0 shows no flag. drawMinimapIcons
        // draws the flag, and updateMap clears it once the player arrives.
        destinationX = tileX;
        destinationY = tileY;
        app.render.PooledStream packet = app.render.PooledStream.allocateFor(app.render.IntTable.ENTRY_42_5, writer.filter);
        // Adding the view's origin, set by installMap, turns a view tile into a world coordinate:
        // tile 52 with offsetX 3152 sends 3204.
        packet.buffer.writeShort(tileX + view.offsetX);
        packet.buffer.writeShort(tileY + view.offsetY);
        // Key index 82 is ctrl, as mapKeys assigns it.
        packet.buffer.writeByte(keyboard != null && keyboard.isFlagSet(82) ? 1 : 0);
        writer.addChunk(packet);
    }

    // Launch settings that app.ui.GameLauncher sets from the activity's params.

    /** Set when an activity, not a page, launched the client. */
    public static boolean launchedFromActivity;
    public static int modeSetting;
    public static int platformMode;
    /** Param 5; bit 0x10000 selects the beta storage channel. */
    public static int featureFlags;
    public static boolean configParam3;
    public static String configParam9;
    public static int configParam12;
    public static int configParam15;
    public static int configParam21;
    public static boolean startupFlag;
    /** The JX_SESSION_ID credential; null without one. */
    public static String sessionId;
    public boolean bouncyCastleDisabled;
    public java.util.concurrent.ScheduledExecutorService scheduler;
    /** The activity that shows this client. */
    public base.BaseActivity hostActivity;
    /** Opens links; set by the launcher. */
    public static app.ui.UrlOpener sharedUrlOpener;
    /** The client's link opener; static, as the input listeners read it through the class too. */
    public static app.ui.UrlOpener urlOpener;

    /** Supplies the launch params; set once by the launcher. */
    public Object configProvider;
    /** Pool of ten Bounds objects made up front by the launcher; data holds the ArrayList. */
    public app.render.RootSolver boundsPool;

    /** Sends the person to url, through the client's link opener. */
    public void redirect(java.net.URL url) {
        urlOpener.openUrl(url.toString());
    }

    /** Returns the server's address: the codebase param as a URL. */
    public java.net.URL getServerUrl() {
        try {
            // A malformed codebase is rethrown as the unchecked IllegalArgumentException, so
            // callers such as buildServerUrl need not handle a checked exception.
            return new java.net.URL(getParameter("codebase"));
        } catch (java.net.MalformedURLException e) {
            throw new IllegalArgumentException("codebase", e);
        }
    }

    /** Returns the named launch credential from the environment, or null when it is not set. */
    public static String getCredential(String name) {
        return System.getenv(name);
    }

    /** Shows the error text for key in the host activity. */
    public final void showError(String key) {
        hostActivity.showError(key);
    }

    /** Sprites shown instead of a widget's own, keyed by the widget's cacheId. */
    public static final java.util.HashMap spriteOverrides = new java.util.HashMap();

    /** Where the caches report thrashing and growth. */
    public static final app.render.CacheLog cacheLog = new app.render.CacheLog();

    /** Base of the view offsets that PathInterpolator counts from. */
    public static int offsetBase;

    /** The menu being built and shown; resetMenu leaves only its "Cancel" entry. */
    public static app.render.Menu2 menu = new app.render.Menu2(true);
    /** Set while the menu is shown. */
    public static boolean menuOpen;
    /** Every map view by id; id 0 is the main view. */
    public static app.render.EntityList worldViews = new app.render.EntityList();
    /** The world map. */
    public static app.render.Minimap worldMap;
    /** The loaded fonts (app.render.Sprite) by their ContentBuilder key, such as ContentBuilder.FONT_P12. */
    public static java.util.HashMap fonts;

    /** Adds a menu entry that carries no item (-1) and belongs to the main view (0). */
    public static int addMenuOption(int type, int param, int actionId, int opcode, String text, String subtext) {
        return menu.addOption(text, subtext, type, param, actionId, opcode, -1, false, 0);
    }

    /** Adds an entry to the submenu of menu entry parent, making the submenu on first use; a parent of -1 (full menu) adds nothing. */
    public static void addSubMenuEntry(int parent, String text, String subtext, int type, int param, int actionId, int opcode, int flag, int extra) {
        if (parent < 0) {
            return;
        }
        // menu.children is indexed by the parent entry, so parent must lie below its length.
        app.render.Menu2 sub = menu.children[parent];
        if (sub == null) {
            sub = new app.render.Menu2(false);
            menu.children[parent] = sub;
        }
        // flag carries the item id here; addOptionSubMenu passes each alternative's value in this
        // slot.
        sub.addOption(text, subtext, type, param, actionId, opcode, flag, false, extra);
    }

    /** The widget definitions, open groups and drag state. */
    public static app.map.region.WidgetCache widgetCache;

    /** Projectiles in flight; each frame moves and draws them and drops those past their end cycle. */
    public static app.render.IntrusiveList projectiles = new app.render.IntrusiveList();

    /** The widget being drag-scrolled, and whether that drag still runs. */
    public static app.render.Widget scrollingWidget;
    public static boolean scrollDragging;

    /** Set when the viewport widget was clicked this frame; while locked it takes no clicks. */
    public static boolean viewportClicked;
    public static boolean viewportLocked;

    /** The widget script events waiting to run, by kind. */
    public static X1.N_2 eventQueues = new X1.N_2();

    /** The text widget that has the keyboard. */
    public static ui.TextFocus textFocus = new ui.TextFocus();

    /** Returns true when the launcher handed over an access token and a refresh token (JX_ACCESS_TOKEN, JX_REFRESH_TOKEN). */
    public static boolean hasLoginCredentials() {
        return app.render.Game.accessToken != null && !app.render.Game.accessToken.isEmpty()
            && app.render.Game.refreshToken != null && !app.render.Game.refreshToken.isEmpty();
    }

    /** The client's logger; it writes to the Android log under the tag "osrs.Client". */
    public static final j2.b logger = j2.c_2.b(Client.class.getName());

    /** Reports exceptions that drawing code catches and survives (fire, minimap). */
    public static final app.render.ErrorHandler errorReporter = new app.render.ErrorHandler();

    /** Returns true when the launcher handed over a session id (JX_SESSION_ID). */
    public static boolean hasSessionToken() {
        return sessionId != null && !sessionId.isEmpty();
    }

    /** Queue of outgoing packet chunks sent to the game server. */
    public static app.render.ChunkWriter packetWriter;

    /** Input event queue whose frame counters the friend list saves when it changes. */
    public static app.map.region.EventQueue eventQueue;

    /** Runs widget scripts: its pending queue is the widget event queue K that the event loop drains. */
    public static final app.render.ScriptRunner scriptRunner = new app.render.ScriptRunner(eventQueues.K);

    /** The client's host: the clipboard of the text widgets. */
    public static final app.map.region.ClientHost host = new app.map.region.ClientHost();

    /** Right-click options the server gives for other players (entry types 44 to 51); null leaves one out. */
    public static final String[] playerOptions = new String[8];

    /** The actor that model widgets showing an actor draw; null shows the local player. */
    public static app.render.Npc displayedActor;

    /** Returns the name a text is keyed by: the text without its <...> formatting tags. */
    public static String toKeyName(String text) {
        // [^>]* stops at the first '>', so each tag is removed on its own: "<col=ff0000>Bob</col>"
        // gives "Bob". A '<' with no '>' after it stays in the text.
        return text.replaceAll("<[^>]*>", "");
    }

    /**
     * Adds the alternatives of option slot option from holder (its value list for that slot) to the
     * submenu of menu entry parent, each with the entry's type, ids and view, and the alternative's
     * value as its item id.
     */
    public static void addOptionSubMenu(int parent, app.holder.DataHolder holder, int option, String subtext, int type, int param, int actionId, int opcode, int extra) {
        // holder.table must be an ArrayList holding one ArrayList of NamedValue per option slot;
        // any other type throws ClassCastException.
        java.util.ArrayList groups = (java.util.ArrayList) holder.table;
        // A slot out of range, or a full-menu parent (-1), adds nothing; an empty value list adds
        // nothing either.
        if (parent < 0 || option < 0 || option >= groups.size()) {
            return;
        }
        java.util.ArrayList values = (java.util.ArrayList) groups.get(option);
        for (int i = 0; i < values.size(); i++) {
            app.render.NamedValue value = (app.render.NamedValue) values.get(i);
            addSubMenuEntry(parent, value.text, subtext, type, param, actionId, opcode, value.value, extra);
        }
    }

    /** Returns the actor that model widgets show: the chosen one, else the local player. */
    public static app.render.Npc getDisplayedActor() {
        return displayedActor != null ? displayedActor : app.render.Game.localPlayer;
    }

    /** Size of the minimap image in pixels: 4 pixels a tile over a 104-tile scene and a 12-tile border round it. */
    public static final int MINIMAP_SIZE = 512;

    /**
     * Makes the image the minimap is drawn from at default zoom and renders the main view into it;
     * it also becomes Game.minimapSprite.
     */
    public static app.render.IndexedSprite createMinimapBuffer() {
        app.render.IndexedSprite buffer = new app.render.IndexedSprite(MINIMAP_SIZE, MINIMAP_SIZE);
        app.render.MapView view = app.render.Game.map;
        if (view != null) {
            // At scale 512 each tile is 4 pixels, and starting at tile (-12, -12) leaves a 12-tile
            // border on every side: 4 * (104 + 24) = 512.
            renderMinimap(view, buffer, 512.0D, view.cursorX, -12, -12, 0, 0);
        }
        app.render.Game.minimapSprite = buffer;
        return buffer;
    }

    /**
     * Draws the tiles of the view's level into the canvas, from tile (startX, startY) at its
     * bottom-left, offset by (offsetX, offsetY) pixels; scale is 128 for one pixel a tile. The
     * colours are inferred: tiles with a wall in white, else the flat colour the ground keeps (its
     * overlay's over its underlay's), else greens by height; the minimap's y grows upward.
     */
    public static void renderMinimap(app.render.MapView view, app.render.IndexedSprite canvas, double scale, int plane, int startX, int startY, int offsetX, int offsetY) {
        app.render.Movement scene = view.grid;
        // 128 means one pixel per tile, so 512 gives 4 pixels. Any scale below 256 gives 1, and
        // max keeps the size from reaching 0.
        int tileSize = Math.max(1, (int) (scale / 128.0D));
        int[] pixels = canvas.pixels2;
        java.util.Arrays.fill(pixels, 0);
        // Two extra columns and two extra rows cover the tiles cut by the canvas edges when the
        // offsets shift the grid.
        int columns = canvas.width2 / tileSize + 2;
        int rows = canvas.height2 / tileSize + 2;
        for (int dx = 0; dx < columns; dx++) {
            for (int dy = 0; dy < rows; dy++) {
                // The scene's tiles are padded on every side; startX and startY count from the map's corner.
                int tileX = startX + dx + scene.padding;
                int tileY = startY + dy + scene.padding;
                // Tiles outside the scene, and levels that do not exist, stay black from the fill
                // above.
                if (tileX < 0 || tileY < 0 || tileX >= scene.sizeX || tileY >= scene.sizeY || plane < 0 || plane >= scene.levelCount) {
                    continue;
                }
                int index = scene.tileIndex(plane, tileX, tileY);
                app.render.TileInfo ground = scene.tileInfos[index];
                app.render.TileState shaped = scene.tileStates[index];
                int colour;
                // Colours are chosen in order of precedence: a wall, then the ground's own colour,
                // then the shaped tile's colour, then a height shade.
                if (scene.walls[index] != null) {
                    colour = 0xffffff;
                } else if (ground != null && ground.color != 0) {
                    colour = ground.color;
                } else if (shaped != null) {
                    colour = shaped.secondaryColor != 0 ? shaped.secondaryColor : shaped.primaryColor;
                } else {
                    int height = scene.heights[plane][tileX][tileY];
                    // The height is divided by 8, moved up by 128, clamped to 0..255 and shifted
                    // down by 2, so the green byte runs from 0x20 to 0x5f. A height of 0 gives 32,
                    // so the colour is 0x208020.
                    colour = 0x206020 + ((Math.min(255, Math.max(0, 128 + height / 8)) >> 2) << 8);
                }
                int left = dx * tileSize + offsetX;
                // Rows are counted from the bottom: dy 0 fills the canvas's last tileSize rows, so
                // north is up.
                int top = canvas.height2 - (dy + 1) * tileSize - offsetY;
                // Clamping to the canvas clips tiles that cross its edge instead of writing
                // outside the pixel array.
                for (int y = Math.max(0, top); y < Math.min(canvas.height2, top + tileSize); y++) {
                    for (int x = Math.max(0, left); x < Math.min(canvas.width2, left + tileSize); x++) {
                        pixels[y * canvas.width2 + x] = colour;
                    }
                }
            }
        }
    }

    /**
     * Marks on the minimap drawn at (x, y) in the widget the NPCs (yellow dots), the other players
     * (white dots), the destination flag (red) and the local player at its centre (a white square),
     * turned by minimapAngle as the map is; scale is minimap pixels per local unit.
     */
    public static void drawMinimapIcons(app.render.Widget widget, int x, int y, float scale) {
        app.render.Npc local = app.render.Game.localPlayer;
        app.render.MapView view = app.render.Game.map;
        if (local == null || view == null) {
            return;
        }
        int centreX = x + widget.width / 2;
        int centreY = y + widget.height / 2;
        int[] npcs = (int[]) view.cornerPool.data;
        for (int i = 0; i < view.cornerPool.count; i++) {
            app.render.Actor2 npc = (app.render.Actor2) view.shapeCache.get(npcs[i]);
            if (npc != null) {
                // Offsets are in local units measured from the local player, which is why the
                // player sits at the centre.
                drawMinimapDot(centreX, centreY, npc.sceneX - local.sceneX, npc.sceneY - local.sceneY, scale, 0xffff00);
            }
        }
        for (int i = 0; i < playerIndexList.count; i++) {
            app.render.Npc player = (app.render.Npc) view.spriteCache.get(playerIndexList.values[i]);
            // The local player is skipped here and drawn as the centre square below.
            if (player != null && player != local) {
                drawMinimapDot(centreX, centreY, player.sceneX - local.sceneX, player.sceneY - local.sceneY, scale, 0xffffff);
            }
        }
        if (destinationX != 0 || destinationY != 0) {
            // tile * 128 + 64 is the tile's centre in local units: tile 10 gives 1344.
            drawMinimapDot(centreX, centreY, destinationX * 128 + 64 - local.sceneX, destinationY * 128 + 64 - local.sceneY, scale, 0xff0000);
        }
        // The square is drawn last, so it covers any dot that falls at the centre.
        app.render.Rasterizer2D.fillRect(centreX - 1, centreY - 1, 3, 3, 0xffffff);
    }

    /**
     * Draws a 3 by 3 dot on the minimap centred at (centreX, centreY) for a point east and north of
     * the local player by (east, north) local units, turned by minimapAngle the way
     * IndexedSprite.drawRotatedClipped turns the map (2048 a turn).
     */
    public static void drawMinimapDot(int centreX, int centreY, int east, int north, float scale, int colour) {
        double angle = minimapAngle / 326.11;
        double dx = east * scale;
        // Screen y grows downward, so north is negated before the turn.
        double dy = -north * scale;
        // This is the usual 2D rotation of (dx, dy) by the angle; clickMinimap applies the inverse
        // to map a tap back onto the map.
        int dotX = centreX + (int) (Math.cos(angle) * dx - Math.sin(angle) * dy);
        int dotY = centreY + (int) (Math.sin(angle) * dx + Math.cos(angle) * dy);
        app.render.Rasterizer2D.fillRect(dotX - 1, dotY - 1, 3, 3, colour);
    }

    /** Places the heading marker model at the local player in the view, turned to angle (2048 a turn). */
    public static void drawHeadingMarker(app.render.MapView view, int angle, app.render.Model model) {
        app.render.Npc local = app.render.Game.localPlayer;
        if (local != null) {
            // The height is sampled on the view's current level (cursorX), at the player's point.
            int height = view.sampleLevel(local.sceneX, local.sceneY, view.cursorX);
            view.grid.addEntity(view.cursorX, local.sceneX, local.sceneY, height, 60, model, angle & 2047, -1L, false);
        }
    }

    /**
     * Places the players aboard a world entity into the view's scene: their positions in the
     * entity's own view are turned into the view's by the entity's transform (Player.toLocal).
     */
    public static void drawWorldEntity(app.render.MapView view, app.render.Player entity, boolean flat) {
        app.render.MapView aboard = entity.region;
        if (aboard == null || entity.objectDef == null) {
            return;
        }
        for (int i = 0; i < playerIndexList.count; i++) {
            int id = playerIndexList.values[i];
            app.render.Npc player = (app.render.Npc) aboard.spriteCache.get(id);
            if (player != null) {
                // toLocal returns a pooled vector; its x and z are copied out before recycle,
                // because the vector may be handed out again afterwards.
                app.render.Vector3 at = entity.toLocal(player.sceneX, player.sceneY);
                int x = (int) at.x;
                int y = (int) at.z;
                at.recycle();
                // The tag uses the same form as drawByMode's player phase: the id shifted left by
                // 20.
                view.grid.addEntity(view.cursorX, x, y, view.sampleLevel(x, y, view.cursorX) + player.getOffset(), 60, player, player.faceDirection, (long) id << 20, flat);
            }
        }
    }

    /**
     * Places the view's actors of one drawing phase (inferred): EARLY the NPCs, MIDDLE the other
     * players, LATE the local player, so the local player is drawn over the rest.
     */
    public static void drawByMode(app.render.MapView view, app.render.Mode mode) {
        if (mode == app.render.Mode.EARLY) {
            int[] ids = (int[]) view.cornerPool.data;
            for (int i = 0; i < view.cornerPool.count; i++) {
                app.render.Actor2 npc = (app.render.Actor2) view.shapeCache.get(ids[i]);
                if (npc != null) {
                    // NPC tags set bit 16 above the shifted id, player tags set none, and ground
                    // items use 3L << 16. Tags of different kinds therefore differ even when the
                    // ids are equal.
                    placeActor(view, npc, 1L << 16 | (long) ids[i] << 20);
                }
            }
        } else if (mode == app.render.Mode.MIDDLE) {
            for (int i = 0; i < playerIndexList.count; i++) {
                int id = playerIndexList.values[i];
                app.render.Npc player = (app.render.Npc) view.spriteCache.get(id);
                if (player != null && player != app.render.Game.localPlayer) {
                    placeActor(view, player, (long) id << 20);
                }
            }
        } else if (mode == app.render.Mode.LATE && app.render.Game.localPlayer != null && view == app.render.Game.map) {
            placeActor(view, app.render.Game.localPlayer, (long) localPlayerIndex << 20);
        }
    }

    /** Places an actor in the view's scene at its position and ground height, facing its direction. */
    public static void placeActor(app.render.MapView view, app.render.Actor actor, long tag) {
        // SceneNode.drawQuad lifts a node by its offset (an NPC's height above its base), so the
        // ground height plus that offset puts the actor's feet on the ground.
        int height = view.sampleLevel(actor.sceneX, actor.sceneY, view.cursorX) + actor.getOffset();
        view.grid.addEntity(view.cursorX, actor.sceneX, actor.sceneY, height, 60, actor, actor.faceDirection, tag, false);
    }

    /**
     * Places the view's ground items (ACTION_3, inferred) or its spot effects (other handlers): the
     * ground items lie in levelCells of the view's level.
     */
    public static void drawWithHandler(app.render.MapView view, app.map.region.MenuActionHandler handler) {
        if (handler == app.map.region.MenuActionHandler.ACTION_3) {
            // cursorX is clamped to 0..3 before it indexes the levels.
            app.render.IntrusiveList[][] cells = view.levelCells[Math.max(0, Math.min(3, view.cursorX))];
            for (int x = 0; x < cells.length; x++) {
                for (int y = 0; y < cells[x].length; y++) {
                    app.render.IntrusiveList pile = cells[x][y];
                    if (pile == null) {
                        continue;
                    }
                    for (Object node : pile) {
                        if (node instanceof app.render.GroundItem) {
                            app.render.GroundItem item = (app.render.GroundItem) node;
                            // Items sit at the centre of their tile, 64 units in from its corner.
                            int fineX = x * 128 + 64;
                            int fineY = y * 128 + 64;
                            // The item's height is taken off the ground height to lift it, because
                            // smaller heights lie higher, as placeCamera's chest height shows.
                            view.grid.addEntity(view.cursorX, fineX, fineY, view.sampleLevel(fineX, fineY, view.cursorX) - item.height, 60, item, 0, 3L << 16 | (long) item.itemId << 20, true);
                        }
                    }
                }
            }
        }
    }

    /** Moves the view's scene to the camera: the scene camera takes the game camera's position (y the height) and pitch. */
    public static void updateScene(app.render.MapView view) {
        // Only position and pitch are copied; the yaw is left untouched.
        app.render.Movement scene = view.grid;
        scene.cameraX = app.render.Game.cameraX;
        scene.cameraY = app.render.Game.cameraY;
        scene.cameraZ = app.render.Game.cameraZ;
        scene.cameraPitch = app.render.Game.cameraPitch;
    }

    /** How far, in tiles, from the camera's focus the scene is drawn, and the depth past which models are not. */
    public static final int DRAW_RADIUS = 25;
    public static final int DRAW_DEPTH = 3500;

    /**
     * Draws the main scene into the viewport rectangle from the shared camera (Game.cameraX...,
     * zoom viewportZoom): the tiles around the camera's focus with their locs, and every entity
     * placed this frame, through the depth-buffered rasterizer; opaque faces first (pass 0), then
     * the faces with alpha (pass 1).
     */
    public static void renderViewport(int x, int y, int width, int height) {
        app.render.Movement scene = app.render.Game.map.grid;
        app.render.Rasterizer2D.setClip(x, y, x + width, y + height);
        app.render.Rasterizer.setClip();
        app.render.StreamState viewport = app.render.Rasterizer.viewport;
        // windowSize takes the zoom on every frame, so a pinch shows on the next frame.
        viewport.windowSize = viewportZoom;
        app.render.Rasterizer.selectPipeline(true);
        app.render.TexturedSpanRenderer.frameCount = DRAW_DEPTH;
        app.render.Game.viewportWidth = width;
        app.render.Game.viewportHeight = height;
        viewportWidth = width;
        viewportHeight = height;
        app.render.ModelRenderer camera = app.render.Game.cameraProjector();
        // The same tiles are drawn twice, with minMatch choosing the pass. Alpha faces come second
        // so they blend over the opaque faces already in the depth buffer.
        for (int pass = 0; pass < 2; pass++) {
            viewport.minMatch = pass;
            // focusX >> 7 and focusZ >> 7 give the focus tile: 6464 gives tile 50.
            scene.draw(camera, focusX >> 7, focusZ >> 7, DRAW_RADIUS);
        }
        // Models drawn after the scene (item icons, model widgets) take the opaque pass of the
        // plain renderer, as they have no depth buffer.
        viewport.minMatch = 0;
        app.render.Rasterizer.selectPipeline(false);
        app.render.Rasterizer2D.resetClip();
    }

    /**
     * Returns the ground height at scene point (x, y) of a level of the view. An actor of size
     * above 1 stands on the highest of its centre and the four corners of its footprint.
     */
    public static int tileHeight(app.render.MapView view, int x, int y, int level, int size) {
        int height = view.sampleLevel(x, y, level);
        if (size > 1) {
            // half is just under half the footprint in local units: size 2 gives 127, which
            // reaches the corners of a 256-unit square without crossing into the next tile.
            int half = size * 64 - 1;
            // min keeps the highest sample, because smaller values lie higher.
            height = Math.min(height, view.sampleLevel(x - half, y - half, level));
            height = Math.min(height, view.sampleLevel(x + half, y - half, level));
            height = Math.min(height, view.sampleLevel(x - half, y + half, level));
            height = Math.min(height, view.sampleLevel(x + half, y + half, level));
        }
        return height;
    }

    /**
     * Returns scene point (x, y) of a view owned by a world entity as a point of the main view
     * (x and z set); a pooled vector the caller recycles. A view without owner keeps the point.
     */
    public static app.render.Vector3 toWorldPoint(app.render.MapView view, int x, int y) {
        app.render.Player owner = (app.render.Player) app.render.Game.map.worldEntities.get(view.layers);
        if (owner == null) {
            // When no world entity owns the view, a fresh pooled vector is still returned, so the
            // caller recycles it either way.
            return app.render.Game.obtainVec3(x, 0.0F, y);
        }
        return owner.toLocal(x, y);
    }

    /**
     * Asks the game server to move the local player to (x, y) on plane: the world map's staff
     * teleport. The 6-byte packet holds y, plane, x and the flag in call order (the packet type
     * and layout are inferred from the caller).
     */
    public static void teleport(int y, int plane, int x, boolean flag) {
        // packetWriter must be set: it is null before login and after endLogin, and the call would
        // then throw.
        app.render.PooledStream packet = app.render.PooledStream.allocateFor(app.render.IntTable.ENTRY_16_6, packetWriter.filter);
        packet.buffer.writeShort(y);
        packet.buffer.writeByte(plane);
        packet.buffer.writeShort(x);
        packet.buffer.writeByte(flag ? 1 : 0);
        packetWriter.addChunk(packet);
    }

    /**
     * Returns the still model of a loc the region loader places: the shape modelType turned to
     * modelOrientation and fitted to the heights around (centerX, centerY). It is unlit model data
     * for rotated locs, so buildScene can merge their normals, and a lit model otherwise.
     */
    public static app.render.SceneNode createLocModel(app.render.Movement grid, app.render.Movement scene, app.render.LocType2 locType, int[][] heights, int type, int orientation, int modelType, int modelOrientation, int level, int tileX, int tileY, int centerX, int height, int centerY) {
        return locType.getModelOrSprite(modelType, modelOrientation, heights, centerX, height, centerY);
    }

    /** The frame buffer 2D drawing goes to; the shell sets it to its canvas once that is built. */
    public static app.render.FrameBuffer renderContext;

    /** Returns true when a "use on" selection may be used now: it is enabled and names a widget (id 0 or more). */
    public static boolean isTargetable(int id, boolean enabled) {
        return enabled && id >= 0;
    }

    /** Runs the menu's top entry, the one a plain press runs, for a press ended at x, y. */
    public static void handleDragDrop(int x, int y) {
        // The top entry is the last one added, at count - 1; an empty menu runs nothing.
        int top = menu.count - 1;
        if (top >= 0) {
            app.render.Game.menuAction(menu.actionIds[top], menu.opcodes[top], menu.types[top], menu.params[top], menu.flags[top], menu.extras[top], menu.texts[top], menu.subtexts[top], x, y);
        }
    }

    /** Runs option (counted from 1) of the widget id's child, as its menu entry (type 57) would. */
    public static void widgetOption(int option, int id, int childIndex, int itemId, String target) {
        app.render.Game.menuAction(childIndex, id, 57, option, itemId, 0, "", target, engine.MouseHandler.mouseX, engine.MouseHandler.mouseY);
    }

    /** Starts target mode from the widget id's child: verb and name show in the menu, flags say what it may be used on. */
    public static void addTargetMenu(int id, int childIndex, int flags, int itemId, String verb, String name) {
        targetMode = true;
        targetFlags = flags;
        targetVerb = verb;
        targetName = name;
        // A new selection is made on each call, replacing any earlier target.
        ClientState.targetSelection = new ClientState.Selection(id, true);
    }
    // Actors, chat and the friend list.

    /** The logged-in account. */
    public static final app.render.AccountInfo localPlayer = new app.render.AccountInfo();
    /** The game's own messages in the chat box. */
    public static final app.render.GameMessages chat = new app.render.GameMessages();
    /** Npc events waiting to be handed on: first definitions (spawns) and definition changes. */
    public static final java.util.ArrayList spawnEvents = new java.util.ArrayList();
    public static final java.util.ArrayList changeEvents = new java.util.ArrayList();
    /** The listeners told of npc events; Actor2 checks that it is set. */
    public final java.util.ArrayList eventBus = new java.util.ArrayList();

    /** Returns the local player's actor in the main view, or null while there is none. */
    public static app.render.Npc getLocalPlayer() {
        app.render.MapView view = app.render.Game.map;
        // The player is looked up by localPlayerIndex in the view's player cache. The result is
        // null until the first region packet has made the view.
        return view == null ? null : (app.render.Npc) view.spriteCache.get((long) localPlayerIndex);
    }

    /** Returns the player whose look an npc in mirror mode shows: the local player, or null. */
    public static app.render.Npc getMirrorNpc() {
        app.render.Npc local = app.render.Game.localPlayer;
        // Game.localPlayer is used first; the cache lookup covers the case where it is not set.
        return local != null ? local : getLocalPlayer();
    }

    /** Makes player face and act on actor index (-1 for none); extra is the byte sent with it. */
    public static void setInteracting(app.render.Npc player, int index, int extra) {
        player.interactingIndex = index;
        player.interactingExtra = extra;
    }

    /** Tells the widgets that listen for friend list changes that it changed this cycle. */
    public static void updateFriendList() {
        // The current cycle is stamped, so a listener can compare it with its own cycle to see
        // that the list changed this tick.
        ui.WidgetEvent.transmits().friendCycle = cycle;
    }

    /** Tells the widgets that the friend list has been loaded from the server. */
    public static void onFriendListLoaded() {
        updateFriendList();
    }

    // Launch credentials.

    /** Drops a token pair that lacks one of its tokens: a login needs both. */
    public static void initCredentials() {
        String access = app.render.Game.accessToken;
        String refresh = app.render.Game.refreshToken;
        // If either token is missing or empty, both are cleared, so hasLoginCredentials and
        // isPrimaryModeAvailable see no pair.
        if (access == null || access.isEmpty() || refresh == null || refresh.isEmpty()) {
            app.render.Game.accessToken = null;
            app.render.Game.refreshToken = null;
        }
    }

    /** Returns true when the launch gave a login token pair. */
    public static boolean isPrimaryModeAvailable() {
        return hasLoginCredentials();
    }

    /** Returns true when the launch gave a session id. */
    public static boolean isSecondaryModeAvailable() {
        return hasSessionToken();
    }

    // Chat, friends and clans.

    /** The clan channels by clan slot, 0 to 3, beside their settings in symbolTables; null for none. */
    public static final app.render.ResourceEntry[] clanChannels = new app.render.ResourceEntry[4];

    /**
     * Sets up chat and the social lists once the archives are in: the chat code from the group
     * "huffman" of the named-file archive (10), and the friend and ignore lists.
     */
    static void initSocial() {
        // The chat code reads archive 10's huffman file, so this must run after the archives have
        // loaded, as loadTitle arranges.
        app.map.region.MessageCodec.huffman = new app.core.CompositeScope(archives[10].getFile("huffman", ""));
        app.render.LocType.sharedLoader = new crypto.FriendList(app.render.Game.nameEncoding);
    }

    {
        // The listeners told of clan channel and ignore list edits are the client's event listeners.
        entryListener = eventBus;
        // This initializer runs for every Client before its constructor body. eventBus is declared
        // above it, so it already exists, and both listener fields point at that same list from
        // the start.
        listState = eventBus;
    }

    // The map: the region rebuild, the map's tick (actors and camera) and the in-game frame.

    /** The gamma of the palette that the scene's colours go through (Rasterizer.setBrightness). */
    public static final double BRIGHTNESS = 0.8;
    /** The camera's distance from its focus, and its pitch's range and start (2048 a turn). */
    public static final int CAMERA_DISTANCE = 1600;
    public static final int MIN_PITCH = 128;
    public static final int MAX_PITCH = 383;
    public static final int START_PITCH = 300;
    /** The range of the projection zoom that a pinch moves in. */
    public static final int MIN_ZOOM = 256;
    public static final int MAX_ZOOM = 1400;

    /**
     * Hands the map's archives to their decoders (ids chosen for the stand-in's data): configs
     * (2), models (4), and the animations' frame sets (0) and skeletons (1); and makes the palette
     * that the scene's colours go through.
     */
    public static void loadMapArchives() {
        app.render.LocType2.setArchives(archives[2], archives[4]);
        app.render.ModelDefinition2.setLoaders(archives[2], archives[4]);
        app.render.ObjectDefinition2.setLoaders(archives[2], archives[4]);
        app.render.ObjectDefinition4.configArchive = archives[2];
        // The frame sets (archive 0) and the skeletons (archive 1) are bundled into one source for
        // the definitions.
        app.render.ObjectDefinition4.frameSource = new app.render.FrameSource(archives[0], archives[1]);
        app.render.Rasterizer.setBrightness(BRIGHTNESS);
    }

    /** The loader of the map being built or last built; null before the first rebuild. */
    public static app.map.region.RegionLoader mapLoader;
    /** The pointer's place at the last tick of a camera drag; -1 while no drag runs. */
    public static int dragX = -1;
    public static int dragY = -1;

    /**
     * Rebuilds the map around chunk (chunkX, chunkY) (tile >> 3), as the region-rebuild packet
     * asks: the 104 by 104 tiles from ((chunkX - 6) * 8, (chunkY - 6) * 8), made of the regions
     * (chunkX - 6) / 8 to (chunkX + 6) / 8 by the same for y. The main view (Game.map) is made on
     * the first call; the scene is built by a RegionLoader on the "Map Loader" thread and put into
     * the view by a later tick (updateMap). A rebuild of the chunk loaded or loading does nothing.
     */
    public static void rebuildRegion(int chunkX, int chunkY) {
        // A rebuild with the same centre as the loading or loaded map does nothing. A different
        // centre replaces mapLoader even while a load is running, and updateMap installs only the
        // latest loader's scene.
        if (mapLoader != null && mapLoader.centerX == chunkX && mapLoader.centerY == chunkY) {
            return;
        }
        if (app.render.Game.map == null) {
            app.render.Game.map = new app.render.MapView(0, 104, 104, 0, null);
            app.render.Game.cameraPitch = START_PITCH;
            // The main view is the views' sentinel, id 0, which the player update syncs.
            worldViews.sentinel = app.render.Game.map;
            // reset runs after the main view becomes the sentinel, so the list starts with that
            // view as id 0.
            worldViews.reset();
        }
        if (playerIndexList == null) {
            playerIndexList = new app.render.IntCollection(2048);
        }
        app.world.MapDefinition definition = new app.world.MapDefinition();
        // Example for chunk 400: regions 394 / 8 = 49 to 406 / 8 = 50, and the tile origin is 394
        // * 8 = 3152.
        int minRegionX = (chunkX - 6) / 8;
        int minRegionY = (chunkY - 6) / 8;
        int maxRegionX = (chunkX + 6) / 8;
        int maxRegionY = (chunkY + 6) / 8;
        definition.regionIds = new int[(maxRegionX - minRegionX + 1) * (maxRegionY - minRegionY + 1)];
        int count = 0;
        for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
            for (int regionY = minRegionY; regionY <= maxRegionY; regionY++) {
                // x goes in the high byte and y in the low byte: region x 49, y 50 gives 49 << 8 |
                // 50 = 12594.
                definition.regionIds[count++] = regionX << 8 | regionY;
            }
        }
        app.map.region.RegionLoader loader = new app.map.region.RegionLoader(urlOpener, app.render.Game.map, definition);
        loader.centerX = chunkX;
        loader.centerY = chunkY;
        loader.originX = (chunkX - 6) * 8;
        loader.originY = (chunkY - 6) * 8;
        app.render.Game.firstLayerLoader = loader;
        mapLoader = loader;
        // The load runs on RegionLoader's map executor, so this returns at once; updateMap picks
        // up the result on a later tick.
        loader.loadTask = app.map.region.RegionLoader.mapExecutor.submit(loader);
    }

    /**
     * One tick of the map: puts a scene that the Map Loader finished into the main view, then,
     * while it shows one, moves and animates its actors and turns the camera by a drag.
     */
    public static void updateMap() {
        app.map.region.RegionLoader loader = mapLoader;
        if (loader != null && loader.loadTask != null && loader.loadTask.isDone()) {
            java.util.concurrent.Future task = loader.loadTask;
            // loadTask is cleared before the result is used, so each finished load is installed
            // only once.
            loader.loadTask = null;
            try {
                // isDone was true, so get does not block. A failure inside the loader comes back
                // as ExecutionException.
                task.get();
                installMap(loader);
            } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                // RegionLoader.run has reported it; the view keeps its old scene.
            }
        }
        app.render.MapView view = app.render.Game.map;
        if (view == null || !view.grid.ready) {
            return;
        }
        for (int i = 0; i < playerIndexList.count; i++) {
            app.render.Npc player = (app.render.Npc) view.spriteCache.get(playerIndexList.values[i]);
            if (player != null && player != app.render.Game.localPlayer) {
                // The local player is skipped here and ticked on its own below, so it never moves
                // twice in one tick.
                tickActor(player, player.standAnimation, player.walkAnimation);
            }
        }
        int[] npcs = (int[]) view.cornerPool.data;
        for (int i = 0; i < view.cornerPool.count; i++) {
            app.render.Actor2 npc = (app.render.Actor2) view.shapeCache.get(npcs[i]);
            if (npc != null) {
                tickActor(npc, npc.standAnimation, npc.walkAnimation);
            }
        }
        app.render.Npc local = app.render.Game.localPlayer;
        if (local != null) {
            // The local player is ticked after the others, and the arrival test below uses its new
            // position.
            tickActor(local, local.standAnimation, local.walkAnimation);
            // The destination flag goes once the local player stands on it.
            if (local.pathLength == 0 && local.sceneX >> 7 == destinationX && local.sceneY >> 7 == destinationY) {
                destinationX = 0;
                destinationY = 0;
            }
        }
        // The camera is turned after the actors have moved, so placeCamera sees both this tick.
        dragCamera();
    }

    /**
     * Puts the scene that loader built into its view, with its heights, flags, collision and
     * origin; the sound entities of its locs take the place of the old map's in the view's
     * activeList (the old ones go back to SceneEntity.pool).
     */
    public static void installMap(app.map.region.RegionLoader loader) {
        app.render.MapView view = loader.regionConfig;
        // releaseAll hands the old entities to the pool, which keeps those still sounding; the
        // silent ones, released at once, stay linked and are dropped here.
        view.releaseAll();
        // Whatever is left in activeList after releaseAll is unlinked one node at a time until the
        // list is empty.
        for (app.render.LinkNode node = view.activeList.removeFirst(); node != null; node = view.activeList.removeFirst()) {
            node.unlink();
        }
        // The loader's sound entities move across in their order, which leaves pendingTasks empty.
        for (app.render.LinkNode node = loader.pendingTasks.removeFirst(); node != null; node = loader.pendingTasks.removeFirst()) {
            view.activeList.addLast(node);
        }
        view.grid = loader.scene;
        view.grid.owner = view;
        view.heightSamples = loader.heights;
        view.flagSamples = loader.tileFlags;
        view.collisionMaps = loader.collisionMaps;
        view.offsetX = loader.originX;
        view.offsetY = loader.originY;
        // ready is set only after every field is in place, because updateMap, drawMap, walkTo and
        // tickInterfaces all check it before they use the scene.
        view.grid.ready = true;
    }

    /**
     * One tick of an actor: its overhead text's time runs down, it walks one tick along its queued
     * path (Actor.stepPath) and turns towards where it goes, takes the walk animation while it
     * moves and the stand one otherwise (where given; -1 keeps its pose as it is), and its
     * animations step on a cycle.
     */
    public static void tickActor(app.render.Actor actor, int stand, int walk) {
        // The old position is kept so that a change after stepPath shows whether the actor moved.
        int x = actor.sceneX;
        int y = actor.sceneY;
        if (actor.overheadTextCycle > 0) {
            actor.overheadTextCycle--;
        }
        app.render.Actor.stepPath(actor, actor.getWalkSpeed());
        boolean moved = actor.sceneX != x || actor.sceneY != y;
        if (moved) {
            // 2048 a turn; the angle of the step, as Actor.angleTo measures it from the target.
            int heading = (int) (Math.atan2(x - actor.sceneX, y - actor.sceneY) * 325.94932345220167) & 2047;
            // turn becomes the signed shortest way round: a difference of 1500 becomes -548, so
            // the actor turns the other way.
            int turn = heading - actor.faceDirection & 2047;
            if (turn > 1024) {
                turn -= 2048;
            }
            // Each tick's turn is clamped to turnRate, so a wide turn takes several ticks.
            actor.faceDirection += Math.max(-actor.turnRate, Math.min(actor.turnRate, turn));
            actor.faceDirection &= 2047;
        }
        int pose = moved ? walk : stand;
        // The sequence is set only when the pose changes, so an animation already playing is not
        // restarted every tick.
        if (pose != -1 && actor.fallbackTarget.id != pose) {
            actor.fallbackTarget.setSequence(pose);
        }
        // The three animation targets each step one unit per tick, in the same order every tick.
        app.map.region.AnimationTicker.advance(actor.fallbackTarget, 1, null);
        app.map.region.AnimationTicker.advance(actor.primaryTarget, 1, null);
        app.map.region.AnimationTicker.advance(actor.secondaryTarget, 1, null);
    }

    /**
     * Turns the camera while GameView drags it (movingCamera): the yaw by the pointer's sideways
     * move and the pitch by its upward move since the last tick, 2 units a pixel. A release that
     * ends the drag (MouseHandler.dragEnded) ends it here too.
     */
    public static void dragCamera() {
        // A release, or the view no longer dragging, clears the ended flag and the last place, so
        // the next drag starts without a jump.
        if (engine.MouseHandler.dragEnded || !ps.ferox.mobile.android.GameView.getMovingCamera()) {
            engine.MouseHandler.dragEnded = false;
            dragX = -1;
            return;
        }
        int x = engine.MouseHandler.mouseX;
        int y = engine.MouseHandler.mouseY;
        // The first tick of a drag only records where the pointer is.
        if (dragX != -1) {
            // & 2047 wraps the yaw: a 30-pixel move adds 60.
            app.render.Game.cameraYaw = app.render.Game.cameraYaw + (x - dragX) * 2 & 2047;
            // The pitch is clamped to 128..383 rather than wrapped, so the camera cannot go past
            // the vertical or below the ground.
            app.render.Game.cameraPitch = Math.max(MIN_PITCH, Math.min(MAX_PITCH, app.render.Game.cameraPitch + (y - dragY) * 2));
        }
        dragX = x;
        dragY = y;
    }

    /** Scales the projection zoom by factor, within MIN_ZOOM and MAX_ZOOM: GameView's pinch. */
    public static void zoomBy(float factor) {
        // The cast truncates: 512 * 1.5 gives 768, while 512 * 3 = 1536 is held at 1400.
        viewportZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, (int) (viewportZoom * factor)));
    }

    /**
     * Places the camera CAMERA_DISTANCE from its focus, the local player (the map's centre while
     * there is none) at chest height: behind it as the yaw turns the view, and above it by the
     * pitch. The focus goes to focusX, focusY (height) and focusZ.
     */
    public static void placeCamera(app.render.MapView view) {
        app.render.Npc local = app.render.Game.localPlayer;
        // With no local player, the focus is the map's centre: 104 << 6 = 6656, half of 104 * 128.
        focusX = local != null ? local.sceneX : view.width << 6;
        focusZ = local != null ? local.sceneY : view.height << 6;
        // The focus sits 100 units above the ground, since smaller heights lie higher.
        focusY = view.sampleLevel(focusX, focusZ, view.cursorX) - 100;
        // The clamped value is stored back, so Game.cameraPitch stays a valid index into the
        // tables.
        int pitch = app.render.Game.cameraPitch = Math.max(MIN_PITCH, Math.min(MAX_PITCH, app.render.Game.cameraPitch));
        int yaw = app.render.Game.cameraYaw & 2047;
        // The tables are 16-bit fixed point, hence the >> 16. across is the horizontal part of the
        // distance at this pitch.
        int across = CAMERA_DISTANCE * app.render.Rasterizer.cosTable[pitch] >> 16;
        app.render.Game.cameraX = focusX + (app.render.Rasterizer.sinTable[yaw] * across >> 16);
        // At yaw 0 the sine is 0 and the cosine is full, so the camera sits across units from the
        // focus, straight along z.
        app.render.Game.cameraZ = focusZ - (app.render.Rasterizer.cosTable[yaw] * across >> 16);
        // Taking off the vertical part of the distance raises the camera above the focus.
        app.render.Game.cameraY = focusY - (CAMERA_DISTANCE * app.render.Rasterizer.sinTable[pitch] >> 16);
        cameraX = app.render.Game.cameraX;
    }

    /**
     * Draws the in-game frame into the canvas: the map from the camera (MenuActionHandler.drawFrame
     * places the actors and renders the scene) and the actors' overhead texts over it
     * (OverlayRenderer.drawOverlays), or "Loading - please wait." while no scene is in.
     */
    public static void drawMap() {
        app.render.FrameBuffer canvas = renderContext;
        canvas.fillPixels();
        app.render.Rasterizer2D.resetClip();
        app.render.Rasterizer2D.clear();
        app.render.MapView view = app.render.Game.map;
        // Until installMap has put in a scene, only the loading text shows, or nothing at all when
        // no font is loaded.
        if (view == null || !view.grid.ready) {
            if (app.render.Game.font != null) {
                app.render.Game.font.drawTextCentered(canvas.width / 2, canvas.height / 2, 0xFFFFFF, -1, "Loading - please wait.");
            }
            return;
        }
        // The camera is placed before drawing, so this frame renders from this frame's focus.
        placeCamera(view);
        drawGameFrame(canvas.width, canvas.height);
    }

    // Interfaces, the menu, the minimap and the world map: the game server opens the interfaces,
    // each tick walks them for input (io.sentry.T1) and each frame draws them (WidgetRenderer).

    /** The archives of the interfaces and of the world map's areas, tiles and ground images (ids chosen for the stand-in's data). */
    public static final int INTERFACE_ARCHIVE = 6;
    public static final int MAP_AREA_ARCHIVE = 19;
    public static final int MAP_TILE_ARCHIVE = 20;
    public static final int MAP_GROUND_ARCHIVE = 21;
    /** The interface manager: the root, the opened sub-interfaces, the input walk, drags and script events. */
    public static io.sentry.T1 interfaceManager;
    /** A press not yet acted on (its button, 0 for none, and place) and whether a frame was drawn since. */
    public static int pendingButton;
    public static int pendingX;
    public static int pendingY;
    public static boolean pendingDrawn;
    /** The scene the minimap image was made from. */
    public static app.render.Movement minimapScene;

    /**
     * Makes the widget cache over the interface archive (models from 4, sprites from 8, fonts'
     * metrics from 13), the interface manager, the item definitions' archives (configs 2, models
     * 4), the compass sprite and the world map over its three archives; once, at the first
     * interface packet.
     */
    static void initInterfaces() {
        if (widgetCache != null) {
            return;
        }
        // The guard above makes this run only once, even though every root packet calls this
        // method.
        widgetCache = new app.map.region.WidgetCache(archives[INTERFACE_ARCHIVE], archives[4], archives[8], archives[13], null);
        interfaceManager = new io.sentry.T1();
        interfaceManager.K = new game.MouseSnapshot();
        app.render.ItemDefinition.itemArchive = archives[2];
        app.render.ItemDefinition.modelArchive = archives[4];
        app.render.ItemDefinition.textPainter = app.render.Game.smallFont;
        app.render.Game.compassSprite = app.render.Game.loadIndexedSprite(archives[8], archives[8].getGroupId("compass"));
        // An event queue that already exists is kept.
        if (eventQueue == null) {
            eventQueue = new app.map.region.EventQueue();
        }
        worldMap = new app.render.Minimap();
        worldMap.load(archives[MAP_AREA_ARCHIVE], archives[MAP_TILE_ARCHIVE], archives[MAP_GROUND_ARCHIVE], app.render.Game.font, fonts, new app.render.IndexedSprite2[0]);
    }

    /**
     * Handles an interface packet (the codes and layouts are ours, from IntTable.values()):
     * 10 opens the root group (u16); 9 opens a group (u16) in a widget (int id) as a sub-interface
     * of a type (u8; 0 blocks input under it), closing what was open there; 19 closes the
     * sub-interface of a widget (int id); 106 sets the item (int, -1 for none) and amount (int) a
     * widget (int id) shows; 12 is a game message (string) for the chat; 21 sets a player option
     * (u8 slot 0 to 7, string; empty for none); 3 moves the sub-interface of a widget (int id) to
     * another widget (int id), closing what was open there.
     */
    static void handleInterfacePacket(app.render.IntTable type, app.render.BitBuffer frame) throws java.io.IOException {
        if (type == app.render.IntTable.ENTRY_10_2) {
            initInterfaces();
            // The root is opened at the canvas's size, so renderContext must be set by then.
            interfaceManager.C(frame.readUnsignedShort(), renderContext.width, renderContext.height, widgetCache, eventQueues);
        } else if (type == app.render.IntTable.ENTRY_9_7) {
            int parent = frame.readInt();
            int group = frame.readUnsignedShort();
            int kind = frame.readUnsignedByte();
            // An open sub-interface in the parent widget is handed on first, together with whether
            // the new group differs from it.
            game.SubInterface open = (game.SubInterface) widgetCache.spare.find(parent);
            if (open != null) {
                interfaceManager.t(open, open.group != group, widgetCache);
            }
            interfaceManager.H(parent, group, kind, widgetCache, eventQueues);
        } else if (type == app.render.IntTable.ENTRY_19_4) {
            game.SubInterface open = (game.SubInterface) widgetCache.spare.find(frame.readInt());
            if (open != null) {
                interfaceManager.t(open, true, widgetCache);
            }
        } else if (type == app.render.IntTable.ENTRY_106_12) {
            app.render.Widget widget = widgetCache.getWidget(frame.readInt());
            // Both ints are read before the widget check, so the whole body is read even when the
            // widget is missing.
            int item = frame.readInt();
            int amount = frame.readInt();
            if (widget != null) {
                widget.selectedIndex = item;
                widget.hotkeyIndex = amount;
            }
        } else if (type == app.render.IntTable.ENTRY_12_M1) {
            String text = frame.readString();
            chat.addMessage(text);
            logger.log("Game message: " + text);
        } else if (type == app.render.IntTable.ENTRY_21_M1) {
            int slot = frame.readUnsignedByte();
            String text = frame.readString();
            // The slot must lie in 0..7; a larger one throws, and readPackets then drops the
            // connection.
            playerOptions[slot] = text.isEmpty() ? null : text;
        } else if (type == app.render.IntTable.ENTRY_3_8) {
            int source = frame.readInt();
            // source is read first, then the target, following the packet's order.
            interfaceManager.D(source, frame.readInt(), widgetCache, eventQueues);
        }
    }

    /**
     * One tick of the interfaces while a root is open: the minimap follows the local player and
     * the camera; a tap on the open menu runs the entry under it or closes the menu; else a press
     * the last frame has seen acts once the finger is up (the minimap walks, anything else runs
     * the menu's top entry) or, held long (button 2), opens the menu; a press that turned into a
     * camera drag does nothing. Then the menu is built anew for what lies under the pointer: the
     * walk over the widgets (T1.E) adds their entries and the next frame the scene's; the drag
     * (T1.A), the widgets' script events (T1.G) and their animations (WidgetRenderer.updateGroup)
     * take their step.
     */
    static void tickInterfaces() {
        app.map.region.WidgetCache cache = widgetCache;
        // With no interface cache, or with root -1, the tick does nothing; that includes the
        // minimap step.
        if (cache == null || cache.root == -1) {
            return;
        }
        app.render.Npc local = app.render.Game.localPlayer;
        if (local != null) {
            localPlayerX = local.sceneX;
            localPlayerY = local.sceneY;
        }
        minimapAngle = app.render.Game.cameraYaw & 2047;
        app.render.MapView view = app.render.Game.map;
        // A new scene clears the minimap buffer, so the buffer is made again from the new tiles.
        if (view != null && view.grid.ready && view.grid != minimapScene) {
            minimapScene = view.grid;
            app.render.Game.minimapBuffer = null;
        }
        // This tick's press: 0 for none, 1 for a tap, 2 for a long press, as the branches below
        // read it.
        int press = app.render.GameStateListener.flagA;
        // A camera drag cancels any press that is still waiting.
        if (ps.ferox.mobile.android.GameView.getMovingCamera()) {
            pendingButton = 0;
        }
        if (menuOpen) {
            // While the menu is open, only a tap matters: it runs the entry under it or falls
            // outside, and the menu closes either way.
            if (press == 1) {
                menu.handleHover(app.render.GameStateListener.flagB, app.render.GameStateListener.flagC);
                app.render.Game.closeMenu();
            }
        } else if (press != 0) {
            // A new press, a long one among them, takes the place of the one not yet acted on.
            pendingButton = press;
            pendingX = app.render.GameStateListener.flagB;
            pendingY = app.render.GameStateListener.flagC;
            pendingDrawn = false;
        } else if (pendingButton != 0 && pendingDrawn) {
            if (pendingButton == 2) {
                openMenu(pendingX, pendingY);
                pendingButton = 0;
            } else if (engine.MouseHandler.currentButton == 0) {
                if (!clickMinimap(pendingX, pendingY)) {
                    // count - 1 is the top entry; when the menu holds only Cancel, that entry is
                    // Cancel.
                    menu.invokeOption(menu.count - 1);
                }
                pendingButton = 0;
            }
        }
        // An open menu keeps its entries; otherwise the menu is rebuilt from Cancel on every tick.
        if (!menuOpen) {
            app.map.region.MenuActionHandler.resetMenu();
        }
        // The flag is cleared before the walk, so it is true only when this tick's walk finds the
        // pointer over the game view.
        app.render.Game.mouseInViewport = false;
        interfaceManager.E(cache, renderContext.width, renderContext.height, cycle, 0, eventQueues);
        interfaceManager.A(cache);
        interfaceManager.G(eventQueues, cache);
        ((app.map.region.WidgetRenderer) app.render.Game.widgetRenderer).updateGroup(cache.root, cache, 1);
    }

    /**
     * Draws the game frame: the root interface when one is open (its game view component draws the
     * scene through MenuActionHandler.drawFrame, picking what lies under the pointer), else the
     * scene over the whole canvas; then adds the scene's menu entries for the pointer, when the
     * walk found it over the game view, and draws the open menu.
     */
    static void drawGameFrame(int width, int height) {
        app.map.region.WidgetCache cache = widgetCache;
        // Picked entities start again every frame; an entityTags[0] of -1 marks the list as empty.
        app.render.Game.entityCount = 0;
        app.render.Game.entityTags[0] = -1L;
        if (cache == null || cache.root == -1) {
            app.map.region.MenuActionHandler.drawFrame(0, 0, width, height);
            app.map.region.OverlayRenderer.drawOverlays(app.render.Game.map, 0, 0, width, height, cycle);
            return;
        }
        ((app.map.region.WidgetRenderer) app.render.Game.widgetRenderer).drawWidgetGroup(cache.root, 0, 0, width, height, 0, 0, cache, cycle);
        // Scene entries are added only while the menu is closed and the pointer is over the game
        // view.
        if (!menuOpen && app.render.Game.mouseInViewport) {
            app.map.region.MenuActionHandler.addSceneMenuEntries(engine.MouseHandler.mouseX, engine.MouseHandler.mouseY, viewportX, viewportY);
            eventQueue.processMenu();
        }
        // The flag is set after this frame's menu entries have been added, which lets
        // tickInterfaces act on the press it holds.
        pendingDrawn = true;
        if (menuOpen) {
            // The menu is drawn last, over the interfaces and the scene.
            drawMenu();
        }
    }

    /**
     * Opens the built menu under (x, y): measured (Menu2.measure), centred on x, its top at y, and
     * kept on the canvas.
     */
    public static void openMenu(int x, int y) {
        app.render.Menu2 open = menu;
        // The menu is measured first, so the clamping below uses its real width and height.
        open.measure(null);
        // The menu is centred on x and then clamped: x 20 with a width of 120 gives -40, which is
        // held at 0.
        open.x = Math.max(0, Math.min(x - open.width / 2, Viewport.width - open.width));
        open.y = Math.max(0, Math.min(y, Viewport.height - open.height));
        open.resetHover();
        app.render.Game.menuScroll = 0;
        ClientState.menuVisibleTicks = 0;
        menuOpen = true;
    }

    /**
     * Draws the open menu in the layout Menu2.indexAt reads: a header "Choose Option", then the
     * entries 25 pixels apart from the last (the top entry) down, the one under the pointer in
     * yellow.
     */
    static void drawMenu() {
        app.render.Menu2 open = menu;
        app.render.Sprite font = app.render.Game.font;
        app.render.Rasterizer2D.fillRect(open.x, open.y, open.width, open.height, 0x5d5447);
        app.render.Rasterizer2D.fillRect(open.x + 1, open.y + 1, open.width - 2, 18, 0);
        app.render.Rasterizer2D.drawRect(open.x + 1, open.y + 20, open.width - 2, open.height - 21, 0);
        font.drawText(open.x + 4, open.y + 15, 0x5d5447, -1, "Choose Option");
        int hovered = open.indexAt(engine.MouseHandler.mouseX, engine.MouseHandler.mouseY);
        for (int i = 0; i < open.count; i++) {
            // The last entry is drawn on the first row. With 3 entries, entry 2 sits at y + 0 and
            // entry 0 at y + 50, and each text is drawn 40 pixels lower.
            int rowY = open.y + (open.count - 1 - i) * 25;
            String label = open.subtexts[i].isEmpty() ? open.texts[i] : open.texts[i] + " " + open.subtexts[i];
            font.drawText(open.x + 4, rowY + 40, i == hovered ? 0xffff00 : 0xffffff, 0, label);
        }
    }

    /**
     * Walks to the tile under (x, y) when it lies on the minimap the last walk met
     * (WidgetLayout.minimap): the point is turned back by minimapAngle into the map, 32 local
     * units a minimap pixel from the local player, picked in the main view as the ground under a
     * tap is, and walked to as "Walk here" (Game.menuAction, type 23) walks. Returns false off the
     * minimap.
     */
    public static boolean clickMinimap(int x, int y) {
        app.render.Widget minimap = ui.WidgetLayout.minimap;
        app.render.Npc local = app.render.Game.localPlayer;
        int left = ui.WidgetLayout.minimapX;
        int top = ui.WidgetLayout.minimapY;
        if (minimap == null || local == null || x < left || y < top || x >= left + minimap.width || y >= top + minimap.height) {
            return false;
        }
        double angle = minimapAngle / 326.11;
        int screenX = x - left - minimap.width / 2;
        int screenY = y - top - minimap.height / 2;
        // This rotates back by the angle, the inverse of drawMinimapDot's turn. Screen y grows
        // downward, so the second axis points south.
        double east = Math.cos(angle) * screenX + Math.sin(angle) * screenY;
        double south = -Math.sin(angle) * screenX + Math.cos(angle) * screenY;
        app.render.Movement scene = app.render.Game.map.grid;
        // Each pixel is 32 local units, and >> 7 turns units into tiles: 10 pixels east of a
        // player at 6464 gives (6464 + 320) >> 7 = 53.
        scene.pickedIndex = local.sceneX + (int) (east * 32) >> 7;
        // South is subtracted because scene y grows northward.
        scene.pickedSubIndex = local.sceneY - (int) (south * 32) >> 7;
        // Type 23 walks to the tile set in pickedIndex and pickedSubIndex, exactly as a tap on the
        // ground does.
        app.render.Game.menuAction(0, 0, 23, 0, -1, 0, "Walk here", "", x, y);
        return true;
    }
}
