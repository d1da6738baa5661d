/*
 * Checks, through Robolectric's ShadowLog, what the client writes to the Android log when
 * something fails: a drawing error in FireEffect, a nested exception passed straight to
 * Game.reportError, and a link that cannot be opened. Reports go to tag CrashReport at error
 * level, with their parts joined by " | " and each cause introduced by "caused by". The link
 * failure goes to tag osrs.Client as a warning that carries the throwable itself.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.map.region.MenuActionHandler;

/**
 * Crash reports and the client's logger (J25): what reaches the Android log.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** A failure inside FireEffect.draw is caught and reported through Client.errorReporter. */
    @Test
    public void fireFailureIsReported() {
        FireEffect fire = new FireEffect(null, new int[3][5]);
        // A null intensity and an empty palette row 2 drive draw into an
        // ArrayIndexOutOfBoundsException. The assertions show it is thrown under
        // FireEffect.initialize and is caught and logged rather than propagated.
        fire.intensity = null;
        fire.paletteMap[2] = new int[0];
        fire.draw(0, 1);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CrashReport");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("failed drawing fire | java.lang.ArrayIndexOutOfBoundsException"));
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains(" | app.render.FireEffect.initialize:"));
    }

    /** The report names the whole cause chain; without a message it starts at the exception. */
    @Test
    public void reportTextFollowsCauses() {
        // A null message makes the report start with the exception's own text; the inner
        // IOException follows after "caused by".
        Game.reportError(null, new IllegalStateException("outer", new IOException("inner")));

        String text = ShadowLog.getLogsForTag("CrashReport").get(0).msg;
        assertTrue(text, text.startsWith("java.lang.IllegalStateException: outer | app.render.CrashReportTest.reportTextFollowsCauses:"));
        assertTrue(text, text.contains(" | caused by java.io.IOException: inner | app.render.CrashReportTest.reportTextFollowsCauses:"));
    }

    /** A link that cannot be opened is logged as a warning with the URL and the cause. */
    @Test
    public void failedLinkIsLogged() {
        // A null urlOpener makes openUrl hit a NullPointerException, which it logs as a warning
        // instead of throwing.
        osrs.Client.urlOpener = null;
        MenuActionHandler.openUrl("https://game.example/");

        ShadowLog.LogItem item = ShadowLog.getLogsForTag("osrs.Client").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("unable to open url https://game.example/", item.msg);
        assertSame(NullPointerException.class, item.throwable.getClass());
    }
}
