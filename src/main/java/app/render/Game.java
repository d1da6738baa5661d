package app.render;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import javax.net.ssl.SSLSocketFactory;

/**
 * The client's shared game state and the static helpers that the rest of the client calls.
 */
public class Game {

    // The title screen's world list and login panels.

    /** The world list request in flight; the title screen shows "Loading..." while it is set. */
    public static CachedUrl loadingWorld;
    /** The switch of the scene's sound effects; the title screen turns it off. */
    public static AudioControl audioControl = new AudioControl();

    /**
     * Returns true when the world list may be opened: the list asked for at the world-list URL
     * (param 17, configParam17) has arrived and is in entries. A call without a request in flight makes one and
     * returns false; a failed request is dropped, so the next call asks again.
     */
    public static boolean canOpenLogin() {
        if (loadingWorld == null) {
            try {
                loadingWorld = spriteCache.enqueue(new java.net.URL(configParam17));
            } catch (java.net.MalformedURLException e) {
                logError("world list address", e);
            }
            return false;
        }
        // The status is read first: HttpDownloader sets data before it. A status without data
        // (-2, or an HTTP error such as 404) is a failed request.
        int status = loadingWorld.version;
        byte[] data = loadingWorld.data;
        if (status != -1 && data == null) {
            loadingWorld = null;
            return false;
        }
        if (data == null) {
            return false;
        }
        loadingWorld = null;
        decodeWorldList(data);
        return true;
    }

    /**
     * Reads the world list into entries, sorted by the current sort keys: u16 count, then per world
     * u16 id, i32 flags, the address and the activity as 0-ended strings, u8 location and u16
     * players (65535 for a world that is off). The layout is inferred from the title screen.
     */
    public static void decodeWorldList(byte[] data) {
        PacketBuffer buffer = new PacketBuffer(data);
        int count = buffer.readUnsignedShort();
        SortableEntry[] worlds = new SortableEntry[count];
        for (int i = 0; i < count; i++) {
            SortableEntry world = new SortableEntry();
            world.order = buffer.readUnsignedShort();
            world.flags = buffer.readInt();
            world.address = buffer.readString();
            world.name = buffer.readString();
            world.priority = buffer.readUnsignedByte();
            world.category = world.priority;
            int players = buffer.readUnsignedShort();
            world.level = players == 65535 ? -1 : players;
            worlds[i] = world;
        }
        entries = worlds;
        SortableEntry.sortIndexA = count;
        SortableEntry.sortByKeys(worlds, 0, count - 1, SortableEntry.sortKeys, SortableEntry.sortDirections);
    }

    /** Makes world the one to log in to: its id, flags, members flag and address. */
    public static void applySelection(SortableEntry world) {
        osrs.Client.worldId = world.order;
        osrs.Client.worldFlags = world.flags;
        osrs.Client.membersWorld = world.isEnabled();
        serverHost = world.address;
    }

    /**
     * Loads the cache again from the update server, as a switch between beta and normal worlds
     * changes it: the client goes back to loading (state 0) and the title screen is set up anew.
     */
    public static void reloadWorld() {
        CacheLoader.state = 0;
        initialized = false;
        osrs.Client.changeGameState(0);
    }

    /**
     * Shows the title screen's first panel: the terms (state 12) until they are accepted, then the
     * welcome panel (0) when fresh is true, else the login form as TitleScreen.resetToLogin shows
     * it. Inferred from the title screen's calls.
     */
    public static void startGame(boolean fresh) {
        if (!osrs.Client.termsAccepted) {
            TitleScreen.setState(12);
        } else if (fresh) {
            TitleScreen.setState(0);
        } else {
            TitleScreen.resetToLogin(false);
        }
    }

    /** Clears the authenticator PIN being typed and the one taken from it. */
    public static void resetFields() {
        pinInput = "";
        pinValue = 0;
    }

    /** Returns true when c can be typed into a password: the client's one-byte character set holds it. */
    public static boolean isAllowedChar(char c) {
        return c == '?' || charCode(c) != '?';
    }

    /**
     * Decodes a sprite file into the shared fields originalWidth to pixels: u16 frame count, u16
     * frame width and height, u8 palette size n, n u24 colours (palette entries 1 to n; entry 0 is
     * transparent), then per frame u16 offset x and y, u16 width and height and width * height u8
     * palette indexes. The layout is inferred from the callers.
     */
    public static void loadFrame(byte[] data) {
        PacketBuffer buffer = new PacketBuffer(data);
        int count = buffer.readUnsignedShort();
        originalWidth = buffer.readUnsignedShort();
        originalHeight = buffer.readUnsignedShort();
        int colours = buffer.readUnsignedByte();
        palette = new int[colours + 1];
        for (int i = 1; i <= colours; i++) {
            palette[i] = buffer.readUnsigned24();
            if (palette[i] == 0) {
                // 0 would read as transparent in the RGB sprites made from this palette.
                palette[i] = 1;
            }
        }
        offsetXs = new int[count];
        offsetYs = new int[count];
        widths = new int[count];
        heights = new int[count];
        pixels = new byte[count][];
        for (int frame = 0; frame < count; frame++) {
            offsetXs[frame] = buffer.readUnsignedShort();
            offsetYs[frame] = buffer.readUnsignedShort();
            widths[frame] = buffer.readUnsignedShort();
            heights[frame] = buffer.readUnsignedShort();
            pixels[frame] = new byte[widths[frame] * heights[frame]];
            buffer.readBytes(pixels[frame].length, pixels[frame]);
        }
    }

    /** Returns frame of the last decoded sprite file as a palette sprite. */
    public static IndexedSprite2 frameSprite(int frame) {
        IndexedSprite2 sprite = new IndexedSprite2();
        sprite.originalWidth = originalWidth;
        sprite.originalHeight = originalHeight;
        sprite.offsetX = offsetXs[frame];
        sprite.offsetY = offsetYs[frame];
        sprite.width3 = widths[frame];
        sprite.height3 = heights[frame];
        sprite.palette = palette;
        sprite.pixels3 = pixels[frame];
        return sprite;
    }

    /** Returns frame of the last decoded sprite file as an RGB sprite, 0 where it is transparent. */
    public static IndexedSprite frameRgbSprite(int frame) {
        IndexedSprite sprite = new IndexedSprite(widths[frame], heights[frame]);
        sprite.originalWidth = originalWidth;
        sprite.originalHeight = originalHeight;
        sprite.offsetX = offsetXs[frame];
        sprite.offsetY = offsetYs[frame];
        byte[] indexes = pixels[frame];
        for (int i = 0; i < indexes.length; i++) {
            sprite.pixels2[i] = palette[indexes[i] & 255];
        }
        return sprite;
    }

    /** Returns the data of the sprite group named name (its file ""), or null when it is missing. */
    public static byte[] spriteFile(Archive archive, String name) {
        int group = archive.getGroupId(name);
        if (group == -1) {
            return null;
        }
        return archive.getFile(group, archive.getFileId(group, ""));
    }

