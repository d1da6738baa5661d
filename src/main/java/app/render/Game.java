package app.render;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import javax.net.ssl.SSLSocketFactory;

/**
 * The client's shared game state and the static helpers that the rest of the client calls.
 */
public class Game {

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

    // Archives of the cache.
    public static Archive archive;
    public static Archive configArchive;
    public static Archive soundArchive;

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
    public static IndexedSprite2 logo;
    public static IndexedSprite2 leftArrow;
    public static IndexedSprite2 rightArrow;
    public static IndexedSprite2 radioOnHover;
    public static IndexedSprite2 radioOffHover;
    public static IndexedSprite2[] backSprites;
    public static IndexedSprite2[] flagSprites;
    public static IndexedSprite2[] arrowSprites;
    public static IndexedSprite2[] starSprites;
    public static IndexedSprite2[] runeSprites;
    public static IndexedSprite2[] scrollbarSprites;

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
}
