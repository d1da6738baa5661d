/*
 * Launches FeroxActivity under Robolectric and checks what the launched client does. The intent
 * extras point it at a local update server on a free port. With no extras it must be refused;
 * extras must override parameters; the loop must load to the title; an unknown root must fall back
 * to the live one; taps and keys must fill and submit the login form; and New User must open a
 * link. The loop and its state are static, so each test stops the shell and closes its servers in
 * finally. start and type are shared helpers.
 */
package ps.ferox.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import app.render.Game;
import app.render.RootSolver;
import app.render.TitleScreen;

import base.IndexedRunnable;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import js5server.Js5Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import osrs.Client;
import osrs.GameShell;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class FeroxActivityTest {

    @Test
    public void theGivenCodebaseIsRefusedWithTheInvalidHostText() {
        // With no intent extras, setup ends in the error view tagged ERROR_TAG, which shows the
        // invalidhost key once the main looper has run.
        FeroxActivity activity = Robolectric.buildActivity(FeroxActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = activity.getWindow().getDecorView().findViewWithTag(IndexedRunnable.ERROR_TAG);
        assertEquals("invalidhost", error.getText().toString());
    }

    @Test
    public void intentExtrasReplaceParamsAndTheOthersKeepTheirValues() {
        Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/");
        // Only create runs here, so the client never starts. params already hold the given
        // codebase and the unchanged js5port.
        FeroxActivity activity = Robolectric.buildActivity(FeroxActivity.class, intent).create().get();
        assertEquals("http://127.0.0.1/", activity.params.get("codebase"));
        assertEquals("43594", activity.params.get("js5port"));
    }

    /** Pointed at the update-server stand-in, the client's loop loads the archives and shows the title screen. */
    @Test
    public void pointedAtTheStandInTheClientLoadsAndReachesTheTitle() throws Exception {
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        try {
            start(server);
            // Game state 10 is the title, reached only after the archives have loaded; the active
            // client has a canvas by then.
            assertEquals(10, Client.gameState);
            assertTrue(GameShell.activeClient.canvas != null);
        } finally {
            WorldListTest.stopShell();
            server.close();
        }
    }

    /** A root count (parameter 7) that names no root starts the client on the live root. */
    @Test
    public void anUnknownRootStartsTheClientOnTheLiveRoot() throws Exception {
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        try {
            // Extras are given as name and value pairs, here setting "7" to "9".
            start(server, "7", "9");
            assertEquals(RootSolver.live, Game.selectedRoot);
        } finally {
            WorldListTest.stopShell();
            server.close();
        }
    }

    /**
     * A person's 100 ms taps accept the terms and open the login form; keys typed on the game view
     * fill its fields (ENTER moves to the password, BACKSPACE deletes) and ENTER submits it.
     */
    @Test
    public void tapsAndKeysFillTheLoginFormAndEnterSubmitsIt() throws Exception {
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        // A game server that takes the connection and never answers keeps the login waiting.
        ServerSocket game = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            GameView view = start(server, "gameport", String.valueOf(game.getLocalPort()));
            assertEquals(10, Client.gameState);
            // Forcing loginState 12 puts the title on its terms screen. The first tap moves it to
            // state 0, and the second opens the form at state 2.
            TitleScreen.loginState = 12;
            WorldListTest.tap(view, TitleScreen.originX - 80, TitleScreen.originY + 311);
            assertTrue(WorldListTest.waitFor(() -> TitleScreen.loginState == 0));
            WorldListTest.tap(view, TitleScreen.originX + 80, TitleScreen.originY + 291);
            assertTrue(WorldListTest.waitFor(() -> TitleScreen.loginState == 2));

            // ENTER after "al" moves focus to the password field, where "ab" followed by DEL
            // leaves "a".
            type(view, "al", KeyEvent.KEYCODE_ENTER, "ab", KeyEvent.KEYCODE_DEL);
            assertTrue(WorldListTest.waitFor(() -> "a".equals(TitleScreen.password)));
            assertEquals("al", TitleScreen.username);
            assertEquals(1, TitleScreen.focusField);
            type(view, KeyEvent.KEYCODE_ENTER);
            assertTrue(WorldListTest.waitFor(() -> Client.gameState == 20));
            // ENTER in the password field starts the login. Because the server never replies, the
            // client stays at game state 20 with its connecting line.
            assertEquals("Connecting to server...", TitleScreen.infoLine2);
        } finally {
            WorldListTest.stopShell();
            game.close();
            server.close();
        }
    }

    /** The title screen's "New User" sends the account-creation link through UrlOpener, which opens the register page. */
    @Test
    public void newUserOpensTheRegisterPageThroughTheLinkOpener() throws Exception {
        Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
        try {
            GameView view = start(server);
            TitleScreen.loginState = 0;
            // With loginState 0, this tap left of the origin is New User. The started activity is
            // read from the shadow once the loop thread has sent it.
            WorldListTest.tap(view, TitleScreen.originX - 80, TitleScreen.originY + 291);
            ShadowActivity activity = shadowOf((android.app.Activity) view.getContext());
            assertTrue(WorldListTest.waitFor(() -> activity.peekNextStartedActivity() != null));
            Intent opened = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://game.example/register", opened.getDataString());
        } finally {
            WorldListTest.stopShell();
            server.close();
        }
    }

    /** Starts the activity pointed at the update-server stand-in and lets it run until the title shows; returns its game view. */
    public static GameView start(Js5Server server, String... extras) throws InterruptedException {
        // Any loop left by an earlier test is stopped and gameState reset to 0, so the wait below
        // sees this client reach the title rather than an old state.
        WorldListTest.stopShell();
        Client.gameState = 0;
        Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/").putExtra("js5", "127.0.0.1")
            .putExtra("js5port", String.valueOf(server.server.getLocalPort()));
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup runs the activity through its lifecycle, which starts the client; the game view is
        // then found by its resource id.
        GameView view = Robolectric.buildActivity(FeroxActivity.class, intent).setup().get().findViewById(0x7f0800c1);
        // The wait's result is not checked here; callers assert gameState themselves.
        WorldListTest.waitFor(() -> Client.gameState == 10);
        return view;
    }

    /** Presses and releases each key on the view: a String types its characters, an Integer is a key code. */
    static void type(GameView view, Object... keys) {
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (Object key : keys) {
            // A String becomes the virtual keyboard's down and up events for its characters; an
            // Integer becomes one down and one up of that key code.
            KeyEvent[] events = key instanceof String ? map.getEvents(((String) key).toCharArray())
                : new KeyEvent[] {new KeyEvent(KeyEvent.ACTION_DOWN, (Integer) key), new KeyEvent(KeyEvent.ACTION_UP, (Integer) key)};
            for (KeyEvent event : events) {
                view.dispatchKeyEvent(event);
            }
        }
    }
}
