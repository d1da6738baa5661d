/*
 * Drives GameShell and the client's input chain with no Android view. A real Client runs its loop
 * on its own thread until killTime is set. A GameShell subclass whose tick throws must show the
 * crash error and shut down. Key and mouse events go to the handlers held by the client's input
 * bridge, and their effects are read from Client.keyboard after a doCycle, or from MouseHandler's
 * static fields at once. All of this state is static, so resetShell restores it before each test.
 */
package osrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.render.Game;
import app.render.KeyInputHandler;
import app.render.RingBuffer;

import engine.MouseHandler;

import events.InputEvent;
import events.PointerEvent;

/** The shell's loop and the input chain from the handlers GameView feeds to the tick's state. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /**
     * GameShell's flags and sizes are static and outlive a test. Each test therefore starts with
     * the loop not killed, no kill time, no active client and a 765 by 503 canvas, which the loop
     * test later finds in Viewport.width.
     */
    @Before
    public void resetShell() {
        GameShell.killed = false;
        GameShell.killTime = 0L;
        GameShell.activeClient = null;
        GameShell.canvasWidth = 765;
        GameShell.canvasHeight = 503;
        // A state with no work of its own, so the loop's ticks need no update server.
        Client.gameState = 5;
    }

    @Test
    public void loopTicksUntilAStopIsAskedThenDetachesInput() throws Exception {
        Client client = new Client();
        int startCycle = Client.cycle;
        Thread thread = new Thread(client);
        thread.start();
        // The test polls Client.cycle every 10 ms until three more ticks have passed, for at most
        // 5 seconds. On a slow machine the assertion below fails rather than the test hanging.
        long end = System.currentTimeMillis() + 5000L;
        while (Client.cycle < startCycle + 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10L);
        }
        // While running, the loop is the active client and the viewport has the canvas width set
        // in resetShell.
        assertSame(client, GameShell.activeClient);
        assertTrue(Client.cycle >= startCycle + 3);
        assertEquals(765, Viewport.width);

        // Setting killTime to 1 asks the loop to stop. Once it does, the thread ends, killed is
        // set, and both the active client and the client's input bridge are cleared.
        GameShell.killTime = 1L;
        thread.join(5000L);
        assertFalse(thread.isAlive());
        assertTrue(GameShell.killed);
        assertNull(GameShell.activeClient);
        assertNull(client.input);
    }

    @Test
    public void aFailingTickShowsTheCrashErrorAndShutsDown() throws Exception {
        // A one-slot array lets the anonymous subclass hand back the error key it was asked to
        // show.
        String[] shown = new String[1];
        // Only doCycle does anything, and it always throws, so the very first tick fails.
        GameShell shell = new GameShell() {
            @Override
            protected void init() {
            }

            @Override
            protected void doCycle() {
                throw new IllegalStateException("tick");
            }

            @Override
            protected void draw() {
            }

            @Override
            public void showError(String key) {
                shown[0] = key;
            }
        };
        Thread thread = new Thread(shell);
        // The handler swallows whatever escapes the thread, so the test judges only the shown key
        // and the shell's flags.
        thread.setUncaughtExceptionHandler((t, e) -> { });
        thread.start();
        thread.join(5000L);
        // A failed tick ends in showError with the key "crash", a killed shell and a detached
        // input.
        assertEquals("crash", shown[0]);
        assertTrue(GameShell.killed);
        assertNull(shell.input);
    }

    @Test
    public void keyEventsReachTheKeyboardOnTheNextTick() {
        // startUp and init give the client its input bridge and its keyboard; the key handler is
        // then read out of that bridge.
        Client client = new Client();
        client.startUp();
        client.init();
        KeyInputHandler keys = (KeyInputHandler) client.input.keyListener;
        // keyCodeMap turns an event's key code into the index the keyboard's flags use: 65 becomes
        // 5, and 66 becomes 7 with the ignore bit set.
        Game.keyCodeMap[65] = 5;
        // Bit 0x80 marks a key whose press is ignored; its release still counts.
        Game.keyCodeMap[66] = 0x80 | 7;
        // 401 is a press, 400 carries a typed character and 402 is a release. The press of 66 is
        // dropped because of its 0x80 bit, but its release still sets released[7].
        InputEvent press = new InputEvent(401, 65, 'a');
        keys.handleKeyEvent(press);
        keys.handleKeyEvent(new InputEvent(400, 0, 'a'));
        keys.handleKeyEvent(new InputEvent(401, 66, 'b'));
        keys.handleKeyEvent(new InputEvent(402, 66, 'b'));
        assertTrue(press.consumed);

        // Nothing reaches Client.keyboard until a tick. This doCycle moves the queued events in,
        // giving the held flag for 5, the release mark for 7 and two entries: the press of 5, then
        // the typed 'a' with key code -1.
        client.doCycle();
        RingBuffer keyboard = Client.keyboard;
        assertTrue(keyboard.isFlagSet(5));
        assertFalse(keyboard.isFlagSet(7));
        assertTrue(keyboard.released[7]);
        assertTrue(keyboard.nextEntry());
        assertEquals(5, keyboard.keyCode);
        assertTrue(keyboard.nextEntry());
        assertEquals(-1, keyboard.keyCode);
        assertEquals('a', keyboard.keyChar);
        assertFalse(keyboard.nextEntry());

        // Releasing 65 clears its flag on the next tick and queues no entry; as with 66 above,
        // releases become flags but not entries.
        keys.handleKeyEvent(new InputEvent(402, 65, 'a'));
        client.doCycle();
        assertFalse(keyboard.isFlagSet(5));
        assertFalse(keyboard.nextEntry());
    }

    @Test
    public void pressesMapButtonsAndMovesTrackThePointer() {
        Client client = new Client();
        client.startUp();
        // startUp alone gives the mouse handler; init is not needed for pointer events.
        MouseHandler mouse = (MouseHandler) client.input.mouseListener;
        PointerEvent event = new PointerEvent();
        event.x = 10;
        event.y = 20;
        // GameView's long press sends button 3: the right button, which opens the menu.
        event.button = 3;
        mouse.handlePress(event);
        // Button 3 is stored as 2, both as the held button and as the press button, and the press
        // point is kept.
        assertEquals(2, MouseHandler.currentButton);
        assertEquals(2, MouseHandler.pressButton);
        assertEquals(10, MouseHandler.pressX);
        // Button 2 is recorded as 4, while button 1 stays 1.
        event.button = 2;
        mouse.handlePress(event);
        assertEquals(4, MouseHandler.pressButton);
        event.button = 1;
        mouse.handlePress(event);
        assertEquals(1, MouseHandler.pressButton);

        // idleCycles is made nonzero first so the move is seen to reset it to 0. The move takes
        // the event's new x and time, and keeps the unchanged y of 20.
        MouseHandler.idleCycles = 9;
        event.x = 30;
        event.time = 1234L;
        mouse.handleMove(event);
        assertEquals(30, MouseHandler.mouseX);
        assertEquals(20, MouseHandler.mouseY);
        assertEquals(1234L, MouseHandler.lastMoveTime);
        assertEquals(0, MouseHandler.idleCycles);
    }
}
