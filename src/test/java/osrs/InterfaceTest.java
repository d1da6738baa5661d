/*
 * Runs the whole client logged in as hello with the password secret, and drives it the way a
 * person would. Touches go to the GameView in client pixels scaled to view pixels, and the results
 * are read from the widget cache, the menu and the chat history. The client's loop runs on its own
 * thread, so each check waits with WorldListTest.waitFor. The minimap test instead stops that loop
 * and calls the drawing and click code itself. A menu is reached by holding a touch for 700 ms,
 * then tapping an entry at the row the client draws it in.
 */
package osrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.map.region.WidgetCache;
import app.render.ChatHistory;
import app.render.Game;
import app.render.TitleScreen;
import app.render.Widget;

import game.SubInterface;

import gameserver.GameServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ps.ferox.mobile.android.GameView;
import ps.ferox.mobile.android.WorldListTest;

import ui.WidgetLayout;

/**
 * The interfaces, the menu, the minimap and the world map from the start: logged in to the game
 * server stand-in, the client opens the interfaces it is sent and routes taps and long presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class InterfaceTest {

    GameSession session;
    GameView view;

    /**
     * The session supplies the view that touches go to. Setting the form's fields and moving to
     * game state 20 is what the login form does on ENTER.
     */
    @Before
    public void logIn() throws Exception {
        session = new GameSession();
        view = session.view;
        TitleScreen.username = "hello";
        TitleScreen.password = "secret";
        Client.changeGameState(20);
        // The login counts as done only when the side container holds an interface, the map grid
        // is ready and a frame has been drawn. If this first wait times out, the state is printed
        // before the same wait is asserted, so a failure shows where the login stopped.
        boolean ok = WorldListTest.waitFor(() -> Client.widgetCache != null && Client.widgetCache.spare.find(GameServer.SIDE_CONTAINER) != null
            && Game.map != null && Game.map.grid.ready && Client.frameCount > 0);
        if (!ok) System.out.println("DEBUG " + Client.gameState + " " + Client.widgetCache + " " + (Client.widgetCache == null ? null : Client.widgetCache.spare.find(GameServer.SIDE_CONTAINER)) + " " + Game.map + " " + (Game.map == null ? null : Game.map.grid.ready) + " " + Client.frameCount + " " + osrs.GameShell.killed + " " + Client.loginStep);
        assertTrue(WorldListTest.waitFor(() -> Client.widgetCache != null && Client.widgetCache.spare.find(GameServer.SIDE_CONTAINER) != null
            && Game.map != null && Game.map.grid.ready && Client.frameCount > 0));
    }

    @After
    public void stop() throws Exception {
        // Each test closes its session, so the next one starts from its own login.
        session.close();
    }

    /** Touches the game view at client point (x, y) for holdMillis, as a finger does. */
    void touch(int x, int y, long holdMillis) throws InterruptedException {
        // Client points are multiplied by the view's scale factors, the reverse of the division
        // GameView applies to incoming touches.
        long down = SystemClock.uptimeMillis();
        float viewX = x * view.getScaleFactorX();
        float viewY = y * view.getScaleFactorY();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        // The hold advances in 50 ms steps, both in real time for the loop thread and on the main
        // looper where the long-press timeout runs. A 700 ms hold passes that timeout, while 100
        // ms stays a tap.
        for (long held = 0; held < holdMillis; held += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, viewX, viewY, 0));
        // The pause after the release lets the loop thread take the touch on a tick before the
        // caller checks.
        Thread.sleep(100);
    }

    /** Returns the lines the chat history holds of game messages (type 0). */
    static ArrayList<String> messages() {
        ArrayList<String> texts = new ArrayList<>();
        // Before any game message, channel 0 is absent and an empty list is returned.
        ArrayList lines = (ArrayList) ChatHistory.channels.get(0);
        if (lines != null) {
            for (Object line : lines) {
                texts.add(((ChatHistory) line).text);
            }
        }
        return texts;
    }

    /** Taps the open menu's entry of that text, at the row Menu2.indexAt finds it in. */
    void tapEntry(String text) throws InterruptedException {
        app.render.Menu2 menu = Client.menu;
        // The search covers only the menu's first count texts, so stale texts beyond them never
        // match.
        int index = java.util.Arrays.asList(menu.texts).subList(0, menu.count).indexOf(text);
        assertTrue(text, index >= 0);
        // Index count - 1 is the top row. With 3 entries, entry 2 is tapped at menu.y + 35 and
        // entry 0 at menu.y + 85, each 10 pixels in from menu.x.
        touch(menu.x + 10, menu.y + (menu.count - 1 - index) * 25 + 35, 100);
    }

    @Test
    public void theSideInterfaceShowsItsItemsAndATapOnItsButtonIsAnswered() throws Exception {
        WidgetCache cache = Client.widgetCache;
        // After login the root interface is the server's ROOT, and the side container holds the
        // SIDE group.
        assertEquals(GameServer.ROOT, cache.root);
        assertEquals(GameServer.SIDE, ((SubInterface) cache.spare.find(GameServer.SIDE_CONTAINER)).group);
        // Waiting for the third slot's selectedIndex to read 2 makes sure the server's item
        // contents have been applied before the tap.
        assertTrue(WorldListTest.waitFor(() -> cache.getWidget(GameServer.FIRST_SLOT + 2).selectedIndex == 2));
        Widget button = cache.getWidget(GameServer.SIDE_BUTTON);
        Widget container = cache.getWidget(GameServer.SIDE_CONTAINER);
        // The button's point is its offset inside the container plus the container's own offset,
        // 10 pixels in; a 100 ms hold makes it a tap.
        touch(container.relativeX + button.relativeX + 10, container.relativeY + button.relativeY + 10, 100);
        // The server's answer shows as the side container emptying and its game message in the
        // chat.
        assertTrue(WorldListTest.waitFor(() -> cache.spare.find(GameServer.SIDE_CONTAINER) == null));
        assertTrue(messages().contains("You pressed the button; the backpack closes."));
    }

    /**
     * The backpack button's "Move" has the stand-in move the backpack into the world map's
     * container: the world map open there closes, the backpack is laid out there and nothing stays
     * at its old container.
     */
    @Test
    public void aMovedSideInterfaceLeavesItsContainerAndClosesWhatWasOpenAtItsTarget() throws Exception {
        // The world map is opened first with a tap on its button, so something is open at the
        // container the backpack will move to.
        WidgetCache cache = Client.widgetCache;
        Widget mapButton = cache.getWidget(GameServer.WORLD_MAP_BUTTON);
        touch(mapButton.relativeX + 10, mapButton.relativeY + 10, 100);
        assertTrue(WorldListTest.waitFor(() -> cache.spare.find(GameServer.MAP_CONTAINER) != null));
        Widget button = cache.getWidget(GameServer.SIDE_BUTTON);
        Widget container = cache.getWidget(GameServer.SIDE_CONTAINER);
        // A 700 ms hold on the side button is a long press, which opens the menu that holds
        // "Move".
        touch(container.relativeX + button.relativeX + 10, container.relativeY + button.relativeY + 10, 700);
        assertTrue(WorldListTest.waitFor(() -> Client.menuOpen));
        tapEntry("Move");
        assertTrue(WorldListTest.waitFor(() -> cache.spare.find(GameServer.SIDE_CONTAINER) == null));
        assertEquals(GameServer.SIDE, ((SubInterface) cache.spare.find(GameServer.MAP_CONTAINER)).group);
        // Closing the world map removes its widgets from the cache.
        assertNull(cache.widgets[GameServer.WORLD_MAP]);
        // The backpack's background fills its new container.
        assertEquals(cache.getWidget(GameServer.MAP_CONTAINER).width, cache.getWidget(GameServer.SIDE << 16).width);
    }

    @Test
    public void aLongPressOpensTheMenuOfWhatIsUnderTheFingerAndATapOnAnEntryRunsIt() throws Exception {
        // The ground: "Walk here" on top, and Cancel, which closes the menu.
        touch(300, 300, 700);
        assertTrue(WorldListTest.waitFor(() -> Client.menuOpen));
        // The last index is the top row, as tapEntry's row arithmetic shows.
        assertEquals("Walk here", Client.menu.texts[Client.menu.count - 1]);
        tapEntry("Cancel");
        assertTrue(WorldListTest.waitFor(() -> !Client.menuOpen));

        // An item of the backpack: its options; "Drop" goes to the stand-in, which empties the slot.
        WidgetCache cache = Client.widgetCache;
        Widget slot = cache.getWidget(GameServer.FIRST_SLOT + 1);
        // The item has to be in slot 1 before it is pressed.
        assertTrue(WorldListTest.waitFor(() -> slot.selectedIndex == 1));
        Widget items = cache.getWidget(slot.parentId);
        Widget container = cache.getWidget(GameServer.SIDE_CONTAINER);
        // The slot's point sums the offsets of the container, of the item layer that is the slot's
        // parent, and of the slot itself.
        touch(container.relativeX + items.relativeX + slot.relativeX + 10, container.relativeY + items.relativeY + slot.relativeY + 10, 700);
        assertTrue(WorldListTest.waitFor(() -> Client.menuOpen));
        assertEquals("Use", Client.menu.texts[Client.menu.count - 1]);
        tapEntry("Drop");
        // A selectedIndex of -1 marks the slot as emptied by the drop.
        assertTrue(WorldListTest.waitFor(() -> slot.selectedIndex == -1));
        assertTrue(messages().contains("You drop the Green pyramid."));
    }

    @Test
    public void theMinimapShowsTheMapAroundThePlayerAndATapOnItWalksThere() throws Exception {
        // The minimap buffer, its widget and the local player must all exist before the loop is
        // stopped, since nothing creates them afterwards.
        assertTrue(WorldListTest.waitFor(() -> Game.minimapBuffer != null && WidgetLayout.minimap != null && Game.localPlayer != null));
        // The loop stops; the test draws a frame and taps as its tick would.
        WorldListTest.stopShell();
        // Drawn on the test's own thread, the frame stays unchanged while its pixels are read.
        Client.drawMap();
        int[] pixels = Client.renderContext.pixels;
        int width = Client.renderContext.width;
        Widget minimap = WidgetLayout.minimap;
        // The minimap's centre in frame pixels is its origin plus half its size.
        int centreX = WidgetLayout.minimapX + minimap.width / 2;
        int centreY = WidgetLayout.minimapY + minimap.height / 2;
        // The local player's square at the centre, on the stone path that runs north through its
        // tile (grey), with grass east of the path (green).
        assertEquals(0xffffff, pixels[centreY * width + centreX] & 0xffffff);
        int path = pixels[(centreY - 10) * width + centreX];
        int grass = pixels[(centreY - 10) * width + centreX + 10];
        // Grey means red and green lie within 16 of each other; green means the green channel
        // exceeds red by more than 20. Each failure reports the pixel in hex.
        assertTrue(Integer.toHexString(path), Math.abs((path >> 16 & 255) - (path >> 8 & 255)) < 16);
        assertTrue(Integer.toHexString(grass), (grass >> 8 & 255) > (grass >> 16 & 255) + 20);

        // With the camera unturned, 8 pixels right of the centre is 2 tiles east.
        assertEquals(0, Client.minimapAngle);
        app.render.Npc local = Game.localPlayer;
        // At 4 pixels per tile, 8 pixels is 2 tiles. The click returns true and picks tile (sceneX
        // >> 7) + 2 on the player's own row, because 128 scene units make a tile. A point just
        // left of the minimap returns false.
        assertTrue(Client.clickMinimap(centreX + 8, centreY));
        assertEquals((local.sceneX >> 7) + 2, Game.map.grid.pickedIndex);
        assertEquals(local.sceneY >> 7, Game.map.grid.pickedSubIndex);
        assertFalse(Client.clickMinimap(WidgetLayout.minimapX - 1, centreY));
    }
}
