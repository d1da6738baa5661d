/*
 * Checks how UrlOpener routes links. Each test builds a Robolectric activity, lets UrlOpener open
 * a URL through it, and reads the intent that the activity's shadow recorded as started next. The
 * account-creation link should come out as the register page, and any other link should come out
 * unchanged.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The link routing of UrlOpener: account links are redirected, other links open as given. */
@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {

    /** Minimal concrete host for the opener. */
    public static class HostStub extends BaseActivity {
        /**
         * Both overrides satisfy BaseActivity and do nothing; getParam returning null means the
         * opener finds no parameters.
         */
        @Override
        public void showError(String key) {
        }

        @Override
        public String getParam(String name) {
            return null;
        }
    }

    private static Intent open(String url) {
        // get() without create() returns the activity without running its lifecycle, which is
        // enough for starting an intent.
        HostStub activity = Robolectric.buildActivity(HostStub.class).get();
        new UrlOpener(activity).openUrl(url);
        // Returns null when nothing was started, so the assertions that follow would throw rather
        // than fail cleanly.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void accountCreationLinkOpensTheRegisterPage() {
        Intent intent = open("https://secure.game.example/m=account-creation/create_account_funnel.ws");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://game.example/register", intent.getDataString());
    }

    @Test
    public void otherLinkOpensUnchanged() {
        Intent intent = open("https://wiki.example.org/w/Quests");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://wiki.example.org/w/Quests", intent.getDataString());
    }
}
