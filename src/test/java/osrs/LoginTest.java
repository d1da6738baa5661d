package osrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.render.TitleScreen;

import gameserver.GameServer;

import java.io.File;

import js5server.Js5Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ps.ferox.mobile.android.FeroxActivity;
import ps.ferox.mobile.android.WorldListTest;

/**
 * The login (J14) from the start: pointed at the update and game server stand-ins, the client
 * reaches the title, a wrong password is refused with the title screen's message, and the
 * stand-in's account gets into the game and is sent its region.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class LoginTest {

    @Test
    public void aWrongPasswordIsRefusedAndTheAccountGetsIn() throws Exception {
        Js5Server js5 = Js5Server.start(0, new File("stubs/js5data"), 238);
        GameServer game = GameServer.start(0, new File("stubs/gamedata"));
        WorldListTest.stopShell();
        Client.gameState = 0;
        try {
            Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/").putExtra("js5", "127.0.0.1")
                .putExtra("js5port", String.valueOf(js5.server.getLocalPort()))
                .putExtra("gameport", String.valueOf(game.server.getLocalPort()))
                .putExtra("rsamodulus", game.modulus.toString());
            Robolectric.buildActivity(FeroxActivity.class, intent).setup();
            assertTrue(WorldListTest.waitFor(() -> Client.gameState == 10));

            // What the login form does on ENTER with a name and a password typed.
            TitleScreen.username = "hello";
            TitleScreen.password = "wrong";
            Client.changeGameState(20);
            assertTrue(WorldListTest.waitFor(() -> Client.gameState == 10));
            assertEquals(3, TitleScreen.loginState);

            TitleScreen.password = "secret";
            Client.changeGameState(20);
            assertTrue(WorldListTest.waitFor(() -> Client.regionChunkX == GameServer.START_X >> 3));
            assertEquals(30, Client.gameState);
            assertEquals(GameServer.START_Y >> 3, Client.regionChunkY);
        } finally {
            WorldListTest.stopShell();
            game.close();
            js5.close();
        }
    }
}
