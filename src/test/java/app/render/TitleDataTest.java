/*
 * Loads archives 0 to 22 from a Js5Server serving stubs/js5data and loads the fonts. It then binds
 * a 765 by 503 raster, sets up the client, activity and settings, and runs TitleScreen.init.
 * Finally it draws the welcome panel with drawLogin and samples raster pixels. All this state is
 * static on Client, Game and TitleScreen, so the test sets every field it relies on.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import js5server.Js5Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import osrs.Client;
import osrs.Viewport;
import ps.ferox.mobile.android.FeroxActivity;
import ps.ferox.mobile.android.GameView;

/**
 * The title screen loads its sprites and fonts from the update-server stand-in's data and draws.
 */
@RunWith(RobolectricTestRunner.class)
public final class TitleDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Loads archives 0 to 22 of stubs/js5data through the stand-in, as UpdateServerTest does. */
	public void load() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through server.server before
		// loading.
		Js5Server server = Js5Server.start(0, new File("stubs/js5data"), 238);
		UpdateServerTest.load(server.server.getLocalPort(), this.tmp.newFolder("cache"));
		server.close();
	}

	/** The welcome panel: the title box in its colour, and its line of text drawn over it. */
	@Test
	public void welcomePanelIsDrawnFromTheStandInsData() throws Exception {
		this.load();
		// Fonts come from archives 8 and 13; true means they loaded.
		assertTrue(Game.loadFonts(Client.archives[8], Client.archives[13]));
		int[] raster = new int[765 * 503];
		// The raster matches the Viewport width and height, so a pixel index is y * 765 + x.
		Rasterizer2D.bind(765, 503, null, raster);
		Viewport.width = 765;
		Viewport.height = 503;
		Client.clientSettings = new ClientSettings();
		Client.clientSettings.flameSeed = new int[3][5];
		Client.termsAccepted = true;
		Client.instance = new Client();
		Client.instance.frame = Robolectric.buildActivity(FeroxActivity.class).get();
		Client.instance.frame.gameView = new GameView(RuntimeEnvironment.getApplication(), null);
		Game.initialized = false;
		Game.titleArchive = Client.archives[8];
		// Init takes archives 10 and 8 and the settings above; loginState 0, a logo and 12 rune
		// sprites show it finished.
		TitleScreen.init(Client.archives[10], Client.archives[8], Client.clientSettings, true, 0);
		assertEquals(0, TitleScreen.loginState);
		assertNotNull(Game.logo);
		assertEquals(12, Game.runeSprites.length);

		// With gameState 10 and inLoginForm false, drawLogin draws the welcome panel that the
		// pixel checks expect.
		Client.gameState = 10;
		TitleScreen.inLoginForm = false;
		TitleScreen.drawLogin(Game.font, Game.smallFont, Game.font, 0);
		int panelX = TitleScreen.panelX;
		// The title box's colour shows at its corner, below the welcome line.
		assertEquals(0x30281C, raster[(TitleScreen.originY + 175) * 765 + panelX + 4] & 0xFFFFFF);
		int text = 0;
		// Counts pixels of the text colour in a strip 17 rows by 240 columns. More than 50 means
		// the line of text was drawn, not only the box under it.
		for (int y = TitleScreen.originY + 238; y < TitleScreen.originY + 255; y++) {
			for (int x = panelX + 60; x < panelX + 300; x++) {
				text += (raster[y * 765 + x] & 0xFFFFFF) == 0xE8CF8F ? 1 : 0;
			}
		}
		assertTrue(text > 50);
	}
}
