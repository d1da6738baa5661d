/*
 * Drives TitleScreen.handleInput with one queued key and a username of only spaces. It checks the
 * message, login state, focus and game state left behind. It also checks that Sprite.stringWidth
 * measures characters beyond 255 as '?'.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import osrs.Client;

/**
 * The title screen's login form (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    /** Enter on the password field with no username asks for one and does not log in. */
    @Test
    public void enterWithoutUsernameAsksForIt() {
        // One key event: code 84 at ring index 0, with endIndex 1 marking a single pending entry.
        RingBuffer keys = new RingBuffer();
        keys.codeRing = new int[128];
        keys.charRing = new char[128];
        keys.down = new boolean[112];
        keys.codeRing[0] = 84;
        keys.endIndex = 1;
        Client.keyboard = keys;
        Game.language = null;
        Client.gameState = 10;
        TitleScreen.inLoginForm = false;
        TitleScreen.loginState = 2;
        TitleScreen.focusField = 1;
        // Spaces only, which handleInput treats as no username.
        TitleScreen.username = "  ";
        TitleScreen.password = "secret";

        TitleScreen.handleInput(new Sprite());

        assertEquals("Please enter your username/email address.", TitleScreen.infoLine2);
        assertEquals(2, TitleScreen.loginState);
        // Focus moves from field 1 to the username field 0, and the game state stays 10, so no
        // login began.
        assertEquals(0, TitleScreen.focusField);
        assertEquals(10, Client.gameState);
    }

    /** Text with a character beyond the one-byte set measures as if it were '?', as it is drawn. */
    @Test
    public void stringWidthMeasuresWideCharactersAsQuestionMark() {
        Sprite font = new Sprite();
        font.charWidths = new int[256];
        font.charWidths['a'] = 5;
        font.charWidths['?'] = 7;
        assertEquals(font.stringWidth("a?a"), font.stringWidth("a\u20aca"));
        // 5 for 'a' + 7 for '?' + 5 for 'a' = 17, the same as "a?a".
        assertEquals(17, font.stringWidth("a\u20aca"));
    }
}
