package osrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.map.region.WidgetCache;
import app.render.ChatHistory;
import app.render.Game;
import app.render.LocType2;
import app.render.TitleScreen;
import app.render.Widget;

import game.SubInterface;

import gameserver.GameServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import js5server.Js5Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ps.ferox.mobile.android.FeroxActivity;
import ps.ferox.mobile.android.GameView;
import ps.ferox.mobile.android.WorldListTest;

/**
 * The interfaces, the menu, the minimap and the world map from the start: logged in to the game
 * server stand-in, the client opens the interfaces it is sent and routes taps and long presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class InterfaceTest {

    Js5Server js5;
    GameServer game;
    GameView view;

    @Before
    public void logIn() throws Exception {
        js5 = Js5Server.start(0, new File("stubs/js5data"), 238);
        game = GameServer.start(0, new File("stubs/gamedata"));
        WorldListTest.stopShell();
        Client.gameState = 0;
        Client.loginStep = 0;
        Client.widgetCache = null;
        Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/").putExtra("js5", "127.0.0.1")
            .putExtra("js5port", String.valueOf(js5.server.getLocalPort()))
            .putExtra("gameport", String.valueOf(game.server.getLocalPort()))
            .putExtra("rsamodulus", game.modulus.toString());
        Activity activity = Robolectric.buildActivity(FeroxActivity.class, intent).setup().get();
        view = activity.findViewById(0x7f0800c1);
        assertTrue(WorldListTest.waitFor(() -> Client.gameState == 10));
        TitleScreen.username = "hello";
        TitleScreen.password = "secret";
        Client.changeGameState(20);
        assertTrue(WorldListTest.waitFor(() -> Client.widgetCache != null && Client.widgetCache.spare.find(GameServer.SIDE_CONTAINER) != null
            && Game.map != null && Game.map.grid.ready && Client.frameCount > 0));
    }

    @After
    public void stop() throws Exception {
        WorldListTest.stopShell();
        game.close();
        js5.close();
        // Later tests in this JVM decode their own loc types and models under the same ids.
        Game.map = null;
        Game.firstLayerLoader = null;
        Client.mapLoader = null;
        LocType2.locCache.clear();
        LocType2.modelCache.clear();
        LocType2.animatedCache.clear();
        LocType2.builtModelCache.clear();
    }

    /** Touches the game view at client point (x, y) for holdMillis, as a finger does. */
    void touch(int x, int y, long holdMillis) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        float viewX = x * view.getScaleFactorX();
        float viewY = y * view.getScaleFactorY();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        for (long held = 0; held < holdMillis; held += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, viewX, viewY, 0));
        Thread.sleep(100);
    }

    /** Returns the lines the chat history holds of game messages (type 0). */
    static ArrayList<String> messages() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList lines = (ArrayList) ChatHistory.channels.get(0);
        if (lines != null) {
            for (Object line : lines) {
                texts.add(((ChatHistory) line).text);
            }
        }
        return texts;
    }

    @Test
    public void theSideInterfaceShowsItsItemsAndATapOnItsButtonIsAnswered() throws Exception {
        WidgetCache cache = Client.widgetCache;
        assertEquals(GameServer.ROOT, cache.root);
        assertEquals(GameServer.SIDE, ((SubInterface) cache.spare.find(GameServer.SIDE_CONTAINER)).group);
        assertTrue(WorldListTest.waitFor(() -> cache.getWidget(GameServer.FIRST_SLOT + 2).selectedIndex == 2));
        Widget button = cache.getWidget(GameServer.SIDE_BUTTON);
        Widget container = cache.getWidget(GameServer.SIDE_CONTAINER);
        touch(container.relativeX + button.relativeX + 10, container.relativeY + button.relativeY + 10, 100);
        assertTrue(WorldListTest.waitFor(() -> cache.spare.find(GameServer.SIDE_CONTAINER) == null));
        assertTrue(messages().contains("You pressed the button; the backpack closes."));
    }
}
