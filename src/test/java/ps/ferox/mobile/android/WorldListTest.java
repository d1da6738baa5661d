/*
 * Checks the world-switching flow end to end against two local servers: a JS5 server for the game
 * data and a world server over https. The world server's key store is also set as the JVM trust
 * store so that the client can connect. Because the client keeps its state in static fields
 * (Client, GameShell, TitleScreen), the test resets them before starting and again in finally. The
 * public static helpers stopShell, tap and waitFor drive the client from the test thread. Each of
 * them advances both real time and the main looper.
 */
package ps.ferox.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.render.Game;
import app.render.TitleScreen;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import js5server.Js5Server;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import osrs.Client;
import osrs.GameShell;

/**
 * The world list (J9) from the start: the title's world switcher fetches the list from param 17,
 * over https through the client's own TLS (J12), and a picked world becomes the shown one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class WorldListTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    GameView view;

    /** One world's cell sits in the middle of the list's 765x480 layout, at (382, 262). */
    @Test
    public void theSwitcherFetchesTheListAndAPickedWorldIsShown() throws Exception {
        File list = folder.newFile("worlds.txt");
        // The assertions expect this one line to give world 7, a members world, and the name
        // Trade.
        Files.write(list.toPath(), "7 1 127.0.0.1 2 30 Trade\n".getBytes("UTF-8"));
        // Port 0 lets the system pick a free port, which is read back later for the js5port extra.
        Js5Server js5 = Js5Server.start(0, new File("stubs/js5data"), 238);
        File keys = new File(folder.getRoot(), "worlds.p12");
        worldserver.WorldServer worlds = worldserver.WorldServer.start(0, list, keys);
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        // The same file and password serve the world server's keys and the client's trust, so the
        // client accepts that server's certificate.
        System.setProperty("javax.net.ssl.trustStorePassword", worldserver.WorldServer.PASSWORD);
        // A shell left from an earlier test in this process would keep a new start from running,
        // so it is cleared first.
        stopShell();
        // Reset so that the wait for gameState 10 cannot pass on a value left by an earlier run.
        Client.gameState = 0;
        try {
            Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/").putExtra("js5", "127.0.0.1")
                .putExtra("js5port", String.valueOf(js5.server.getLocalPort()))
                .putExtra("17", "https://127.0.0.1:" + worlds.server.getAddress().getPort() + "/worlds");
            // The same view id as Launcher.GAME_VIEW.
            view = Robolectric.buildActivity(FeroxActivity.class, intent).setup().get().findViewById(0x7f0800c1);
            assertTrue(waitFor(() -> Client.gameState == 10));

            // Coordinates are in client units: the view's height divided by its y scale is the
            // client's height, so this taps 30 units above the bottom edge.
            tap(view, TitleScreen.offsetX + 55, view.getHeight() / view.getScaleFactorY() - 30);
            assertTrue(waitFor(() -> TitleScreen.inLoginForm));
            assertEquals(1, Game.entries.length);
            assertEquals("Trade", Game.entries[0].name);

            // The first tap moves the pointer onto the cell; the next picks it.
            tap(view, TitleScreen.offsetX + 382, 262);
            assertTrue(waitFor(() -> TitleScreen.hoveredSlot == 0));
            tap(view, TitleScreen.offsetX + 382, 262);
            assertTrue(waitFor(() -> !TitleScreen.inLoginForm));
            assertEquals(7, Client.worldId);
            assertTrue(Client.membersWorld);
        } finally {
            // Runs even when an assertion fails, so the shell, the system properties and both
            // servers never outlive the test.
            stopShell();
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            worlds.close();
            js5.close();
        }
    }

    /** Stops the shell a start left (one runs per process) and clears it and the stop, so the next start runs anew. */
    public static void stopShell() throws InterruptedException {
        if (GameShell.instance != null) {
            // Setting killTime to now asks the running shell to stop.
            GameShell.killTime = System.currentTimeMillis();
            // The result is ignored, so a shell that does not stop within 15 s is still forgotten
            // by the resets below.
            waitFor(() -> GameShell.killed);
        }
        GameShell.instance = null;
        GameShell.killed = false;
        GameShell.killTime = 0L;
    }

    /** Touches the game view at client point (x, y) as a finger does, held down for 100 ms. */
    static void tap(GameView view, float x, float y) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Client coordinates are scaled to view pixels, and both events carry the same down
            // time.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x * view.getScaleFactorX(), y * view.getScaleFactorY(), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // Sleeping after each event holds the finger down about 100 ms and then waits another
            // 100 ms after it lifts.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the client run until condition holds, for at most 15 s; returns whether it does. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms, which is 15 s; it returns at once if the condition already
        // holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more so that a condition that became true during the last round still
        // counts.
        return condition.getAsBoolean();
    }
}
