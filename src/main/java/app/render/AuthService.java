/*
 * get() makes this run's token on first use. getWithName builds the recovery URL from
 * Client.buildServerUrl, the token and the URL-encoded name, then opens it through
 * MenuActionHandler.openUrl.
 */
package app.render;

import java.net.URLEncoder;

import app.map.region.MenuActionHandler;
import osrs.Client;

/**
 * Account recovery from the title screen: a request token for this run, then the recovery page
 * for a name opened in the browser. Results: 2 page opened, 3 no connection, 7 no valid name.
 */
public final class AuthService {
    /** This run's request token; 0 until one is made. */
    public static long token;

    /** Returns this run's request token, made on first use from the clock; never 0. */
    public static long get() {
        if (token == 0L) {
            // ^ binds tighter than |, so the final | 1 sets the low bit and the token can never be
            // 0.
            token = System.currentTimeMillis() * 1000003L ^ System.nanoTime() | 1L;
        }
        return token;
    }

    /** Opens the recovery page for name with the token and returns the result code. */
    public static int getWithName(long token, String name) {
        // An empty or all-space name is refused before any URL is built.
        if (name.trim().isEmpty()) {
            return 7;
        }
        try {
            MenuActionHandler.openUrl(Client.buildServerUrl("secure", true) + "account-recovery?t=" + token + "&name=" + URLEncoder.encode(name, "UTF-8"));
            return 2;
        } catch (Exception e) {
            return 3;
        }
    }
}
