/*
 * Starts the JS5 and game servers on free ports (port 0) and stops any client shell still running.
 * It clears the client's statics, then launches FeroxActivity with an intent carrying loopback
 * hosts, both ports and the game server's RSA modulus, and waits for game state 10. close undoes
 * this: it stops the shell, resets the world views, drains the SceneEntity pool's releasing list,
 * stops both servers and clears the statics again.
 */
package osrs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.render.ChatHistory;
import app.render.Game;
import app.render.LocType2;
import app.render.SceneEntity;

import gameserver.GameServer;

import java.io.File;

import js5server.Js5Server;

import org.robolectric.Robolectric;

import ps.ferox.mobile.android.FeroxActivity;
import ps.ferox.mobile.android.GameView;
import ps.ferox.mobile.android.WorldListTest;

import ui.WidgetLayout;

/**
 * One start of the client, for the tests from the login on: the update-server and game-server
 * stand-ins on free ports and FeroxActivity pointed at them, run until the title shows.
 */
final class GameSession {

    /**
     * Kept so close can shut both servers down; view is the activity's view found by resource id.
     */
    final Js5Server js5;
    final GameServer game;
    final GameView view;

    GameSession() throws Exception {
        js5 = Js5Server.start(0, new File("stubs/js5data"), 238);
        game = GameServer.start(0, new File("stubs/gamedata"));
        WorldListTest.stopShell();
        forget();
        // The archives are fetched anew from this session's stand-in: the world map drops its
        // files once read, and a client reads them once a process.
        java.util.Arrays.fill(Client.archives, null);
        app.render.CacheLoader.state = 0;
        // Ports go into the extras as strings, and both hosts are loopback.
        Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/").putExtra("js5", "127.0.0.1")
            .putExtra("js5port", String.valueOf(js5.server.getLocalPort()))
            .putExtra("gameport", String.valueOf(game.server.getLocalPort()))
            .putExtra("rsamodulus", game.modulus.toString());
        // setup() runs the activity's lifecycle up to resumed before the view is looked up.
        view = Robolectric.buildActivity(FeroxActivity.class, intent).setup().get().findViewById(0x7f0800c1);
        assertTrue(WorldListTest.waitFor(() -> Client.gameState == 10));
    }

    /**
     * Stops the client and the stand-ins; the session's map goes and its locs' sounds fade out of
     * the mixer, so that no later test finds them sounding.
     */
    void close() throws Exception {
        WorldListTest.stopShell();
        Client.worldViews.reset();
        // Each update moves the releasing list along; the loop stops when it is empty or after
        // 1000 updates, so close cannot spin forever.
        for (int i = 0; i < 1000 && SceneEntity.pool.releasing.sentinel.next != SceneEntity.pool.releasing.sentinel; i++) {
            SceneEntity.pool.update();
        }
        game.close();
        js5.close();
        // Cleared after the servers stop, so the next session begins from the same empty state as
        // this one did.
        forget();
    }

    /**
     * Clears what an earlier session left in the client's statics (one client runs per process):
     * a half-done login, the player list, the map and its loc types and models, the interfaces and
     * the chat.
     */
    static void forget() {
        // Resetting both login fields restarts the login from its first step rather than resuming
        // a half-done one.
        Client.gameState = 0;
        Client.loginStep = 0;
        Client.playerSync = null;
        Client.mapLoader = null;
        Client.widgetCache = null;
        Game.map = null;
        Game.firstLayerLoader = null;
        Game.localPlayer = null;
        Game.minimapBuffer = null;
        WidgetLayout.minimap = null;
        ChatHistory.channels.clear();
        // The loc type and model caches are static, so they are emptied to keep one session's
        // decoded locs out of the next.
        LocType2.locCache.clear();
        LocType2.modelCache.clear();
        LocType2.animatedCache.clear();
        LocType2.builtModelCache.clear();
    }
}
