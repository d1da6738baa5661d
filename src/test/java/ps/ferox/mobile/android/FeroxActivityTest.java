package ps.ferox.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import base.IndexedRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class FeroxActivityTest {

    @Test
    public void theGivenCodebaseIsRefusedWithTheInvalidHostText() {
        FeroxActivity activity = Robolectric.buildActivity(FeroxActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = activity.getWindow().getDecorView().findViewWithTag(IndexedRunnable.ERROR_TAG);
        assertEquals("invalidhost", error.getText().toString());
    }

    @Test
    public void intentExtrasReplaceParamsAndTheOthersKeepTheirValues() {
        Intent intent = new Intent().putExtra("codebase", "http://127.0.0.1/");
        FeroxActivity activity = Robolectric.buildActivity(FeroxActivity.class, intent).create().get();
        assertEquals("http://127.0.0.1/", activity.params.get("codebase"));
        assertEquals("43594", activity.params.get("js5port"));
    }
}
