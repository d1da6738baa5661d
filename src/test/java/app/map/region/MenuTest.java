/*
 * Drives the shared menu in Client.menu and standalone Menu2 instances through MenuActionHandler,
 * MenuEntry and EventQueue, checking reset, type decoding and filtering. Client.menu and
 * Client.menuFilterMode are static and shared between tests. Each test that relies on them
 * therefore resets the menu first or restores the mode afterwards, so the order the tests run in
 * does not matter.
 */
package app.map.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.render.Menu2;
import app.util.e_2;
import org.junit.Test;
import osrs.Client;

public class MenuTest {

	@Test
	public void resetMenuLeavesOnlyCancel() {
		// The added option must disappear, since reset leaves exactly one entry whatever was there
		// before.
		Client.menu.addOption("Walk here", "", 23, 0, 5, 6, 0, false, 0);
		MenuActionHandler.resetMenu();
		Menu2 menu = Client.menu;
		assertEquals(1, menu.count);
		assertEquals("Cancel", menu.texts[0]);
		assertEquals(1006, menu.types[0]);
	}

	@Test
	public void getTypeRemovesDeprioritisingOffset() {
		Menu2 menu = new Menu2(false);
		// Type 2018 carries the deprioritising offset on top of the ground item option's type, so
		// getType strips it while isDeprioritized reports it.
		menu.addOption("Take", "", 2018, 0, 0, 0, -1, false, 0);
		// Type 999 maps to no known type, so getType falls back to UNKNOWN.
		menu.addOption("?", "", 999, 0, 0, 0, -1, false, 0);
		MenuEntry entry = new MenuEntry(menu, 0);
		assertTrue(entry.isDeprioritized());
		assertEquals(e_2.GROUND_ITEM_OPTION_1, entry.getType());
		assertEquals(e_2.UNKNOWN, new MenuEntry(menu, 1).getType());
	}

	/** With filtering on, player options (types 44 to 51, case 20 on) leave the menu; walk here keeps the last one's param plus one. */
	@Test
	public void filteringDropsEntityOptionsAndKeepsOrder() {
		// Guards the premise of the filter: PLAYER_OPTION_1 must map to case 20 in
		// PlayerOptionOrdinals, or the player-option branch would not be taken.
		assertEquals(20, PlayerOptionOrdinals.ordinalMap[e_2.PLAYER_OPTION_1.ordinal()]);
		MenuActionHandler.resetMenu();
		Client.menu.addOption("Walk here", "", 23, 0, 5, 6, 0, false, 0);
		Client.menu.addOption("Follow", "Bob", 45, 7, 0, 0, -1, false, 0);
		Client.menu.addOption("Examine", "Tree", 1002, 3, 1, 2, -1, false, 0);
		// Restored in the finally block so that a failing call cannot leave filtering on for later
		// tests.
		Client.menuFilterMode = 1;
		try {
			new EventQueue().processMenu();
		} finally {
			Client.menuFilterMode = 0;
		}
		Menu2 menu = Client.menu;
		assertEquals(3, menu.count);
		assertEquals("Cancel", menu.texts[0]);
		assertEquals(23, menu.types[1]);
		// Follow had param 7, so walk here ends with 7 + 1 = 8.
		assertEquals(8, menu.params[1]);
		assertEquals("Examine", menu.texts[2]);
	}
}