    /** Loads the first frame of the sprite group named name; null while it is missing. */
    public static IndexedSprite2 loadSprite(Archive archive, String name) {
        byte[] data = spriteFile(archive, name);
        if (data == null) {
            return null;
        }
        loadFrame(data);
        IndexedSprite2 sprite = frameSprite(0);
        release();
        return sprite;
    }

    /** Loads every frame of the sprite group named name; null while it is missing. */
    public static IndexedSprite2[] loadSpriteSet(Archive archive, String name) {
        byte[] data = spriteFile(archive, name);
        if (data == null) {
            return null;
        }
        loadFrame(data);
        IndexedSprite2[] sprites = new IndexedSprite2[widths.length];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = frameSprite(i);
        }
        release();
        return sprites;
    }

    /** Loads every frame of a sprite file as RGB sprites; null while it is missing. */
    public static IndexedSprite[] loadSpriteArray(Archive archive, int group, int file) {
        byte[] data = archive.getFile(group, file);
        if (data == null) {
            return null;
        }
        loadFrame(data);
        IndexedSprite[] sprites = new IndexedSprite[widths.length];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = frameRgbSprite(i);
        }
        release();
        return sprites;
    }

    /** Loads the first frame of sprite group id (its file 0) as an RGB sprite; null while it is missing. */
    public static IndexedSprite loadIndexedSprite(Archive archive, int id) {
        byte[] data = archive.getFile(id, 0);
        if (data == null) {
            return null;
        }
        loadFrame(data);
        IndexedSprite sprite = frameRgbSprite(0);
        release();
        return sprite;
    }

    /**
     * Loads a font: its glyphs, one frame per character code, from the sprite file (group, file)
     * of sprites, and its metrics from the same file of metrics (see Sprite's constructor).
     */
    public static Sprite loadSprite(Archive sprites, Archive metrics, int group, int file) {
        byte[] glyphs = sprites.getFile(group, file);
        byte[] widthsData = metrics.getFile(group, file);
        if (glyphs == null || widthsData == null) {
            return null;
        }
        loadFrame(glyphs);
        Sprite font = new Sprite(widthsData, offsetXs, offsetYs, widths, heights, pixels);
        release();
        return font;
    }

    /**
     * Loads the fonts named by the ContentBuilder font keys (group name in both archives, file "")
     * into Client.fonts, and sets font (b12_full), smallFont (p11_full) and overheadFont
     * (b12_full). Returns false while one of them is missing.
     */
    public static boolean loadFonts(Archive sprites, Archive metrics) {
        ContentBuilder[] keys = {ContentBuilder.FONT_P11, ContentBuilder.FONT_P12, ContentBuilder.FONT_B12, ContentBuilder.FONT_VERDANA_11, ContentBuilder.FONT_VERDANA_13, ContentBuilder.FONT_VERDANA_15};
        java.util.HashMap loaded = new java.util.HashMap();
        for (ContentBuilder key : keys) {
            int group = sprites.getGroupId((String) key.value);
            Sprite loadedFont = group == -1 ? null : loadSprite(sprites, metrics, group, sprites.getFileId(group, ""));
            if (loadedFont == null) {
                return false;
            }
            loaded.put(key, loadedFont);
        }
        osrs.Client.fonts = loaded;
        font = (Sprite) loaded.get(ContentBuilder.FONT_B12);
        smallFont = (Sprite) loaded.get(ContentBuilder.FONT_P11);
        overheadFont = (Sprite) loaded.get(ContentBuilder.FONT_B12);
        return true;
    }

    /** The loaded textures; the map loader takes overlay colours from their averages. */
    public static TextureLoader textures;

    // Launch settings and credentials, set by the launcher from its params.
    public static String serverHost;
    public static String buildChannel;
    public static GameType gameType;
    public static TransitionType transitionType;
    public static String configParam11;
    public static int configParam14;
    public static String configParam17;
    public static String configParam22;
    public static String accessToken;
    public static String refreshToken;
    public static String characterId;
    public static String javaVendor;

    /** The name transition used when names are compared. */
    public static final TransitionType DEFAULT_TRANSITION = TransitionType.TYPE_DEFAULT;
    public static TransitionType nameSalt = DEFAULT_TRANSITION;
    public static TransitionType nameEncoding = DEFAULT_TRANSITION;
    /** Kind of the current world; DEFAULT unless something sets another. */
    public static WorldType worldType = WorldType.DEFAULT;

    // Archives of the cache.
    public static Archive archive;
    public static Archive configArchive;
    public static Archive soundArchive;
    // Music: the instrument patches and the two sample archives they play from.
    public static CacheGroup patchBankArchive;
    public static CacheGroup fallbackBankArchive;
    public static CacheGroup primaryBankArchive;

    // Worker threads.
    public static ExecutorService executor;
    public static int processorCount;
    public static ThreadPoolExecutor workerPool;
    public static int workerCount;
    public static SSLSocketFactory sslSocketFactory;

    // The scene and the camera.
    public static int cameraX;
    public static int cameraY;
    public static int cameraZ;
    public static int cameraPitch;
    public static int cameraYaw;
    public static int cameraRoll;
    public static int cameraZoom;
    public static int viewportWidth;
    public static int viewportHeight;
    public static int mouseX;
    public static int mouseY;
    public static boolean mouseInViewport;
    public static int cycleFraction;
    public static double brightness;
    public static int[] rgbTable;
    public static int[] hslToRgb;
    public static int entityCount;
    public static long[] entityTags = new long[1000];
    public static int pickX;
    public static int pickY;
    public static int pickZ;
    public static boolean pickingReady;
    public static int displayMode;

    // Entities.
    public static String localPlayerName;
    public static boolean updatingPlayers;
    public static Span pendingSpan;
    public static int[] varbitTable;
    public static int[] chatColors;
    /**
     * The body colours a look's five colour indices pick: per part the choices (colorTables), the
     * face colour they replace and what replaces it. The client's own tables are not in the tree;
     * the stand-in's kits carry their own colours, so every part has no choices and an index
     * changes nothing.
     */
    public static short[][] colorTables = new short[5][0];
    public static short[] sourceColors = new short[5];
    public static short[][] colorPalettes = new short[5][0];
    public static short[] sourceColorsAlt = new short[5];
    public static short[][] colorPalettesAlt = new short[5][0];
    public static short[] playerColorSources;
    public static short[][] playerColorPalettes;
    public static short[] playerColorSourcesAlt;
    public static short[][] playerColorPalettesAlt;

    // Menus, widgets and input.
    public static int menuScroll;
    public static int subMenuScroll;
    public static int subMenuScrollMax;
    public static boolean hideLocOptions;
    public static boolean hideItemOptions;
    public static boolean keyEventConsumed;
    public static boolean rawInputMode;
    public static boolean flagEnabled;
    public static int[] keyCodeMap = new int[521];
    public static char[] extraKeyChars;
    public static char[] extendedChars;

    // Title and login screen.
    public static boolean initialized;
    public static boolean uninitialized = true;
    public static boolean canSwitchWorld;
    public static boolean dobFormEnabled;
    public static String pinInput = "";
    public static int pinValue;
    public static int radioWidth;
    public static int radioHeight;

    // Sprites of the title screen and the interface.
    public static IndexedSprite titleBackground;
    public static IndexedSprite blankSprite;
    public static IndexedSprite minimapCanvas;
    /** The minimap image of the loaded region, drawn rotated at the default zoom. */
    public static IndexedSprite minimapSprite;
    /** The compass, drawn rotated by the minimap angle. */
    public static IndexedSprite compassSprite;
    public static IndexedSprite2 logo;
    public static IndexedSprite2 leftArrow;
    public static IndexedSprite2 rightArrow;
    public static IndexedSprite2 radioOnHover;
    public static IndexedSprite2 radioOffHover;
    public static IndexedSprite[] backSprites;
    public static IndexedSprite2[] flagSprites;
    public static IndexedSprite2[] arrowSprites;
    public static IndexedSprite2[] starSprites;
    public static IndexedSprite2[] runeSprites;
    public static IndexedSprite2[] scrollbarSprites;
    /** The archive that holds the title screen's sprites, the world list's among them. */
    public static CacheGroup titleArchive;
    /** The flames either side of the title screen; TitleScreen.init makes it. */
    public static FireEffect fireEffect;

    // Sprite decoding: the last sprite group read from the cache.
    public static int originalWidth;
    public static int originalHeight;
    public static int[] offsetXs;
    public static int[] offsetYs;
    public static int[] widths;
    public static int[] heights;
    public static int[] palette;
    public static byte[][] pixels;

    // Buffer pools for sizes beyond the fixed ones.
    public static int[] extraPoolSizes;
    public static int[] extraPoolCounts;
    public static byte[][][] extraPools;

    // Sound: synth gain and the Vorbis decoder's setup.
    public static int sampleRate = 22050;
    public static float gainFloat;
    public static int fixedGain;
    public static int filterGain;
    public static int blockSize0;
    public static int blockSize1;
    public static int shortBlockSize;
    public static int longBlockSize;
    public static boolean[] modeBlockFlags;
    public static int[] modeMappings;
    public static codec.Codebook[] codebooks;
    public static VorbisFloor[] floors;
    public static ConstraintHelper[] residues;
    public static CacheIndex[] mappings;
    public static int[] modeCodebook;
    public static boolean[] blockFlags;
    public static float[] trigA0;
    public static float[] trigB0;
    public static float[] trigC0;
    public static int[] bitReverse0;
    public static float[] trigA1;
    public static float[] trigB1;
    public static float[] trigC1;
    public static int[] bitReverse1;
    public static float[] shortWindow;
    public static float[] longWindow;
    public static float[] shortTwiddle;
    public static float[] longTwiddle;
    public static float[] shortPreTwiddle;
    public static float[] longPreTwiddle;
    public static int[] shortBitReverse;
    public static int[] longBitReverse;

    /** Returns a pooled (or new) vector holding (x, y, z). */
    public static Vector3 obtainVec3(float x, float y, float z) {
        Vector3 v;
        synchronized (Vector3.pool) {
            if (Vector3.poolSize == 0) {
                return new Vector3(x, y, z);
            }
            v = Vector3.pool[--Vector3.poolSize];
        }
        v.setValues(x, y, z);
        return v;
    }

    /** Returns the text tag that colours the following text rgb, e.g. 65535 gives "<col=ffff>". */
    public static String colorTag(int rgb) {
        return "<col=" + Integer.toHexString(rgb) + ">";
    }

    /** The world list shown on the title screen, sorted in place by SortableEntry. */
    public static SortableEntry[] entries;

    /** Returns the client's clock in milliseconds (Camera.currentTimeMillis). */
    public static long timestamp() {
        return Camera.currentTimeMillis();
    }

    /** Returns the client's clock in milliseconds (Camera.currentTimeMillis). */
    public static long currentTimeMillis() {
        return Camera.currentTimeMillis();
    }

    /** Runs the client's thread, socket and URL tasks; made by the launcher on first start. */
    public static AsyncTaskQueue taskQueue;
    /** The widget transform holder that the launcher builds. */
    public static Object transformHolder;
    /** The widget renderer that the launcher builds. */
    public static Object widgetRenderer;
    /** The client's language, from param 6; null for an unknown id. */
    public static Language language;
    /** The fonts that menus, widgets and overhead text are drawn with. */
    public static Sprite font;
    public static Sprite smallFont;
    public static Sprite overheadFont;
    /** The cache root chosen by param 7 (LIVE, RC, WIP or BUILDLIVE); its data is the root's name. */
    public static RootSolver selectedRoot;

    // Disk cache and update server (CacheLoader).
    public static PatchDecoder2 patchDecoder;
    /** Group stores of archives 0 to 22, and the store of their indexes (archive 255). */
    public static CacheIndex[] cacheIndexes;
    public static CacheIndex masterIndex;

    /**
     * Opens the disk cache in the app's files directory, in a folder named after the root and the
     * channel, e.g. cache-LIVE-live: one data file and one index file per archive.
     */
    public static void prepareStorage(String channel, String root) throws java.io.IOException {
        prepareStorage(new java.io.File(osrs.Client.instance.hostActivity.getFilesDir(), "cache-" + root + "-" + channel));
    }

    /** Opens the disk cache in the given folder; without it the archives load from the server only. */
    public static void prepareStorage(java.io.File dir) throws java.io.IOException {
        cacheIndexes = null;
        masterIndex = null;
        dir.mkdirs();
        Camera.storage = new Storage(dir);
        RandomAccessBuffer data = new RandomAccessBuffer(new io.sentry.android.replay.gestures.c_2(new java.io.File(dir, "cache.dat"), "rw", -1L), 5200);
        CacheIndex[] indexes = new CacheIndex[CacheLoader.ARCHIVE_COUNT];
        for (int id = 0; id < indexes.length; id++) {
            indexes[id] = new CacheIndex(id, data, new RandomAccessBuffer(new io.sentry.android.replay.gestures.c_2(new java.io.File(dir, "cache.idx" + id), "rw", -1L), 6000), 1000000);
        }
        masterIndex = new CacheIndex(255, data, new RandomAccessBuffer(new io.sentry.android.replay.gestures.c_2(new java.io.File(dir, "cache.idx255"), "rw", -1L), 6000), 1000000);
        cacheIndexes = indexes;
    }

    /** Starts the disk task thread if it is idle and keeps it alive for another 60 s. */
    public static void notifyTaskThread() {
        synchronized (TaskRunner.monitor) {
            if (TaskRunner.activeCount == 0) {
                Thread thread = new Thread(new TaskRunner(), "cache tasks");
                thread.setDaemon(true);
                thread.start();
            }
            TaskRunner.activeCount = 600;
        }
    }

    /** Decodes a JPEG or PNG image into a sprite; null when the data is no image. */
    public static IndexedSprite decodeSprite(byte[] data) {
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        bitmap.recycle();
        return new IndexedSprite(w, h, argb);
    }

    /**
     * The player actor that has the focus, or null.
     */
    public static Npc focusedNpc;
    /**
     * Name list that Npc.isLoaded checks players against; null while there is none.
     */
    public static KeyedNodeList nameCache;

    /**
     * The main map view, the one that map view id 0 names.
     */
    public static MapView map;
    /** Builds the scenes of the main view, and of the other views. */
    public static app.map.region.RegionLoader firstLayerLoader;
    public static app.map.region.RegionLoader otherLoader;

    /**
     * The player actor of the local slot; PlayerSync sets it when it creates that actor.
     */
    public static Npc localPlayer;

    /**
     * Returns x, bits 14-27, of a position packed by Coord.pack.
     */
    public static int unpackX(int packed) {
        return packed >> 14 & 16383;
    }

    /**
     * Returns the tag that draws icon index inline in text, e.g. <img=2>.
     */
    public static String imageTag(int index) {
        return "<img=" + index + ">";
    }

    /**
     * Adds a line to the chat history of its type and tells the widgets that listen for chat.
     */
    public static void addChatMessage(int type, String sender, String text, String prefix) {
        ChatHistory.add(type, sender, text, prefix);
        ui.WidgetEvent.transmits().chatCycle = osrs.Client.cycle;
    }

    /** Drops the arrays of the last decoded sprite group. */
    public static void release() {
        offsetXs = null;
        offsetYs = null;
        widths = null;
        heights = null;
        palette = null;
        pixels = null;
    }

    /** Writes an error to the log, with the message saying where it happened when there is one. */
    public static void logError(String message, Throwable error) {
        android.util.Log.e("Game", message != null ? message : "error", error);
    }

    /**
     * Sends a crash report of a caught exception to the Android log (tag "CrashReport"): one line
     * of parts split by " | ": where it happened when given, then each exception of the cause
     * chain followed by its frames as Class.method:line.
     */
    public static void reportError(String message, Throwable error) {
        StringBuilder report = new StringBuilder();
        if (message != null) {
            report.append(message).append(" | ");
        }
        // The chain stops at 8 exceptions, so a cause that loops back ends it too.
        int depth = 0;
        for (Throwable t = error; t != null && depth < 8; t = t.getCause(), depth++) {
            report.append(depth == 0 ? "" : " | caused by ").append(t);
            for (StackTraceElement frame : t.getStackTrace()) {
                report.append(" | ").append(frame.getClassName()).append('.').append(frame.getMethodName()).append(':').append(frame.getLineNumber());
            }
        }
        android.util.Log.e("CrashReport", report.toString());
    }

    /** The last entry of the menu as it was when last looked at; EventQueue keeps it on the same entry when it filters. */
    public static MenuSnapshot menuSnapshot;

    /** Model drawn at the committed walk heading, and the one drawn at the heading under the pointer. */
    public static Model headingMarkerModel;
    public static Model headingHoverModel;
    /** The shared spawner that animation steps are passed to; its owner is set only around those calls. */
    public static LootSpawner lootSpawner = new LootSpawner(new CacheIndex(new Engine.SceneConfig()));
    /** Direction of the picking ray that setupPicking last made. */
    public static Vector3 pickDirection;

    /** Returns the entity id held in bits 20-51 of a scene tag. */
    public static int tagId(long tag) {
        return (int) (tag >>> 20 & 4294967295L);
    }

    /** Closes the shown menu, collapsing its open submenus. */
    public static void closeMenu() {
        osrs.Client.menu.clearChildren();
        osrs.Client.menuOpen = false;
    }

    /**
     * Turns a view-space depth into the value kept in the depth buffer: its reciprocal, so nearer
     * points get larger values (the buffer is cleared to 0 and a pixel is drawn where its value is
     * larger), and the value can be stepped linearly across a screen span.
     */
    public static float normalizeDepth(float depth) {
        return 1.0F / depth;
    }

    /**
     * Returns the byte a char has in the client's one-byte character set (Camera.CHARSET), from 0
     * to 255; a char the set cannot hold counts as '?'.
     */
    public static int charCode(char c) {
        byte[] encoded = String.valueOf(c).getBytes(Camera.CHARSET);
        return encoded.length == 1 ? encoded[0] & 255 : '?';
    }

    /** The first ground item with a tile that was unlinked since this was last cleared. */
    public static GroundItem pendingGroundItem;

    /**
     * Fetches what the client asks for by URL: the world list, and the sprites and pose frames that
     * widgets name (Widget.loadMesh, Widget.applySyncState). The client makes it at its start.
     */
    public static HttpDownloader spriteCache;

    /** Returns the view whose shapeCache holds the entity index, or the entities' sentinel when none does. */
    public static MapView findMap(int index, EntityList entities) {
        for (MapView view : entities) {
            if (view.shapeCache.get(index) != null) {
                return view;
            }
        }
        return entities.sentinel;
    }

    /**
     * Palette of the world map's heat map overlay; null while no overlay is shown.
     */
    public static Palette heatmap;

    /** The tile position of the view; frame decoders read it. */
    public static Coord position = new Coord();

    // Mouse picking of models: the projection that setPickRotation or setPickMatrix last set.
    public static float pickPitchSin;
    public static float pickPitchCos;
    public static float pickYawSin;
    public static float pickYawCos;
    /** The view matrix of the matrix path; null while the rotation path is set. */
    public static Matrix4 pickMatrix;
    public static int pickCenterX;
    public static int pickCenterY;
    public static int pickScale;
    /** Depth of each picked tag, in step with entityTags. */
    public static int[] entityDepths = new int[1000];

    /** Returns whether a model drawn with tag may be picked: the tag names an entity and the list has room. */
    public static boolean isPickable(long tag) {
        return tag != -1L && tag != 0L && entityCount < entityTags.length - 1;
    }

    /**
     * Adds tag to the picked list at depth, kept nearest first. A tag already listed keeps the
     * nearer of its two depths. The slot after the last entry holds -1, which readers skip.
     */
    public static void addPicked(int depth, long tag) {
        int index = 0;
        while (index < entityCount && entityTags[index] != tag) {
            index++;
        }
        if (index < entityCount) {
            if (entityDepths[index] <= depth) {
                return;
            }
            System.arraycopy(entityTags, index + 1, entityTags, index, entityCount - index - 1);
            System.arraycopy(entityDepths, index + 1, entityDepths, index, entityCount - index - 1);
            entityCount--;
        } else if (entityCount >= entityTags.length - 1) {
            return;
        }
        int slot = entityCount;
        while (slot > 0 && entityDepths[slot - 1] > depth) {
            entityTags[slot] = entityTags[slot - 1];
            entityDepths[slot] = entityDepths[slot - 1];
            slot--;
        }
        entityTags[slot] = tag;
        entityDepths[slot] = depth;
        entityCount++;
        entityTags[entityCount] = -1L;
    }

    /** Sets the rotation path of picking: camera pitch and yaw, screen centre and projection scale. */
    public static void setPickRotation(float pitchSin, float pitchCos, float yawSin, float yawCos, int centerX, int centerY, int scale) {
        pickPitchSin = pitchSin;
        pickPitchCos = pitchCos;
        pickYawSin = yawSin;
        pickYawCos = yawCos;
        pickMatrix = null;
        pickCenterX = centerX;
        pickCenterY = centerY;
        pickScale = scale;
    }

    /** Sets the matrix path of picking: the view matrix, screen centre and projection scale. */
    public static void setPickMatrix(Matrix4 view, int centerX, int centerY, int scale) {
        pickMatrix = view;
        pickCenterX = centerX;
        pickCenterY = centerY;
        pickScale = scale;
    }

    /**
     * Returns whether the mouse lies within the screen box of the model's bounds at orientation,
     * placed at (x, y, z) relative to the camera and projected as the pick path set. Corners
     * nearer than depth 50 are projected at 50.
     */
    public static boolean hitTestModel(Model model, int orientation, int x, int y, int z) {
        model.findBounds(orientation);
        Bounds bounds = model.findBoundsCached(orientation);
        float left = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        float[] view = new float[3];
        for (int corner = 0; corner < 8; corner++) {
            float wx = x + bounds.centerX + ((corner & 1) == 0 ? -bounds.extentX : bounds.extentX);
            float wy = y + bounds.centerY + ((corner & 2) == 0 ? -bounds.extentY : bounds.extentY);
            float wz = z + bounds.centerZ + ((corner & 4) == 0 ? -bounds.extentZ : bounds.extentZ);
            if (pickMatrix != null) {
                pickMatrix.transformInto(wx, wy, wz, view);
            } else {
                float cameraZ = wz * pickYawCos - wx * pickYawSin;
                view[0] = pickYawCos * wx + pickYawSin * wz;
                view[1] = pickPitchCos * wy - pickPitchSin * cameraZ;
                view[2] = cameraZ * pickPitchCos + wy * pickPitchSin;
            }
            float depth = Math.max(view[2], 50.0F);
            float sx = view[0] * pickScale / depth + pickCenterX;
            float sy = view[1] * pickScale / depth + pickCenterY;
            left = Math.min(left, sx);
            right = Math.max(right, sx);
            top = Math.min(top, sy);
            bottom = Math.max(bottom, sy);
        }
        return mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom;
    }

    /**
     * Returns the view depth of the centre of bounds placed at (x, y, z) relative to the camera,
     * turned by yaw and then pitch (2048 steps a turn). Roll, zoom and the viewport size leave the
     * depth unchanged. Without bounds the depth of (x, y, z) is returned.
     */
    public static int boundsDepth(int x, int y, int z, int pitch, int yaw, int roll, int zoom, int width, int height, Bounds bounds) {
        if (bounds != null) {
            x += bounds.centerX;
            y += bounds.centerY;
            z += bounds.centerZ;
        }
        int rotatedZ = z * Rasterizer.cosTable[yaw & 2047] - x * Rasterizer.sinTable[yaw & 2047] >> 16;
        return rotatedZ * Rasterizer.cosTable[pitch & 2047] + y * Rasterizer.sinTable[pitch & 2047] >> 16;
    }

    // Scene projection. A Game is also the projector that the scene's tiles and nodes are drawn
    // through; this base one sees them from the shared camera, and ModelRenderer and
    // ProjectedRenderer see them from their own.

    /** Draw state that node drawing may change; ProjectedRenderer compares it around a draw. */
    public static int renderFlags;

    /** Returns a projector for the shared camera (cameraX, cameraY, cameraZ, cameraPitch, cameraYaw). */
    public static ModelRenderer cameraProjector() {
        return new ModelRenderer(cameraX, cameraY, cameraZ, cameraPitch & 2047, cameraYaw & 2047, -1, 0);
    }

    /** Draws a scene node at (x, y, z) turned by orientation, with tag for picking. */
    public void render(SceneNode node, int orientation, int x, int y, int z, long tag) {
        cameraProjector().render(node, orientation, x, y, z, tag);
    }

    /** Projects and draws the plain tile at (x, z) of a level. */
    public void projectTriangle(Movement movement, TileInfo tile, int level, int x, int z) {
        cameraProjector().projectTriangle(movement, tile, level, x, z);
    }

    /** Projects and draws a shaped tile at (x, z). */
    public void projectVertices(Movement movement, TileState tile, int x, int z) {
        cameraProjector().projectVertices(movement, tile, x, z);
    }

    /** The corner colour that marks a tile, or a triangle of one, as not drawn. */
    public static final int HIDDEN_COLOR = 12345678;

    /**
     * Draws the plain tile at (x, z) from the view-space x, y and depth of its four corners, in
     * the order SW (x, z), SE (x + 1, z), NE (x + 1, z + 1), NW (x, z + 1): the triangles SW-SE-NE
     * and SW-NE-NW, shaded between the corners' lit colours, or textured with SW, SE and NW as the
     * texture's origin and axes. A tile whose colours mark it as not drawn is still picked: a
     * tile under the mouse is picked in movement when it is nearer than the one picked before.
     */
    public static void drawQuadRaw(Movement movement, TileInfo tile, int x, int z, float x0, float x1, float x2, float x3,
            float y0, float y1, float y2, float y3, float z0, float z1, float z2, float z3) {
        StreamState viewport = Rasterizer.viewport;
        float scale = viewport.windowSize;
        float[] sx = {x0 * scale / z0 + viewport.matchLength, x1 * scale / z1 + viewport.matchLength, x2 * scale / z2 + viewport.matchLength, x3 * scale / z3 + viewport.matchLength};
        float[] sy = {y0 * scale / z0 + viewport.hashHead, y1 * scale / z1 + viewport.hashHead, y2 * scale / z2 + viewport.hashHead, y3 * scale / z3 + viewport.hashHead};
        float[] depth = {normalizeDepth(z0), normalizeDepth(z1), normalizeDepth(z2), normalizeDepth(z3)};
        prepareGround(sx, 4);
        if (tile.colorSW != HIDDEN_COLOR) {
            if (tile.texture >= 0) {
                Rasterizer.drawTexturedTriangle(sy[0], sy[1], sy[2], sx[0], sx[1], sx[2], depth[0], depth[1], depth[2], tile.colorSW, tile.colorSE, tile.colorNE,
                        (int) x0, (int) x1, (int) x3, (int) y0, (int) y1, (int) y3, (int) z0, (int) z1, (int) z3, tile.texture);
                Rasterizer.drawTexturedTriangle(sy[0], sy[2], sy[3], sx[0], sx[2], sx[3], depth[0], depth[2], depth[3], tile.colorSW, tile.colorNE, tile.colorNW,
                        (int) x0, (int) x1, (int) x3, (int) y0, (int) y1, (int) y3, (int) z0, (int) z1, (int) z3, tile.texture);
            } else {
                Rasterizer.drawShadedTriangle(sy[0], sy[1], sy[2], sx[0], sx[1], sx[2], depth[0], depth[1], depth[2], tile.colorSW, tile.colorSE, tile.colorNE);
                Rasterizer.drawShadedTriangle(sy[0], sy[2], sy[3], sx[0], sx[2], sx[3], depth[0], depth[2], depth[3], tile.colorSW, tile.colorNE, tile.colorNW);
            }
        }
        if (pickTriangle(sx, sy, 0, 1, 2) || pickTriangle(sx, sy, 0, 2, 3)) {
            pickTile(movement, x, z, (z0 + z1 + z2 + z3) / 4.0F);
        }
    }

    /**
     * Draws the shaped tile at (x, z) that ProjectedRenderer projected: screen positions and
     * depths in TileState.outX, outY and outZ, view positions in screenX, screenY and screenZ.
     */
    public static void drawTrianglesRaw(Movement movement, TileState tile, int x, int z) {
        drawTileTriangles(movement, tile, x, z, TileState.outX, TileState.outY, TileState.outZ, TileState.screenX, TileState.screenY, TileState.screenZ);
    }

    /**
     * Draws the shaped tile at (x, z) that ModelRenderer projected: screen positions and depths in
     * TileState.screenX, screenY and screenDepth, view positions in viewX, viewY and viewZ.
     */
    public static void emitVertices(Movement movement, TileState tile, int x, int z) {
        float[] viewX = new float[tile.vertexX.length];
        float[] viewY = new float[viewX.length];
        float[] viewZ = new float[viewX.length];
        for (int i = 0; i < viewX.length && i < TileState.viewX.length; i++) {
            viewX[i] = TileState.viewX[i];
            viewY[i] = TileState.viewY[i];
            viewZ[i] = TileState.viewZ[i];
        }
        drawTileTriangles(movement, tile, x, z, TileState.screenX, TileState.screenY, TileState.screenDepth, viewX, viewY, viewZ);
    }

    /**
     * Draws each triangle of a shaped tile, shaded between its corners' lit colours; one whose
     * entry in tile.cache is a texture id other than -1 is textured, with vertices 0, 1 and 3 (the
     * SW, SE and NW corners) as the texture's origin and axes. A triangle whose first colour marks
     * it as not drawn is skipped but still picked; a triangle under the mouse picks the tile at
     * the depth of its first corner.
     */
    public static void drawTileTriangles(Movement movement, TileState tile, int x, int z, float[] sx, float[] sy, float[] depth,
            float[] viewX, float[] viewY, float[] viewZ) {
        prepareGround(sx, tile.vertexX.length);
        for (int i = 0; i < tile.idxA.length; i++) {
            int a = tile.idxA[i];
            int b = tile.idxB[i];
            int c = tile.idxC[i];
            int texture = tile.cache != null ? tile.cache[i] : -1;
            if (tile.colorA[i] != HIDDEN_COLOR) {
                if (texture != -1) {
                    Rasterizer.drawTexturedTriangle(sy[a], sy[b], sy[c], sx[a], sx[b], sx[c], depth[a], depth[b], depth[c], tile.colorA[i], tile.colorB[i], tile.colorC[i],
                            (int) viewX[0], (int) viewX[1], (int) viewX[3], (int) viewY[0], (int) viewY[1], (int) viewY[3], (int) viewZ[0], (int) viewZ[1], (int) viewZ[3], texture);
                } else {
                    Rasterizer.drawShadedTriangle(sy[a], sy[b], sy[c], sx[a], sx[b], sx[c], depth[a], depth[b], depth[c], tile.colorA[i], tile.colorB[i], tile.colorC[i]);
                }
            }
            if (pickTriangle(sx, sy, a, b, c)) {
                pickTile(movement, x, z, 1.0F / depth[a]);
            }
        }
    }

    /**
     * Readies the rasterizer for ground triangles: opaque, and with spans clipped to the viewport's
     * width when one of the first count screen columns lies outside it, as Model.drawFaces does for
     * a model's faces.
     */
    public static void prepareGround(float[] columns, int count) {
        StreamState viewport = Rasterizer.viewport;
        viewport.faceAlpha = 0;
        boolean outside = false;
        for (int i = 0; i < count; i++) {
            outside |= columns[i] < 0.0F || columns[i] > viewport.maxLazy;
        }
        viewport.clipEdges = outside;
    }

    /** Returns whether the mouse, in viewport pixels, lies in the screen triangle a, b, c. */
    public static boolean pickTriangle(float[] sx, float[] sy, int a, int b, int c) {
        return mouseInViewport && Movement.isInsideTriangle(mouseX, mouseY, (int) sy[a], (int) sy[b], (int) sy[c], (int) sx[a], (int) sx[b], (int) sx[c]);
    }

    /** Records tile (x, z) as picked at depth unless a nearer tile was picked this frame. */
    public static void pickTile(Movement movement, int x, int z, float depth) {
        if (movement.pickedDepth < 0.0F || depth < movement.pickedDepth) {
            movement.pickedIndex = x;
            movement.pickedSubIndex = z;
            movement.pickedDepth = depth;
        }
    }

    /** The image the minimap is drawn from at default zoom; Client.createMinimapBuffer makes it. */
    public static IndexedSprite minimapBuffer;

    /**
     * Runs a chosen menu entry, with the values Menu2 holds for it (app.util.e_2 names the types;
     * 2000 and up are the same types deprioritized). Cancel (1006) does nothing; Walk here (23)
     * walks to the picked tile (osrs.Client.walkTo). A widget's option (57, 1007) goes to the game
     * server as the button packet, every other entry as one menu-action packet; entries on a loc
     * or ground item also set
     * the destination flag to their tile. The packet layout is ours, inferred from the menu's
     * arrays: type, identifier, param0, param1, item id and view id (16 bytes).
     */
    public static void menuAction(int param0, int param1, int type, int identifier, int itemId, int worldViewId, String option, String target, int mouseX, int mouseY) {
        if (type >= 2000) {
            type -= 2000;
        }
        if (type == 1006) {
            return;
        }
        if (type == 23) {
            // Walk here: to the ground tile picked under the pointer in that view's last frame.
            MapView view = osrs.Client.worldViews.get(worldViewId);
            if (view != null && view.grid.pickedIndex != -1) {
                osrs.Client.walkTo(view.grid.pickedIndex, view.grid.pickedSubIndex);
            }
            return;
        }
        if (type >= 2 && type <= 6 || type >= 17 && type <= 22 || type == 1001) {
            osrs.Client.destinationX = param0;
            osrs.Client.destinationY = param1;
        }
        ChunkWriter writer = osrs.Client.packetWriter;
        if (writer == null) {
            return;
        }
        if (type == 57 || type == 1007) {
            // A widget's option: the button packet, ENTRY_70_8 (the layout is ours): the widget id
            // (param1), the option counted from 1 (identifier) and the item it shows (-1 none).
            PooledStream button = PooledStream.allocateFor(IntTable.ENTRY_70_8, writer.filter);
            button.buffer.writeIntBE(param1);
            button.buffer.writeShort(identifier);
            button.buffer.writeShort(itemId);
            writer.addChunk(button);
            return;
        }
        PooledStream packet = PooledStream.allocateFor(IntTable.ENTRY_109_16, writer.filter);
        packet.buffer.writeShort(type);
        packet.buffer.writeIntBE(identifier);
        packet.buffer.writeShort(param0);
        packet.buffer.writeShort(param1);
        packet.buffer.writeIntBE(itemId);
        packet.buffer.writeShort(worldViewId);
        writer.addChunk(packet);
    }

    /** Places the player at index in the view's scene for this frame; flat lays it on the ground. */
    public static void drawPlayer(MapView view, int index, boolean flat) {
        Npc player = (Npc) view.spriteCache.get(index);
        if (player != null) {
            int height = view.sampleLevel(player.sceneX, player.sceneY, view.cursorX) + player.getOffset();
            view.grid.addEntity(view.cursorX, player.sceneX, player.sceneY, height, 60, player, player.faceDirection, (long) index << 20, flat);
        }
    }

    /**
     * Places the view's spot animations for this frame; they wait in the view's pendingList
     * (inferred) and stand on the ground at their start position.
     */
    public static void drawEffects(MapView view) {
        for (Object node : view.pendingList) {
            if (node instanceof AnimationSource) {
                AnimationSource effect = (AnimationSource) node;
                view.grid.addEntity(view.cursorX, effect.startX, effect.startY, view.sampleLevel(effect.startX, effect.startY, view.cursorX), 60, effect, 0, -1L, false);
            }
        }
    }

    /**
     * Makes the picking ray of the pointer: from the camera at (cameraX, cameraY, cameraZ), y being
     * the height, through the pointer's spot in the viewport, whose centre lies half a width and
     * half a height from its corner; zoom is pixels per unit of depth. The camera looks down by
     * pitch and is turned by cameraYaw (2048 a turn). Sets pickX/Y/Z and pickDirection.
     */
    public static void setupPicking(int cameraX, int cameraY, int cameraZ, int pitch, int halfWidth, int halfHeight, int zoom) {
        float dx = (float) (mouseX - osrs.Client.viewportX - halfWidth) / zoom;
        float dy = (float) (mouseY - osrs.Client.viewportY - halfHeight) / zoom;
        double p = pitch * Math.PI / 1024.0D;
        double yaw = cameraYaw * Math.PI / 1024.0D;
        // Screen right is x, screen down is -y; forward tilts down by pitch, then all turns by yaw.
        double x = dx;
        double y = -dy * Math.cos(p) - Math.sin(p);
        double z = -dy * Math.sin(p) + Math.cos(p);
        double turnedX = x * Math.cos(yaw) + z * Math.sin(yaw);
        double turnedZ = z * Math.cos(yaw) - x * Math.sin(yaw);
        pickDirection = obtainVec3((float) turnedX, (float) y, (float) turnedZ);
        pickX = cameraX;
        pickY = cameraY;
        pickZ = cameraZ;
        pickingReady = true;
    }

    /**
     * Adds an NPC's entries: in target mode "use on" (type 8) when bit 2 of targetFlags allows it;
     * otherwise its options 4 down to 0 as types 13 down to 9, then Examine (1003). Types are
     * inferred from the loc and ground item entries, which follow the same pattern.
     */
    public static void addNpcOptions(Actor2 npc, int index, int tileX, int tileY, int worldViewId) {
        ObjectDefinition2 definition = npc.definition;
        if (definition == null) {
            return;
        }
        String name = colorTag(16776960) + definition.name;
        if (osrs.Client.targetMode) {
            if ((osrs.Client.targetFlags & 2) == 2) {
                osrs.Client.menu.addOption(osrs.Client.targetVerb, osrs.Client.targetName + " -> " + name, 8, index, tileX, tileY, -1, false, worldViewId);
            }
            return;
        }
        app.holder.DataHolder options = definition.extraInfo;
        if (options != null && options.hasEntries()) {
            for (int option = 4; option >= 0; option--) {
                String text = options.findMatch(BitMasks.bitsB, option);
                if (osrs.Client.indexedOptions) {
                    text = app.holder.DataHolder.formatLine(option, text);
                }
                if (text != null) {
                    int entry = osrs.Client.menu.addOption(text, name, 9 + option, index, tileX, tileY, -1, false, worldViewId);
                    osrs.Client.addOptionSubMenu(entry, options, option, name, 9 + option, index, tileX, tileY, worldViewId);
                }
            }
        }
        osrs.Client.menu.addOption("Examine", name, 1003, definition.id, tileX, tileY, -1, false, worldViewId);
    }

    /**
     * Adds a player's entries: in target mode "use on" (type 15) when bit 8 of targetFlags allows
     * it; otherwise the server's player options 7 down to 0 as types 51 down to 44.
     */
    public static void addPlayerOptions(Npc player, int index, int tileX, int tileY, int worldViewId) {
        String name = colorTag(16777215) + (player.nameKey != null ? player.nameKey.text : "");
        if (player.combatLevel != 0) {
            name = name + " (level-" + player.combatLevel + ")";
        }
        if (osrs.Client.targetMode) {
            if ((osrs.Client.targetFlags & 8) == 8) {
                osrs.Client.menu.addOption(osrs.Client.targetVerb, osrs.Client.targetName + " -> " + name, 15, index, tileX, tileY, -1, false, worldViewId);
            }
            return;
        }
        for (int option = 7; option >= 0; option--) {
            String text = osrs.Client.playerOptions[option];
            if (text != null) {
                osrs.Client.menu.addOption(text, name, 44 + option, index, tileX, tileY, -1, false, worldViewId);
            }
        }
    }

    /** The view whose scene is being drawn; null outside scene drawing. */
    public static MapView activeScene;

    /**
     * Queues the overhead text of an actor of the view for OverlayRenderer.drawOverlays, placed
     * above the actor's head: while its text has cycles left, is not hidden and the queue has
     * room. listIndex is the actor's place in the frame's actor list; the viewport is at (x, y),
     * width by height; cycle times the text effects.
     */
    public static void drawOverhead(MapView view, Actor actor, int listIndex, int x, int y, int width, int height, int cycle) {
        if (actor == null || actor.label == null || actor.overheadTextCycle <= 0 || overheadFont == null) {
            return;
        }
        if (actor instanceof Npc && ((Npc) actor).overheadTextHidden) {
            return;
        }
        int slot = app.map.region.OverlayRenderer.count;
        if (slot >= app.map.region.OverlayRenderer.floatingBuffs.length) {
            return;
        }
        app.map.region.OverlayRenderer.projectEntity(view, actor, actor.getHeightOffset());
        if (app.map.region.OverlayRenderer.screenX < 0) {
            return;
        }
        app.map.region.OverlayRenderer.x[slot] = app.map.region.OverlayRenderer.screenX;
        app.map.region.OverlayRenderer.y[slot] = app.map.region.OverlayRenderer.screenY;
        app.map.region.OverlayRenderer.width[slot] = overheadFont.stringWidth(actor.label) / 2;
        app.map.region.OverlayRenderer.height[slot] = overheadFont.ascent;
        app.map.region.OverlayRenderer.spellType[slot] = actor.overheadTextColor;
        app.map.region.OverlayRenderer.effect[slot] = actor.overheadTextEffect;
        app.map.region.OverlayRenderer.remainingCycles[slot] = actor.overheadTextCycle;
        app.map.region.OverlayRenderer.shadesOfFred[slot] = actor.overheadTextColors;
        app.map.region.OverlayRenderer.floatingBuffs[slot] = actor.label;
        app.map.region.OverlayRenderer.count = slot + 1;
    }

    /**
     * Returns the world map colour, opaque ARGB, of overlay type overlayId (config group 4): the
     * average colour of its texture, else its secondary colour, else its colour; the magenta
     * colour 0xFF00FF, which marks no overlay, gives defaultColor. Definitions are cached.
     */
    public static int resolveColor(int overlayId, int defaultColor, app.map.region.MenuActionHandler atlas) {
        OverlayDefinition overlay = (OverlayDefinition) OverlayDefinition.cache.get(overlayId);
        if (overlay == null) {
            overlay = new OverlayDefinition();
            byte[] data = osrs.Client.archives[2] == null ? null : osrs.Client.archives[2].getFile(4, overlayId);
            if (data != null) {
                overlay.decode(new PacketBuffer(data));
            }
            OverlayDefinition.cache.put(overlay, overlayId);
        }
        if (overlay.texture >= 0 && textures != null) {
            return 0xff000000 | Rasterizer.colorPalette[textures.getAverageColor(overlay.texture) & 65535];
        }
        if (overlay.secondaryRgb != -1) {
            return 0xff000000 | overlay.secondaryRgb;
        }
        if (overlay.rgb == 16711935) {
            return defaultColor;
        }
        return 0xff000000 | overlay.rgb;
    }

    /**
     * Makes child index of parent, a dynamic child of the given widget type placed at bounds: left,
     * top, width and height as fractions of the parent's size. It shares the parent's id, as
     * dynamic children do, and is laid out with its parent.
     */
    public static Widget createChild(int type, Widget parent, int index, float[] bounds) {
        Widget child = new Widget();
        child.type = type;
        // hidden marks the newer format, and clickable the hidden flag, as the decoder names them.
        child.hidden = true;
        child.cacheId = parent.cacheId;
        child.parentId = parent.cacheId;
        child.parentChildIndex = -1;
        child.childIndex = index;
        child.parent = parent;
        child.baseX = (int) (bounds[0] * parent.width);
        child.baseY = (int) (bounds[1] * parent.height);
        child.baseWidth = (int) (bounds[2] * parent.width);
        child.baseHeight = (int) (bounds[3] * parent.height);
        return child;
    }

    /**
     * Returns the animation frame set of group from ObjectDefinition4.frameSource, or null while it
     * is not loaded (or no frame source is set); callers then draw the model unanimated.
     */
    public static TileSetLoader getLoader(int group) {
        FrameSource source = ObjectDefinition4.frameSource;
        return source == null ? null : source.get(group);
    }

    /**
     * Reads a definition's params into map, creating it on the first record: a count byte, then
     * per param a type byte (1 for a string), a 24-bit key and the string or int value. A key read
     * again replaces its value. The layout is inferred from the callers (opcode 249 records).
     */
    public static NodeHashTable readParams(PacketBuffer buffer, NodeHashTable map) {
        int count = buffer.readUnsignedByte();
        if (map == null) {
            int size = 1;
            while (size < count) {
                size += size;
            }
            map = new NodeHashTable(size);
        }
        for (int i = 0; i < count; i++) {
            boolean string = buffer.readUnsignedByte() == 1;
            int key = buffer.readUnsigned24();
            LinkNode node = string ? new StringHolder(buffer.readString()) : new IntHolder(buffer.readInt());
            LinkNode old = map.get((long) key);
            if (old != null) {
                old.unlink();
            }
            map.insert(node, (long) key);
        }
        return map;
    }
    /**
     * The equipment slots of body parts 0 to 6 (their kits' categories): the slots that items
     * leave free, in order. Our choice of layout; kit data follows it.
     */
    public static final int[] BODY_PART_SLOTS = {4, 6, 7, 8, 9, 10, 11};

    /** Returns the equipment slot of a body part, 0 to 6. */
    public static int slotForBodyPart(int bodyPart) {
        return BODY_PART_SLOTS[bodyPart];
    }

    /** The game this client runs as; the item decoder checks that it is set. */
    public static GameType version = GameType.FEROX;

    /** The person's volume choices. */
    public static AudioSettings audioSettings = new AudioSettings();

    /** How often the remote component list was loaded, and when last (Camera.currentTimeMillis). */
    public static int worldListLoads;
    public static long worldListLoadedAt;

    /** Notes that WorldListLoader holds a newly loaded component list. */
    public static void onWorldsLoaded() {
        ++worldListLoads;
        worldListLoadedAt = Camera.currentTimeMillis();
    }

    /** The queue of sound streams the audio output plays; its lock guards every change to it. */
    public static final SyncedQueue mixer = new SyncedQueue();

    /**
     * Makes the shared worker pool unless it exists: as many threads as processors, and a queue
     * of 100 tasks per processor plus 100. CurveFont.create makes it the same way.
     */
    public static synchronized void startExecutor() {
        if (executor == null) {
            processorCount = Runtime.getRuntime().availableProcessors();
            executor = new ThreadPoolExecutor(0, processorCount, 0L, java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.ArrayBlockingQueue(processorCount * 100 + 100), new WorkerFactory(1));
        }
    }
}
