/*
 * Logs the client in through the login form's state change and checks the results of that login. A
 * wrong password must be refused, and the right one must bring the region, both players and the
 * sheep with their models, then a walk carried out by ticks. Each test starts a fresh session at
 * the title and closes it afterwards. The tests wait on the loop's thread with waitFor, then stop
 * the loop before reading state or ticking the client themselves.
 */
package osrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.render.Actor2;
import app.render.Coord;
import app.render.Game;
import app.render.Npc;
import app.render.TitleScreen;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ps.ferox.mobile.android.WorldListTest;

/**
 * The login (J14) and what the game server sends after it (J15, J17) from the start: pointed at
 * the update and game server stand-ins, the client reaches the title and logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class LoginTest {

    GameSession session;

    @Before
    public void startAtTheTitle() throws Exception {
        session = new GameSession();
    }

    @After
    public void stop() throws Exception {
        session.close();
    }

    /** Does what the login form does on ENTER with a name and a password typed. */
    static void logIn(String name, String password) {
        TitleScreen.username = name;
        TitleScreen.password = password;
        Client.changeGameState(20);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheAccountGetsInToItsRegion() throws Exception {
        // A refused login returns the client to game state 10, with the title's loginState at 3.
        logIn("hello", "wrong");
        assertTrue(WorldListTest.waitFor(() -> Client.gameState == 10));
        assertEquals(3, TitleScreen.loginState);

        // regionChunkX is cleared first, so the wait below passes only once this login's region
        // has arrived. Chunks are tiles shifted right by 3, eight tiles each.
        Client.regionChunkX = 0;
        logIn("hello", "secret");
        assertTrue(WorldListTest.waitFor(() -> Client.regionChunkX == GameServer.START_X >> 3));
        assertEquals(30, Client.gameState);
        assertEquals(GameServer.START_Y >> 3, Client.regionChunkY);
    }

    @Test
    public void bothPlayersAndTheSheepStandInTheMapWithTheirModels() throws Exception {
        logIn("hello", "secret");
        // An activeCount of 2 means both the local player and OTHER have been synced.
        assertTrue(WorldListTest.waitFor(() -> Client.playerSync != null && Client.playerSync.activeCount == 2));
        Coord local = Client.playerSync.holders[Client.localPlayerIndex].position;
        assertEquals(GameServer.START_X, local.x);
        assertEquals(GameServer.START_Y, local.y);
        Coord other = Client.playerSync.holders[GameServer.OTHER].position;
        assertEquals(GameServer.OTHER_X, other.x);
        assertEquals(GameServer.START_Y, other.y);
        // Once the map is in, the players are built from their looks and the sheep walks its loop.
        assertTrue(WorldListTest.waitFor(() -> Game.map.grid.ready && Game.map.spriteCache.get(GameServer.OTHER) != null
            && sheep() != null && sheep().pathXs[0] != GameServer.Npcs.SHEEP_X - GameServer.MAP_X));
        // With the loop stopped, nothing changes the state while it is checked.
        WorldListTest.stopShell();
        assertEquals(30, Client.gameState);
        assertEquals(2, Client.playerSync.activeCount);
        Npc player = Game.localPlayer;
        Npc second = (Npc) Game.map.spriteCache.get(GameServer.OTHER);
        assertSame(player, Game.map.spriteCache.get(Client.localPlayerIndex));
        // Scene coordinates are 128 units per tile from the map's corner, and the extra 64 puts
        // the actor at the tile's centre.
        assertEquals((GameServer.START_X - GameServer.MAP_X) * 128 + 64, player.sceneX);
        assertEquals((GameServer.OTHER_X - GameServer.MAP_X) * 128 + 64, second.sceneX);
        assertEquals(GameServer.OTHER_NAME, second.nameKey.text);
        assertEquals(1, second.walkAnimation);
        assertNotNull(player.findModel(0));
        assertNotNull(second.findModel(0));
        Actor2 sheep = sheep();
        assertEquals("Sheep", sheep.definition.name);
        assertEquals(0, sheep.standAnimation);
        assertEquals(1, sheep.walkAnimation);
        assertNotNull(sheep.findModel(0));
    }

    /** The NPC the view lists first, or null. */
    static Actor2 sheep() {
        // Either an empty pool or no map gives null, which the wait above treats as not yet ready;
        // otherwise the pool's first index looks up the actor in shapeCache.
        return Game.map == null || Game.map.cornerPool.count == 0 ? null : (Actor2) Game.map.shapeCache.get(((int[]) Game.map.cornerPool.data)[0]);
    }

    @Test
    public void aWalkTakesTheLocalPlayerToTheTile() throws Exception {
        logIn("hello", "secret");
        assertTrue(WorldListTest.waitFor(() -> Client.playerSync != null && Game.map != null && Game.map.grid.ready
            && Game.map.spriteCache.get(Client.localPlayerIndex) != null));
        // The client's own ticks from here, so the walk is asked for on its thread, as a tap's is.
        WorldListTest.stopShell();
        // A tap's "Walk here" on the ground tile the last frame picked under the pointer.
        int tileX = GameServer.START_X - GameServer.MAP_X - 3;
        int tileY = GameServer.START_Y - GameServer.MAP_Y - 4;
        // The picked tile is set as the last frame would have left it. menuAction for "Walk here"
        // reads it and sets destinationX to that tile.
        Game.map.grid.pickedIndex = tileX;
        Game.map.grid.pickedSubIndex = tileY;
        Game.menuAction(400, 330, 23, 0, -1, 0, "Walk here", "", 400, 330);
        assertEquals(tileX, Client.destinationX);
        Npc player = Game.localPlayer;
        // The test ticks the client every 20 ms, for at most 15 seconds, until the player stands
        // on the tile's centre, so the walk advances only through these ticks.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && (player.sceneX != tileX * 128 + 64 || player.sceneY != tileY * 128 + 64)) {
            Client.instance.doCycle();
            Thread.sleep(20);
        }
        assertEquals(tileX * 128 + 64, player.sceneX);
        assertEquals(tileY * 128 + 64, player.sceneY);
        // The synced position moves by the same 3 and 4 tiles in world coordinates.
        Coord tile = Client.playerSync.holders[Client.localPlayerIndex].position;
        assertEquals(GameServer.START_X - 3, tile.x);
        assertEquals(GameServer.START_Y - 4, tile.y);
        // Standing on it, the player drops the destination flag.
        assertEquals(0, Client.destinationX);
        assertEquals(0, Client.destinationY);
    }
}
