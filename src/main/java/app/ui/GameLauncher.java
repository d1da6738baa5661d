/*
 * Starts the game client the first time the activity reports a viewport, and on later reports only
 * resizes the client that already exists. First start builds a Client and wires the activity in as
 * its frame, URL opener and config source. It then checks the server host, copies numbered launch
 * parameters into static fields of Client, Game and SortUtil, prepares storage, loads stored
 * credentials and queues the client on the shared task queue. The activity's client field is set
 * after setup whether or not the host check passes, so the creation branch runs once per activity.
 */
package app.ui;

import g1.l_2;

import io.sentry.T1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import kotlin.Unit;

import app.display.ScreenSize;

import app.render.AccountInfo;
import app.render.AsyncTaskQueue;
import app.render.Bounds;
import app.render.Game;
import app.render.GameType;
import app.render.Language;
import app.render.NodeHashTable;
import app.render.PatchDecoder2;
import app.render.RootSolver;
import app.render.TransformFrame;
import app.render.TransitionType;

import app.map.region.ComponentLookup;
import app.map.region.MenuActionHandler;
import app.map.region.SortUtil;
import app.map.region.WidgetRenderer;

import osrs.Client;
import osrs.GameShell;

import ps.ferox.mobile.android.FeroxActivity;

/**
 * The activity is held so that each callback can reach its client field, params map and viewport.
 */
public final class GameLauncher implements l_2 {
   public final FeroxActivity activity;

   public GameLauncher(FeroxActivity activity) {
      super();
      this.activity = activity;
   }

