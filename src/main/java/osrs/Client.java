package osrs;

import java.util.Arrays;

import app.render.CharFilter;
import app.render.ClientStateListener;
import app.render.KeyInputHandler;
import app.render.RingBuffer;
import app.render.TransitionType;

/**
 * The game client: its static state and the per-tick logic that the shell's loop runs.
 */
public final class Client extends GameShell {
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
    public static int viewportZoom;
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
        pixels[index] = color;
    }

    /** The running client. */
    public static Client instance;

    /** Listener told when CacheIndex's slot list stores an entry; the call itself does nothing. */
    public Object stateListener;
    /** Listener told when a clan settings op changes an entry list; the ops only check that it is set. */
    public Object entryListener;
    /** Listener told when ResourceCache renames a member; only checked to be set before the node is re-added. */
    public Object listState;

    /** The update server's archives 0 to 22, set as each CacheGroup is built. */
    public static app.render.CacheGroup[] archives = new app.render.CacheGroup[23];

    /** Returns the launch parameter of that name from the host activity's params, or null. */
    public String getParameter(String name) {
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
    /** Per-square counts of placed locs, walls and decorations, zeroed by the region loader. */
    public static int[] locCounts;
    public static int[] wallCounts;
    public static int[] decorationCounts;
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
    public static int[] walkQueueX;
    public static int[] walkQueueY;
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
        lastInputTime = System.currentTimeMillis();
    }

    /** Notes that mouse input arrived. */
    public static void onMouseInput() {
        onInput();
    }

    /** Moves the client to another state: 0 loading, 5 and 10 title, 20 logging in, 30 in game... */
    public static void changeGameState(int state) {
        gameState = state;
    }

    /** Builds the key state and makes it the filter of the shell's key events. */
    @Override
    protected void init() {
        services = this;
        RingBuffer keys = new RingBuffer();
        // The ring holds 128 events; key indexes run from 0 to 111.
        keys.codeRing = new int[128];
        keys.charRing = new char[128];
        keys.down = new boolean[112];
        keys.changed = new boolean[112];
        keys.released = new boolean[112];
        keys.intBuffer = new int[128];
        keys.charBuffer = new int[128];
        keys.rawBuffer = new int[128];
        keys.listBuffer = new int[128];
        keyboard = keys;
        ((ClientStateListener) ((KeyInputHandler) input.keyListener).entries).filters = new CharFilter[] {keys};
    }

    /**
     * One tick: takes this tick's mouse snapshot and key events. The work of each game state is
     * called from here by gameState.
     */
    @Override
    protected void doCycle() {
        ++cycle;
        RingBuffer keys = keyboard;
        // The per-tick lists start empty, and events left unread from the last tick are dropped.
        keys.intCount = 0;
        keys.intWriteIndex = 0;
        keys.listCount = 0;
        keys.rawCount = 0;
        keys.readIndex = keys.endIndex;
        Arrays.fill(keys.changed, false);
        Arrays.fill(keys.released, false);
        pollKeys();
        // writeIndex is kept multiplied; 2022334937 reads it as RingBuffer does.
        keys.endIndex = keys.writeIndex * 2022334937;
        if (gameState == 0) {
            // Loading: connects to the update server and fetches the archives.
            app.render.CacheLoader.tick();
        }
    }

    /** Draws one frame: the work of each game state draws into canvas from here by gameState. */
    @Override
    protected void draw() {
        ++frameCount;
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
        app.render.Menu2 sub = menu.children[parent];
        if (sub == null) {
            sub = new app.render.Menu2(false);
            menu.children[parent] = sub;
        }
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
}
