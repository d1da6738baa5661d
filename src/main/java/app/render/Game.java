package app.render;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import javax.net.ssl.SSLSocketFactory;

/**
 * The client's shared game state and the static helpers that the rest of the client calls.
 */
public class Game {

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
    public static short[][] colorTables;
    public static short[] sourceColors;
    public static short[][] colorPalettes;
    public static short[] sourceColorsAlt;
    public static short[][] colorPalettesAlt;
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
     * Adds a line to the chat history of its type.
     */
    public static void addChatMessage(int type, String sender, String text, String prefix) {
        ChatHistory.add(type, sender, text, prefix);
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
    public static LootSpawner lootSpawner;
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

    /** Fetches the sprites that widgets name by URL; widgets pass it to Widget.loadMesh. */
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
}