   /**
    * Takes a Viewport and always returns Unit.INSTANCE. When the activity holds no client, one is
    * created. Otherwise the new width and height go to the existing client's ScreenSize and the
    * client is notified.
    */
   @Override
   public final Object b(Object viewport) {
      Viewport vps = (Viewport) viewport;
      int initialState = FeroxActivity.INITIAL_STATE;
      FeroxActivity activity = this.activity;
      if (activity.client == null) {
         Client.sharedUrlOpener = new UrlOpener(activity);
         Client client = new Client();
         client.idleTimeout = 600000;
         int capacity = 1;
         // Doubles capacity while twice its value stays below 16: 1, 2, 4, 8, then it stops at 8
         // because 16 is not below 16.
         while (capacity + capacity < 16) {
            capacity += capacity;
         }
         new NodeHashTable(capacity);
         String defaultDisplayName = "";
         StringBuilder sb = new StringBuilder();
         sb.append("");
         sb.append(System.currentTimeMillis() % 1000L);
         String millis = sb.toString();
         if (millis.length() > 3) {
            millis.substring(0, 3);
         }
         client.bouncyCastleDisabled = false;
         // Ten fresh Bounds objects with count 0 make up the client's boundsPool.
         RootSolver boundsPool = new RootSolver();
         boundsPool.data = new ArrayList(10);
         // Holds the root chosen by parameter 7. It stays null when that parameter is absent or
         // matches no root.
         RootSolver target = null;
         boundsPool.count = 0;
         int i = 0;
         while (i < 10) {
            ((ArrayList) boundsPool.data).add(new Bounds());
            i++;
         }
         client.boundsPool = boundsPool;
         T1 transformHolder = new T1();
         transformHolder.K = new TransformFrame();
         Game.transformHolder = transformHolder;
         Game.widgetRenderer = new WidgetRenderer(new MenuActionHandler(), new MenuActionHandler(), new MenuActionHandler(), new MenuActionHandler(), new MenuActionHandler());
         HashMap config = activity.params;
         T1 configProvider = new T1();
         configProvider.K = config;
         // A Client accepts its configProvider only once. A second assignment would throw
         // IllegalStateException.
         if (client.configProvider != null) {
            throw new IllegalStateException();
         }
         client.configProvider = configProvider;
         client.urlOpener = new UrlOpener(activity);
         client.scheduler = Executors.newSingleThreadScheduledExecutor();
         Client.launchedFromActivity = true;
         // Because modeSetting is set to 2 here, parameter 4 has no effect, as case 4 only applies
         // while it is -1. Likewise, platformMode 2 skips the mode probe further down.
         Client.modeSetting = 2;
         Client.platformMode = 2;
         Client.instance = client;
         client.hostActivity = activity;
         client.frame = activity;
         // The initial viewport size is taken from the activity itself, not from the argument
         // passed to b.
         ScreenSize builder = new ScreenSize();
         Viewport vp = activity.getViewport();
         builder.resize(vp.width, vp.height);
         client.viewportSize = builder;
         // The host is lowercased, so every host comparison below ignores case.
         String host = client.getServerUrl().getHost().toLowerCase();
         // Breaking out of this labelled block skips the rest of setup. The killTime check and the
         // assignment to activity.client still run afterwards.
         setup: {
            // Only official hosts, loopback, the emulator host and 192.168.1.x addresses are accepted
            boolean isRunescape = host.equals("jagex.com");
            // These are suffix checks, so any host ending in one of these strings also passes, for
            // example "a.jagex.com".
            if (isRunescape || (
               (host.endsWith(".jagex.com"))
                  || (host.equals("runescape.com"))
                  || (host.endsWith(".runescape.com"))
                  || (host.endsWith("127.0.0.1"))
                  || (host.endsWith("10.0.2.2")))) {
            } else {
               // Strip trailing digits and check for the local network address prefix
               String hostName = host;
               // Trailing digits are stripped so that any last octet passes. A host that is the
               // 192.168.1. prefix followed by digits reduces to the bare prefix and is accepted.
               // Any other numeric host fails and shows "invalidhost".
               while (!hostName.isEmpty() && hostName.charAt(hostName.length() - 1) >= '0' && hostName.charAt(hostName.length() - 1) <= '9') {
                  hostName = hostName.substring(0, hostName.length() - 1);
               }
               if (!hostName.endsWith("192.168.1.")) {
                  client.showError("invalidhost");
                  break setup;
               }
            }
            // Apply the numbered launch parameters
            for (int entry = 0; entry <= 28; entry += 1) {
               // Keys "0" through "28" are queried. A missing key returns null and is skipped, and
               // numbers with no case are ignored. A non-numeric value for an integer parameter
               // throws NumberFormatException out of this method, because nothing here catches it.
               String key = Integer.toString(entry);
               String value = client.getParameter(key);
               if (value != null) {
                  switch (entry) {
                     case 3: {
                        // Only "true", in any case, sets the flag. Every other value clears it.
                        if (value.equalsIgnoreCase("true")) {
                           Client.configParam3 = true;
                        } else {
                           Client.configParam3 = false;
                        }

                        break;
                     }
                     case 4: {
                        if (Client.modeSetting == -1) {
                           Client.modeSetting = Integer.parseInt(value);
                        }

                        break;
                     }
                     case 5: {
                        // Bit 0x10000 of these flags is read later to switch the build channel to
                        // "beta".
                        Client.featureFlags = Integer.parseInt(value);
                        break;
                     }
                     case 6: {
                        Language language = null;
                        int languageId = Integer.parseInt(value);
                        // An id below 0 or at or past the end of Language.VALUES leaves the
                        // language null.
                        if (languageId >= 0) {
                           if (languageId < Language.VALUES.length) {
                              language = Language.VALUES[languageId];
                           }
                        }
                        Game.language = language;
                        break;
                     }
                     case 7: {
                        int rootCount = Integer.parseInt(value);
                        RootSolver[] roots = new RootSolver[4];

                        roots[0] = RootSolver.wip;
                        roots[1] = RootSolver.live;
                        roots[2] = RootSolver.rc;
                        roots[3] = RootSolver.buildLive;

                        // Search order is wip, live, rc, buildLive, and the first root whose count
                        // equals the value wins. With no match selectedRoot becomes null and the
                        // live root is used in its place below.
                        int index = 0;
                        while (index < 4) {
                           RootSolver root = roots[index];
                           if (root.count == rootCount) {
                              target = root;
                              break;
                           }

                           index += 1;
                        }

                        Game.selectedRoot = target;
                        break;
                     }
                     case 8: {
                        value.equalsIgnoreCase("true");
                        break;
                     }
                     case 9: {
                        Client.configParam9 = value;
                        break;
                     }
                     case 12: {
                        Client.configParam12 = Integer.parseInt(value);
                        break;
                     }
                     case 25: {
                        // For "3.7", majorVersion becomes 3. The part after the dot is parsed but
                        // not stored, so a non-numeric part still throws. A value without a dot is
                        // parsed whole.
                        int dot = value.indexOf(".");
                        if (dot == -1) {
                           SortUtil.majorVersion = Integer.parseInt(value);
                        } else {
                           String abyteOfConfig = value.substring(0, dot);
                           SortUtil.majorVersion = Integer.parseInt(abyteOfConfig);
                           Integer.parseInt(value.substring(dot + 1));
                        }

                        break;
                     }
                     case 10: {
                        // These are the candidates for ComponentLookup.findById, with FEROX first.
                        // The id parsed from the value selects among them.
                        GameType[] values = new GameType[6];
                        GameType wip = GameType.RUNESCAPE;
                        GameType stardawn = GameType.STELLARDAWN;

                        GameType buildlive = GameType.FEROX;
                        GameType live = GameType.GAME4;
                        GameType development = GameType.GAME5;
                        GameType rc = GameType.GAME3;

                        values[0] = buildlive;
                        values[1] = live;
                        values[2] = development;
                        values[3] = rc;
                        values[4] = wip;
                        values[5] = stardawn;

                        GameType os = (GameType) ComponentLookup.findById(values, Integer.parseInt(value));
                        Game.gameType = os;
                        // Only FEROX, the primary game type, gets the solid transition.
                        if (os == buildlive) {
                           Game.transitionType = TransitionType.TYPE_SOLID;
                        } else {
                           Game.transitionType = TransitionType.TYPE_DEFAULT;
                        }

                        break;
                     }
                     case 11: {
                        Game.configParam11 = value;
                        break;
                     }
                     case 14: {
                        Game.configParam14 = Integer.parseInt(value);
                        break;
                     }
                     case 15: {
                        Client.configParam15 = Integer.parseInt(value);
                        break;
                     }
                     case 17: {
                        Game.configParam17 = value;
                        break;
                     }
                     case 21: {
                        Client.configParam21 = Integer.parseInt(value);
                        break;
                     }
                     case 22: {
                        // As the last case, it needs no break.
                        Game.configParam22 = value;
                     }
                  }
               }
            }

            // Unlike the host checked above, serverHost keeps its original case.
            Game.serverHost = client.getServerUrl().getHost();

            Game.patchDecoder = new PatchDecoder2();

            client.getParameter("js5");
            // The port is parsed but not kept. A missing "js5port" parameter passes null to
            // parseInt, which throws NumberFormatException.
            Integer.parseInt(client.getParameter("js5port"));

            // Falls back to the live root when parameter 7 was absent or matched nothing.
            if (Game.selectedRoot == null) {
               Game.selectedRoot = RootSolver.live;
            }
            String rootName = (String) Game.selectedRoot.data;

            // The build channel becomes "beta" when bit 16 (0x10000) of parameter 5 is set.
            if ((Client.featureFlags & 0x10000) != 0) {
               Game.buildChannel = "beta";
            }

            // A storage failure is logged and setup carries on.
            try {
               Game.prepareStorage(Game.buildChannel, rootName);
            } catch (IOException e) {
               Game.logError((String) null, e);
            }

            Client.instance = client;
            // The access and refresh tokens are read before initCredentials. The session,
            // character and display name are read after it.
            Game.accessToken = Client.getCredential("JX_ACCESS_TOKEN");
            Game.refreshToken = Client.getCredential("JX_REFRESH_TOKEN");
            Client.initCredentials();
            Client.sessionId = Client.getCredential("JX_SESSION_ID");
            Game.characterId = Client.getCredential("JX_CHARACTER_ID");
            String displayName = Client.getCredential("JX_DISPLAY_NAME");
            String name = defaultDisplayName;
            // A null, empty or '#'-prefixed name falls back to the empty default, so "#123" gives
            // "".
            if (displayName != null && !displayName.isEmpty() && displayName.charAt(0) != '#') {
               name = displayName;
            }

            AccountInfo.displayName = name;

            // The system property "true", in any case, forces BouncyCastle off. Any other value
            // leaves the earlier false in place.
            if (Boolean.parseBoolean(System.getProperty("jagex.disableBouncyCastle"))) {
               client.bouncyCastleDisabled = true;
            }

            if (Client.platformMode == -1) {
               int mode;
               // Both available modes give 5. Only when neither is available does the mode become
               // 0.
               if (Client.isPrimaryModeAvailable()) {
                  mode = 5;
               } else if (Client.isSecondaryModeAvailable()) {
                  mode = 5;
               } else {
                  mode = 0;
               }

               Client.platformMode = mode;
            }

            try {
               if (GameShell.instance != null) {
                  // If another GameShell already exists, each launch increments loadAttempts.
                  // Counting from 0, the first two attempts redirect and the third shows
                  // "alreadyloaded".
                  if (++GameShell.loadAttempts >= 3) {
                     client.showError("alreadyloaded");
                  } else {
                     client.redirect(client.getServerUrl());
                  }
               } else {
                  GameShell.instance = client;
                  // The canvas always starts at a fixed 765 by 503, regardless of the viewport.
                  GameShell.canvasWidth = 765;
                  GameShell.canvasHeight = 503;
                  client.getServerUrl();
                  if (Game.taskQueue == null) {
                     Game.taskQueue = new AsyncTaskQueue();
                  }

                  Game.taskQueue.enqueue(2, 1, client);
               }
            } catch (Exception e) {
               Game.logError((String) null, e);
               client.showError("crash");
            }
         }

         // killTime is reset only when this client became the shell instance and the shell is not
         // killed.
         if (GameShell.instance == client && !GameShell.killed) {
            GameShell.killTime = 0L;
         }

         // This is set even after an invalid host, so later viewport calls take the resize branch.
         activity.client = client;
      } else {
         // On this branch the argument's size is used, not activity.getViewport.
         ScreenSize builder = activity.client.viewportSize;
         builder.resize(vps.width, vps.height);
         activity.client.onViewportChanged();
      }

      return Unit.INSTANCE;
   }
}
