package osrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.render.Coord;
import app.render.TitleScreen;

import gameserver.GameServer;

import java.io.File;

import js5server.Js5Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ps.ferox.mobile.android.FeroxActivity;
import ps.ferox.mobile.android.WorldListTest;

/**
 * The login (J14) and what the game server sends after it (J15, J17) from the start: pointed at
 * the update and game server stand-ins, the client reaches the title and logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class LoginTest {

    Js5Server js5;
    GameServer game;

    @Before
    public void startAtTheTitle() throws Exception {
        js5 = Js5Server.start(0, new File("stubs/js5data"), 238);
        game = GameServer.start(0, new File("stubs/gamedata"));
        WorldListTest.stopShell();
        Client.gameState = 0;
        // A login that an earlier test's shell left half done starts over.
        Client.loginStep = 0;
        Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/").putExtra("js5", "127.0.0.1")
            .putExtra("js5port", String.valueOf(js5.server.getLocalPort()))
            .putExtra("gameport", String.valueOf(game.server.getLocalPort()))
            .putExtra("rsamodulus", game.modulus.toString());
        Robolectric.buildActivity(FeroxActivity.class, intent).setup();
        assertTrue(WorldListTest.waitFor(() -> Client.gameState == 10));
    }

    @After
    public void stop() throws Exception {
        WorldListTest.stopShell();
        game.close();
        js5.close();
    }

    /** Does what the login form does on ENTER with a name and a password typed. */
    static void logIn(String name, String password) {
        TitleScreen.username = name;
        TitleScreen.password = password;
        Client.changeGameState(20);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheAccountGetsInToItsRegion() throws Exception {
        logIn("hello", "wrong");
        assertTrue(WorldListTest.waitFor(() -> Client.gameState == 10));
        assertEquals(3, TitleScreen.loginState);

        Client.regionChunkX = 0;
        logIn("hello", "secret");
        assertTrue(WorldListTest.waitFor(() -> Client.regionChunkX == GameServer.START_X >> 3));
        assertEquals(30, Client.gameState);
        assertEquals(GameServer.START_Y >> 3, Client.regionChunkY);
    }

    @Test
    public void thePlayerListHoldsTheLocalPlayerAndTheOtherOne() throws Exception {
        logIn("hello", "secret");
        assertTrue(WorldListTest.waitFor(() -> Client.playerSync != null && Client.playerSync.activeCount == 2));
        Coord local = Client.playerSync.holders[Client.localPlayerIndex].position;
        assertEquals(GameServer.START_X, local.x);
        assertEquals(GameServer.START_Y, local.y);
        Coord other = Client.playerSync.holders[GameServer.OTHER].position;
        assertEquals(GameServer.OTHER_X, other.x);
        assertEquals(GameServer.START_Y, other.y);
        // Frames of skips only keep coming and keep the list as it is.
        int cycle = Client.cycle;
        assertTrue(WorldListTest.waitFor(() -> Client.cycle > cycle + 100));
        assertEquals(30, Client.gameState);
        assertEquals(2, Client.playerSync.activeCount);
    }
}
