/*
 * Checks how GameView turns Android input into calls on the client's handlers, without running the
 * loop. A Client with a hand-built input bridge is made active. translateKey and touches then land
 * in a ClientStateListener, which records key events as IndexedPairs, and in MouseHandler's static
 * fields. The last test checks that onSizeChanged sizes the client area from the view's size
 * alone.
 */
package ps.ferox.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.render.ClientStateListener;
import app.render.FrameBuffer;
import app.render.Game;
import app.render.IndexedPair;
import app.render.KeyInputHandler;

import engine.InputBridge;
import engine.MouseHandler;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import osrs.Client;
import osrs.GameShell;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    ClientStateListener keys;
    MouseHandler mouse;

    /** A client whose input bridge records key events as IndexedPairs and mouse events in MouseHandler. */
    @Before
    public void attachClient() {
        // The listener collects each key event in listeners; allowedKeys and listeners start empty
        // for every test.
        keys = new ClientStateListener();
        keys.allowedKeys = new boolean[112];
        keys.listeners = new ArrayList();
        KeyInputHandler handler = new KeyInputHandler();
        handler.entries = keys;
        mouse = new MouseHandler();
        // MouseHandler.instance is static, so detachClient clears it along with the active client.
        MouseHandler.instance = mouse;
        InputBridge bridge = new InputBridge();
        bridge.keyListener = handler;
        bridge.mouseListener = mouse;
        bridge.motionListener = mouse;
        Client client = new Client();
        client.input = bridge;
        client.canvas = new FrameBuffer(765, 503, false);
        // GameView reaches the handlers through GameShell.activeClient, so the client must be
        // active before any event is sent.
        GameShell.activeClient = client;
    }

    @After
    public void detachClient() {
        GameShell.activeClient = null;
        MouseHandler.instance = null;
    }

    /** Presses each Android key and returns the key indexes recorded, with keyCodeMap[awt] = row. */
    int[] pressed(int[][] rows) {
        // Row i's AWT code maps to key index i. A correct translation therefore records 0, 1, 2
        // and so on in order, while a wrong AWT code records some other index.
        for (int i = 0; i < rows.length; i++) {
            Game.keyCodeMap[rows[i][1]] = i;
        }
        for (int[] row : rows) {
            GameView.translateKey(new KeyEvent(KeyEvent.ACTION_DOWN, row[0]));
        }
        // Only presses are sent, so there is one pair per row, and its second field is the key
        // index.
        int[] recorded = new int[keys.listeners.size()];
        for (int i = 0; i < recorded.length; i++) {
            recorded[i] = ((IndexedPair) keys.listeners.get(i)).second;
        }
        return recorded;
    }

    @Test
    public void translateKeyMapsTheAndroidRangesToAwtCodes() {
        // Android key code, expected AWT code; unmapped keys are sent as code 0.
        int[][] rows = {{29, 65}, {54, 90}, {7, 48}, {16, 57}, {21, 37}, {19, 38}, {22, 39}, {20, 40},
            {61, 9}, {62, 32}, {66, 10}, {67, 8}, {111, 27}, {131, 112}, {142, 123}, {24, 0}};
        // The rows check the ends of each range: Android A to Z (29 to 54) give 65 to 90, digits 7
        // to 16 give 48 to 57, and F1 to F12 (131 to 142) give 112 to 123. Volume up (24) has no
        // mapping, so it gets code 0.
        assertEquals(java.util.Arrays.toString(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}),
            java.util.Arrays.toString(pressed(rows)));
    }

    @Test
    public void keyDownSendsPressAndKeyUpSendsReleaseThenTheCharacter() {
        Game.keyCodeMap[65] = 7;
        Game.keyCodeMap[37] = 8;
        GameView.translateKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        GameView.translateKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A key without a character sends no key-typed event.
        GameView.translateKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        StringBuilder sent = new StringBuilder();
        for (Object pair : keys.listeners) {
            sent.append(((IndexedPair) pair).first).append(':').append(((IndexedPair) pair).second).append(' ');
        }
        // first is the event kind: 1 press, 2 release, 3 typed. second is the key index, or for
        // the typed event the character code, 97 for 'a'. The typed event follows the release, and
        // DPAD_LEFT's release (index 8) sends none.
        assertEquals("1:7 2:7 3:97 2:8 ", sent.toString());
    }

    MotionEvent touch(long downTime, int action, float x, float y) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void touchesAreScaledToClientPixelsAndLongPressIsTheRightButton() {
        GameView view = new GameView(RuntimeEnvironment.getApplication(), null);
        // The view divides by its scale factors: 200 / 2 gives x 100, and 100 / 0.5 gives y 200.
        view.scaleFactorX = 2.0F;
        view.scaleFactorY = 0.5F;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 200, 100));
        assertEquals(1, MouseHandler.pressButton);
        assertEquals(100, MouseHandler.pressX);
        assertEquals(200, MouseHandler.pressY);
        assertEquals(100, MouseHandler.mouseX);
        // Held past the long-press timeout: a button 3 press, which the handler records as 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, MouseHandler.pressButton);
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 200, 100));
        // The release stays pending for the next tick, and the held button is cleared.
        assertTrue(MouseHandler.releasePending);
        assertEquals(0, MouseHandler.currentButton);
    }

    @Test
    public void aReleaseAfterScrollingEndsTheCameraDrag() {
        GameView view = new GameView(RuntimeEnvironment.getApplication(), null);
        MouseHandler.dragEnded = false;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 300, 100));
        assertTrue(GameView.movingCamera);
        assertEquals(300, MouseHandler.mouseX);
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 300, 100));
        // Lifting the finger after the drag marks the drag ended and stops the camera.
        assertTrue(MouseHandler.dragEnded);
        assertEquals(false, GameView.movingCamera);
    }

    /** The client area follows the view's size alone: resizing a narrow view again gives the same area. */
    @Test
    public void resizingANarrowViewAgainKeepsItsClientArea() {
        GameView view = new GameView(RuntimeEnvironment.getApplication(), null);
        // The second call passes the same size as its old size, and both give 894 by 894, so the
        // area does not depend on the previous size.
        view.onSizeChanged(1000, 1000, 0, 0);
        view.onSizeChanged(1000, 1000, 1000, 1000);
        assertEquals(894, view.clientWidth);
        assertEquals(894, view.clientHeight);
    }
}
